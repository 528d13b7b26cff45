/*
 * Stand-in for Filter of the Google Drive Android API, which is not served: a field equal to a
 * value, or (when all is set) every one of several filters.
 */
package com.google.android.gms.drive.query;

import java.util.List;

public class Filter {
    public final String field;
    public final Object value;
    public final List<Filter> all;

    Filter(String field, Object value, List<Filter> all) {
        this.field = field;
        this.value = value;
        this.all = all;
    }
}
