/*
 * Shared Robolectric steps for the Drive backup tests. They open the dashboard's recordings tab,
 * select rows and back them up until the Drive picker is requested, poll the main looper until a
 * condition holds, and write small test files. backUp expects a tab as returned by
 * openRecordingsTab. waitUntil drives the paused main looper, so work posted there advances
 * between checks.
 */
package app;

import static app.drive.DriveTestHost.answerSignIn;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.app.autocallrecorder_pro.R;
import com.app.dashboardnew.activity.DashBoardActivityNew;
import com.app.dashboardnew.drive.GoogleDriveShareActivityNew;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.drive.LocalDrive;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import app.settings.AppState;

/**
 * The steps that several tests share.
 */
public class TestSteps {

    // The dashboard's recordings tab, once it lists that many recordings.
    public static AppState openRecordingsTab(int recordings) {
        LocalDrive.root = null; // an empty Drive in this test's app folder
        AppState tab = Robolectric.buildActivity(DashBoardActivityNew.class).setup().get().pagerAdapter.callFragment;
        // The tab fills asynchronously, so it is polled until it holds the expected count; any
        // other count fails through waitUntil's final assertion.
        waitUntil(() -> tab.items.size() == recordings);
        return tab;
    }

    // Backs up rows of the recordings tab through its action mode; runs the backup screen until
    // the Drive picker opens.
    public static GoogleDriveShareActivityNew backUp(AppState tab, int... rows) {
        ListView list = tab.getView().findViewById(R.id.list_recordings);
        // A long press on the first row starts action mode; rows after the first are clicked while
        // that mode is active.
        list.getOnItemLongClickListener().onItemLongClick(list, null, rows[0], 0);
        for (int i = 1; i < rows.length; i++) {
            list.performItemClick(null, rows[i], rows[i]);
        }
        tab.onActionItemClicked(tab.actionMode, tab.actionMode.getMenu().findItem(R.id.action_backup));
        Intent intent = shadowOf(tab.getActivity()).getNextStartedActivity();
        // Read before the backup screen starts, since only a screen without an account sends the
        // sign-in request that answerSignIn must play.
        boolean signedIn = GoogleSignIn.getLastSignedInAccount(tab.getActivity()) != null;
        GoogleDriveShareActivityNew share = Robolectric.buildActivity(GoogleDriveShareActivityNew.class, intent).setup().get();
        if (!signedIn) {
            answerSignIn(share);
        }
        // Returns once the backup screen has asked for an IntentSender, then checks the success
        // toast.
        waitUntil(() -> shadowOf(share).getLastIntentSenderRequest() != null);
        assertTrue("Files Synced Successfully".equals(ShadowToast.getTextOfLatestToast()));
        return share;
    }

    public static void waitUntil(BooleanSupplier done) {
        // At most 500 rounds of idling the main looper and sleeping 10 ms, about five seconds; the
        // loop stops as soon as done holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Checked once more after the loop, so a timeout fails the test instead of returning
        // quietly.
        assertTrue(done.getAsBoolean());
    }

    public static File write(File dir, String name, String content) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // getBytes uses the default charset; the tests only compare bytes read back from these
            // files, so the encoding cancels out.
            out.write(content.getBytes());
        }
        return file;
    }
}
