package com.app.autocallrecorder.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

/**
 * The "listen" action of the "new recorded call" notification: opens the recording in
 * PARAM_FILE_PATH in the call player and closes.
 */
public class AppNotificationActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("PARAM_FILE_PATH");
        if (path != null) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
            Intent player = new Intent(this, CallPlayerActivity.class);
            player.putExtra("call_data", CallPlayerActivity.recordOf(this, new File(path)));
            startActivity(player);
        }
        finish();
    }
}
