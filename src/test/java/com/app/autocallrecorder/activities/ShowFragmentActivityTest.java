package com.app.autocallrecorder.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.autocallrecorder_pro.R;
import com.app.drive.GoogleDriveShareActivity;
import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.google.android.gms.drive.LocalDrive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.List;

import app.cloud.drive.CloudBackupActivity;
import app.cloud.drive.CloudFragment;
import app.cloud.drive.DriveFilesFragment;
import app.TestSteps;
import app.drive.DriveTestHost;
import app.enums.TabType;
import app.fragments.BaseFragment2;
import app.fragments.LocatorFragment;
import app.model.CallRecord;
import app.settings.SettingsFragment;
import app.utils.CallUtils;
import app.utils.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class ShowFragmentActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runnable::run makes each AsyncTask run on the calling thread as soon as it is executed.
        // The last test swaps in a list so it can hold tasks back and run them later.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The root is static and would otherwise carry over from an earlier test in the same JVM.
        LocalDrive.root = null;
        PrefsHelper.putString(app, "PREF_RECORDING_PATH", app.getFilesDir().getPath());
    }

    private ShowFragmentActivity open(TabType type) {
        ShowFragmentActivity a = Robolectric.buildActivity(ShowFragmentActivity.class,
                new Intent().putExtra("type", type.name())).setup().get();
        // Idling lets posted fragment transactions finish before a test reads the current page.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private Fragment page(ShowFragmentActivity a) {
        return a.pagerAdapter.getFragmentAt(a.viewPager.getCurrentItem());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void opensEachTabListsRecordingsAndOpensANotificationsRecordingInTheCallPlayer() throws Exception {
        File rec = new File(CallUtils.getRecordingsDir(app), "CallRec_20240102_101112_outgoing_555.amr");
        assertTrue(rec.createNewFile());
        File fav = new File(CallUtils.getRecordingsDir(app), "CallRec_20240103_090000_incomming_777_fav.amr");
        // fav is set one second newer than rec, so the two recordings have a fixed order by time.
        assertTrue(fav.createNewFile() && fav.setLastModified(rec.lastModified() + 1000));
        assertTrue(new File(CallUtils.getRecordingsDir(app), "CallRec_notes.wav").createNewFile());
        // 3,605,000 ms is 3,605 s, one hour and five seconds, a long duration text for the
        // single-line check below.
        ShadowMediaMetadataRetriever.addMetadata(fav.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3605000");
        PrefsHelper.putInt(app, "PREF_NOTICICATION_COUNT", 1);
        ShowFragmentActivity a = open(TabType.RECORDING);
        assertEquals(BaseFragment2.class, page(a).getClass());
        ListView list = page(a).getView().findViewById(R.id.lv_records);
        // Three files exist, but the list shows two: the .wav whose name lacks the call-recording
        // pattern is left out.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.new_id).getVisibility());
        // A new row's texts fit at 360 dp.
        row.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_new).getVisibility());
        assertEquals(1, ((TextView) row.findViewById(R.id.tv_duration)).getLineCount());
        // The settings tab is looked up by its type through the adapter instead of by the current
        // page.
        assertTrue(open(TabType.SETTING).pagerAdapter.getFragmentFor(TabType.SETTING) instanceof SettingsFragment);
        assertTrue(page(open(TabType.MOBILE_LOCATOR)) instanceof LocatorFragment);
        // Turned, the screen is made again over the tabs that the fragment manager brings back.
        ShowFragmentActivity turned = Robolectric.buildActivity(ShowFragmentActivity.class,
                new Intent().putExtra("type", "BACKUP")).setup().recreate().get();
        // After recreation, idling lets the restored fragments attach, and getCloudFragment must
        // then find the restored backup fragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(turned.getCloudFragment() != null);

        // The media player shadow is told rec lasts 1000 ms, so the player screen can prepare that
        // file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rec.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Opened from a notification with a file path, the activity at once starts the call
        // player, which is then built from that started intent.
        a = Robolectric.buildActivity(ShowFragmentActivity.class, new Intent()
                .putExtra("PARAM_FILE_PATH", rec.getPath()).putExtra("PARAM_FROM_NOTI", true)).setup().get();
        CallPlayerActivity player = Robolectric.buildActivity(CallPlayerActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        // The details line is the number from the file name, a newline, and the date parsed from
        // the file name and formatted again.
        assertEquals("555\n" + CallUtils.formatDate(CallUtils.parseDate(rec.getName())),
                ((TextView) player.findViewById(R.id.call_details)).getText().toString());
    }

    @Test
    public void backupUploadsThePickerRestoresAndTheBackupTabListsRestoresAndSignsOut() throws Exception {
        ArrayList<CallRecord> list = new ArrayList<>();
        for (String name : new String[]{"CallRec_20240106_070000_outgoing_111.amr", "CallRec_20240106_080000_incomming_222.amr"}) {
            // Each file's content is its own name, so bytes that come back can be checked against
            // the name.
            File file = TestSteps.write(CallUtils.getRecordingsDir(app), name, name);
            list.add(CallUtils.callRecordOf(app, file));
        }
        GoogleDriveShareActivity share = Robolectric.buildActivity(GoogleDriveShareActivity.class,
                new Intent(app, GoogleDriveShareActivity.class).putExtra("PARAM_EXTRA_LIST", list)).setup().get();
        // After the test sign-in answers, idling runs the upload of both recordings.
        DriveTestHost.answerSignIn(share);
        shadowOf(Looper.getMainLooper()).idle();
        File folder = new File(LocalDrive.root(app), "Auto Call Recorder Files");
        // Each copy is named as the number, an underscore, and then the original file name.
        File copy = new File(folder, "111_CallRec_20240106_070000_outgoing_111.amr");
        // Only CallRec_ names are counted, so any other file in the folder is ignored.
        assertEquals(2, folder.list((dir, n) -> n.contains("CallRec_")).length);
        assertArrayEquals(Files.readAllBytes(list.get(0).file.toPath()), Files.readAllBytes(copy.toPath()));
        // Progress ends at 2, one step for each file uploaded.
        assertEquals(2, share.getProgressDialog().getProgress());

        // the picker (Google's screen) answers with the first copy, which is gone from the device
        assertTrue(list.get(0).file.delete());
        // Request code 1 carries the picker's answer: a path inside the backup folder. The restore
        // must then be confirmed in a dialog.
        share.onActivityResult(1, Activity.RESULT_OK, DriveTestHost.picked("Auto Call Recorder Files/" + copy.getName()));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The restored file holds the copy's bytes, which equal the original name.
        assertArrayEquals("CallRec_20240106_070000_outgoing_111.amr".getBytes(), Files.readAllBytes(list.get(0).file.toPath()));
        assertTrue(share.isFinishing());

        // The backup tab lists both copies, newest first; the selected one comes back.
        assertTrue(list.get(1).file.delete());
        // The backup tab opens while the share screen's sign-in still holds, so it shows the
        // account and its files.
        ShowFragmentActivity a = open(TabType.BACKUP);
        CloudFragment cloud = (CloudFragment) page(a);
        assertEquals(SignInHubActivity.EMAIL, cloud.emailText.getText().toString());
        DriveFilesFragment files = (DriveFilesFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(2, files.adapter.getCount());
        // The first row's number comes from the later recording's file.
        assertEquals("222", ((TextView) files.adapter.getView(0, null, files.listView).findViewById(R.id.number)).getText().toString());
        // A selection flag is set directly, then checkExistingFiles restores the selected copies
        // that are missing on the device.
        files.adapter.selection[0] = true;
        files.checkExistingFiles();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.get(1).file.exists());

        // a voice recording that the new share screen backed up comes back through the picker
        TestSteps.write(folder, "AudioRec_20240104_080000.wav", "audio bytes");
        // Tapping the cloud view opens the picker, and its answer is then delivered to the
        // activity with request code 1.
        cloud.cloudViewLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.onActivityResult(1, Activity.RESULT_OK, DriveTestHost.picked("Auto Call Recorder Files/AudioRec_20240104_080000.wav"));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The voice recording comes back into the audio recordings directory, not into the call
        // recordings directory.
        assertTrue(new File(CallUtils.getAudioRecordingsDir(app), "AudioRec_20240104_080000.wav").exists());

        // While signed in, the login row asks to sign out. Once confirmed, the status shows the
        // login text and the activity reports it is signed out.
        cloud.loginLayout.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.login), ((TextView) cloud.getView().findViewById(R.id.tv_login_status)).getText().toString());
        assertTrue(!a.isSignedIn());
    }

    @Test
    public void backupCountsOnlyTheRecordingsItCouldReadAndLeavesNoneOpen() throws Exception {
        ArrayList<CallRecord> list = new ArrayList<>();
        for (String name : new String[]{"CallRec_20240106_070000_outgoing_111.amr", "CallRec_20240106_080000_incomming_222.amr"}) {
            list.add(CallUtils.callRecordOf(app, TestSteps.write(CallUtils.getRecordingsDir(app), name, name)));
        }
        // the first recording is gone from the device by the time it is backed up
        assertTrue(list.get(0).file.delete());
        GoogleDriveShareActivity share = Robolectric.buildActivity(GoogleDriveShareActivity.class,
                new Intent(app, GoogleDriveShareActivity.class).putExtra("PARAM_EXTRA_LIST", list)).setup().get();
        DriveTestHost.answerSignIn(share);
        shadowOf(Looper.getMainLooper()).idle();
        File folder = new File(LocalDrive.root(app), "Auto Call Recorder Files");
        // Only the recording that still exists is copied. The missing one is skipped, and the
        // upload does not stop because of it.
        assertArrayEquals(new String[]{"222_CallRec_20240106_080000_incomming_222.amr"}, folder.list((dir, n) -> n.contains("CallRec_")));
        // Progress counts only the one file that could be read.
        assertEquals(1, share.getProgressDialog().getProgress());
        // After the upload no descriptor of this process still points at the surviving recording.
        assertTrue(!isOpen(list.get(1).file));
    }

    @Test
    public void theBackupTabKeepsItsRowsWhileALoadRunsAndDropsLoadsThatEndAfterItsScreen() throws Exception {
        // One copy is placed in the backup folder before the tab opens, so the first load shows
        // one row.
        File folder = new File(LocalDrive.root(app), "Auto Call Recorder Files");
        assertTrue(folder.mkdirs());
        TestSteps.write(folder, "111_CallRec_20240106_070000_outgoing_111.mp3", "111");
        ShowFragmentActivity a = open(TabType.BACKUP);
        DriveTestHost.answerSignIn(a);
        shadowOf(Looper.getMainLooper()).idle();
        // A reload makes its rows off the main thread; the rows shown stay as they are till it ends.
        DriveFilesFragment files = (DriveFilesFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(1, files.adapter.getCount());
        TestSteps.write(folder, "222_CallRec_20240106_080000_incomming_222.mp3", "222");
        List<Runnable> background = new ArrayList<>();
        // From here on, background tasks are queued instead of run, so the test decides when each
        // one runs.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        files.loadDriveFiles();
        shadowOf(Looper.getMainLooper()).idle();
        // A reference to the current rows is kept so the test can see whether the background part
        // replaces them.
        List<CallRecord> shown = files.records;
        background.remove(0).run();
        assertEquals(1, shown.size());
        // Idling runs the main-thread step that publishes the new rows, and the adapter then shows
        // two.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, files.adapter.getCount());

        // A load or an avatar that ends after its screen is gone (here: turned) is dropped.
        files.loadDriveFiles();
        shadowOf(Looper.getMainLooper()).idle();
        // The reload is queued and the screen is recreated before it runs. This check has no
        // assertion: it passes as long as running the late task and idling throw nothing.
        a.recreate();
        background.remove(0).run();
        File png = new File(app.getFilesDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 1×1 PNG gives the avatar task a real image to decode.
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The empty WeakReference stands for a screen that is already gone. The task was queued
        // last, so it is run from the end of the list, and it must finish without error.
        new CloudBackupActivity.AvatarLoadTask(new WeakReference<>(null)).execute(png.toURI().toString());
        background.remove(background.size() - 1).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Whether a file descriptor of this process still points at the file.
    private static boolean isOpen(File file) throws Exception {
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).equals(file.getCanonicalFile().toPath())) {
                    return true;
                }
            } catch (NoSuchFileException e) {
                // closed meanwhile
            }
        }
        return false;
    }
}
