/*
 * Stand-in for SearchableField of the Google Drive Android API, which is not served: the
 * metadata fields a Filter can test.
 */
package com.google.android.gms.drive.query;

public class SearchableField {
    public static final String MIME_TYPE = "mimeType";
    public static final String TRASHED = "trashed";
}
