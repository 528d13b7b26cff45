/*
 * Hosts the one tool named by the "type" extra in a single fragment container; the call blocker is
 * instead forwarded to its own screen. createTool sets the title and builds the fragment, and it
 * runs only on a fresh start, so after recreation the restored fragment is kept. Drive sign-in
 * callbacks from the base class reach the container's fragment only when it is the backup tool.
 */
package com.app.dashboardnew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.app.autocallrecorder_pro.R;
import com.app.dashboardnew.callblocker.callblocking.BlockListView;
import com.app.recorder.fragments.FaqFragment;

import app.drive.CloudFragment;
import app.drive.DriveBackupActivity;
import app.fragments.LocatorFragment;
import app.recorder.features.tools.ToolType;
import app.recorder.features.tools.VoiceRecorderFragment;

/**
 * Shows the tool that the "type" extra names (a ToolType, or TabType.BACKUP): the Drive backup,
 * the voice recorder, the mobile locator or the FAQ in its container; the call blocker is its own
 * screen, so it is opened in this one's place.
 */
public class ShowFragmentToolsActivity extends DriveBackupActivity {
    public ToolType toolType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be an exact ToolType name, because valueOf throws on null or on an
        // unknown name.
        toolType = ToolType.valueOf(getIntent().getStringExtra("type"));
        if (toolType == ToolType.CALLBLOCKER) {
            startActivity(new Intent(this, BlockListView.class));
            // Finishing at once leaves only the blocker screen open, and the return skips the
            // layout setup.
            finish();
            return;
        }
        setContentView(R.layout.activity_show_fragment_tools);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On recreation the fragment manager restores the tool, so createTool and its setTitle run
        // only on first creation.
        if (savedInstanceState == null) {
            replaceFragment(createTool(), false, R.id.tool_container);
        }
    }

    public Fragment createTool() {
        switch (toolType) {
            case BACKUP:
                setTitle(R.string.tool_backup);
                return CloudFragment.newInstance(0);
            case VOICERECORDING:
                setTitle(R.string.tool_voice_recorder);
                return new VoiceRecorderFragment();
            case MOBILE_LOCATOR:
                setTitle(R.string.tool_mobile_locator);
                return LocatorFragment.newInstance(0);
            // Any type not listed above falls through to the FAQ screen.
            default:
                setTitle(R.string.tool_faq);
                return FaqFragment.newInstance(0);
        }
    }

    public Fragment currentTool() {
        return getSupportFragmentManager().findFragmentById(R.id.tool_container);
    }

    @Override
    public void onDriveConnected() {
        // The instanceof check on currentTool() leaves any other tool in the container untouched.
        if (currentTool() instanceof CloudFragment) {
            ((CloudFragment) currentTool()).showLoggedIn(getUserEmail(), getUserDisplayName());
        }
    }

    @Override
    public void onSignInAborted() {
        // An aborted sign-in is handled like a sign-out, so the backup tool shows its logged-out
        // state.
        clearSignedIn();
    }

    @Override
    public void clearSignedIn() {
        super.clearSignedIn();
        if (currentTool() instanceof CloudFragment) {
            ((CloudFragment) currentTool()).showLoggedOut();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
