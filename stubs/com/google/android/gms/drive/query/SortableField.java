/*
 * Stand-in for SortableField of the Google Drive Android API, which is not served.
 */
package com.google.android.gms.drive.query;

public class SortableField {
    public static final String MODIFIED_DATE = "modifiedDate";
}
