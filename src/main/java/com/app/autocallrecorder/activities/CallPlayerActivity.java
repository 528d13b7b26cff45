/*
 * Shows one call recording and plays it as soon as the screen opens. onCreate reads the CallRecord
 * from the "call_data" extra, fills the name and detail texts and prepares a MediaPlayer on the
 * record's file. openNotified builds that extra through recordOf from a notification's file path.
 * When playback completes, the button returns to Play and the replay card is started for a result;
 * onActivityResult restarts the same player only on RESULT_OK. The player lives from onCreate
 * until onDestroy releases it.
 */
package com.app.autocallrecorder.activities;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.app.autocallrecorder_pro.R;
import com.app.dashboardnew.activity.CallCompleteReplayActivity;

import app.model.CallRecord;
import app.recorder.features.activity.PlayerBaseActivity;
import app.utils.CallUtils;

import java.io.File;
import java.io.IOException;

/**
 * Plays the call recording given in the "call_data" extra (its row position comes as "pos"):
 * who and when, and play/pause. When it ends, the replay card opens; its Replay plays it again.
 */
public class CallPlayerActivity extends PlayerBaseActivity {
    /**
     * Request code that ties the replay card's result back to onActivityResult; a result with any
     * other code does not restart playback.
     */
    private static final int REQUEST_REPLAY = 1;

    public CallRecord record;
    public MediaPlayer mediaPlayer;
    public Button playButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_player);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The record must be present, since its name, number, date and duration fill the header;
        // when the name is empty, the number is shown as the title instead.
        record = (CallRecord) getIntent().getSerializableExtra("call_data");
        ((TextView) findViewById(R.id.call_name)).setText(TextUtils.isEmpty(record.name) ? record.number : record.name);
        StringBuilder details = new StringBuilder();
        // Joins only the non-empty values, with a newline before every value but the first; for
        // example, number "555", an empty date and duration "01:20" give "555\n01:20".
        for (String value : new String[]{record.number, record.dateTime, record.duration}) {
            if (!TextUtils.isEmpty(value)) {
                details.append(details.length() > 0 ? "\n" : "").append(value);
            }
        }
        ((TextView) findViewById(R.id.call_details)).setText(details);
        playButton = findViewById(R.id.btn_play);
        playButton.setOnClickListener(v -> togglePlay());

        mediaPlayer = new MediaPlayer();
        // A completed player can be started again, so the start() in onActivityResult replays the
        // file from its beginning.
        mediaPlayer.setOnCompletionListener(mp -> {
            playButton.setText(R.string.play);
            startActivityForResult(new Intent(this, CallCompleteReplayActivity.class), REQUEST_REPLAY);
        });
        // prepare() is synchronous, so playback begins before the screen is shown; on an I/O
        // failure the message is toasted and the button is disabled, leaving the player
        // unprepared.
        try {
            mediaPlayer.setDataSource(record.file.getAbsolutePath());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            showToast(e.getMessage());
            playButton.setEnabled(false);
        }
        // The label is set from the real player state rather than assuming that start() succeeded.
        playButton.setText(mediaPlayer.isPlaying() ? R.string.pause : R.string.play);
    }

    /**
     * The player's record of a recording file: its row with the date, time and contact name.
     */
    public static CallRecord recordOf(Context context, File file) {
        // Date and time are formatted only when the file yields a date; the contact name is looked
        // up from the number in every case.
        CallRecord record = CallUtils.callRecordOf(context, file);
        if (record.date != null) {
            record.dateTime = CallUtils.formatDate(record.date);
            record.time = CallUtils.formatTime(record.date);
        }
        record.name = CallUtils.lookupContactName(context, record.number);
        return record;
    }

    /**
     * Opens the recording of a notification (PARAM_FILE_PATH, with PARAM_FILE_TYPE) in the player.
     */
    public static void openNotified(Context context, Intent notification) {
        Intent player = new Intent(context, CallPlayerActivity.class);
        player.putExtra("call_data", recordOf(context, new File(notification.getStringExtra("PARAM_FILE_PATH"))));
        // The notification's file type is passed through unchanged beside the record.
        player.putExtra("PARAM_FILE_TYPE", notification.getStringExtra("PARAM_FILE_TYPE"));
        context.startActivity(player);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REPLAY && resultCode == RESULT_OK) {
            mediaPlayer.start();
            playButton.setText(R.string.pause);
        }
    }

    public void togglePlay() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }
        // The label follows isPlaying() after the call, so the button shows the action the next
        // tap will take.
        playButton.setText(mediaPlayer.isPlaying() ? R.string.pause : R.string.play);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the native player; mediaPlayer must not be used after this.
        mediaPlayer.release();
    }
}
