package com.app.autocallrecorder.activities;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.app.autocallrecorder_pro.R;

import app.model.CallRecord;
import app.recorder.features.activity.PlayerBaseActivity;

import java.io.IOException;

/**
 * Plays the call recording given in the "call_data" extra (its row position comes as "pos"):
 * who and when, and play/pause.
 */
public class CallPlayerActivity extends PlayerBaseActivity {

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

        record = (CallRecord) getIntent().getSerializableExtra("call_data");
        ((TextView) findViewById(R.id.call_name)).setText(TextUtils.isEmpty(record.name) ? record.number : record.name);
        ((TextView) findViewById(R.id.call_details)).setText(record.number + "\n" + record.dateTime + "\n" + record.duration);
        playButton = findViewById(R.id.btn_play);
        playButton.setOnClickListener(v -> togglePlay());

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(mp -> playButton.setText(R.string.play));
        try {
            mediaPlayer.setDataSource(record.file.getAbsolutePath());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            showToast(e.getMessage());
        }
        playButton.setText(mediaPlayer.isPlaying() ? R.string.pause : R.string.play);
    }

    public void togglePlay() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }
        playButton.setText(mediaPlayer.isPlaying() ? R.string.pause : R.string.play);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
    }
}
