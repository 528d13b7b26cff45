/*
 * Stand-in for OpenFileCallback of the Google Drive Android API, which is not served: told when
 * DriveResourceClient.openFile has opened a file, or could not.
 */
package com.google.android.gms.drive.events;

import com.google.android.gms.drive.DriveContents;

public abstract class OpenFileCallback {
    public abstract void onContents(DriveContents contents);

    public abstract void onError(Exception e);

    public abstract void onProgress(long bytesDownloaded, long bytesExpected);
}
