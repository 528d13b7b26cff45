/*
 * Stand-in for OpenFileActivityOptions of the Google Drive Android API, which is not served. The
 * picker it configures is Google's screen; no app here answers it, and its result (RESULT_OK with
 * the picked DriveId under EXTRA_RESPONSE_DRIVE_ID) is supplied to onActivityResult by whoever
 * plays that screen (a test).
 */
package com.google.android.gms.drive;

public class OpenFileActivityOptions {
    public static final String EXTRA_RESPONSE_DRIVE_ID = "response_drive_id";
    static final String ACTION_OPEN_FILE = "com.google.android.gms.drive.OPEN_FILE";
    static final String EXTRA_START_FOLDER = "start_folder";
    final DriveId startFolder;

    OpenFileActivityOptions(DriveId startFolder) {
        this.startFolder = startFolder;
    }

    public static class Builder {
        private DriveId startFolder;

        public Builder setActivityStartFolder(DriveId folder) {
            this.startFolder = folder;
            return this;
        }

        public OpenFileActivityOptions build() {
            return new OpenFileActivityOptions(startFolder);
        }
    }
}
