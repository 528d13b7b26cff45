/*
 * Checks the delete confirmation on the saved-audio screen. answerPrompt taps the delete card and
 * expects a CustomPromptActivity titled "Delete Audio" with a "Yes" button. It presses the given
 * button and idles the looper so the answer reaches the saved screen. Pressing the cross icon or
 * cancel keeps the file and the screen open; pressing Yes deletes the file and finishes the
 * screen.
 */
package com.app.dashboardnew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.app.autocallrecorder_pro.R;
import com.app.dashboardnew.custom_prompt.CustomPromptActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioSavedActivityTest {

    @Test
    public void deleteKeepsTheFileAfterCrossOrCancelAndRemovesItAfterYes() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "AudioRec_20240101_101010.wav");
        assertTrue(file.createNewFile());
        // key_file_path tells the screen which file it manages; the file is empty because only its
        // existence is checked.
        Intent intent = new Intent().putExtra("key_file_path", file.getPath());
        ActivityController<AudioSavedActivity> controller = Robolectric.buildActivity(AudioSavedActivity.class, intent).setup();
        AudioSavedActivity activity = controller.get();

        // Both dismiss buttons are tried in turn on the same screen, each reopening the prompt.
        for (int button : new int[]{R.id.cross_icon, R.id.cancel}) {
            answerPrompt(activity, button);
            assertTrue(file.exists());
        }
        // Neither refusal may close the saved screen.
        assertFalse(activity.isFinishing());

        answerPrompt(activity, R.id.save);
        assertFalse(file.exists());
        assertTrue(activity.isFinishing());
        controller.destroy();
    }

    private static void answerPrompt(AudioSavedActivity activity, int button) {
        activity.findViewById(R.id.iv_card_3).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomPromptActivity.class.getName(), intent.getComponent().getClassName());
        CustomPromptActivity prompt = Robolectric.buildActivity(CustomPromptActivity.class, intent).setup().get();
        assertEquals("Delete Audio", ((TextView) prompt.findViewById(R.id.tv1)).getText().toString());
        assertEquals("Yes", ((TextView) prompt.findViewById(R.id.save)).getText().toString());
        // Every button closes the prompt; the idle below lets its answer reach the saved screen
        // before the caller checks the file.
        prompt.findViewById(button).performClick();
        assertTrue(prompt.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
