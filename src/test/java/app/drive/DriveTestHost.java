package app.drive;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.SignInHubActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * The screen the Drive jobs run on until their host screen lands: a DriveBackupActivity that,
 * as hosts do, shows the sign-in state on the CloudFragment it holds. And the steps the tests
 * share.
 */
public class DriveTestHost extends DriveBackupActivity {
    public CloudFragment cloud;

    @Override
    public void onDriveConnected() {
        hideLoader();
        if (cloud != null) {
            cloud.showLoggedIn(getUserEmail(), getUserDisplayName());
        }
    }

    @Override
    public void onSignInAborted() {
    }

    @Override
    public void clearSignedIn() {
        super.clearSignedIn();
        if (cloud != null) {
            cloud.showLoggedOut();
        }
    }

    public static DriveTestHost open(Fragment fragment) {
        DriveTestHost host = Robolectric.setupActivity(DriveTestHost.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    /**
     * Plays Google's account screen for the sign-in that the activity started.
     */
    public static void answerSignIn(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        waitUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent signIn = shadow.getNextStartedActivityForResult().intent;
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn).create().get();
        shadow.receiveResult(signIn, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
    }

    public static void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    public static File write(File dir, String name, String content) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes());
        }
        return file;
    }
}
