/*
 * Follows the launch screen's routing. A first start opens permissions; once permissions are
 * marked skipped it opens the dashboard, with the PIN screen in between when a password is saved.
 * Push and notification extras pass through the PIN to a rate dialog, the backup tools or the call
 * player. A third test checks the installed-apps dialog shown on first run. Each step advances the
 * main looper and then takes the next started activity from the application's shadow, so the
 * starts are consumed in the order they happened.
 */
package com.app.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.autocallrecorder.activities.CallPlayerActivity;
import com.app.autocallrecorder.activities.PasswordPageActivity;
import com.app.autocallrecorder.activities.PermissionActivityNew;
import com.app.autocallrecorder_pro.R;
import com.app.dashboardnew.activity.DashBoardActivityNew;
import com.app.dashboardnew.activity.ShowFragmentToolsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;

import app.common.AppPrefs;
import app.fragments.OtherAppsDialog;
import app.model.CallRecord;
import app.utils.CallUtils;
import app.utils.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Idles the main looper for wait so that delayed navigation runs, then takes the oldest
     * started activity not yet consumed and checks its class. It builds that activity from the
     * same intent so its extras reach it. Duration.ZERO is used after the PIN is typed, where the
     * start needs no delay.
     */
    private <T extends Activity> T next(Class<T> type, Duration wait) {
        shadowOf(Looper.getMainLooper()).idleFor(wait);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void startOpensThePermissionsThenLaunchesGoToTheDashboardThroughThePin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        splash.findViewById(R.id.layoutStart).performClick();
        // The tap on start leads to the permission screen within 3 seconds of looper time.
        next(PermissionActivityNew.class, Duration.ofSeconds(3));

        // What the permission screen stores when it ends on the dashboard.
        new AppPrefs(app).setPermissionSkipped(true);
        // With the flag stored, a fresh launch skips permissions and reaches the dashboard within
        // 6 seconds.
        Robolectric.buildActivity(SplashActivity.class).setup();
        next(DashBoardActivityNew.class, Duration.ofSeconds(6));

        PrefsHelper.putBoolean(app, "PREF_SHOW_PASSWORD", true);
        PrefsHelper.putString(app, "PREF_SAVE_PASSWORD", "1234");
        // A saved password with the show flag on sends the launch to the PIN screen first; typing
        // the matching "1234" starts the dashboard at once.
        Robolectric.buildActivity(SplashActivity.class).setup();
        PasswordPageActivity pin = next(PasswordPageActivity.class, Duration.ofSeconds(6));
        ((EditText) pin.findViewById(R.id.etv_pin)).setText("1234");
        next(DashBoardActivityNew.class, Duration.ZERO);
    }

    @Test
    public void pushAndNotificationLaunchesPassThePinWithTheirExtras() {
        new AppPrefs(app).setPermissionSkipped(true);
        // Permissions are skipped and the splash is turned off, so only the PIN screen stands
        // between the launch and the dashboard.
        new AppPrefs(app).setSplashEnabled(false);
        PrefsHelper.putBoolean(app, "PREF_SHOW_PASSWORD", true);
        PrefsHelper.putString(app, "PREF_SAVE_PASSWORD", "1234");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent()
                .putExtra("click_type", "push").putExtra("click_value", "gcm_rateapp")).setup().get();
        PasswordPageActivity pin = next(PasswordPageActivity.class, Duration.ofSeconds(6));
        // The splash finishes itself once it has started the PIN screen.
        assertTrue(splash.isFinishing());
        ((EditText) pin.findViewById(R.id.etv_pin)).setText("1234");
        next(DashBoardActivityNew.class, Duration.ZERO);
        // The "gcm_rateapp" click value leads the dashboard to show a dialog that contains a
        // rating bar.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar1) != null);
        Robolectric.buildActivity(SplashActivity.class, new Intent()
                .putExtra("click_type", "push").putExtra("click_value", "backup")).setup();
        pin = next(PasswordPageActivity.class, Duration.ofSeconds(6));
        ((EditText) pin.findViewById(R.id.etv_pin)).setText("1234");
        next(DashBoardActivityNew.class, Duration.ZERO);
        // With the "backup" click value, the dashboard goes on to start the tools screen with type
        // "BACKUP".
        assertEquals("BACKUP", next(ShowFragmentToolsActivity.class, Duration.ZERO).getIntent().getStringExtra("type"));

        // The file is never created; only its path is passed in the notification extras.
        File rec = new File(app.getFilesDir(), "CallRec_20240101_101010_outgoing_5551234.amr");
        Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("PARAM_FILE_PATH", rec.getPath())
                .putExtra("PARAM_FILE_TYPE", "PARAM_FILE_NOTE").putExtra("PARAM_FROM_NOTI", true)).setup();
        pin = next(PasswordPageActivity.class, Duration.ofSeconds(6));
        ((EditText) pin.findViewById(R.id.etv_pin)).setText("1234");
        DashBoardActivityNew home = next(DashBoardActivityNew.class, Duration.ZERO);
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(CallPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("PARAM_FILE_NOTE", player.getStringExtra("PARAM_FILE_TYPE"));
        CallRecord record = (CallRecord) player.getSerializableExtra("call_data");
        assertEquals(rec, record.file);
        // The record's display string equals formatDate of its own date, so the two fields agree.
        assertEquals(CallUtils.formatDate(record.date), record.dateTime);
    }

    @Test
    public void firstRunListsTheInstalledAppsToOpenOrUninstall() throws Exception {
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        notes.applicationInfo.nonLocalizedLabel = "Notes";
        // The package is installed and then given a launcher activity, so a launcher query lists
        // it under the label "Notes".
        shadowOf(app.getPackageManager()).installPackage(notes);
        ComponentName main = new ComponentName(notes.packageName, "com.example.notes.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);

        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        OtherAppsDialog dialog = (OtherAppsDialog) splash.getSupportFragmentManager().findFragmentByTag(OtherAppsDialog.class.getName());
        // Polls for up to 200 × 10 ms = 2 s while the apps are scanned in the background, idling
        // the looper so that posted results are applied.
        for (int i = 0; i < 200 && dialog.apps == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView list = dialog.recyclerView;
        assertEquals(View.VISIBLE, dialog.container.getVisibility());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Notes", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        row.findViewById(R.id.btn_disable).performClick();
        // btn_disable starts the app's launcher component, and btn_uninstall starts ACTION_DELETE
        // with a "package:" URI.
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        row.findViewById(R.id.btn_uninstall).performClick();
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.notes", uninstall.getDataString());

        // Back from the uninstall screen (cancelled) the list is scanned again and rebuilt; a tap
        // on a row of the old list in the meantime acts on nothing.
        List<?> first = dialog.apps;
        // Pausing and resuming starts a new scan; the loop waits until apps refers to a new list,
        // again for up to 2 s.
        controller.pause().resume();
        for (int i = 0; i < 200 && dialog.apps == first; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        row.findViewById(R.id.btn_disable).performClick();
        row.findViewById(R.id.btn_uninstall).performClick();
        // Neither button on the stale row started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
