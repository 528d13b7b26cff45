package com.app.autocallrecorder.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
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
import java.nio.file.Files;
import java.util.ArrayList;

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
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LocalDrive.root = null;
        PrefsHelper.putString(app, "PREF_RECORDING_PATH", app.getFilesDir().getPath());
    }

    private ShowFragmentActivity open(TabType type) {
        ShowFragmentActivity a = Robolectric.buildActivity(ShowFragmentActivity.class,
                new Intent().putExtra("type", type.name())).setup().get();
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
        assertTrue(fav.createNewFile() && fav.setLastModified(rec.lastModified() + 1000));
        assertTrue(new File(CallUtils.getRecordingsDir(app), "CallRec_notes.wav").createNewFile());
        ShadowMediaMetadataRetriever.addMetadata(fav.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3605000");
        PrefsHelper.putInt(app, "PREF_NOTICICATION_COUNT", 1);
        ShowFragmentActivity a = open(TabType.RECORDING);
        assertEquals(BaseFragment2.class, page(a).getClass());
        ListView list = page(a).getView().findViewById(R.id.lv_records);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.new_id).getVisibility());
        // A new row's texts fit at 360 dp.
        row.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_new).getVisibility());
        assertEquals(1, ((TextView) row.findViewById(R.id.tv_duration)).getLineCount());
        assertTrue(open(TabType.SETTING).pagerAdapter.getFragmentFor(TabType.SETTING) instanceof SettingsFragment);
        assertTrue(page(open(TabType.MOBILE_LOCATOR)) instanceof LocatorFragment);
        // Turned, the screen is made again over the tabs that the fragment manager brings back.
        ShowFragmentActivity turned = Robolectric.buildActivity(ShowFragmentActivity.class,
                new Intent().putExtra("type", "BACKUP")).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(turned.getCloudFragment() != null);

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rec.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        a = Robolectric.buildActivity(ShowFragmentActivity.class, new Intent()
                .putExtra("PARAM_FILE_PATH", rec.getPath()).putExtra("PARAM_FROM_NOTI", true)).setup().get();
        CallPlayerActivity player = Robolectric.buildActivity(CallPlayerActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("555\n" + CallUtils.formatDate(CallUtils.parseDate(rec.getName())),
                ((TextView) player.findViewById(R.id.call_details)).getText().toString());
    }

    @Test
    public void backupUploadsThePickerRestoresAndTheBackupTabListsRestoresAndSignsOut() throws Exception {
        ArrayList<CallRecord> list = new ArrayList<>();
        for (String name : new String[]{"CallRec_20240106_070000_outgoing_111.amr", "CallRec_20240106_080000_incomming_222.amr"}) {
            File file = TestSteps.write(CallUtils.getRecordingsDir(app), name, name);
            list.add(CallUtils.callRecordOf(app, file));
        }
        GoogleDriveShareActivity share = Robolectric.buildActivity(GoogleDriveShareActivity.class,
                new Intent(app, GoogleDriveShareActivity.class).putExtra("PARAM_EXTRA_LIST", list)).setup().get();
        DriveTestHost.answerSignIn(share);
        shadowOf(Looper.getMainLooper()).idle();
        File folder = new File(LocalDrive.root(app), "Auto Call Recorder Files");
        File copy = new File(folder, "111_CallRec_20240106_070000_outgoing_111.amr");
        assertEquals(2, folder.list((dir, n) -> n.contains("CallRec_")).length);
        assertArrayEquals(Files.readAllBytes(list.get(0).file.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals(2, share.getProgressDialog().getProgress());

        // the picker (Google's screen) answers with the first copy, which is gone from the device
        assertTrue(list.get(0).file.delete());
        share.onActivityResult(1, Activity.RESULT_OK, DriveTestHost.picked("Auto Call Recorder Files/" + copy.getName()));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals("CallRec_20240106_070000_outgoing_111.amr".getBytes(), Files.readAllBytes(list.get(0).file.toPath()));
        assertTrue(share.isFinishing());

        // The backup tab lists both copies, newest first; the selected one comes back.
        assertTrue(list.get(1).file.delete());
        ShowFragmentActivity a = open(TabType.BACKUP);
        CloudFragment cloud = (CloudFragment) page(a);
        assertEquals(SignInHubActivity.EMAIL, cloud.emailText.getText().toString());
        DriveFilesFragment files = (DriveFilesFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(2, files.adapter.getCount());
        assertEquals("222", ((TextView) files.adapter.getView(0, null, files.listView).findViewById(R.id.number)).getText().toString());
        files.adapter.selection[0] = true;
        files.checkExistingFiles();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.get(1).file.exists());

        // a voice recording that the new share screen backed up comes back through the picker
        TestSteps.write(folder, "AudioRec_20240104_080000.wav", "audio bytes");
        cloud.cloudViewLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.onActivityResult(1, Activity.RESULT_OK, DriveTestHost.picked("Auto Call Recorder Files/AudioRec_20240104_080000.wav"));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(CallUtils.getAudioRecordingsDir(app), "AudioRec_20240104_080000.wav").exists());

        cloud.loginLayout.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.login), ((TextView) cloud.getView().findViewById(R.id.tv_login_status)).getText().toString());
        assertTrue(!a.isSignedIn());
    }
}
