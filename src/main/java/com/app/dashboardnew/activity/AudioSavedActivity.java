/*
 * Shows the follow-up screen for a just-saved recording whose path arrives in "key_file_path",
 * with save, delete and share cards. Save sends a "page_recording_save" event on the local
 * "custom-event-name" action and closes the screen. Delete opens a confirmation prompt, and the
 * "page_player_delele" event that comes back on that same action is handled by eventReceiver,
 * which deletes the file, broadcasts a list refresh and closes. The receiver is registered in
 * initViews and unregistered in onDestroy, and it also hears this class's own broadcasts because
 * they use the same action.
 */
package com.app.dashboardnew.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.autocallrecorder_pro.R;
import com.bumptech.glide.Glide;

import app.recorder.features.activity.PlayerBaseActivity;
import app.prompt.CustomPromptLauncher;

import java.io.File;

public class AudioSavedActivity extends PlayerBaseActivity {


    public Toolbar toolbar;
    /**
     * Set from the intent in initViews; the share card and the delete handler both act on this
     * file.
     */
    public File savedFile;
    public String renameFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_save_audio_file);


        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.save_audio));
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        initViews();
    }

    /**
     * Everything here, receiver registration included, depends on getIntent() being non-null, so
     * nothing is wired up otherwise.
     */
    public final void initViews() {
        if (getIntent() != null) {
            // Registered before the cards get their listeners, so the prompt's reply can always be
            // received; the matching unregister is in onDestroy.
            LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver,
                    new IntentFilter("custom-event-name"));

            savedFile = new File(getIntent().getStringExtra("key_file_path"));


            // The card ids map as iv_card_1 to save, iv_card_3 to delete and iv_card_6 to share.
            RelativeLayout saveCard = findViewById(R.id.iv_card_1);
            RelativeLayout deleteCard = findViewById(R.id.iv_card_3);
            RelativeLayout shareCard = findViewById(R.id.iv_card_6);
            ImageView imgView = findViewById(R.id.img_gif);

            // Glide plays the raw GIF resource in the image view and ties the load to this
            // activity's lifecycle.
            Glide.with(this).asGif()
                    .load(R.raw.animation_500_koleies7)
                    .into(imgView);


            saveCard.setOnClickListener(v -> onSaveClick(v));
            deleteCard.setOnClickListener(v -> onDeleteClick(v));
            shareCard.setOnClickListener(v -> onShareClick(v));
            loadBanner((LinearLayout) findViewById(R.id.adsbanner));
        }
    }


    private void onSaveClick(View v) {

        // The event name and the file name go out as the extras "listenerEvent" and "rename_file";
        // eventReceiver has no case for this event, so this screen ignores its own message.
        broadcastRename(AudioSavedActivity.this, "page_recording_save", renameFile);

        finish();

    }

    private void onDeleteClick(View v) {
        // The last argument is the event key the prompt sends back; it must match the case string
        // in eventReceiver character for character, or confirming does nothing here.
        CustomPromptLauncher.showCustomPrompt(this, "Delete Audio", "Are you sure want to delete?", "Yes", "page_player_delele");


    }

    private void onShareClick(View v) {

        shareFile(AudioSavedActivity.this, savedFile);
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
        // Runs the default back handling before finishing.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews, so no receiver outlives the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
    }

    /**
     * Handles prompt replies on the local "custom-event-name" action; any exception, a failed
     * lookup included, is caught and ignored.
     */
    public BroadcastReceiver eventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Broadcasts without this extra, such as the ones from broadcastListRefresh, give
                // null here; the string switch then throws NullPointerException, which the catch
                // absorbs, so such intents are ignored.
                String listenerEvent = intent.getStringExtra("listenerEvent");
                System.out.println("PlayerActivity.onClick11.. "+listenerEvent);
                switch (listenerEvent) {
                    case "page_player_delele": {
                        // File.delete returns false when the file cannot be removed; in that case
                        // no refresh is sent and the screen stays open.
                        boolean deleted=getSavedFile(AudioSavedActivity.this).delete();
                        System.out.println("PlayerActivity.onClick "+getSavedFile(AudioSavedActivity.this)+"  "+deleted);
                        if (deleted) {
                            // Tells list screens to reload now that the file is gone, then
                            // confirms with a toast and closes.
                            sendListRefresh(AudioSavedActivity.this,AudioSavedActivity.this,true);
                            Toast.makeText(AudioSavedActivity.this, "Deleted Successfully", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                    break;

                }
            }
            catch (Exception e){

            }
        }
    };
    /**
     * Broadcasts a list refresh event through the given activity.
     */
    public static void sendListRefresh(AudioSavedActivity audioSavedActivity, Context context, Boolean listRefresh) {

        // A static helper that only forwards to the instance method, so the receiver can reach it
        // through the activity.
        audioSavedActivity.broadcastListRefresh(context, listRefresh);
    }

    public static File getSavedFile(AudioSavedActivity audioSavedActivity) {
        return audioSavedActivity.savedFile;
    }

    /**
     * The intent carries only the "listRefresh" boolean and no "listenerEvent", so the delete
     * branch cannot be triggered again by it.
     */
    public final void broadcastListRefresh(Context context, Boolean listRefresh) {
        Intent intent = new Intent("custom-event-name");

        //Booleans will be sent as extras
        intent.putExtra("listRefresh", listRefresh);
        // LocalBroadcastManager delivers within this app's process only.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public final void broadcastRename(Context context, String event, String fileName) {
        Intent intent = new Intent("custom-event-name");

        intent.putExtra("listenerEvent", event);

        // The file name may be null; it is forwarded as given.
        intent.putExtra("rename_file", fileName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

}
