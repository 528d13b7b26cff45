/*
 * Robolectric tests of two app actions. The rating dialog turns zero stars into a toast, three
 * stars into a mail intent and four into the store page. The splash screen hides its bottom bar
 * when the splash flag is off and opens its privacy link.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;

import com.app.autocallrecorder.activities.ChangePasswordActivity;
import com.app.autocallrecorder_pro.R;
import com.app.engine.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppActionsTest {

    /**
     * Opens the rating dialog, sets the stars and submits. The dialog must stay open exactly when
     * stars is 0. The result is the next activity the host started, or null if none.
     */
    private Intent rate(Activity activity, float stars) {
        AppActions.showRateDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar1)).setRating(stars);
        dialog.findViewById(R.id.submitlinear).performClick();
        assertEquals(stars == 0, dialog.isShowing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rateDialogSendsLowRatingsToMailAndHighOnesToTheStore() {
        Activity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // Zero stars starts nothing and shows a toast instead.
        assertEquals(null, rate(activity, 0));
        assertEquals("Please select rating stars", ShadowToast.getTextOfLatestToast());
        // 3 stars gives a mail whose body starts with the app name and device details, and 4 stars
        // gives the store page, so the split lies between 3 and 4.
        Intent mail = rate(activity, 3);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Auto Call Recorder\nDevice Brand:"));
        Intent store = rate(activity, 4);
        assertEquals("https://play.google.com/store/apps/details?id=com.app.autocallrecorder_pro",
                store.getDataString());
    }

    @Test
    public void termsLinksOpenTheirPagesAndTheBarFollowsTheFlag() {
        // The flag is turned off before the activity is built, so its setup already sees it.
        new AppPrefs(RuntimeEnvironment.getApplication()).setSplashEnabled(false);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.INVISIBLE, splash.findViewById(com.google.android.material.R.id.bottom).getVisibility());
        // The click must start an activity whose data is the privacy page address.
        splash.findViewById(R.id.tvPrivacy).performClick();
        assertEquals("http://www.examplestudio.example/privacy-policy",
                shadowOf(splash).getNextStartedActivity().getDataString());
    }
}
