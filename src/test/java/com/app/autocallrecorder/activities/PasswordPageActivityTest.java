/*
 * Drives the PIN screen under Robolectric by clicking its on-screen keypad buttons. It checks that
 * a saved PIN is compared with the keys typed, that a wrong entry puts an error on the field, that
 * backspace and clear edit the field and drop the error, and that typing the saved PIN finishes
 * the activity.
 */
package com.app.autocallrecorder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.utils.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class PasswordPageActivityTest {

    /** Presses the keypad buttons labelled with each character of keys. */
    static void press(Activity activity, String keys) {
        for (char key : keys.toCharArray()) {
            ArrayList<View> found = new ArrayList<>();
            // The text search can also return views that are not keypad buttons, so only the first
            // Button found is clicked, and a character with no matching button is skipped without
            // failing.
            activity.getWindow().getDecorView().findViewsWithText(found, String.valueOf(key), View.FIND_VIEWS_WITH_TEXT);
            for (View view : found) {
                if (view instanceof Button) {
                    view.performClick();
                    break;
                }
            }
        }
    }

    @Test
    public void savedPinUnlocksAndAWrongOneShowsTheError() {
        PrefsHelper.saveString(RuntimeEnvironment.getApplication(), "PREF_SAVE_PASSWORD", "2580");
        PasswordPageActivity activity = Robolectric.buildActivity(PasswordPageActivity.class).setup().get();
        // Five keys that differ from the saved four-digit PIN leave the field without an error.
        // The sixth key is the one the screen flags as wrong.
        press(activity, "25817");
        assertNull(activity.pinField.getError());
        press(activity, "9");
        assertEquals("Wrong PIN", activity.pinField.getError().toString());
        // Backspace takes off the last key, giving back the five-key entry, and it also clears the
        // error.
        press(activity, "⌫");
        assertEquals("25817", activity.pinField.getText().toString());
        assertNull(activity.pinField.getError());
        press(activity, "C");
        assertEquals("", activity.pinField.getText().toString());
        press(activity, "258");
        // "258" is only a prefix of the saved PIN, so the screen must stay open until the fourth
        // key completes it.
        assertFalse(activity.isFinishing());
        press(activity, "0");
        assertTrue(activity.isFinishing());
    }
}
