/*
 * Launches one activity named by system properties, after pointing the Drive helper at a local
 * Drive server that it starts itself. The server URL is saved to preferences before setup, so a
 * screen that reads it while being created sees it. After setup the test drains the main looper,
 * prints the visible texts, and renders the decor view at 720×1280 into a PNG.
 */
package start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import com.google.android.gms.drive.LocalDrive;
import com.google.android.gms.drive.LocalDriveServer;

import java.io.FileOutputStream;

import app.utils.DriveHelper;
import app.utils.PrefsHelper;

/**
 * The README's start: opens the activity named by -Dstart.activity with the string extras of
 * -Dstart.extras ("key=value;key=value") as the launcher would, prints the texts on screen and
 * writes a PNG of the screen to -Dstart.png. Run through `mvn -Pstart test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // If start.activity is unset, Class.forName gets null and throws a NullPointerException; a
        // class that is not an Activity fails asSubclass with a ClassCastException.
        Class<? extends Activity> type = Class.forName(System.getProperty("start.activity")).asSubclass(Activity.class);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // An unset or empty property splits into one empty piece, which is skipped. The value is
        // split at the first '=', so "a=b=c" gives key "a" and value "b=c".
        for (String pair : System.getProperty("start.extras", "").split(";")) {
            if (pair.contains("=")) {
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        // The Drive screens talk to the local Drive server, never to Google's address.
        Context app = RuntimeEnvironment.getApplication();
        LocalDriveServer drive = LocalDriveServer.start(LocalDrive.root(app));
        PrefsHelper.putString(app, DriveHelper.PREF_DRIVE_ROOT_URL, drive.getRootUrl());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs the work posted during creation and resume before the texts are read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Started " + type.getName() + "; texts on screen:");
        printTexts(screen);
        // The views are measured and laid out at exactly the bitmap's size, so drawing has sizes
        // that match the 720×1280 canvas.
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("start.png"))) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + System.getProperty("start.png"));
    }

    /**
     * Walks the tree depth first. A view that is not visible, whether INVISIBLE or GONE, hides its
     * whole subtree. Buttons and edit fields are TextViews, so their non-empty texts are printed
     * too.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
