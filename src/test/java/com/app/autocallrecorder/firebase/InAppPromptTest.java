/*
 * Drives the in-app prompt screen with an extra that names an image and a tap target, and checks
 * where a tap on the image leads. The tap helper launches the prompt and drains the main looper so
 * the image loads. It then confirms the bitmap is the 8-pixel test image, clicks it and returns
 * the next started activity. Three targets are covered: a known activity class, a web address, and
 * an unknown class name that falls back to the stored home page activity.
 */
package com.app.autocallrecorder.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.app.autocallrecorder.activities.ChangePasswordActivity;
import com.app.autocallrecorder.activities.PasswordPageActivity;
import com.app.autocallrecorder_pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import app.utils.CallUtils;
import app.utils.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class InAppPromptTest {

    /**
     * Returns the intent the prompt fires on tap; the extra is the image URI and the target joined
     * by a comma, as the test builds it.
     */
    private Intent tap(String text) {
        InAppPrompt prompt = Robolectric.buildActivity(InAppPrompt.class,
                new Intent().putExtra("IN_APP_TEXT", text)).setup().get();
        // Idling runs the posted image load so the drawable is set before its width is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ImageView image = prompt.findViewById(R.id.iv);
        // A width of 8 matches the BufferedImage the test wrote, so the bitmap came from the given
        // file.
        assertEquals(8, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        image.performClick();
        assertTrue(prompt.isFinishing());
        return Shadows.shadowOf(prompt).getNextStartedActivity();
    }

    @Test
    public void tapOpensTheNamedClassOrTheUrlOrHome() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "prompt.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        String image = png.toURI().toString();
        // Runs async tasks inline on the calling thread, so the image load finishes during the
        // looper idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The stored home page class is the fallback the third tap below is expected to open.
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), CallUtils.PREF_HOME_PAGE_ACTIVITY,
                ChangePasswordActivity.class.getName());

        assertEquals(PasswordPageActivity.class.getName(),
                tap(image + "," + PasswordPageActivity.class.getName()).getComponent().getClassName());
        assertEquals("http://127.0.0.1/offer", tap(image + ",http://127.0.0.1/offer").getDataString());
        assertEquals(ChangePasswordActivity.class.getName(),
                tap(image + ",no.such.Screen").getComponent().getClassName());
    }
}
