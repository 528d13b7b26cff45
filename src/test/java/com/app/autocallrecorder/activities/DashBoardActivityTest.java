/*
 * Walks the dashboard through its bottom tabs, account sign-in, language choice, back handling and
 * the recent-calls list, and checks its chain of start-up prompts. Fragments are swapped through
 * the fragment manager, so the main looper is idled before reading the shown fragment. Recent-call
 * rows open the call player with the tapped record, but a tap between replacing the list and
 * laying it out again opens nothing.
 */
package com.app.autocallrecorder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.autocallrecorder_pro.R;
import com.app.recorder.fragments.FaqFragment;
import com.app.recorder.fragments.HomeFragment;
import com.google.android.gms.auth.api.signin.SignInHubActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;

import app.drive.DriveTestHost;
import app.fragments.ActivityDelegate;
import app.model.CallRecord;
import app.utils.CallUtils;
import app.utils.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class DashBoardActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Idles first so pending fragment transactions commit before the container is read.
     */
    private Fragment shown(DashBoardActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.dashboard_container);
    }

    @Test
    public void tabsBackLanguageAndRecentCall() throws Exception {
        PrefsHelper.putString(app, "PREF_RECORDING_PATH", app.getFilesDir().getPath());
        // Names the dashboard as the home page.
        PrefsHelper.putString(app, "PREF_HOME_PAGE_ACTIVITY", DashBoardActivity.class.getName());
        File rec = new File(CallUtils.getRecordingsDir(app), "CallRec_20240102_101112_incomming_5551234.amr");
        assertTrue(rec.createNewFile());
        // The "more" type opens on the delegate screen holding the account and language rows.
        DashBoardActivity a = Robolectric.buildActivity(DashBoardActivity.class, new Intent().putExtra("type", "more")).setup().get();
        assertTrue(shown(a) instanceof ActivityDelegate);

        // Signing in from the account row closes the "please wait" loader.
        a.findViewById(R.id.rl_account).performClick();
        DriveTestHost.answerSignIn(a);
        assertEquals(SignInHubActivity.EMAIL, ((TextView) a.findViewById(R.id.tv_account_email)).getText().toString());
        assertFalse(a.loader.isShowing());

        a.findViewById(R.id.tv_more_language).performClick();
        // Item 2 in the language list stores position 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(2, PrefsHelper.getInt(app, "PREF_LANGUAGE_POSTION", 0));

        a.navigationView.setSelectedItemId(R.id.navigation_faqs);
        assertTrue(shown(a) instanceof FaqFragment);
        // Back from the FAQ tab returns to the home tab, not out of the app.
        a.onBackPressed();
        assertTrue(shown(a) instanceof HomeFragment);

        RecyclerView recent = a.findViewById(R.id.rv_recent_calls);
        // Measuring and laying out the list makes its rows exist as children.
        recent.measure(0, 0);
        recent.layout(0, 0, 480, 800);
        TextView date = recent.getChildAt(0).findViewById(R.id.tv_date);
        // The date view's height equals its text layout's height, so the text isn't clipped.
        assertEquals(date.getLayout().getHeight(), date.getHeight());
        recent.getChildAt(0).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals("com.app.autocallrecorder.activities.CallPlayerActivity", play.getComponent().getClassName());
        assertEquals(rec, ((CallRecord) play.getSerializableExtra("call_data")).file);
        // A tap right after the list is replaced, before it is laid out again, opens nothing.
        HomeFragment home = (HomeFragment) a.getSupportFragmentManager().findFragmentById(R.id.dashboard_container);
        // Replacing the items with an equal copy is enough to make the next tap open nothing.
        home.adapter.replaceItems(new ArrayList<>(home.adapter.items));
        // Clears earlier starts so the null check sees only the next tap.
        shadowOf(a).clearNextStartedActivities();
        recent.getChildAt(0).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());

        // Back on the home tab finishes the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void startUpPromptChain() {
        // Recording turned off, with the rate and password counters set so each of the three
        // prompts is due.
        PrefsHelper.putBoolean(app, "PREF_RECORD_CALLS", false);
        PrefsHelper.putInt(app, "PREF_RATE_US_COUNT", 6);
        PrefsHelper.putInt(app, "PREF_PASSWORD_COUNT", 9);
        Robolectric.buildActivity(DashBoardActivity.class).setup();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.doalog_msg_call_record_disable), shadowOf(prompt).getMessage());
        // Each prompt's dismissal queues the next on the main looper, so the looper is idled
        // before reading the next dialog.
        prompt.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(rate).getMessage().toString().startsWith(app.getString(R.string.rate_msg_1)));
        rate.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.password_enable_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Showing the password prompt resets its counter to 0.
        assertEquals(0, PrefsHelper.getInt(app, "PREF_PASSWORD_COUNT", -1));
    }
}
