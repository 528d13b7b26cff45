/*
 * Robolectric tests of the Drive backups screen against a LocalDriveServer serving LocalDrive's
 * folder. Each test first points the app at the server through PREF_DRIVE_ROOT_URL and stops the
 * server in finally. The first test backs up two files through TestSteps and deletes them. It then
 * restores by tap and through action mode, compares bytes, checks the duplicate toasts and signs
 * out. The second test leaves the screen in the middle of a restore and delivers a late profile
 * picture; it passes if nothing throws.
 */
package app.drive;

import static app.TestSteps.waitUntil;
import static app.TestSteps.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import app.TestSteps;
import app.model.ListItem;
import app.settings.AppState;
import app.utils.CallUtils;
import app.utils.DriveHelper;
import app.utils.LocalStorage;
import app.utils.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class DriveBackupFragmentTest {

    @Test
    public void listsTheBackupRestoresTappedAndSelectedFilesByteForByteAndSignsOut() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A call recording in the recordings folder and a voice recording in local storage; the
        // tab must list both.
        File call = write(CallUtils.getRecordingsDir(context), "CallRec_20240105_101500_incomming_5551234.amr", "call bytes");
        File audio = write(new LocalStorage(context).getLocalDirectory(), "AudioRec_20240104_080000.wav", "audio bytes");
        // Read before the backup so the restored files can be compared after the originals are
        // deleted.
        byte[] callBytes = Files.readAllBytes(call.toPath());
        byte[] audioBytes = Files.readAllBytes(audio.toPath());
        AppState tab = TestSteps.openRecordingsTab(2);
        TestSteps.backUp(tab, 0, 1);
        // With the originals gone, each later restore shows as its file reappearing with these
        // bytes.
        assertTrue(call.delete() && audio.delete());

        LocalDriveServer server = LocalDriveServer.start(LocalDrive.root(context));
        try {
            PrefsHelper.putString(context, DriveHelper.PREF_DRIVE_ROOT_URL, server.getRootUrl());
            // The BACKUP extra picks the backup tool; its fragment is attached later, hence the
            // wait.
            ShowFragmentToolsActivity tools = Robolectric.buildActivity(ShowFragmentToolsActivity.class, new Intent().putExtra("type", "BACKUP")).setup().get();
            waitUntil(() -> tools.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DriveBackupFragment);
            DriveBackupFragment backups = (DriveBackupFragment) tools.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            ListView list = backups.getView().findViewById(R.id.list_recordings);
            // One row per backed-up file.
            waitUntil(() -> list.getAdapter().getCount() == 2);
            // The voice recording, backed up just now, is the newest row.
            TextView number = list.getAdapter().getView(1, null, list).findViewById(R.id.number);
            // Row 1 shows the call file's number, and tapping it brings the call bytes back.
            waitUntil(() -> number.getText().toString().equals("5551234"));
            list.performItemClick(null, 1, 1);
            waitUntil(() -> Arrays.equals(callBytes, read(call)));
            // A second tap on the restored row only reports that the file exists.
            list.performItemClick(null, 1, 1);
            assertEquals("File already exists", ShadowToast.getTextOfLatestToast());

            // Both rows selected: the call is there already, the voice recording comes back.
            list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
            list.performItemClick(null, 1, 1);
            // Row 0 came from the long press and row 1 from the click; the first menu item
            // restores both, skipping the call and writing the voice recording.
            backups.onActionItemClicked(backups.actionMode, backups.actionMode.getMenu().getItem(0));
            // Polled together because the toast and the file write both finish asynchronously.
            waitUntil(() -> ShadowToast.showedToast("1 file already exists") && Arrays.equals(audioBytes, read(audio)));

            // The card shows the account that signed in for the backup; signing out drops the Drive list.
            View card = tools.currentTool().getView();
            // SignInHubActivity's fixed email and display name, answered during backUp, fill the
            // card.
            assertEquals(SignInHubActivity.EMAIL, text(card, R.id.tv_login_email));
            assertEquals(SignInHubActivity.DISPLAY_NAME, text(card, R.id.tv_login_status));
            card.findViewById(R.id.rl_login).performClick();
            // Confirming the dialog must reset the card to its login prompt and remove the Drive
            // list fragment.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitUntil(() -> text(card, R.id.tv_login_status).equals("Login"));
            assertEquals(View.VISIBLE, card.findViewById(R.id.tv_click_to_login).getVisibility());
            assertEquals(View.GONE, card.findViewById(R.id.tv_login_email).getVisibility());
            waitUntil(() -> tools.getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null);
            assertNull(GoogleSignIn.getLastSignedInAccount(tools));
        } finally {
            // Stopped even when an assertion above fails.
            server.stop();
        }
    }

    @Test
    public void leavingTheScreenBeforeDownloadsEndKeepsTheAppRunning() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Reset before the folder is made; mkdirs returns true only when it creates the folder, so
        // the assertion checks it is new.
        LocalDrive.root = null;
        File folder = new File(LocalDrive.root(context), "Auto Call Recorder Files");
        assertTrue(folder.mkdirs());
        // The call file is named with the number in front, and the voice file has none.
        write(folder, "5551234_CallRec_20240105_101500_incomming_5551234.amr", "call bytes");
        write(folder, "AudioRec_20240104_080000.wav", "audio bytes");
        LocalDriveServer server = LocalDriveServer.start(LocalDrive.root(context));
        try {
            PrefsHelper.putString(context, DriveHelper.PREF_DRIVE_ROOT_URL, server.getRootUrl());
            // Background steps run in line, so what they do after the screen is gone shows here.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            // The controller is kept so the activity can be paused, stopped and destroyed while
            // the restore is running.
            ActivityController<ShowFragmentToolsActivity> tools = Robolectric.buildActivity(ShowFragmentToolsActivity.class, new Intent().putExtra("type", "BACKUP")).setup();
            // This test starts signed out, so the screen's sign-in request is answered here.
            DriveTestHost.answerSignIn(tools.get());
            waitUntil(() -> backups(tools.get()) != null);
            DriveBackupFragment backups = backups(tools.get());
            ListView list = backups.getView().findViewById(R.id.list_recordings);
            waitUntil(() -> list.getAdapter().getCount() == 2);
            // A tapped row starts downloading; the screen is left while the selected row is checked.
            list.performItemClick(null, 1, 1);
            list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
            // A copy of items whose first get destroys the activity, so the screen is gone just as
            // the restore reads its first selected item; later gets behave normally.
            backups.items = new ArrayList<ListItem>(backups.items) {
                boolean left;

                @Override
                public ListItem get(int index) {
                    if (!left) {
                        left = true;
                        tools.pause().stop().destroy();
                    }
                    return super.get(index);
                }
            };
            // With AsyncTask bodies run in line, the restore runs inside this call, after the
            // activity is destroyed.
            backups.onActionItemClicked(backups.actionMode, backups.actionMode.getMenu().getItem(0));
            // The flag being set shows the downloads ran to the end with the screen gone.
            waitUntil(() -> backups.downloadCompleted);

            // A profile picture that arrives after the screen is gone and collected is dropped.
            WeakReference<DriveBackupActivity> collected = new WeakReference<>(tools.get());
            // Clearing the reference makes get() return null, as after collection; onPostExecute
            // must then return without using the bitmap.
            collected.clear();
            // A 1×1 bitmap suffices, since only the path without an activity is exercised.
            new DriveBackupActivity.ProfileBitmapTask(collected).onPostExecute(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        } finally {
            server.stop();
        }
    }

    private static DriveBackupFragment backups(ShowFragmentToolsActivity tools) {
        return (DriveBackupFragment) tools.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * Returns null while the file is absent, so Arrays.equals stays false until the restore writes
     * it.
     */
    private static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            return null;
        }
    }
}
