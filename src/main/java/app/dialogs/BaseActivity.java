/*
 * Serves as an abstract base activity for cloud backup screens and chains prompts at startup.
 * onCreate shows the record-calls dialog, and dismissing that dialog leads to the rate prompt.
 * Each rate check then leads to the password prompt, either right away or when its dialog is
 * dismissed. The rate and password prompts count calls in preferences and only show on every 7th
 * and 10th call respectively. Account, avatar and sign-out changes go to an optional presenter,
 * and choosing a language saves the index, applies it and restarts the app.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.autocallrecorder.activities.ChangePasswordActivity;
import com.app.autocallrecorder_pro.R;

import app.adapter.OptionAdapter;
import app.cloud.drive.CloudBackupActivity;
import app.common.AppActions;
import app.fragments.ActivityDelegate;
import app.interfaces.ActivityCallbacks;
import app.utils.CallUtils;
import app.utils.PrefsHelper;
import app.utils.ResourceManager;

public abstract class BaseActivity extends CloudBackupActivity implements ActivityCallbacks {

    /**
     * May be null; every forward to it checks for null first.
     */
    public ActivityDelegate presenter;
    public boolean dialogShown = false;

    /**
     * The saved index is passed to OptionAdapter. Picking an entry stores the index, applies the
     * language and restarts the app.
     */
    public final void showLanguageDialog(final Context context) {
        int pos = PrefsHelper.getInt(context, "PREF_LANGUAGE_POSTION", 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setAdapter(new OptionAdapter(context, pos), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {

                PrefsHelper.putInt(context, "PREF_LANGUAGE_POSTION", position);
                CallUtils.setLanguage(context, position);
                CallUtils.restartApp(context);
            }
        });
        LayoutInflater factory = LayoutInflater.from(context);
        final View view = factory.inflate(R.layout.view_list_title, null);
        TextView title = view.findViewById(R.id.tv_title);
        title.setText(getResources().getString(R.string.select_language));
        builder.setCustomTitle(view);
        builder.create().show();
    }

    /**
     * Cleared on the first onResume; no code here reads it.
     */
    public boolean firstResume = true;


    /**
     * Subclasses implement this; it runs after the Enable button has stored PREF_RECORD_CALLS as
     * true.
     */
    public abstract void enableCallRecording();

    @Override
    public void setAvatar(Bitmap bitmap) {
        super.setAvatar(bitmap);
        if (presenter != null) {
            presenter.setAvatar(bitmap);
        }
    }

    public final void showRecordCallsDialog() {

            if (dialogShown) return;
            // The flag is set before the preferences are read, so the method runs at most once per
            // activity instance, whether or not it ends up showing a dialog.
            dialogShown = true;
        Boolean recordCalls = PrefsHelper.getBoolean(this, "PREF_RECORD_CALLS", true);
        Boolean dontShowAgain = PrefsHelper.getBoolean(this, "PREF_RECORD_CALLS_DONT", false);
        // The dialog shows only when recording is off and "don't show again" is unchecked.
        // Otherwise nothing happens, and the rate chain does not start from here.
        if (!recordCalls && !dontShowAgain) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(R.string.doalog_msg_call_record_disable);
            alert.setPositiveButton(R.string.enable, (dialog, whichButton) -> {
                PrefsHelper.putBoolean(BaseActivity.this, "PREF_RECORD_CALLS", true);
                BaseActivity.this.enableCallRecording();
            });

            alert.setNegativeButton(R.string.cancel, null);
            final LayoutInflater layoutInflater = getLayoutInflater();
            View checkBoxView = layoutInflater.inflate(R.layout.view_dont_show_check_box, null);
            CheckBox checkBox = checkBoxView.findViewById(R.id.cv_dont_shoe_again);
            // The checkbox writes its preference on every change, whichever button then closes the
            // dialog.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> PrefsHelper.putBoolean(BaseActivity.this, "PREF_RECORD_CALLS_DONT", isChecked));
            alert.setView(checkBoxView);
            AlertDialog dialog = alert.create();
            // Any dismissal, including Cancel, moves on to the rate check.
            dialog.setOnDismissListener(dialog1 -> runRateCheck(BaseActivity.this));

            dialog.show();

        }

    }

    public static void runRateCheck(BaseActivity baseActivity) {
        baseActivity.showRateDialog();
    }

    public final void showPasswordPrompt() {
        // When PREF_SHOW_PASSWORD is true, the method returns before the counter advances.
        if (PrefsHelper.getBoolean(this, "PREF_SHOW_PASSWORD", false))
            return;

        // Each call adds one to the stored count. At 10 the count resets to 0 and the dialog
        // shows; a stored value of 9 therefore shows it on the next call.
        int count = PrefsHelper.getInt(this, "PREF_PASSWORD_COUNT", 0);
        count += 1;
        PrefsHelper.putInt(this, "PREF_PASSWORD_COUNT", count);
        if (count >= 10) {
            String title = getString(R.string.enable_password);
            PrefsHelper.putInt(this, "PREF_PASSWORD_COUNT", 0);
            new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setIcon(R.drawable.icon_100)
                    .setMessage(getString(R.string.password_enable_msg))
                    .setPositiveButton(getString(R.string.enable) + " " + getString(R.string.now), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                            // Closes the dialog and then opens ChangePasswordActivity.
                            startActivity(new Intent(BaseActivity.this, ChangePasswordActivity.class));
                        }
                    })
                    .setNeutralButton(R.string.remind_me_later, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    })
                    .show();
        }
    }

    public static void runPasswordCheck(BaseActivity baseActivity) {
        baseActivity.showPasswordPrompt();
    }


    public final void showRateDialog() {

        int count = PrefsHelper.getInt(this, "PREF_RATE_US_COUNT", 0);
        count += 1;
        PrefsHelper.putInt(this, "PREF_RATE_US_COUNT", count);
        // Every 7th call resets the counter and shows the dialog; any other call goes straight to
        // showPasswordPrompt. Either way the password counter advances once per rate check.
        if (count >= 7) {
            String appName = getString(R.string.app_name);
            PrefsHelper.putInt(this, "PREF_RATE_US_COUNT", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.rate) + " " + appName);

            builder.setPositiveButton(getString(R.string.rate) + " " + getString(R.string.now), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // The rating action is handed to AppActions.
                    AppActions.showRateDialog(BaseActivity.this);
                }
            });

            builder.setNeutralButton(R.string.remind_me_later, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                }
            });
            // Set the Icon for the Dialog
            builder.setIcon(R.drawable.icon_100);
            builder.setMessage(getString(R.string.rate_msg_1) + " " + appName + ", " + getString(R.string.rate_msg_2));
            AlertDialog dialog = builder.create();
            // Dismissing the rate dialog continues to the password prompt, so that step is not
            // skipped when the rate dialog appears.
            dialog.setOnDismissListener(dialog1 -> runPasswordCheck(BaseActivity.this));
            dialog.show();
        } else
            showPasswordPrompt();
    }

    public void updateAccount(String email, String name) {
        if (presenter != null) {
            // The presenter, if any, is updated before the menu is redrawn, so the redraw sees the
            // new account.
            presenter.setAccount(email, name);
        }
        refreshState();
    }

    /**
     * Redraws what shows the account (the options menu).
     */
    public void refreshState() {
        invalidateOptionsMenu();
    }

    public void handleBackPressed(Activity activity) {
        // Back presses finish the activity; subclasses can override this to change that.
        activity.finish();
    }

    @Override
    public void onDriveReady() {
        // The progress indicator is hidden before the signed-in handling runs.
        hideProgress();
        onSignedIn();
    }

    @Override
    public void onRefresh() {
        // A refresh request re-runs the login flow.
        onLoginClicked();
    }

    @Override
    public void onLanguageRequested() {
        showLanguageDialog(this);
    }

    @Override
    public void onBackPressed() {
        handleBackPressed(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The startup chain of prompts starts once the superclass setup has finished.
        showRecordCallsDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared ResourceManager instance after the superclass teardown.
        ResourceManager.getInstance().release();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;

        }
    }

    @Override
    public void onSignInError() {
        // A sign-in error is handled the same way as a sign-out.
        onSignedOut();
    }

    @Override
    public void onSignedOut() {

        // The superclass sign-out runs first, then the presenter is told.
        super.onSignedOut();
        if (presenter != null) {
            presenter.onSignedOut();
        }
    }
}
