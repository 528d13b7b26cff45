/*
 * Shows the details of one audio file whose path arrives in the "key_file_path" intent extra.
 * onCreate opens the file with MediaPlayer only to read its duration, then builds a RecordingItem
 * from that duration and the file's name, path, size and modification time. loadDetails then
 * copies the item into the text views and shows a banner. If MediaPlayer cannot open the file,
 * audioFileInfo stays null, so the text views are left as laid out and only the banner appears.
 */
package com.app.dashboardnew.activity;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.app.autocallrecorder.AppApplication;
import com.app.autocallrecorder_pro.R;

import app.dialogs.AppBaseActivity;

import app.model.RecordingItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioDetailPage extends AppBaseActivity implements View.OnClickListener {




    public Toolbar toolbar;
    /**
     * Holds the metadata built in onCreate; it stays null when the file could not be opened, and
     * loadDetails checks for that.
     */
    public RecordingItem audioFileInfo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on for as long as this page is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.audio_detail);


        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.audio_file_detail_page));
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        // The up arrow this enables comes back as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        if (getIntent() != null) {
            File f = new File(getIntent().getStringExtra("key_file_path"));
            Uri uri = Uri.fromFile(f);
            // MediaPlayer.create returns null when the file cannot be prepared, which the check
            // below handles.
            MediaPlayer mp = MediaPlayer.create(this, uri);
            if (null != mp) {
                // The duration is in milliseconds; the player is released straight away because it
                // is used for nothing else.
                int duration = mp.getDuration();
                mp.release();
                audioFileInfo = new RecordingItem();
                audioFileInfo.setFileName(f.getName());
                audioFileInfo.setFilePath(f.getAbsolutePath());
                audioFileInfo.setDuration(duration);
                // The size is the file's length in bytes, and the creation time is its
                // last-modified time in epoch milliseconds.
                audioFileInfo.setSize(f.length());
                audioFileInfo.setCreationTime(f.lastModified());
            } else {
                // Only the path is logged here, and audioFileInfo keeps its null value.
                Log.e("", f.toString());
            }
        }



        // Runs whether or not the file could be read, so the banner is always requested.
        loadDetails();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    public final void loadDetails() {
        if (audioFileInfo != null) {
            ((TextView) findViewById(R.id.audio_file_name)).setText(audioFileInfo.getFileName());
            // The pattern shows the date, then " | ", then a 24-hour time, using the device's
            // default locale and time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd | HH:mm:ss");

            String creationDate = simpleDateFormat.format(new Date(audioFileInfo.getCreationTime()));
            ((TextView) findViewById(R.id.audio_creation_time)).setText(creationDate);
            ((TextView) findViewById(R.id.audio_file_duration)).setText(AppApplication.formatDuration(this, audioFileInfo.getDuration()));
            ((TextView) findViewById(R.id.audio_file_size)).setText(AppApplication.formatSize(this, audioFileInfo.getSize()));
            ((TextView) findViewById(R.id.audio_file_loca)).setText(audioFileInfo.getLocation());

        }
        // Runs outside the null check, so the banner shows even when no details could be loaded.
        showBanner((LinearLayout) findViewById(R.id.adsbanner));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
           finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        // Closes the page before the default back handling runs.
        finish();
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
