/*
 * Shows a toolbar titled "About us" with up navigation and a version line built from AppInfo's
 * version name; up closes the screen.
 */
package com.app.engine;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.app.autocallrecorder_pro.R;

import app.dialogs.AppBaseActivity;
import app.recorder.common.AppInfo;

/**
 * About: the app's name, version and what it does; up goes back.
 */
public class AboutUsActivity extends AppBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is a fixed English string rather than a string resource.
        getSupportActionBar().setTitle("About us");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.tv_version)).setText("Version " + AppInfo.getVersionName(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only up is handled here; every other item goes to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
