/*
 * Stand-in for Metadata of the Google Drive Android API, which is not served: what the
 * LocalDrive folder tells of one of its files or folders.
 */
package com.google.android.gms.drive;

import java.io.File;

public class Metadata {
    final DriveId driveId;
    final String title;
    final String mimeType;
    final boolean folder;
    final long size;
    final long modified;

    Metadata(File root, File file) {
        driveId = LocalDrive.idOf(root, file);
        title = file.getName();
        mimeType = LocalDrive.mimeTypeOf(file);
        folder = file.isDirectory();
        size = folder ? 0 : file.length();
        modified = file.lastModified();
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFolder() {
        return folder;
    }

    public long getFileSize() {
        return size;
    }

    /**
     * The value of a query field (SearchableField, SortableField).
     */
    Object valueOf(String field) {
        switch (field) {
            case "mimeType":
                return mimeType;
            case "trashed":
                return Boolean.FALSE;
            case "modifiedDate":
                return modified;
            default:
                throw new IllegalArgumentException("No field " + field);
        }
    }
}
