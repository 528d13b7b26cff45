/*
 * Runs the first-run permission walkthrough from the splash screen into PermissionActivityNew and
 * follows it to the dashboard. One test denies the phone group, follows the "don't ask" dialog to
 * the app's settings page, grants everything from the test side and then walks the accessibility
 * and overlay step. The other test launches from a push with everything already allowed and checks
 * that the push extras reach the dashboard. Grants are made through the shadow application and
 * Settings.Secure. The ActivityController then moves the activity through its lifecycle so that it
 * reads them again and ticks its check boxes.
 */
package com.app.autocallrecorder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.app.autocallrecorder.services.MyAccessibilityService;
import com.app.autocallrecorder_pro.R;
import com.app.dashboardnew.activity.DashBoardActivityNew;
import com.app.engine.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.TimeUnit;

import app.common.AppPrefs;
import app.utils.CallUtils;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityNewTest {

    /**
     * The shadow of this application receives the grants, and its content resolver holds the
     * secure settings the activity reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // A first run: Start on the splash, launched with these extras, opens the walkthrough.
    private ActivityController<PermissionActivityNew> walkthrough(Intent launch) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        splash.findViewById(R.id.layoutStart).performClick();
        // Advancing the main looper three seconds lets delayed work posted by the splash run
        // before its started intent is read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The intent the splash started becomes the walkthrough's launch intent, so any extras
        // given to the splash can travel on to the dashboard.
        return Robolectric.buildActivity(PermissionActivityNew.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    /**
     * The enabled-services value takes the form package/service class, the form Android uses to
     * list an enabled accessibility service. The accessibility_enabled flag must be set to 1 as
     * well.
     */
    private void turnOnOverlayAndAccessibility() {
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putInt(app.getContentResolver(), "accessibility_enabled", 1);
        Settings.Secure.putString(app.getContentResolver(), "enabled_accessibility_services",
                app.getPackageName() + "/" + MyAccessibilityService.class.getName());
    }

    @Test
    public void deniedRowLeadsToSettingsAndAccessibilityStepEndsOnTheDashboard() {
        // A plain launcher start that carries no push extras.
        ActivityController<PermissionActivityNew> controller = walkthrough(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        PermissionActivityNew activity = controller.get();

        // The phone row asks for its group; a denial for good offers the app's settings.
        activity.findViewById(R.id.ll_1).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The phone row asks with request code 10. The same code is fed back below, together with
        // the permissions that were requested.
        assertEquals(10, request.requestCode);
        // Pending started intents are cleared, so the next read returns only the settings intent
        // opened from the dialog.
        shadowOf(activity).clearNextStartedActivities();
        // One denial is given for each of the two requested permissions.
        activity.onRequestPermissionsResult(10, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dont_ask_permission_header), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the dialog button posted before the started intent is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Granted there: back on the screen every row is ticked and Next opens the accessibility step.
        shadowOf(app).grantPermissions(activity.allPermissions);
        shadowOf(app).grantPermissions(activity.recordPermissions);
        controller.pause().resume();
        assertTrue(((CheckBox) activity.findViewById(R.id.cb1)).isChecked() && ((CheckBox) activity.findViewById(R.id.cb4)).isChecked());
        activity.findViewById(R.id.btn_next).performClick();
        // Next reveals the rl_other step instead of leaving the screen, because the accessibility
        // service is still off.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_other).getVisibility());

        // Without the service the step opens the accessibility settings; turned on there, it ends on the dashboard.
        activity.findViewById(R.id.btn_grant_per).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Sending the user to accessibility settings does not yet set the skipped flag. Only the
        // final move to the dashboard sets it.
        assertFalse(new AppPrefs(app).isPermissionSkipped());
        activity.findViewById(R.id.ll_3).performClick();
        Intent overlay = shadowOf(activity).getNextStartedActivity();
        // Action and data are compared as one string, so a failure shows both. The data must be
        // the package: URI of this app.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION + " package:" + app.getPackageName(), overlay.getAction() + " " + overlay.getDataString());
        turnOnOverlayAndAccessibility();
        // A full stop-and-restart cycle, as after coming back from a settings screen, makes the
        // activity read the overlay and accessibility state again.
        controller.pause().stop().restart().start().resume();
        assertTrue(((CheckBox) activity.findViewById(R.id.cb5)).isChecked() && ((CheckBox) activity.findViewById(R.id.cb6)).isChecked());
        activity.findViewById(R.id.ll_3).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity()); // granted: the row opens nothing
        activity.findViewById(R.id.btn_grant_per).performClick();
        // Once the service is on, the same button goes to the dashboard, sets the skipped flag and
        // finishes the walkthrough.
        assertEquals(DashBoardActivityNew.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new AppPrefs(app).isPermissionSkipped() && activity.isFinishing());
    }

    @Test
    public void firstRunPushGoesOnToTheDashboardAndTheWalkthroughFinishes() {
        ActivityController<PermissionActivityNew> controller = walkthrough(new Intent()
                .putExtra("click_type", "push").putExtra("click_value", "gcm_rateapp"));
        PermissionActivityNew activity = controller.get();
        shadowOf(app).grantPermissions(activity.allPermissions);
        shadowOf(app).grantPermissions(activity.recordPermissions);
        // Everything is allowed before the first resume, so Next skips the accessibility step and
        // goes straight to the dashboard.
        turnOnOverlayAndAccessibility();
        controller.pause().resume();
        activity.findViewById(R.id.btn_next).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        // Class name and forwarded extra are checked together in one string.
        assertEquals(DashBoardActivityNew.class.getName() + " gcm_rateapp", home.getComponent().getClassName() + " " + home.getStringExtra("click_value"));
        assertEquals(DashBoardActivityNew.class, CallUtils.getHomeClass(app)); // where a language change restarts
        assertTrue(activity.isFinishing());
    }
}
