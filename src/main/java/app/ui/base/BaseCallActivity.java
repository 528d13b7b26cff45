/*
 * Base activity for the call screens: it adds startup prompts, a language picker and an exit
 * dialog, and forwards account events to an attached ActivityDelegate. On create it may ask the
 * user to re-enable recording; dismissing that prompt leads to the rate prompt, and the rate
 * prompt's dismissal or skip leads to the password prompt, each gated by a counter kept in
 * preferences. Subclasses supply onRecordCallsEnabled, which runs when the user enables recording
 * from the prompt. Sign-in, profile and account changes go to the superclass and then to the
 * delegate when one is set.
 */
package app.ui.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.app.autocallrecorder.activities.ChangePasswordActivity;
import com.app.autocallrecorder_pro.R;

import app.adapter.OptionAdapter;
import app.fragments.ActivityDelegate;
import app.common.AppActions;
import app.drive.DriveBackupActivity;
import app.callbacks.ActivityCallbacks;
import app.utils.CallUtils;
import app.utils.PrefsHelper;
import app.ads.FullScreenAdLoader;

public abstract class BaseCallActivity extends DriveBackupActivity implements ActivityCallbacks {
    public abstract void onRecordCallsEnabled();
    /**
     * Limits the record-calls prompt to once per activity instance; it is set before any check, so
     * it stays true even when no dialog is shown.
     */
    public boolean isDlogShown = false;
    /**
     * Screen that also receives sign-in, profile and account events; it may be null, and every
     * forward checks for that.
     */
    public ActivityDelegate fragment;

    @Override
    public void onSignInAborted() {
        // An aborted sign-in is handled exactly like clearing the sign-in.
        clearSignedIn();
    }

    @Override
    public void clearSignedIn() {
        super.clearSignedIn();
        if (fragment != null) {
            fragment.onSignInCleared();
        }
    }

    @Override
    public void setProfileBitmap(Bitmap profileBitmap) {
        super.setProfileBitmap(profileBitmap);
        if (fragment != null) {
            fragment.setProfileBitmap(profileBitmap);
        }
    }


    public final void showLanguageDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // The stored index preselects a row in OptionAdapter. Choosing an entry saves the index
        // first, then applies the language, then notifies through CallUtils.onLanguageChanged.
        int selection = PrefsHelper.getInt(context, "PREF_LANGUAGE_POSTION", 0);

        builder.setAdapter(new OptionAdapter(context, selection), new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {
                PrefsHelper.putInt(context, "PREF_LANGUAGE_POSTION", which);
                CallUtils.applyLanguage(context, which);
                CallUtils.onLanguageChanged(context);
            }
        });

        // A custom title view replaces the builder's plain title.
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_list_title, null);
        TextView titleView = view.findViewById(R.id.tv_title);
        titleView.setText(getResources().getString(R.string.select_language));
        builder.setCustomTitle(view);
        builder.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The prompt is tried on every creation, while isDlogShown blocks repeats within the same
        // instance.
        showRecordCallsPrompt();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared full-screen ad loader is told to destroy its state when this activity ends.
        FullScreenAdLoader.getInstance().destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void showRecordCallsPrompt() {
        if (isDlogShown) return;
        isDlogShown = true;

        // The dialog shows only when recording is off (default on) and the don't-show box was
        // never checked (default off). With recording off and dontshow off it appears; with
        // dontshow on nothing shows, and the rate prompt is not reached from here.
        final Boolean recording = PrefsHelper.getBoolean(this, "PREF_RECORD_CALLS", true);
        final Boolean dontshow = PrefsHelper
                .getBoolean(this, "PREF_RECORD_CALLS_DONT", false);
        if (!recording && !dontshow) {

            // Enable stores recording as on before calling the subclass hook, so the hook sees the
            // new setting.
            class ShowDialog implements DialogInterface.OnClickListener {
                public void onClick(DialogInterface dialog, int which) {
                    PrefsHelper.putBoolean(
                            BaseCallActivity.this, "PREF_RECORD_CALLS", true);
                    onRecordCallsEnabled();
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.doalog_msg_call_record_disable);
            builder.setPositiveButton(R.string.enable, new ShowDialog());
            builder.setNegativeButton(R.string.cancel, null);

            View dlgView = getLayoutInflater().inflate(R.layout.view_dont_show_check_box, null);
            CheckBox cb = dlgView.findViewById(R.id.cv_dont_shoe_again);
            // The check box writes its state at once, so the choice is kept whichever button
            // closes the dialog.
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PrefsHelper.putBoolean(BaseCallActivity.this, "PREF_RECORD_CALLS_DONT", isChecked);
                }
            });

            builder.setView(dlgView);

            AlertDialog dlg = builder.create();
            // Any dismissal, whether by Enable or by Cancel, continues to the rate prompt.
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialogInterface) {
                    recheckRateUs(BaseCallActivity.this);
                }
            });

            dlg.show();
        }
    }

    public static void recheckRateUs(BaseCallActivity activity) {
        activity.showRateUsPrompt();
    }


    public static void recheckPassword(BaseCallActivity activity) {
        activity.showPasswordPrompt();
    }

    /**
     * Shows password prompt after logging some times what app is used.
     */
    public final void showPasswordPrompt() {
        // Does nothing once the password preference is set. Otherwise each call adds one to a
        // stored counter, and on reaching 10 the counter is reset to 0 and the dialog shows; a
        // stored 9 becomes 10, is saved back as 0, the dialog appears, and the next nine calls
        // show nothing.
        Boolean password = PrefsHelper.getBoolean(this, "PREF_SHOW_PASSWORD", false);

        if (!password) {
            int passwordCount = PrefsHelper.getInt(this, "PREF_PASSWORD_COUNT", 0);
            passwordCount++;
            PrefsHelper.putInt(this, "PREF_PASSWORD_COUNT", passwordCount);

            if (passwordCount >= 10) {
                String dialogTitle = getString(R.string.enable_password);
                passwordCount = 0;
                PrefsHelper.putInt(this, "PREF_PASSWORD_COUNT", passwordCount);

                String dialogMessage = getString(R.string.password_enable_msg);
                String enableNowTxt = getString(R.string.enable) + " " + getString(R.string.now);
                new AlertDialog.Builder(this)
                        .setTitle(dialogTitle)
                        .setIcon(R.drawable.icon_100)
                        .setMessage(dialogMessage)
                        .setPositiveButton(enableNowTxt, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Enable now closes the dialog and then opens the password screen.
                                dialog.cancel();

                                Intent intent = new Intent(BaseCallActivity.this, ChangePasswordActivity.class);

                                startActivity(intent);
                            }
                        })
                        .setNeutralButton(R.string.remind_me_later, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();
            }

        }

    }

    /**
     * Shows rate us dialog
     */
    public final void showRateUsPrompt() {
        // Uses the same counter pattern with a threshold of 7: the stored count is incremented,
        // and at 7 it resets to 0 and the rate dialog shows. The password prompt runs after that
        // dialog is dismissed, or at once when the dialog is skipped, so either path reaches the
        // password step.
        int rateUsCount = PrefsHelper.getInt(this, "PREF_RATE_US_COUNT", 0);
        rateUsCount++;
        PrefsHelper.putInt(this, "PREF_RATE_US_COUNT", rateUsCount);
        if (rateUsCount >= 7) {
            String appName = getString(R.string.app_name);
            rateUsCount = 0;
            PrefsHelper.putInt(this, "PREF_RATE_US_COUNT", rateUsCount);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.rate) + " " + appName);
            builder.setPositiveButton(getString(R.string.rate) + " " + getString(R.string.now), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AppActions.showRateDialog(BaseCallActivity.this);
                }
            });
            builder.setNeutralButton(R.string.remind_me_later, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.setIcon(R.drawable.icon_100);
            // The message is built from the first part, the app name, a comma and the second part.
            String rateMsg = getString(R.string.rate_msg_1) + " " + appName + ", " + getString(R.string.rate_msg_2);
            builder.setMessage(rateMsg);
            AlertDialog alertDialog = builder.create();
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialogInterface) {
                    recheckPassword(BaseCallActivity.this);
                }
            });
            alertDialog.show();
        } else {
            showPasswordPrompt();
        }
    }


    @Override
    public void onRefreshRequest() {
        // A refresh request is handled like a tap on the account button.
        onAccountButtonClicked();
    }

    @Override
    public void onLanguageRequest() {
        showLanguageDialog(this);
    }

    @Override
    public void onBackPressed() {

        // Back does not finish the activity directly; the exit dialog decides.
        showExitDialog();
    }

    public final void showExitDialog() {


        // Positive finishes the activity, and negative opens the developer page and keeps it open.
        // The later setCancelable(true) replaces the earlier false, so the back key or an outside
        // tap also closes the dialog.
        androidx.appcompat.app.AlertDialog.Builder alrt = new
                androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(getApplicationContext().getResources().getString(R.string.app_name))
                .setMessage(getApplicationContext().getResources().getString(R.string.forAlert))
                .setPositiveButton(getApplicationContext().getResources().getString
                        (R.string.forOption),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setNegativeButton(getApplicationContext().getResources().
                        getString(R.string.forMoreOption),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                new AppActions().openDeveloperPage(BaseCallActivity.this);
                                dialog.dismiss();
                            }
                        }).setIcon(R.drawable.icon_100).setCancelable(false);

        alrt.setCancelable(true);
        alrt.show();

    }


    /**
     * Passes an account email and name to the delegate when one is set, then redraws the menu
     * either way.
     */
    public void forwardEvent(String email, String name) {
        if (fragment != null) {
            fragment.onEvent(email, name);
        }
        refreshAccountViews();
    }

    /**
     * Redraws what shows the account (the options menu).
     */
    public void refreshAccountViews() {
        invalidateOptionsMenu();
    }
}
