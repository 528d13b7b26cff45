package com.app.autocallrecorder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.app.autocallrecorder_pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    @Test
    public void storesThePinAndAnswerThatTheLockScreensRead() {
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        activity.etvPin.setText("4711");
        activity.etvConfirmPin.setText("4712");
        activity.etvQuestion.setText("Town?");
        activity.etvAnswer.setText("Bonn");
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_next, 0);
        assertEquals("The PINs differ", activity.etvConfirmPin.getError().toString());
        assertFalse(activity.isFinishing());
        activity.etvConfirmPin.setText("4711");
        toolbar.getMenu().performIdentifierAction(R.id.menu_next, 0);
        assertTrue(activity.isFinishing());

        PasswordPageActivity lock = Robolectric.buildActivity(PasswordPageActivity.class).setup().get();
        assertEquals(View.VISIBLE, lock.findViewById(R.id.ibtn_forget_password).getVisibility());
        lock.findViewById(R.id.ibtn_forget_password).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Town?", ((TextView) lock.findViewById(R.id.tv_msg_ans)).getText().toString());
        lock.getSupportFragmentManager().popBackStackImmediate();
        PasswordPageActivityTest.press(lock, "4711");
        assertTrue(lock.isFinishing());
    }
}
