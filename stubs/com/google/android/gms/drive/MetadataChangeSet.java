/*
 * Stand-in for MetadataChangeSet of the Google Drive Android API, which is not served: the title
 * and MIME type of a file or folder to create.
 */
package com.google.android.gms.drive;

public class MetadataChangeSet {
    final String title;
    final String mimeType;

    MetadataChangeSet(String title, String mimeType) {
        this.title = title;
        this.mimeType = mimeType;
    }

    public static class Builder {
        private String title;
        private String mimeType;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        /**
         * A folder on the device has no star; accepted and not kept.
         */
        public Builder setStarred(boolean starred) {
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(title, mimeType);
        }
    }
}
