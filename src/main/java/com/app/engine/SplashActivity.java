/*
 * Launch screen that applies the saved language, drops duplicate launches and routes the user
 * onward. When the splash flag is on, it shows an animated start button that navigates 3 s after a
 * tap. When it is off, it navigates by itself after 6 s. Navigation picks the dashboard or the
 * permission screen from the permission-skipped flag and records that choice in prefs. It replaces
 * the target with the password page when a password is set, and forwards any click or notification
 * extras. The permission helpers request the whole permission list under code 100 and repeat until
 * every entry is granted, then rerun the ad and view setup.
 */
package com.app.engine;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.app.autocallrecorder.activities.PasswordPageActivity;
import com.app.autocallrecorder.activities.PermissionActivityNew;
import com.app.autocallrecorder_pro.R;
import com.app.dashboardnew.activity.DashBoardActivityNew;
import com.google.android.material.snackbar.Snackbar;

import app.ads.FullScreenAdLoader;
import app.common.Analytics;
import app.common.AnalyticsManager;
import app.common.AppActions;
import app.common.AppPrefs;
import app.fragments.OtherAppsDialog;
import app.common.AppLogger;
import app.utils.CallUtils;
import app.utils.PrefsHelper;

public class SplashActivity extends AppCompatActivity {

    /**
     * Requested together under request code 100. The last entry depends on the SDK level:
     * FOREGROUND_SERVICE on 28 and above, INTERNET below that.
     */
    public final String[] permissions = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.VIBRATE,
            Manifest.permission.CALL_PHONE,
            Build.VERSION.SDK_INT >= 28 ? Manifest.permission.FOREGROUND_SERVICE:Manifest.permission.INTERNET
    };

    public RelativeLayout startLayout;
    public AppPrefs appPrefs;
    /**
     * Set when the user is sent from the denial dialog to the app's settings page.
     */
    public boolean openSettingsRequested;
    /**
     * Keeps navigateToHome to one launch when the tap runnable and the timeout (or repeated taps)
     * all fire.
     */
    public boolean isNavigating = false;
    public Handler delayHandler;
    public ImageView splashImage;

    /**
     * Posted with a 6000 ms delay only when the splash is disabled.
     */
    public Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            navigateToHome();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so that the layout inflated later uses the stored
        // language; index 0 is the default.
        CallUtils.setLocale(this, PrefsHelper.getInt(this, "PREF_LANGUAGE_POSTION", 0));
        super.onCreate(savedInstanceState);
        // An instance that is not the root of its task closes at once, without inflating any UI.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        showSplashLayout();
    }

    public final void showSplashLayout() {
        setContentView(R.layout.activity_splash_screen);
        checkAdsAndContinue();
    }

    /**
     * appPrefs is created lazily here, because initViews runs after this. Ads are preloaded only
     * once permissions were skipped, and the dialog fragment is added only while the splash is
     * enabled. This also runs again after all permissions are granted, which rebuilds the views.
     */
    public final void checkAdsAndContinue() {
        if(appPrefs ==null) {
            appPrefs = new AppPrefs(SplashActivity.this);
        }
        if(appPrefs.isPermissionSkipped()){
            FullScreenAdLoader.getInstance().preloadAds(this);
        }
        if(appPrefs.isSplashEnabled()) {
            showAdFragment();
        }
        initViews();
    }

    /**
     * The real destination is stored under "PREF_HOME_PAGE_ACTIVITY" before any swap, so the
     * stored name stays the home screen even when the password page is launched instead.
     */
    public final void startHomeActivity(Class activityToLaunch){
        PrefsHelper.putString(this,"PREF_HOME_PAGE_ACTIVITY",activityToLaunch.getName());
        boolean hasPassword = PrefsHelper.getBoolean(getApplicationContext(), "PREF_SHOW_PASSWORD", false);
        if(hasPassword) {
            activityToLaunch = PasswordPageActivity.class;
        }
        Intent i = new Intent(SplashActivity.this, activityToLaunch);
        i.putExtra("from_splash", true);
        AnalyticsManager.getInstance();
        AnalyticsManager.getInstance();
        i.putExtra("full_ads_type", "Launch");
        startActivity(i);
        finish();
    }

    /**
     * When the platform says to show a rationale, an indefinite snackbar with an OK action
     * requests permissions; otherwise they are requested immediately. Either way the whole array
     * is requested, not only the permission that was checked.
     */
    public void showPermissionRationale(String permission, String permissionRationaleMessage) {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.ll_root), permissionRationaleMessage, Snackbar.LENGTH_INDEFINITE);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
            snackbar.setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityCompat.requestPermissions(SplashActivity.this, permissions, 100);
                }
            });
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
        } else {
            ActivityCompat.requestPermissions(this, permissions, 100);
        }
    }

    /**
     * Stops at the first permission not yet granted. Only when every entry is granted does setup
     * continue.
     */
    public void checkPermissionsGranted() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                showPermissionRationale(permission, "Permission required to use this app");
                return;
            }
        }
        checkAdsAndContinue();
    }

    public final void initViews(){
        // Reset so that a rerun of setup after permissions are granted can navigate again.
        isNavigating = false;
        splashImage = findViewById(R.id.imageView);
        appPrefs = new AppPrefs(SplashActivity.this);
        final Animation fadeIn_anim = AnimationUtils.loadAnimation(this,
                R.anim.fade_in_splash);
        startLayout = findViewById(R.id.layoutStart);
        // The start button becomes visible only once the fade-in ends, and only while the splash
        // is still enabled.
        fadeIn_anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation arg0) {
                if (appPrefs.isSplashEnabled())
                    startLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        // A tap schedules navigation after 3000 ms and turns the splash off for later launches.
        // Extra taps post more runnables, but isNavigating lets only the first one launch.
        startLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(SplashActivity.this, getResources().getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        navigateToHome();
                    }
                }, 3000);
                appPrefs.setSplashEnabled(false);
            }
        });
        // With the splash enabled there is no timeout, so navigation waits for the tap. With it
        // disabled, the image and button are hidden and navigation happens after 6000 ms.
        if (appPrefs.isSplashEnabled()) {
            splashImage.setAnimation(fadeIn_anim);
        } else {
            findViewById(R.id.imageView).setVisibility(View.GONE);
            startLayout.setVisibility(View.GONE);
            delayHandler = new Handler();
            delayHandler.postDelayed(timeoutRunnable, 6000);
        }
        LinearLayout terms = findViewById(R.id.layout_tnc);
        // The flag is read after any tap handler could have changed it, so it reflects the current
        // setting.
        new AppActions().setupTermsAndPrivacy(this,terms,appPrefs.isSplashEnabled());
    }

    /**
     * Dashboard when permissions were skipped, otherwise the permission screen.
     */
    public final void navigateToHome() {
        if (!isNavigating) {
            isNavigating = true;
            Class activityToLaunch = appPrefs.isPermissionSkipped() ? DashBoardActivityNew.class : PermissionActivityNew.class;
            launchTargetActivity(activityToLaunch);
        }
    }

    /**
     * Precedence is a complete click_type/click_value pair first, then a file path with a file
     * type or a non-null type, then a plain launch. Example: click_type without click_value plus
     * type "x" takes the second branch. An exception from any branch is caught and ignored, and
     * the splash stays open.
     */
    public final void launchTargetActivity(Class<?> activityToLaunch) {
        Intent i = getIntent();
        String clickType = i.getStringExtra("click_type");
        String clickValue = i.getStringExtra("click_value");
        String type = i.getStringExtra("type");
        String filePath = getIntent().getStringExtra("PARAM_FILE_PATH");
        String fileType = getIntent().getStringExtra("PARAM_FILE_TYPE");
        boolean hasFromNoti = getIntent().hasExtra("PARAM_FROM_NOTI");
        AppLogger.debug("splash..","appLaunch.."+clickValue+"  "+filePath+"  "+fileType + "  "+hasFromNoti);
        try {
            if (clickType != null && clickValue != null) {
                launchFromClick(activityToLaunch, clickType, clickValue);
            } else if ((filePath != null && fileType != null) || type != null) {
                Analytics.logEvent(this, "AN_SplashScreen_FromNotification");
                PrefsHelper.putString(this, "PREF_HOME_PAGE_ACTIVITY", activityToLaunch.getName());
                boolean hasPassword = PrefsHelper.getBoolean(getApplicationContext(), "PREF_SHOW_PASSWORD", false);
                if (hasPassword) {
                    activityToLaunch = PasswordPageActivity.class;
                }
                Intent intent = new Intent(this, activityToLaunch);
                intent.putExtra("from_splash", true);
                intent.putExtra("PARAM_FILE_TYPE", fileType);
                intent.putExtra("PARAM_FILE_PATH", filePath);
                intent.putExtra("PARAM_FROM_NOTI", hasFromNoti);
                AnalyticsManager.getInstance();
                AnalyticsManager.getInstance();
                intent.putExtra("full_ads_type", "Launch");
                intent.putExtra("type", type);
                startActivity(intent);
                // Cleared after the notification extras have been forwarded.
                PrefsHelper.putBoolean(this, "_from_notification_play", false);
                finish();
            } else {
                Analytics.logEvent(this, "AN_SplashScreen_AppLaunch");
                startHomeActivity(activityToLaunch);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Uses the same stored-destination and password substitution as startHomeActivity, and
     * forwards the click pair unchanged.
     */
    public final void launchFromClick(Class<?> activityToLaunch, String clickType, String clickValue){
        PrefsHelper.putString(this, "PREF_HOME_PAGE_ACTIVITY", activityToLaunch.getName());
        if (PrefsHelper.getBoolean(getApplicationContext(), "PREF_SHOW_PASSWORD", false)) {
            activityToLaunch = PasswordPageActivity.class;
        }
        Intent intent = new Intent(this, activityToLaunch);
        intent.putExtra("from_splash", true);
        intent.putExtra("click_type", clickType);
        intent.putExtra("click_value", clickValue);
        AnalyticsManager.getInstance();
        AnalyticsManager.getInstance();
        startActivity(intent.putExtra("full_ads_type", "Launch"));
        finish();
    }

    public final void showAdFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        OtherAppsDialog dialog = OtherAppsDialog.newInstance();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(dialog, OtherAppsDialog.class.getName());
        // The fragment is added without a container. commitAllowingStateLoss lets the commit go
        // through even after the activity state has been saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Back presses are ignored, so the splash cannot be dismissed while it waits.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] grantedPermissions, int[] grantResults) {
        // Only the first result is checked. On a grant the full list is re-checked, which may
        // request again for the next missing permission. On a denial a dialog offers the settings
        // page, and cancelling it finishes the activity.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkPermissionsGranted();
            } else {

                final AlertDialog alertDialog = new AlertDialog.Builder(SplashActivity.this).create();
                alertDialog.setTitle("Required Permissions");
                alertDialog.setMessage("Please allow required PERMISSIONS to use call recorder pro.\nGo to App->Permissions and then enable all PERMISSIONS.");
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        "Enable", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                openSettingsRequested = true;
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // A "package" URI with this app's package name, so the settings
                                // action opens this app's details page.
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                alertDialog.show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
