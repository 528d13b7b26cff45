/*
 * Guides the user through the runtime permissions the app needs, grouped into phone, contacts,
 * storage and record-audio rows, each with a checkbox. From API 29 a second panel adds the
 * accessibility service and the overlay permission. One boolean flag per group holds the grant
 * state: onCreate seeds the flags, permission results set them, and onResume re-reads the overlay
 * state and then calls updatePermissionState. Once the four runtime groups are granted,
 * proceedIfReady either routes to the dashboard at once or slides in the second panel. A denial
 * opens a dialog that either asks again or sends the user to the app's system settings page.
 */
package com.app.autocallrecorder.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.app.autocallrecorder.services.MyAccessibilityService;
import com.app.autocallrecorder_pro.R;
import com.app.dashboardnew.activity.DashBoardActivityNew;
import app.common.Analytics;
import app.common.AnalyticsManager;
import app.common.AppPrefs;

import app.dialogs.AppBaseActivity;
import app.common.AppLogger;
import app.utils.PrefsHelper;

/**
 * Every row and button uses this activity as its click listener, so all clicks arrive in onClick
 * and are dispatched there by view id.
 */
public class PermissionActivityNew extends AppBaseActivity implements View.OnClickListener {
    public CheckBox cbAccessibility;
    public CheckBox cbContacts;
    public CheckBox cbOverlay;
    public CheckBox cbPhoneState;
    public CheckBox cbRecordAudio;
    public CheckBox cbStorage;
    public Button grantButton;
    public RelativeLayout layoutMandatory;
    public RelativeLayout layoutOther;
    public Button nextButton;
    public AppPrefs sessionHelper;
    public Button skipButton;
    /**
     * Set only after the accessibility settings screen has launched. checkAccessibilityOnReturn
     * clears it on onRestart, so the service is re-checked only on return from that screen.
     */
    public boolean awaitingAccessibilitySettings = false;
    /**
     * Requested in one batch under code 103 from the next button, and checked by
     * hasAllPermissions. The last entry is chosen when the field is built: FOREGROUND_SERVICE from
     * API 28, INTERNET below it.
     */
    public final String[] allPermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE", "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.CALL_PHONE", "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.VIBRATE", Build.VERSION.SDK_INT >= 28 ? "android.permission.FOREGROUND_SERVICE" : "android.permission.INTERNET"};
    public final String[] contactPermissions = {"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"};
    /**
     * Checked as a group for the record-audio row. Besides RECORD_AUDIO it holds
     * ACCESS_NETWORK_STATE, which allPermissions does not list, plus the same API-dependent last
     * entry.
     */
    public final String[] recordPermissions = {"android.permission.RECORD_AUDIO", "android.permission.ACCESS_NETWORK_STATE", "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.VIBRATE", Build.VERSION.SDK_INT < 28 ? "android.permission.INTERNET" : "android.permission.FOREGROUND_SERVICE"};
    public final String[] phonePermissions = {"android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE"};
    public final String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * There is one grant flag per row. onCreate seeds the four runtime flags with hasPermissions,
     * and results and updatePermissionState change them later. overlayGranted is refreshed in
     * onResume, and accessibilityGranted comes from the secure settings.
     */
    public boolean phoneStateGranted = false;
    public boolean contactsGranted = false;
    public boolean storageGranted = false;
    public boolean recordAudioGranted = false;
    public boolean overlayGranted = false;
    public boolean accessibilityGranted = false;
    /**
     * Set once proceedIfReady reaches its API 29+ path and never reset here. After that,
     * updatePermissionState neither calls proceedIfReady again nor hides layoutOther.
     */
    public boolean animating = false;

    /**
     * Callbacks for the two buttons of showPermissionDialog. Each receives the dialog, so the
     * implementation decides when to dismiss it.
     */
    public interface DialogButtonListener {
        void onNegative(DialogInterface dialogInterface);

        void onPositive(DialogInterface dialogInterface);
    }

    /**
     * Returns true only if the global accessibility switch reads 1 and this app's service appears
     * in enabled_accessibility_services. The service id is written as package/canonical class
     * name. Example: for package p the id is "p/" plus the full class name of
     * MyAccessibilityService. A list holding several services is split on ':' and compared entry
     * by entry.
     */
    public static Boolean isAccessibilityServiceEnabled(Context context) {
        int accessibilityEnabled;
        String serviceId = context.getPackageName() + "/" + MyAccessibilityService.class.getCanonicalName();
        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), "accessibility_enabled");
            AppLogger.log("AccessibilityPermissionActivity", "accessibilityEnabled = $accessibilityEnabled");
        } catch (Settings.SettingNotFoundException e) {
            AppLogger.log("AccessibilityPermissionActivity", "Error finding setting, default accessibility to not found: " + e.getMessage());
            accessibilityEnabled = 0;
        }
        TextUtils.SimpleStringSplitter simpleStringSplitter = new TextUtils.SimpleStringSplitter(':');
        if (accessibilityEnabled == 1) {
            AppLogger.log("AccessibilityPermissionActivity", "Accessibility Is Enabled");
            String enabledServices = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), "enabled_accessibility_services");
            // getString yields null when the setting is absent, and that case falls through to
            // false.
            if (enabledServices != null) {
                simpleStringSplitter.setString(enabledServices);
                while (simpleStringSplitter.hasNext()) {
                    String next = simpleStringSplitter.next();
                    AppLogger.log("AccessibilityPermissionActivity", "AccessibilityService :: $accessibilityService $service");
                    // The comparison is an exact, case-sensitive string match against the full id.
                    if (next.equals(serviceId)) {
                        AppLogger.log("AccessibilityPermissionActivity", "accessibility is switched on!");
                        return Boolean.TRUE;
                    }
                }
            }
        } else {
            AppLogger.log("AccessibilityPermissionActivity", "accessibility is disabled");
        }
        return Boolean.FALSE;
    }

    /**
     * Chooses one of three launches from the extras this activity was started with. click_type
     * plus click_value go to launchWithClickExtras. A file path with a file type, or a type extra
     * alone, starts the target with those extras forwarded. Anything else goes to
     * openHomeActivity. Each branch stores cls under PREF_HOME_PAGE_ACTIVITY and finishes this
     * activity. Any exception is swallowed, which leaves the user on this screen.
     */
    public final void routeToHome(Class<?> cls) {
        Intent intent = getIntent();
        String clickType = intent.getStringExtra("click_type");
        String clickValue = intent.getStringExtra("click_value");
        String type = intent.getStringExtra("type");
        String filePath = getIntent().getStringExtra("PARAM_FILE_PATH");
        String fileType = getIntent().getStringExtra("PARAM_FILE_TYPE");
        boolean fromNotification = getIntent().hasExtra("PARAM_FROM_NOTI");
        AppLogger.log("splash..", "appLaunch.." + clickValue + "  " + filePath + "  " + fileType + "  " + fromNotification);
        try {
            if (clickType != null && clickValue != null) {
                launchWithClickExtras(cls, clickType, clickValue);
            } else if ((filePath != null && fileType != null) || type != null) {
                PrefsHelper.putString(this, "PREF_HOME_PAGE_ACTIVITY", cls.getName());
                // When PREF_SHOW_PASSWORD is on, PasswordPageActivity opens instead of cls. The
                // requested class is still stored first under PREF_HOME_PAGE_ACTIVITY.
                Class<?> target = PrefsHelper.getBoolean(getApplicationContext(), "PREF_SHOW_PASSWORD", false) ? PasswordPageActivity.class : cls;
                Intent launchIntent = new Intent(this, target);
                launchIntent.putExtra("PARAM_FILE_TYPE", fileType);
                launchIntent.putExtra("PARAM_FILE_PATH", filePath);
                // Forwards whether the PARAM_FROM_NOTI extra was present, as a boolean, not the
                // extra's own value.
                launchIntent.putExtra("PARAM_FROM_NOTI", fromNotification);
                AnalyticsManager.getInstance();
                AnalyticsManager.getInstance();
                launchIntent.putExtra("full_ads_type", "Launch");
                launchIntent.putExtra("type", type);
                startActivity(launchIntent);
                // Clears the _from_notification_play preference after launching; no other branch
                // touches it.
                PrefsHelper.putBoolean(this, "_from_notification_play", false);
                finish();
            } else {
                Analytics.logEvent(this, "AN_SplashScreen_AppLaunch");
                openHomeActivity(cls);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The plain launch used when no special extras are present. It marks the intent from_splash
     * and applies the same password redirect as the file branch.
     */
    public final void openHomeActivity(Class<?> cls) {
        PrefsHelper.putString(this, "PREF_HOME_PAGE_ACTIVITY", cls.getName());
        Class<?> target = PrefsHelper.getBoolean(getApplicationContext(), "PREF_SHOW_PASSWORD", false) ? PasswordPageActivity.class : cls;
        Intent intent = new Intent(this, target);
        intent.putExtra("from_splash", true);
        AnalyticsManager.getInstance();
        AnalyticsManager.getInstance();
        intent.putExtra("full_ads_type", "Launch");
        startActivity(intent);
        finish();
    }

    /**
     * Can only turn the checkbox and flag on; if the service is still off, nothing is cleared.
     * syncAccessibilityState is the method that updates both ways.
     */
    public final void checkAccessibilityOnReturn() {
        if (this.awaitingAccessibilitySettings) {
            this.awaitingAccessibilitySettings = false;
            if (isAccessibilityServiceEnabled(this).booleanValue()) {
                this.cbAccessibility.setChecked(true);
                this.accessibilityGranted = true;
            }
        }
    }

    /**
     * Below API 23 permissions are granted at install, so nothing is checked.
     */
    public final boolean hasAllPermissions() {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        for (String permission : this.allPermissions) {
            // Uses this process's pid and uid, so it checks this app's own grants. The first
            // permission not granted ends the loop with false.
            if (checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike the other two routes, this one does not apply the password redirect.
     */
    public final void launchWithClickExtras(Class<?> cls, String clickType, String clickValue) {
        PrefsHelper.putString(this, "PREF_HOME_PAGE_ACTIVITY", cls.getName());
        Intent intent = new Intent(this, cls);
        AnalyticsManager.getInstance();
        AnalyticsManager.getInstance();
        // The putExtra calls chain on the same intent, so full_ads_type, click_type and
        // click_value all reach cls.
        startActivity(intent.putExtra("full_ads_type", "Launch").putExtra("click_type", clickType).putExtra("click_value", clickValue));
        finish();
    }

    /**
     * On API 29+ without the accessibility service, it opens the settings screen and stops;
     * nothing here proceeds automatically after the user returns. Otherwise it stores the skipped
     * flag and routes to the dashboard.
     */
    public final void proceedAfterAccessibility() {
        if (Build.VERSION.SDK_INT >= 29 && !this.accessibilityGranted) {
            openAccessibilitySettings();
            return;
        }
        this.sessionHelper.setPermissionSkipped(true);
        routeToHome(DashBoardActivityNew.class);
    }

    /**
     * Uses one layout for both explanations. true keeps the layout's accessibility text; false
     * replaces the header and subtext with the overlay strings. The OK view cancels the dialog;
     * attaching its listener after show works because the click can only come later.
     */
    public final void showAccessibilityInfoDialog(boolean forAccessibility) {
        final AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        View dialogView = getLayoutInflater().inflate(R.layout.accessibility_permission_use, null);
        TextView okButton = dialogView.findViewById(R.id.tv_ok);
        if (!forAccessibility) {
            TextView header = dialogView.findViewById(R.id.tv_header);
            ((TextView) dialogView.findViewById(R.id.subtext)).setText(getResources().getString(R.string.overlay_sub));
            header.setText(getResources().getString(R.string.req_overlay));
        }
        builder.setTitle(null);
        builder.setView(dialogView);
        dialog = builder.create();
        dialog.show();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
    }

    /**
     * The waiting flag is set only if startActivity returns. If no activity handles the
     * accessibility settings action, the exception is ignored and no state changes.
     */
    public final void openAccessibilitySettings() {
        try {
            startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
            this.awaitingAccessibilitySettings = true;
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Below API 29 the four runtime groups are all that is needed, so it routes home at once. From
     * API 29 it refreshes the accessibility state and slides layoutOther up; layoutMandatory is
     * hidden when the animation ends. It routes home only if accessibility and overlay are both
     * already granted.
     */
    public final void proceedIfReady() {
        int i = Build.VERSION.SDK_INT;
        if (i < 29) {
            this.sessionHelper.setPermissionSkipped(true);
            routeToHome(DashBoardActivityNew.class);
            return;
        }
        this.animating = true;
        syncAccessibilityState();
        Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.activity_slide_from_bottom);
        loadAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                PermissionActivityNew.this.layoutMandatory.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        this.layoutOther.startAnimation(loadAnimation);
        this.layoutOther.setVisibility(View.VISIBLE);
        // For API 29+ this reduces to returning unless accessibility and overlay are both granted.
        // Example: API 30 with overlay on and accessibility off returns here and leaves the second
        // panel showing.
        if ((i < 29 || !this.accessibilityGranted || !this.overlayGranted) && (i >= 29 || !this.overlayGranted)) {
            return;
        }
        this.sessionHelper.setPermissionSkipped(true);
        routeToHome(DashBoardActivityNew.class);
    }

    /**
     * Sets the accessibility checkbox to the current service state either way. The overlay box
     * just mirrors the flag that onResume last read.
     */
    public final void syncAccessibilityState() {
        this.accessibilityGranted = isAccessibilityServiceEnabled(this).booleanValue();
        this.cbAccessibility.setChecked(this.accessibilityGranted);
        this.cbOverlay.setChecked(this.overlayGranted);
    }

    /**
     * Copies the four runtime flags to their checkboxes. onCreate calls it once, right after
     * seeding the flags.
     */
    public final void updateCheckboxes() {
        this.cbContacts.setChecked(this.contactsGranted);
        this.cbStorage.setChecked(this.storageGranted);
        this.cbPhoneState.setChecked(this.phoneStateGranted);
        this.cbRecordAudio.setChecked(this.recordAudioGranted);
    }

    /**
     * The contacts result dialog judges the rationale by WRITE_CONTACTS alone, not by the whole
     * contacts group.
     */
    public boolean shouldShowWriteContactsRationale() {
        return ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_CONTACTS");
    }

    /**
     * Returns true as soon as any permission in the array needs a rationale, and false for an
     * empty array or when none do. Callers treat false as the case for the dont_ask message and
     * the app settings route.
     */
    public boolean shouldShowAnyRationale(String[] permissions) {
        boolean shouldShow = false;
        for (String permission : permissions) {
            shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            if (shouldShow) {
                return true;
            }
        }
        return shouldShow;
    }

    public boolean shouldShowRecordAudioRationale() {
        return ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.RECORD_AUDIO");
    }

    /**
     * The storage result dialog judges the rationale by WRITE_EXTERNAL_STORAGE alone.
     */
    public boolean shouldShowWriteStorageRationale() {
        return ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Builds an alert with the given message and two labeled buttons that forward to the listener.
     * Touches outside do not close it, but the back key can, because it is cancelable; the cancel
     * listener does nothing. The dialog is skipped if the activity is finishing, and any error
     * from show is printed and dropped.
     */
    public void showPermissionDialog(String message, String positiveText, String negativeText, final DialogButtonListener dialogButtonListener) {
        Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustomNew);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage("" + message);
        builder.setCancelable(true);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                dialogButtonListener.onPositive(dialogInterface);
            }
        });
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                dialogButtonListener.onNegative(dialogInterface);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
            }
        });
        dialog = builder.create();
        try {
            dialog.setCanceledOnTouchOutside(false);
            if (isFinishing()) {
                return;
            }
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from onResume. It first decides using the flags as they stood: it proceeds when all
     * four runtime groups are granted and no panel animation has started, and otherwise hides
     * layoutOther. Only afterwards does it re-check each group, and it only ever sets flags and
     * checkboxes to true. So a grant made in system settings shows in the checkboxes at once but
     * leads to proceeding only on a later resume.
     */
    public final void updatePermissionState() {
        if (this.contactsGranted && this.phoneStateGranted && this.storageGranted && this.recordAudioGranted && !this.animating) {
            this.nextButton.setText(getResources().getString(R.string.proceed));
            proceedIfReady();
        } else if (!this.animating) {
            this.layoutOther.setVisibility(View.GONE);
        }
        if (hasPermissions(this.storagePermissions)) {
            this.storageGranted = true;
            this.cbStorage.setChecked(true);
        }
        if (hasPermissions(this.contactPermissions)) {
            this.contactsGranted = true;
            this.cbContacts.setChecked(true);
        }
        if (hasPermissions(this.recordPermissions)) {
            this.recordAudioGranted = true;
            this.cbRecordAudio.setChecked(true);
        }
        if (hasPermissions(this.phonePermissions)) {
            this.phoneStateGranted = true;
            this.cbPhoneState.setChecked(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_grant_per:
                int i = Build.VERSION.SDK_INT;
                // The grant button goes home directly on API 29+ with both extras granted, or
                // below 29 with overlay granted. Every other case goes through
                // proceedAfterAccessibility. Example: API 30 with accessibility on but overlay off
                // also ends at the dashboard, because proceedAfterAccessibility checks only
                // accessibility.
                if (i >= 29 && this.accessibilityGranted && this.overlayGranted) {
                    this.sessionHelper.setPermissionSkipped(true);
                    routeToHome(DashBoardActivityNew.class);
                    return;
                } else if (i >= 29 || !this.overlayGranted) {
                    proceedAfterAccessibility();
                    return;
                } else {
                    this.sessionHelper.setPermissionSkipped(true);
                    routeToHome(DashBoardActivityNew.class);
                    return;
                }
            case R.id.btn_info:
                showAccessibilityInfoDialog(true);
                return;
            case R.id.btn_info_overlay:
                showAccessibilityInfoDialog(false);
                return;
            case R.id.btn_next:
                // If everything is already granted it proceeds. Otherwise it requests the whole
                // set under code 103, which is handled at the end of onRequestPermissionsResult.
                if (hasAllPermissions()) {
                    proceedIfReady();
                    return;
                }
                ActivityCompat.requestPermissions(this, this.allPermissions, 103);
                return;
            case R.id.btn_skip:
                // Skip still requires all four runtime groups; only then does it store the skipped
                // flag and route home.
                if (this.recordAudioGranted && this.phoneStateGranted && this.storageGranted && this.contactsGranted) {
                    this.sessionHelper.setPermissionSkipped(true);
                    routeToHome(DashBoardActivityNew.class);
                    return;
                }
                showToast("Please allow recording permission!!");
                return;
            // Each runtime row requests its own group under its own code (10 phone, 11 contacts,
            // 12 storage, 13 record audio). A row that is already granted does nothing.
            case R.id.ll_1:
                if (this.phoneStateGranted) {
                    return;
                }
                askPermissions(this.phonePermissions, 10);
                return;
            case R.id.ll_2:
                if (this.contactsGranted) {
                    return;
                }
                askPermissions(this.contactPermissions, 11);
                return;
            case R.id.ll_4:
                if (this.accessibilityGranted) {
                    return;
                }
                // The accessibility and overlay rows open system screens instead of making runtime
                // requests. Their results are read back in onRestart and onResume.
                openAccessibilitySettings();
                return;
            case R.id.ll_3:
                if (this.overlayGranted) {
                    return;
                }
                // Opens the overlay permission page for this package through a package: URI. No
                // result is awaited; onResume re-reads canDrawOverlays on return.
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
                return;
            case R.id.ll_5:
                if (this.storageGranted) {
                    return;
                }
                askPermissions(this.storagePermissions, 12);
                return;
            case R.id.ll_6:
                if (this.recordAudioGranted) {
                    return;
                }
                askPermissions(this.recordPermissions, 13);
                return;
            default:
                return;
        }
    }

    /**
     * Binds the views, seeds the four runtime flags from hasPermissions and mirrors them to the
     * checkboxes before any listener is set. layoutOther starts hidden, and the accessibility row
     * shows only on API 29+. The overlay flag is not read here; onResume, which follows onCreate,
     * reads it.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_mendatory_permission);
        this.sessionHelper = new AppPrefs(this);
        RelativeLayout phoneRow = findViewById(R.id.ll_1);
        RelativeLayout contactsRow = findViewById(R.id.ll_2);
        RelativeLayout overlayRow = findViewById(R.id.ll_3);
        RelativeLayout storageRow = findViewById(R.id.ll_5);
        RelativeLayout recordAudioRow = findViewById(R.id.ll_6);
        RelativeLayout accessibilityRow = findViewById(R.id.ll_4);
        this.layoutMandatory = findViewById(R.id.rl_men_per);
        this.layoutOther = findViewById(R.id.rl_other);
        this.layoutOther.setVisibility(View.GONE);
        this.skipButton = findViewById(R.id.btn_skip);
        this.nextButton = findViewById(R.id.btn_next);
        this.grantButton = findViewById(R.id.btn_grant_per);
        // The next button starts with the grant_permission label. updatePermissionState relabels
        // it proceed once all four groups are granted.
        this.nextButton.setText(getResources().getString(R.string.grant_permission));
        this.cbContacts = findViewById(R.id.cb2);
        this.cbStorage = findViewById(R.id.cb3);
        this.cbPhoneState = findViewById(R.id.cb1);
        this.cbRecordAudio = findViewById(R.id.cb4);
        this.cbAccessibility = findViewById(R.id.cb5);
        this.cbOverlay = findViewById(R.id.cb6);
        this.phoneStateGranted = hasPermissions(this.phonePermissions);
        this.recordAudioGranted = hasPermissions(this.recordPermissions);
        this.storageGranted = hasPermissions(this.storagePermissions);
        this.contactsGranted = hasPermissions(this.contactPermissions);
        updateCheckboxes();
        this.skipButton.setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= 29) {
            accessibilityRow.setVisibility(View.VISIBLE);
        } else {
            this.layoutOther.setVisibility(View.GONE);
            accessibilityRow.setVisibility(View.GONE);
        }
        phoneRow.setOnClickListener(this);
        contactsRow.setOnClickListener(this);
        storageRow.setOnClickListener(this);
        recordAudioRow.setOnClickListener(this);
        accessibilityRow.setOnClickListener(this);
        overlayRow.setOnClickListener(this);
        this.grantButton.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Codes 10 to 13 come from single rows and 103 from the batch request. A row result looks only
     * at grantResults[0]: if it is granted, the row is checked. If not, a dialog offers to ask
     * again when a rationale may be shown, or to open app details settings when none can, and the
     * row flag is cleared.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 103) {
            switch (requestCode) {
                case 10:
                    // An empty grantResults array fails this test and is handled like a denial, so
                    // the dialog still appears.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        this.cbPhoneState.setChecked(true);
                        this.phoneStateGranted = true;
                        return;
                    }
                    // The message uses the dont_ask text when no permission of the group needs a
                    // rationale, and the phone header otherwise. The positive button repeats that
                    // test at click time.
                    showPermissionDialog(!shouldShowAnyRationale(permissions) ? getResources().getString(R.string.dont_ask_permission_header) : getResources().getString(R.string.phonestate_permission_header), getResources().getString(R.string.grant), getResources().getString(R.string.deny), new DialogButtonListener() {
                        @Override
                        public void onNegative(DialogInterface dialogInterface) {
                            if (dialogInterface != null) {
                                dialogInterface.dismiss();
                            }
                        }

                        @Override
                        public void onPositive(DialogInterface dialogInterface) {
                            // With no rationale to show, the positive button opens this app's
                            // details page in system settings; otherwise it requests the phone
                            // group again under code 10.
                            if (!PermissionActivityNew.this.shouldShowAnyRationale(permissions)) {
                                Intent intent = new Intent();
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.setData(Uri.fromParts("package", PermissionActivityNew.this.getPackageName(), null));
                                PermissionActivityNew.this.startActivity(intent);
                            } else {
                                askPermissions(phonePermissions, 10);
                            }
                            if (dialogInterface != null) {
                                dialogInterface.dismiss();
                            }
                        }
                    });
                    this.phoneStateGranted = false;
                    return;
                case 11:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        this.cbContacts.setChecked(true);
                        this.contactsGranted = true;
                    } else {
                        System.out.println("permission checking for contact    " + this.contactsGranted);
                        // Same pattern as the phone case, except the rationale test uses
                        // WRITE_CONTACTS only. The positive button opens settings or requests the
                        // contacts group again under code 11.
                        showPermissionDialog(!shouldShowWriteContactsRationale() ? getResources().getString(R.string.dont_ask_permission_header) : getResources().getString(R.string.contact_permission_header), getResources().getString(R.string.grant), getResources().getString(R.string.deny), new DialogButtonListener() {
                            @Override
                            public void onNegative(DialogInterface dialogInterface) {
                                System.out.println("permission checking for contact negativebutton   " + PermissionActivityNew.this.contactsGranted);
                                if (dialogInterface != null) {
                                    dialogInterface.dismiss();
                                }
                            }

                            @Override
                            public void onPositive(DialogInterface dialogInterface) {
                                if (!PermissionActivityNew.this.shouldShowWriteContactsRationale()) {
                                    System.out.println("permission checking for contact positivebutton   " + PermissionActivityNew.this.contactsGranted);
                                    Intent intent = new Intent();
                                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    intent.setData(Uri.fromParts("package", PermissionActivityNew.this.getPackageName(), null));
                                    PermissionActivityNew.this.startActivity(intent);
                                } else {
                                    askPermissions(contactPermissions, 11);
                                }
                                if (dialogInterface != null) {
                                    dialogInterface.dismiss();
                                }
                            }
                        });
                        this.contactsGranted = false;
                    }
                    System.out.println("permission checking for contact end     " + this.contactsGranted);
                    return;
                case 12:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        this.cbStorage.setChecked(true);
                        this.storageGranted = true;
                        return;
                    }
                    // The storage dialog uses WRITE_EXTERNAL_STORAGE for the rationale test, and a
                    // repeat request uses code 12.
                    showPermissionDialog(!shouldShowWriteStorageRationale() ? getResources().getString(R.string.dont_ask_permission_header) : getResources().getString(R.string.storage_permission_header), getResources().getString(R.string.grant), getResources().getString(R.string.deny), new DialogButtonListener() {
                        @Override
                        public void onNegative(DialogInterface dialogInterface) {
                            if (dialogInterface != null) {
                                dialogInterface.dismiss();
                            }
                        }

                        @Override
                        public void onPositive(DialogInterface dialogInterface) {
                            if (!PermissionActivityNew.this.shouldShowWriteStorageRationale()) {
                                Intent intent = new Intent();
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.setData(Uri.fromParts("package", PermissionActivityNew.this.getPackageName(), null));
                                PermissionActivityNew.this.startActivity(intent);
                            } else {
                                askPermissions(storagePermissions, 12);
                            }
                            if (dialogInterface != null) {
                                dialogInterface.dismiss();
                            }
                        }
                    });
                    this.storageGranted = false;
                    return;
                case 13:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        this.cbRecordAudio.setChecked(true);
                        this.recordAudioGranted = true;
                        return;
                    }
                    // The record-audio dialog uses RECORD_AUDIO for the rationale test, and a
                    // repeat request uses code 13.
                    showPermissionDialog(!shouldShowRecordAudioRationale() ? getResources().getString(R.string.dont_ask_permission_header) : getResources().getString(R.string.record_audio_permission_header), getResources().getString(R.string.grant), getResources().getString(R.string.deny), new DialogButtonListener() {
                        @Override
                        public void onNegative(DialogInterface dialogInterface) {
                            if (dialogInterface != null) {
                                dialogInterface.dismiss();
                            }
                        }

                        @Override
                        public void onPositive(DialogInterface dialogInterface) {
                            if (!PermissionActivityNew.this.shouldShowRecordAudioRationale()) {
                                Intent intent = new Intent();
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.setData(Uri.fromParts("package", PermissionActivityNew.this.getPackageName(), null));
                                PermissionActivityNew.this.startActivity(intent);
                            } else {
                                askPermissions(recordPermissions, 13);
                            }
                            if (dialogInterface != null) {
                                dialogInterface.dismiss();
                            }
                        }
                    });
                    this.recordAudioGranted = false;
                    return;
                default:
                    return;
            }
        }
        // An empty result for the batch request does nothing, not even show a dialog.
        if (grantResults.length <= 0) {
            return;
        }
        // Re-checks every permission rather than reading grantResults, so grants made earlier through
        // single rows also count.
        if (hasAllPermissions()) {
            proceedIfReady();
            return;
        }
        // Any permission still missing leads to one dialog covering the whole batch. Its positive
        // button opens app details settings, or requests the same array again under 103 through
        // the platform method.
        showPermissionDialog(!shouldShowAnyRationale(permissions) ? getResources().getString(R.string.dont_ask_permission_header) : getResources().getString(R.string.permission_header), getResources().getString(R.string.grant), getResources().getString(R.string.deny), new DialogButtonListener() {
            @Override
            public void onNegative(DialogInterface dialogInterface) {
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                }
            }

            @Override
            public void onPositive(DialogInterface dialogInterface) {
                if (!PermissionActivityNew.this.shouldShowAnyRationale(permissions)) {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", PermissionActivityNew.this.getPackageName(), null));
                    PermissionActivityNew.this.startActivity(intent);
                } else {
                    PermissionActivityNew.this.requestPermissions(permissions, 103);
                }
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                }
            }
        });
        // After a batch denial, the contacts, storage and phone flags are cleared, while
        // recordAudioGranted keeps its value.
        this.contactsGranted = false;
        this.storageGranted = false;
        this.phoneStateGranted = false;
        this.contactsGranted = false;
    }

    /**
     * onRestart runs on return from another activity such as the settings screens. The
     * accessibility service is re-checked only if this activity opened that screen.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        checkAccessibilityOnReturn();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on each return, as the overlay is granted in the system settings.
        this.overlayGranted = Settings.canDrawOverlays(this);
        this.cbOverlay.setChecked(this.overlayGranted);
        // Runs after the overlay refresh, so proceedIfReady, if reached, sees the current overlay
        // state.
        updatePermissionState();
    }
}
