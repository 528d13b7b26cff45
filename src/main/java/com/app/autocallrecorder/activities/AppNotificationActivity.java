package com.app.autocallrecorder.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.utils.PrefsHelper;

/**
 * The "listen" action of the "new recorded call" notification: opens the recording in
 * PARAM_FILE_PATH in the call player, through the PIN screen when a password is set, and closes.
 */
public class AppNotificationActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("PARAM_FILE_PATH");
        if (path != null) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
            if (PrefsHelper.getBoolean(this, "PREF_SHOW_PASSWORD", false)) {
                startActivity(new Intent(this, PasswordPageActivity.class).putExtras(getIntent()).putExtra("from_splash", true));
            } else {
                CallPlayerActivity.openNotified(this, getIntent());
            }
        }
        finish();
    }
}
