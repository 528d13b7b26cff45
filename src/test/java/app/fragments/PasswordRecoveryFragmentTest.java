/*
 * Robolectric test of PIN recovery. A PIN, question and answer are saved and recovery is on. The
 * lock screen's forgot button opens the recovery page, whose answer field rejects empty, short and
 * wrong-case input. The right answer opens ChangePasswordActivity and finishes the lock screen.
 * The change screen rejects differing PINs and, once they match, saves the PIN, question and
 * answer under the keys seeded at the start.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.app.autocallrecorder.activities.ChangePasswordActivity;
import com.app.autocallrecorder.activities.PasswordPageActivity;
import com.app.autocallrecorder_pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.utils.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryFragmentTest {

    @Test
    public void answerIsCheckedAndTheRightOneOpensChangePasswordWhichStoresWhatTheLockScreensRead() {
        Context app = RuntimeEnvironment.getApplication();
        // Seeds the question text the recovery page shows and the answer it compares against.
        PrefsHelper.saveString(app, "PREF_SAVE_PASSWORD", "1234");
        PrefsHelper.saveString(app, "PREF_SECURITY_QUESTION", "First pet?");
        PrefsHelper.saveString(app, "PREF_SECURITY_ANSWER", "Rex1");
        PrefsHelper.putBoolean(app, "PREF_PASSWORD_RECOVERY_ENABLE", true);
        PasswordPageActivity activity = Robolectric.buildActivity(PasswordPageActivity.class).setup().get();
        // A double tap opens the recovery twice; one back key on the answer leaves one open.
        activity.findViewById(R.id.ibtn_forget_password).performClick();
        activity.findViewById(R.id.ibtn_forget_password).performClick();
        // Runs the pending fragment transactions from both clicks before the back key is sent.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.etv_pin_ans).requestFocus();
        // DOWN and UP are sent as one key press; afterwards the back stack must hold one entry,
        // not two and not zero.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("First pet?", ((TextView) activity.findViewById(R.id.tv_msg_ans)).getText().toString());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Done", toolbar.getMenu().findItem(R.id.menu_next).getTitle().toString());
        TextView answer = activity.findViewById(R.id.etv_pin_ans);
        // "Rex" fails the four-character minimum, and "rex1" differs from "Rex1" only in case, so
        // the comparison is case-sensitive.
        String[][] cases = {{"", "Enter your answer"}, {"Rex", "The answer needs at least 4 characters"},
                {"rex1", "Wrong answer"}};
        for (String[] c : cases) {
            answer.setText(c[0]);
            toolbar.getMenu().performIdentifierAction(R.id.menu_next, 0);
            assertEquals(c[1], answer.getError().toString());
        }
        // The exact answer opens ChangePasswordActivity and finishes the lock screen.
        answer.setText("Rex1");
        toolbar.getMenu().performIdentifierAction(R.id.menu_next, 0);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Built from the intent the recovery page started, so any extras it carries reach the
        // change screen.
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, next).setup().get();
        change.etvPin.setText("4711");
        change.etvConfirmPin.setText("4712");
        change.etvQuestion.setText("Town?");
        change.etvAnswer.setText("Bonn");
        toolbar = change.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_next, 0);
        // Differing PINs set an error on the confirm field and keep the screen open.
        assertEquals("The PINs differ", change.etvConfirmPin.getError().toString());
        assertFalse(change.isFinishing());
        change.etvConfirmPin.setText("4711");
        toolbar.getMenu().performIdentifierAction(R.id.menu_next, 0);
        assertTrue(change.isFinishing());
        // A valid save finishes the screen and turns the show-password flag on. The new values
        // replace the seeded ones, and recovery stays enabled.
        assertTrue(PrefsHelper.getBoolean(app, "PREF_SHOW_PASSWORD", false));
        assertEquals("4711", PrefsHelper.getString(app, "PREF_SAVE_PASSWORD"));
        assertEquals("Town?", PrefsHelper.getString(app, "PREF_SECURITY_QUESTION"));
        assertEquals("Bonn", PrefsHelper.getString(app, "PREF_SECURITY_ANSWER"));
        assertTrue(PrefsHelper.getBoolean(app, "PREF_PASSWORD_RECOVERY_ENABLE", false));
    }
}
