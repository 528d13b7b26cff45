/*
 * Handles the folder query issued by DriveBackupActivity.findBackupFolder. After hiding the
 * loader, it scans the returned metadata for a folder titled "Auto Call Recorder Files" and opens
 * the Drive picker starting there, with BackupFolderCompleteListener handling the pick. Without a
 * match it shows a toast.
 */
package app.drive;

import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.tasks.OnSuccessListener;

public class BackupFolderListener implements OnSuccessListener<MetadataBuffer> {
    public final DriveBackupActivity activity;
    public final boolean finishActivity;

    public BackupFolderListener(DriveBackupActivity activity, boolean finishActivity) {
        this.activity = activity;
        this.finishActivity = finishActivity;
    }

    @Override
    public void onSuccess(MetadataBuffer metadataBuffer) {
        activity.hideLoader();
        for (Metadata metadata : metadataBuffer) {
            if (metadata.getTitle().equals("Auto Call Recorder Files")
                    && metadata.isFolder()) {
                activity.pickFolder(metadata.getDriveId()).addOnCompleteListener(activity,
                        new BackupFolderCompleteListener(this)).addOnSuccessListener(activity, driveId -> {
                });
                // Stops at the first matching folder, so only one picker is launched and the
                // not-found toast is skipped.
                return;
            }
        }
        activity.showToast("No backup file found");
    }
}
