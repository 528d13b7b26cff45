/*
 * Shows a confirmation screen whose title and save-button label come from the launching intent's
 * extras. On save it sends a local broadcast carrying the event name and a file name, then closes;
 * the cross icon and the cancel button only close it. onCreate inflates the layout before
 * initViews wires the views, so the save handler sends whatever values initViews read.
 */
package com.app.dashboardnew.custom_prompt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.autocallrecorder_pro.R;

import app.activity.BaseActivity;

public class CustomPromptActivity extends BaseActivity {
    private String eventName;
    private TextView titleText;
    private String promptText;
    private ImageView crossIcon;
    private TextView saveButton, cancelButton;
    private String buttonText, renameFile;

    private void initViews() {
        titleText = findViewById(R.id.tv1);
        try {
            // Any failure while reading the extras, such as an intent with no extras, is caught
            // below. The fields then stay null, the title is left unchanged, and the screen still
            // opens.
            promptText = getIntent().getExtras().getString("custom_prompt_text");
            getIntent().getExtras().getString("custom_prompt_subtext");
            eventName = getIntent().getExtras().getString("custom_event");
            buttonText = getIntent().getExtras().getString("custom_prompt_button");
            if (titleText != null) titleText.setText(promptText);
        } catch (Exception e) {

        }

        crossIcon = findViewById(R.id.cross_icon);
        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        saveButton = findViewById(R.id.save);

        saveButton.setText(buttonText);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The broadcast is sent before finish, so listeners get the event as this screen
                // closes.
                broadcastEvent(CustomPromptActivity.this, eventName, renameFile);
                finish();
            }
        });

        cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }

    private void broadcastEvent(Context context, String event, String fileName) {
        // Only receivers registered through LocalBroadcastManager in this process for this action
        // get it, and they must read the keys listenerEvent and rename_file.
        Intent intent = new Intent("custom-event-name");
        intent.putExtra("listenerEvent", event);
        intent.putExtra("rename_file", fileName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, or its findViewById calls return null and
        // setting the click listeners throws.
        setContentView(R.layout.activity_custome_prompt);

        initViews();
    }
}
