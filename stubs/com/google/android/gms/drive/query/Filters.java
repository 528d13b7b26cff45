/*
 * Stand-in for Filters of the Google Drive Android API, which is not served.
 */
package com.google.android.gms.drive.query;

import java.util.Arrays;

public class Filters {
    public static Filter eq(String field, Object value) {
        return new Filter(field, value, null);
    }

    public static Filter and(Filter... filters) {
        return new Filter(null, null, Arrays.asList(filters));
    }
}
