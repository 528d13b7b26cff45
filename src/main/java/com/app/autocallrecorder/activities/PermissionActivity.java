/*
 * Runs the onboarding permission screen. It covers four runtime permission groups (contacts,
 * storage, phone state, recording), the draw-over-apps permission and, from API 29, this app's
 * accessibility service, and ends by launching the dashboard. There is one flag per group, shown
 * in the checkboxes. The flags start from the current grants in onCreate and change in
 * onRequestPermissionsResult. The overlay flag is read again in each onResume, and the
 * accessibility flag in onRestart after settings were opened. Pressing next walks a chain:
 * requestNextPermission asks for the first missing group, and each result calls a continueAfter
 * method for the next one, as long as skipFlag or fromRequestButton is set. launchApp then sends
 * the user to the dashboard, or to the PIN screen when a PIN lock is on.
 */
package com.app.autocallrecorder.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.app.autocallrecorder.services.MyAccessibilityService;
import com.app.autocallrecorder_pro.R;
import app.common.Analytics;
import app.common.AppPrefs;
import com.app.dashboardnew.activity.DashBoardActivityNew;
import app.dialogs.AppBaseActivity;
import app.common.AppLogger;
import app.utils.PrefsHelper;

public class PermissionActivity extends AppBaseActivity implements View.OnClickListener{

    /**
     * The buttons, checkboxes and info icons are all bound in onCreate.
     */
    public Button nextButton, skipButton, reqPermButton, reqAccessButton,reqOverlayButton;
    public CheckBox contactsCheckBox,storageCheckBox, audioCheckBox;
    public CheckBox phoneStateCheckBox, accessibilityCheckBox,recordAudioCheckBox;
    public ImageButton infoButton,infoOverlayButton;

    /**
     * isAudByPassAccepted covers the RECORD_PERMISSIONS group and drives two checkboxes. The next
     * button sets skipFlag so each permission result carries the chain on to the accessibility
     * step. Most single-item taps clear it.
     */
    public boolean overlayAccepted,contactsAccepted,storageAccepted,
            phoneStateAccepted, accessibilityAccepted,isAudByPassAccepted,skipFlag=false;
    public AppPrefs permissionHelper;

    /**
     * These request codes are passed to askPermissions and come back in onRequestPermissionsResult
     * to choose which flag to update.
     */
    private static final int PHONE_STATE = 10,
            CONTACTS = 11,STORAGE = 12, AUDIO = 13;
    /**
     * fromRequestButton marks a chain started from the request-permissions button, which stops
     * before accessibility. accessibilitySettingsOpened marks that those settings were opened, so
     * onRestart checks the result once.
     */
    public boolean fromRequestButton = false,accessibilitySettingsOpened=false;

    public final String[] CONTACT_PERMISSIONS = {"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"};
    /**
     * The fifth entry depends on the SDK. API 28 and above asks for FOREGROUND_SERVICE, and older
     * versions ask for INTERNET.
     */
    public final String[] RECORD_PERMISSIONS = {"android.permission.RECORD_AUDIO", "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.VIBRATE",
            Build.VERSION.SDK_INT >= 28 ? "android.permission.FOREGROUND_SERVICE" : "android.permission.INTERNET"};
    public final String[] PHONE_STATE_PERMISSIONS = {"android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE"};
    public final String[] STORAGE_PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * The service counts as enabled only when ACCESSIBILITY_ENABLED is 1 and the colon-separated
     * ENABLED_ACCESSIBILITY_SERVICES list has an entry exactly equal to "package/canonical class
     * name". For example, "p/p.A:p/p.S" splits into "p/p.A" and "p/p.S". If the setting is
     * missing, the value stays 0 and the result is FALSE.
     */
    public static Boolean isAccessibilityServiceEnabled(Context context) {
        String accessibilityService = context.getPackageName() + "/" + MyAccessibilityService.class.getCanonicalName();
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        AppLogger.log("AccessibilityPermissionActivity", "accessibilityEnabled = $accessibilityEnabled");
    } catch (Settings.SettingNotFoundException e) {
        AppLogger.log("AccessibilityPermissionActivity", "Error finding setting, default accessibility to not found: " + e.getMessage());
    }
    TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
        AppLogger.log("AccessibilityPermissionActivity", "Accessibility Is Enabled");
        String settingValue = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (settingValue != null) {
            mStringColonSplitter.setString(settingValue);
            while (mStringColonSplitter.hasNext()) {
                String accessibilityService1 = mStringColonSplitter.next();
                AppLogger.log("AccessibilityPermissionActivity", "AccessibilityService :: $accessibilityService $service");
                if (accessibilityService1.equals(accessibilityService)) {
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

    // Opens the target screen, forwarding notification or click extras when present.
    public final void launchApp(Class<?> homeClass) {
        Intent intent = getIntent();
        final String clickType = intent.getStringExtra("click_type");
        final String clickValue = intent.getStringExtra("click_value");
        final String type = intent.getStringExtra("type");
        final String filePath = getIntent().getStringExtra("PARAM_FILE_PATH");
        final String fileType = getIntent().getStringExtra("PARAM_FILE_TYPE");
        // This records whether the extra is present at all, not what value it holds.
        final boolean fromNotification = getIntent().hasExtra("PARAM_FROM_NOTI");
        AppLogger.log("splash..", "appLaunch.." + clickValue + "  " + filePath + "  " + fileType + "  " + fromNotification);

        try {
            // Because && binds tighter than ||, the second branch runs when both file extras are
            // present or when type alone is present. A click type and click value together take
            // priority over both.
            if (clickType != null && clickValue != null) {
                launchWithClick(homeClass, clickType, clickValue);

            } else if (filePath != null && fileType != null || type != null) {
                Analytics.sendEvent(this, "An_SplashScreen_FromNotification");
                // The home class name is saved under PREF_HOME_PAGE_ACTIVITY. When the PIN lock is
                // on, the PIN screen is opened instead of the home class.
                PrefsHelper.putString(this, "PREF_HOME_PAGE_ACTIVITY", homeClass.getName());
                final Class clsToGo = PrefsHelper.getBoolean(getApplicationContext(), "PREF_SHOW_PASSWORD", false) ? PasswordPageActivity.class : homeClass;
                final Intent dashBoardIntent = new Intent(this, clsToGo);
                dashBoardIntent.putExtra("PARAM_FILE_TYPE", fileType);
                dashBoardIntent.putExtra("PARAM_FILE_PATH", filePath);
                dashBoardIntent.putExtra("PARAM_FROM_NOTI", fromNotification);
                dashBoardIntent.putExtra("full_ads_type", "Launch");
                dashBoardIntent.putExtra("type", type);
                startActivity(dashBoardIntent);
                // Clears the play-from-notification flag after handing the notification extras on.
                PrefsHelper.putBoolean(this, "_from_notification_play", false);
                finish();
            } else {
                Analytics.sendEvent(this, "An_SplashScreen_AppLaunch");
                // A plain launch with none of these extras goes through openHome. Any exception in
                // these branches is swallowed, and this screen then stays open.
                openHome(homeClass);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * from_splash is set so the PIN screen, after a correct PIN, carries on to the home activity
     * rather than only closing.
     */
    public final void openHome(Class homeClass) {
        PrefsHelper.putString(this, "PREF_HOME_PAGE_ACTIVITY", homeClass.getName());
        final Class clsToGo = PrefsHelper.getBoolean(getApplicationContext(), "PREF_SHOW_PASSWORD", false) ? PasswordPageActivity.class : homeClass;
        final Intent dashBoardIntent = new Intent(this, clsToGo);
        dashBoardIntent.putExtra("from_splash", true);
        dashBoardIntent.putExtra("full_ads_type", "Launch");
        startActivity(dashBoardIntent);
        finish();
    }

    /**
     * Shows a button as granted. Nothing in this class sets it back.
     */
    public final void setAllowed(Button button) {
        button.setText("Allowed");
        button.setBackground(getResources().getDrawable(R.drawable.rounded_detail_page));
        button.setTextColor(getResources().getColor(android.R.color.white));
    }

    // Runs after returning from the accessibility settings screen.
    public final void checkAccessibilityResult() {
        // Cleared here, so a later restart without visiting settings skips the check.
        // This path only ever sets accessibility as accepted.
        if(accessibilitySettingsOpened){
            accessibilitySettingsOpened = false;
            if(isAccessibilityServiceEnabled(this)){
                setAllowed(reqAccessButton);
                accessibilityCheckBox.setChecked(true);
                accessibilityAccepted = true;
            }
        }
    }

    /**
     * Asks for at most one thing per call, in the order contacts, storage, phone state, recording.
     * Accessibility settings open only when the caller asks for them, the API is 29 or above and
     * the service is off. Permission results drive the remaining steps.
     */
    public final void requestNextPermission(boolean openAccessibility) {
        if(!contactsAccepted){
            askPermissions(CONTACT_PERMISSIONS, CONTACTS);
        }else if(!storageAccepted){
            askPermissions(STORAGE_PERMISSIONS,STORAGE);
        }else if(!phoneStateAccepted){
            askPermissions(PHONE_STATE_PERMISSIONS, PHONE_STATE);
        }else if(!isAudByPassAccepted){
            askPermissions(RECORD_PERMISSIONS,AUDIO);
        }else if(openAccessibility && Build.VERSION.SDK_INT >= 29 && !accessibilityAccepted){
            openAccessibilitySettings();
        }
    }

    /**
     * Unlike the other launch paths, this does not finish the permission screen.
     */
    public final void launchWithClick(Class<?> homeClass, String clickType, String clickValue) {
        Intent intent = new Intent(this, homeClass);
        startActivity(intent.putExtra("full_ads_type", "Launch").putExtra("click_type", clickType).putExtra("click_value", clickValue));
    }

    // Continues the permission chain after the audio request.
    public final void continueAfterAudio() {
        // fromRequestButton set means the chain came from the request-permissions button, which
        // ends before accessibility. It is reset here instead of opening settings.
        if(Build.VERSION.SDK_INT >= 29 && !accessibilityAccepted && !fromRequestButton){
            openAccessibilitySettings();
        }else if(fromRequestButton){
            fromRequestButton = false;
        }
    }

    // Continues the permission chain after the contacts request.
    public final void continueAfterContacts() {
        // Picks up after contacts with the same order as requestNextPermission. Accessibility
        // settings open only when fromRequestButton is not set.
        if(!storageAccepted){
            askPermissions(STORAGE_PERMISSIONS,STORAGE);
        }else if(!phoneStateAccepted){
            askPermissions(PHONE_STATE_PERMISSIONS, PHONE_STATE);
        }else if(!isAudByPassAccepted){
            askPermissions(RECORD_PERMISSIONS,AUDIO);
        }else if(Build.VERSION.SDK_INT >= 29 && !accessibilityAccepted && !fromRequestButton){
            openAccessibilitySettings();
        }else if(fromRequestButton){
            fromRequestButton = false;
        }
    }

    // Continues the permission chain after the phone state request.
    public final void continueAfterPhoneState() {
        // Only recording is left among the runtime groups. After that come accessibility settings,
        // or the end of a chain started by the request button.
        if(!isAudByPassAccepted){
            askPermissions(RECORD_PERMISSIONS,AUDIO);
        }else if(Build.VERSION.SDK_INT >= 29 && !accessibilityAccepted && !fromRequestButton){
            openAccessibilitySettings();
        }else if(fromRequestButton){
            fromRequestButton = false;
        }
    }

    /**
     * true keeps the layout's own accessibility text, and false swaps in the overlay heading and
     * text. The dialog closes only through the OK label or the default cancel handling.
     */
    public final void showDialog(boolean isInfoAlertShow){

        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        View convertView = (View) getLayoutInflater().inflate(R.layout.accessibility_permission_use, null);
        TextView heading= (TextView)convertView.findViewById(R.id.tv_header);
        TextView text= (TextView)convertView.findViewById(R.id.subtext);
        TextView close = convertView.findViewById(R.id.tv_ok);
        if(!isInfoAlertShow){
            heading.setText(getResources().getString(R.string.req_overlay));
            text.setText(getResources().getString(R.string.overlay_sub));
        }
        alert.setTitle(null);
        alert.setView(convertView);

        AlertDialog dialog = alert.create();
        dialog.show();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    // Continues the permission chain after the storage request.
    public final void continueAfterStorage() {
        // Picks up after storage by asking for phone state, then recording, then handling
        // accessibility as in the other continue methods.
        if(!phoneStateAccepted){
            askPermissions(PHONE_STATE_PERMISSIONS, PHONE_STATE);
        }else if(!isAudByPassAccepted){
            askPermissions(RECORD_PERMISSIONS,AUDIO);
        }else if(Build.VERSION.SDK_INT >= 29 && !accessibilityAccepted && !fromRequestButton){
            openAccessibilitySettings();
        }else if(fromRequestButton){
            fromRequestButton = false;
        }
    }

    public final void openAccessibilitySettings() {
        try {
            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            // Set only after the settings screen actually started. If no activity handles
            // the intent, nothing is recorded.
            accessibilitySettingsOpened = true;
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * The recording flag sets two checkboxes, cb4 and cb6.
     */
    public final void updateCheckBoxes() {
        contactsCheckBox.setChecked(contactsAccepted);
        storageCheckBox.setChecked(storageAccepted);
        phoneStateCheckBox.setChecked(phoneStateAccepted);
        audioCheckBox.setChecked(isAudByPassAccepted);
        accessibilityCheckBox.setChecked(accessibilityAccepted);
        recordAudioCheckBox.setChecked(isAudByPassAccepted);
    }

    public final void updateNextButton() {
        // All six flags are required, overlayAccepted included, before the label changes;
        // accessibility only from API 29, where its step is shown.
        if(contactsAccepted && overlayAccepted && phoneStateAccepted && storageAccepted && isAudByPassAccepted && (accessibilityAccepted || Build.VERSION.SDK_INT < 29))
            nextButton.setText("Proceed");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_permission);
        RelativeLayout linearLayout1, linearLayout2, linearLayout3,
                linearLayout5, linearLayout6, linearLayout7, linearLayout8;
        permissionHelper = new AppPrefs(this);

        skipButton = findViewById(R.id.btn_skip);
        linearLayout1 = findViewById(R.id.ll_1);
        linearLayout2 =findViewById(R.id.ll_2);
        linearLayout3 = findViewById(R.id.ll_3);
        linearLayout5 = findViewById(R.id.ll_5);
        linearLayout6 = findViewById(R.id.ll_6);
        linearLayout7 = findViewById(R.id.ll_4);
        linearLayout8 = findViewById(R.id.rl_acces_header);
        nextButton = findViewById(R.id.btn_next);
        contactsCheckBox = findViewById(R.id.cb2);
        storageCheckBox = findViewById(R.id.cb3);
        phoneStateCheckBox = findViewById(R.id.cb1);
        audioCheckBox = findViewById(R.id.cb4);
        accessibilityCheckBox = findViewById(R.id.cb5);
        recordAudioCheckBox = findViewById(R.id.cb6);
        reqPermButton = findViewById(R.id.btn_req_per);
        reqAccessButton = findViewById(R.id.btn_req_access);
        reqOverlayButton = findViewById(R.id.btn_req_overlay);
        infoButton = findViewById(R.id.btn_info);
        infoOverlayButton = findViewById(R.id.btn_info_overlay);



        // Flags start from the permissions already granted, so reopening the screen shows earlier
        // grants as checked.
        phoneStateAccepted = hasPermissions(PHONE_STATE_PERMISSIONS);
        isAudByPassAccepted = hasPermissions(RECORD_PERMISSIONS);
        storageAccepted = hasPermissions(STORAGE_PERMISSIONS);
        contactsAccepted = hasPermissions(CONTACT_PERMISSIONS);

        // The accessibility flag comes from the secure settings, not from a runtime grant.
        accessibilityAccepted = isAccessibilityServiceEnabled(this);
        updateCheckBoxes();
        // Skip stays dimmed until onResume finds all four runtime groups granted.
        skipButton.setAlpha(0.5f);
        skipButton.setOnClickListener(this);
        // The accessibility row ll_4 and its header are shown only on API 29 and above, which
        // matches the API check used wherever the accessibility step is opened.
        if(android.os.Build.VERSION.SDK_INT >= 29){
            linearLayout7.setVisibility(View.VISIBLE);
            linearLayout8.setVisibility(View.VISIBLE);
        }else{
            linearLayout7.setVisibility(View.GONE);
            linearLayout8.setVisibility(View.GONE);
        }

        infoButton.setOnClickListener(this);
        infoOverlayButton.setOnClickListener(this);
        linearLayout1.setOnClickListener(this);
        linearLayout2.setOnClickListener(this);
        linearLayout5.setOnClickListener(this);
        linearLayout6.setOnClickListener(this);
        linearLayout7.setOnClickListener(this);
        linearLayout3.setOnClickListener(this);
        reqAccessButton.setOnClickListener(this);
        reqOverlayButton.setOnClickListener(this);


    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on each return, as the overlay is granted in the system settings.
        overlayAccepted = Settings.canDrawOverlays(this);
        updateNextButton();
        // Only the four runtime groups control the skip button and the request button's granted
        // look. Overlay and accessibility do not.
        if(contactsAccepted && phoneStateAccepted && storageAccepted && isAudByPassAccepted){
            skipButton.setAlpha(1f);
            setAllowed(reqPermButton);
        }else {
            skipButton.setAlpha(0.5f);
        }

        nextButton.setOnClickListener(this);
        reqPermButton.setOnClickListener(this);

    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Runs when the user comes back from another activity, such as the accessibility settings
        // screen.
        checkAccessibilityResult();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_next:
                // Proceeds only when everything is granted (accessibility from API 29, where its
                // step is shown). Otherwise skipFlag makes each permission result continue the
                // chain, accessibility included.
                if(contactsAccepted && overlayAccepted && phoneStateAccepted &&
                        storageAccepted && isAudByPassAccepted && (accessibilityAccepted || Build.VERSION.SDK_INT < 29)){
                    skipFlag=false;
                    permissionHelper.setPermissionSkipped(true);
                    launchApp(DashBoardActivityNew.class);
                }else {
                    skipFlag=true;
                    requestNextPermission(true);
                }
                break;
            // Skip needs the four runtime groups but neither overlay nor accessibility, and then
            // goes straight to the dashboard.
            case R.id.btn_skip:
                if(contactsAccepted && phoneStateAccepted &&
                        storageAccepted && isAudByPassAccepted){
                    permissionHelper.setPermissionSkipped(true);
                    launchApp(DashBoardActivityNew.class);
                }else {
                    showToast("Please allow recording permission!!");
                }
                break;
            case R.id.btn_req_per:
                if(contactsAccepted && phoneStateAccepted && storageAccepted && isAudByPassAccepted ){
                    showToast(getResources().getString(R.string.all_recording_permission_allowed));
                }else {
                    // fromRequestButton makes each result continue the chain but stop before
                    // accessibility.
                    fromRequestButton = true;
                    // Passing false stops requestNextPermission before accessibility when only
                    // that step is left. Each result keeps the chain going through
                    // fromRequestButton.
                    requestNextPermission(false);
                }
                break;
            // The accessibility result is read in onRestart, through checkAccessibilityResult.
            case R.id.btn_req_access:
                skipFlag=false;
                if(accessibilityAccepted){
                    showToast(getResources().getString(R.string.all_access_permission_allowed));
                }else {
                    openAccessibilitySettings();
                }
                break;
            case R.id.btn_req_overlay:
                skipFlag=false;
                // Opens the overlay settings page for this package. The grant is read in the next
                // onResume.
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
               break;
            case R.id.btn_info:
                showDialog(true);
                break;
            case R.id.btn_info_overlay:
                showDialog(false);
                break;
            // Tapping a single row clears skipFlag, so its result does not continue the
            // next-button chain. A chain from the request button still continues while
            // fromRequestButton is set.
            case R.id.ll_1:
                skipFlag=false;
                if(!phoneStateAccepted)
                    askPermissions(PHONE_STATE_PERMISSIONS, PHONE_STATE);

                break;
            case R.id.ll_2:
                skipFlag=false;
                if(!contactsAccepted)
                    askPermissions(CONTACT_PERMISSIONS, CONTACTS);

                break;
            case R.id.ll_3:
               skipFlag=false;
               break;
            case R.id.ll_5:
                skipFlag=false;
                if(!storageAccepted)
                    askPermissions(STORAGE_PERMISSIONS,STORAGE);

                break;
            case R.id.ll_6:
                skipFlag=false;
                if(!isAudByPassAccepted)
                    askPermissions(RECORD_PERMISSIONS,AUDIO);


                break;
            case R.id.ll_4:
                skipFlag=false;
                if(!accessibilityAccepted){
                    openAccessibilitySettings();
                }

                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry in grantResults decides the flag. For example, contacts counts as
        // granted when READ_CONTACTS is granted, whatever happens to WRITE_CONTACTS.
        if(requestCode == PHONE_STATE){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                phoneStateCheckBox.setChecked(true);
                phoneStateAccepted=true;
            }
            // Once fromRequestButton or skipFlag is set, a denial still continues to the next
            // missing group.
            if(skipFlag || fromRequestButton){
                continueAfterPhoneState();
            }



        }

        if(requestCode == CONTACTS){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                contactsCheckBox.setChecked(true);
                contactsAccepted=true;
            }
            if(skipFlag || fromRequestButton){
                continueAfterContacts();
            }
        }

        if(requestCode == STORAGE)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                storageCheckBox.setChecked(true);
                storageAccepted=true;
            }
            if(skipFlag || fromRequestButton){
                continueAfterStorage();
            }
        }

        if(requestCode == AUDIO)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                audioCheckBox.setChecked(true);
                recordAudioCheckBox.setChecked(true);
                isAudByPassAccepted=true;

            }
            // Recording is the last runtime group, so a chain from the request button ends here
            // whether or not access was granted. After this, skipFlag alone decides whether
            // continueAfterAudio opens the accessibility settings.
            if(fromRequestButton){
                fromRequestButton =false;
            }
            if(skipFlag){
                continueAfterAudio();
            }
        }

    }

}
