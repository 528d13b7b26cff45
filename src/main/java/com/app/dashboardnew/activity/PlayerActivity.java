/*
 * Builds a newest-first list of audio recording files and plays them in sequence, one MediaPlayer
 * at a time. onCreate scans the recordings directory, sorts the files, wires the list and the
 * play, share, delete and details buttons, registers a local receiver and starts at the requested
 * file. play releases any previous player and creates a new one whose completion handler moves on
 * to the next row. currentPosition, items and mediaPlayer are shared by every handler. A delete is
 * carried out in eventReceiver when a "custom-event-name" local broadcast carries the
 * "page_player_delele" event.
 */
package com.app.dashboardnew.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.autocallrecorder_pro.R;

import app.model.RecordingItem;
import app.prompt.CustomPromptLauncher;
import app.recorder.features.activity.PlayerBaseActivity;
import app.ui.adapters.PlayerAdapter;
import app.utils.CallUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays the audio recordings one after another, newest first, starting at the file in the
 * "key_file_path" extra (else the newest). A tap on a row plays that row; the current one can be
 * paused, shared, deleted (after the custom prompt's "page_player_delele") or shown in detail.
 */
public class PlayerActivity extends PlayerBaseActivity implements PlayerAdapter.ItemClickListener {

    /**
     * Stays at -1 until the first play; the share, delete and details buttons do nothing while it
     * is negative, as when there are no recordings.
     */
    public int currentPosition = -1;
    public MediaPlayer mediaPlayer;
    public List<RecordingItem> items = new ArrayList<>();
    public PlayerAdapter adapter;
    public Button playButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        File[] files = CallUtils.getAudioRecordingsDir(this).listFiles();
        // A missing or unreadable directory makes listFiles return null, and then the list stays
        // empty.
        if (files != null) {
            for (File f : files) {
                // Only files that pass the audio-recording check become rows.
                if (CallUtils.isRecordingFile(f, CallUtils.AUDIO_RECORDING_TAG)) {
                    RecordingItem item = new RecordingItem();
                    item.setName(f.getName());
                    item.setPath(f.getAbsolutePath());
                    item.setSize(f.length());
                    item.setModifiedTime(f.lastModified());
                    items.add(item);
                }
            }
        }
        // Sorts by lastModified, newest first: times 300, 100 and 200 give rows 300, 200 and 100,
        // so row 0 is the newest.
        Collections.sort(items, (a, b) -> Long.compare(b.getModifiedTime(), a.getModifiedTime()));

        adapter = new PlayerAdapter(this, items, this);
        RecyclerView list = findViewById(R.id.player_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        playButton = findViewById(R.id.btn_play);
        playButton.setOnClickListener(v -> togglePlay());
        findViewById(R.id.btn_share).setOnClickListener(v -> {
            if (currentPosition >= 0) {
                shareFile(this, new File(items.get(currentPosition).getPath()));
            }
        });
        findViewById(R.id.btn_delete).setOnClickListener(v -> {
            if (currentPosition >= 0) {
                CustomPromptLauncher.showCustomPrompt(this, "Delete Audio", "Are you sure want to delete?", "Yes", "page_player_delele");
            }
        });
        findViewById(R.id.btn_details).setOnClickListener(v -> {
            if (currentPosition >= 0) {
                startActivity(new Intent(this, AudioDetailPage.class).putExtra("key_file_path", items.get(currentPosition).getPath()));
            }
        });
        // Paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("custom-event-name"));

        // Starts at row 0, the newest, when the path extra is missing or matches no row; if
        // several rows matched, the last match would win.
        int start = 0;
        String path = getIntent().getStringExtra("key_file_path");
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getPath().equals(path)) {
                start = i;
            }
        }
        // With no recordings nothing plays, and currentPosition stays -1.
        if (!items.isEmpty()) {
            play(start);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Plays the row at position from its start; when it ends, the next row follows.
     */
    public void play(int position) {
        // Releasing first keeps at most one player alive, so a tap on another row stops the
        // current one.
        releasePlayer();
        currentPosition = position;
        mediaPlayer = new MediaPlayer();
        // Chains through the list: with 3 rows, finishing row 1 plays row 2, and finishing row 2
        // only refreshes the views, leaving the button on Play.
        mediaPlayer.setOnCompletionListener(mp -> {
            if (currentPosition + 1 < items.size()) {
                play(currentPosition + 1);
            } else {
                updateViews();
            }
        });
        try {
            mediaPlayer.setDataSource(items.get(position).getPath());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            showToast(e.getMessage());
        }
        updateViews();
    }

    public void togglePlay() {
        if (isPlaying()) {
            mediaPlayer.pause();
        } else if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        updateViews();
    }

    private void updateViews() {
        playButton.setText(isPlaying() ? R.string.pause : R.string.play);
        // Every row is redrawn after each state change.
        adapter.notifyDataSetChanged();
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onItemClick(int position) {
        if (position >= 0) {
            play(position);
        }
    }

    public BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Events for other prompts, or arriving with no current row, are ignored; the
            // "listRefresh" broadcast sent below uses the same action but has no listenerEvent, so
            // it is dropped here too.
            if (!"page_player_delele".equals(intent.getStringExtra("listenerEvent")) || currentPosition < 0) {
                return;
            }
            // The player is released first, so nothing is playing the file that is being removed.
            releasePlayer();
            // Only a successful delete removes the row and tells the other listeners to refresh;
            // on failure the row stays and is played again.
            if (new File(items.get(currentPosition).getPath()).delete()) {
                items.remove(currentPosition);
                Intent refresh = new Intent("custom-event-name");
                refresh.putExtra("listRefresh", true);
                LocalBroadcastManager.getInstance(PlayerActivity.this).sendBroadcast(refresh);
            }
            if (items.isEmpty()) {
                finish();
            } else {
                // Plays the row that moved into the deleted one's place, or the new last row:
                // deleting row 2 of 5 plays the former row 3, and deleting row 4 of 5 plays row 3
                // of the remaining 4.
                play(Math.min(currentPosition, items.size() - 1));
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is freed and the receiver removed when the screen is destroyed.
        releasePlayer();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
    }
}
