/*
 * Stand-in for DriveFolder of the Google Drive Android API, which is not served: a folder of the
 * LocalDrive folder.
 */
package com.google.android.gms.drive;

public class DriveFolder {
    public static final String MIME_TYPE = "application/vnd.google-apps.folder";
    final DriveId driveId;

    DriveFolder(DriveId driveId) {
        this.driveId = driveId;
    }
}
