/*
 * Stand-in for DriveClient of the Google Drive Android API, which is not served. A local folder
 * has nothing to sync; the file picker is Google's screen (see OpenFileActivityOptions).
 */
package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DriveClient {
    private final Context context;

    DriveClient(Context context) {
        this.context = context;
    }

    public Task<Void> requestSync() {
        return Tasks.forResult(null);
    }

    public Task<IntentSender> newOpenFileActivityIntentSender(OpenFileActivityOptions options) {
        Intent picker = new Intent(OpenFileActivityOptions.ACTION_OPEN_FILE)
                .putExtra(OpenFileActivityOptions.EXTRA_START_FOLDER, options.startFolder);
        return Tasks.forResult(PendingIntent.getActivity(context, 0, picker,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender());
    }
}
