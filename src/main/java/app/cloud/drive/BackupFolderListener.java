/*
 * Takes the children of the Drive root folder found by CloudBackupActivity.searchBackupFolder and
 * opens the file picker inside the first matching backup folder. The picker's task goes to a
 * BackupFileListener, which reads this object's activity and finishAfter.
 */
package app.cloud.drive;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.tasks.OnSuccessListener;

public class BackupFolderListener implements OnSuccessListener<MetadataBuffer> {
    public final CloudBackupActivity activity;
    public final boolean finishAfter;

    public BackupFolderListener(CloudBackupActivity activity, boolean finishAfter) {
        this.activity = activity;
        this.finishAfter = finishAfter;
    }

    @Override
    public void onSuccess(MetadataBuffer metadataBuffer) {

        // The search's progress is hidden here on success; the failure path hides it in
        // searchBackupFolder.
        activity.hideProgress();

        for (Metadata metadata : metadataBuffer) {

            // The title must match and the item must be a folder, so a plain file with the same
            // title is skipped.
            if (!metadata.getTitle().equals("Auto Call Recorder Files") || !metadata.isFolder()) {
                continue;
            }

            activity.openFileChooser(metadata.getDriveId()).addOnCompleteListener(activity, new BackupFileListener(this))
                    .addOnSuccessListener(activity, new OnSuccessListener<DriveId>() {
                        @Override
                        public void onSuccess(DriveId driveId) {
                        }
                    });

            // Only the first matching folder is used.
            return;

        }

        // Reached when no child passed the check, including when the buffer is empty; finishAfter
        // is not honoured on this path.
        activity.showToast("No backup file found");
    }


}
