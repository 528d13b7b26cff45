/*
 * Shows a directory chooser dialog as soon as the activity is created, and finishes the activity
 * when the chooser closes either way. A chosen path goes out as a local broadcast with action
 * ACTION_SELECT_PATH, carrying the path in the path extra. Canceling sends nothing.
 */
package com.app.autocallrecorder.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.autocallrecorder_pro.R;

import app.dialogs.AppBaseActivity;

import net.rdrei.android.dirchooser.DirectoryChooserConfig;
import net.rdrei.android.dirchooser.DirectoryChooserFragment;

public class SelectFolderActivity extends AppBaseActivity implements DirectoryChooserFragment.OnFragmentInteractionListener {
    public DirectoryChooserFragment directoryChooser;

    @Override
    public void onCancelChooser() {
        directoryChooser.dismiss();
        finish();
    }

    @Override
    public void onSelectDirectory(String path) {
        directoryChooser.dismiss();
        Intent intent = new Intent("ACTION_SELECT_PATH");
        intent.putExtra("path", path);
        // Only receivers registered with LocalBroadcastManager for this action, in this app's
        // process, get the path.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtity_select_directory);
        DirectoryChooserConfig.Builder builder = DirectoryChooserConfig.builder();
        // Offered as the name for a new folder; the user can edit it, and read-only directories
        // may also be picked.
        builder.newDirectoryName("Call Recording");
        builder.allowReadOnlyDirectory(true);
        builder.allowNewDirectoryNameModification(true);
        directoryChooser = DirectoryChooserFragment.newInstance(builder.build());
        directoryChooser.show(getFragmentManager(), null);
        // Being non-cancelable, the chooser is not dismissed by the back key or outside taps. This
        // activity finishes only through onCancelChooser or onSelectDirectory.
        directoryChooser.setCancelable(false);
    }
}
