package app.drive;

import static app.drive.DriveTestHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.app.autocallrecorder_pro.R;
import com.app.dashboardnew.activity.ShowFragmentToolsActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.google.android.gms.drive.LocalDrive;
import com.google.android.gms.drive.LocalDriveServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.utils.DriveHelper;
import app.utils.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class CloudFragmentTest {

    @Test
    public void signInShowsTheAccountAndSignOutTheLoginText() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Signed in, the card opens the backed-up files, which are read from the local Drive server.
        LocalDriveServer server = LocalDriveServer.start(LocalDrive.root(context));
        try {
            PrefsHelper.putString(context, DriveHelper.PREF_DRIVE_ROOT_URL, server.getRootUrl());
            ShowFragmentToolsActivity host = Robolectric.buildActivity(ShowFragmentToolsActivity.class, new Intent().putExtra("type", "BACKUP")).setup().get();
            DriveTestHost.answerSignIn(host);
            View card = host.currentTool().getView();
            waitUntil(() -> text(card, R.id.tv_login_email).equals(SignInHubActivity.EMAIL));
            assertEquals(SignInHubActivity.DISPLAY_NAME, text(card, R.id.tv_login_status));
            waitUntil(() -> host.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DriveBackupFragment);

            card.findViewById(R.id.rl_login).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitUntil(() -> text(card, R.id.tv_login_status).equals("Login"));
            assertEquals(View.VISIBLE, card.findViewById(R.id.tv_click_to_login).getVisibility());
            assertEquals(View.GONE, card.findViewById(R.id.tv_login_email).getVisibility());
            waitUntil(() -> host.getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null);
            assertNull(GoogleSignIn.getLastSignedInAccount(host));
        } finally {
            server.stop();
        }
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }
}
