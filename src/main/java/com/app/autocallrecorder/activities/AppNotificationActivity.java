package com.app.autocallrecorder.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;

import com.app.autocallrecorder.AppApplication;
import com.app.autocallrecorder.receiver.OutgoingReceiver;

import app.model.CallRecord;
import app.utils.CallUtils;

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
            player.putExtra("call_data", toCallRecord(new File(path)));
            startActivity(player);
        }
        finish();
    }

    /**
     * The row of a call recording named CallRec_date_time_type_number[_fav].ext.
     */
    private CallRecord toCallRecord(File file) {
        CallRecord record = new CallRecord();
        record.file = file;
        record.date = CallUtils.parseDate(file.getName());
        if (record.date != null) {
            record.dateTime = CallUtils.formatDate(record.date);
            record.time = CallUtils.formatTime(record.date);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            record.duration = AppApplication.formatDuration(this,
                    Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] parts = file.getName().replaceFirst("\\.[^.]*$", "").split("_");
        if (parts.length > 4) {
            record.isIncoming = OutgoingReceiver.CALL_TYPE_INCOMING.equals(parts[3]);
            record.number = parts[4];
            record.isFavorite = parts.length > 5;
        }
        record.name = CallUtils.lookupContactName(this, record.number);
        return record;
    }
}
