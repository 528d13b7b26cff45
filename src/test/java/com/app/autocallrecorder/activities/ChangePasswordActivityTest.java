package com.app.autocallrecorder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.Toolbar;

import com.app.autocallrecorder_pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.utils.PrefsHelper;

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

        assertTrue(PrefsHelper.getBoolean(activity, "PREF_SHOW_PASSWORD", false));
        assertEquals("4711", PrefsHelper.getString(activity, "PREF_SAVE_PASSWORD"));
        assertEquals("Town?", PrefsHelper.getString(activity, "PREF_SECURITY_QUESTION"));
        assertEquals("Bonn", PrefsHelper.getString(activity, "PREF_SECURITY_ANSWER"));
        assertTrue(PrefsHelper.getBoolean(activity, "PREF_PASSWORD_RECOVERY_ENABLE", false));
    }
}
