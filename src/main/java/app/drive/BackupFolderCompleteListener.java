/*
 * Receives the result of the Drive folder picker started by BackupFolderListener. A picked DriveId
 * leads to the activity's download confirmation. A failed or null result only finishes the
 * activity, and only when the originating listener asked for that.
 */
package app.drive;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class BackupFolderCompleteListener implements OnCompleteListener<DriveId> {
    public final BackupFolderListener listener;

    public BackupFolderCompleteListener(BackupFolderListener listener) {
        this.listener = listener;
    }

    @Override
    public void onComplete(Task<DriveId> task) {
        if (task.isSuccessful() && task.getResult() != null) {
            DriveId folderId = task.getResult();
            listener.activity.confirmDownload(listener.activity, folderId, listener.finishActivity);
        } else {
            if (listener.finishActivity)
                listener.activity.finish();
        }
    }
}
