/*
 * Handles the result of the Drive file picker opened inside the backup folder. When a file is
 * picked, the activity's download prompt is shown. When nothing is picked or the picker fails, the
 * activity is closed, but only if the folder search asked for that through finishAfter.
 */
package app.cloud.drive;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class BackupFileListener implements OnCompleteListener<DriveId> {

    public final BackupFolderListener folderListener;

    public BackupFileListener(BackupFolderListener folderListener) {

        this.folderListener = folderListener;
    }

    @Override
    public void onComplete(Task<DriveId> task) {
        if (task.isSuccessful() && task.getResult() != null) {

            DriveId id = task.getResult();
            folderListener.activity.showDownloadPrompt(folderListener.activity, id, folderListener.finishAfter);

        } else {
            if (folderListener.finishAfter)
                folderListener.activity.finish();
        }
    }
}
