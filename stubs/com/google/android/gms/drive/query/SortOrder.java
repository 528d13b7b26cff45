/*
 * Stand-in for SortOrder of the Google Drive Android API, which is not served: the field to sort
 * query results by, largest first (the only order the app asks for).
 */
package com.google.android.gms.drive.query;

public class SortOrder {
    public final String descendingField;

    SortOrder(String descendingField) {
        this.descendingField = descendingField;
    }

    public static class Builder {
        private String field;

        public Builder addSortDescending(String field) {
            this.field = field;
            return this;
        }

        public SortOrder build() {
            return new SortOrder(field);
        }
    }
}
