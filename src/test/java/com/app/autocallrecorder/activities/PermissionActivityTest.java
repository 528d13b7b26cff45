/*
 * Walks the older PermissionActivity to the dashboard. Next sets off a chain of runtime permission
 * requests, which the test answers one at a time as granted, and the activity then opens
 * accessibility settings. After the service is enabled and the activity cycled, the overlay button
 * opens the overlay settings. Once drawing over other apps is allowed, Next finishes to the
 * dashboard.
 */
package com.app.autocallrecorder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.app.autocallrecorder_pro.R;
import com.app.dashboardnew.activity.DashBoardActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    @Test
    public void walksGroupsAccessibilityAndOverlayToDashboard() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<PermissionActivity> c = Robolectric.buildActivity(PermissionActivity.class).setup();
        PermissionActivity a = c.get();
        a.findViewById(R.id.btn_next).performClick();
        ShadowActivity.IntentForResult request;
        // Each permission request shows up as a started-for-result intent with the
        // request-permissions action. The loop answers them one by one and stops at the first
        // intent of another kind, which stays in request for the accessibility check below.
        while ((request = shadowOf(a).getNextStartedActivityForResult()) != null
                && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.intent.getAction())) {
            String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            // new int[names.length] holds only zeros, and PERMISSION_GRANTED is 0, so every
            // requested name is answered as granted.
            shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
        }
        assertTrue(a.contactsCheckBox.isChecked() && a.storageCheckBox.isChecked() && a.phoneStateCheckBox.isChecked() && a.audioCheckBox.isChecked());
        // The record-audio check box must be a direct child of ll_6.
        assertSame(a.findViewById(R.id.ll_6), a.recordAudioCheckBox.getParent());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, request.intent.getAction());
        // These are the secure settings an enabled accessibility service appears in. The lifecycle
        // cycle after them makes the activity read them again.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/com.app.autocallrecorder.services.MyAccessibilityService");
        c.pause().stop().restart().start().resume();
        assertTrue(a.accessibilityCheckBox.isChecked());

        a.findViewById(R.id.btn_req_overlay).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(a).getNextStartedActivity().getAction());
        // The test allows overlays itself, as the user would on the screen just opened, and then
        // cycles the activity so that Next sees the change.
        ShadowSettings.setCanDrawOverlays(true);
        c.pause().stop().restart().start().resume();
        a.findViewById(R.id.btn_next).performClick();
        assertEquals(DashBoardActivityNew.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
