/*
 * Stand-in for DriveFile of the Google Drive Android API, which is not served: a file of the
 * LocalDrive folder.
 */
package com.google.android.gms.drive;

public class DriveFile {
    public static final int MODE_READ_ONLY = 268435456;
    final DriveId driveId;

    DriveFile(DriveId driveId) {
        this.driveId = driveId;
    }
}
