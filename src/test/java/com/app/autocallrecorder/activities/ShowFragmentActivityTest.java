package com.app.autocallrecorder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.autocallrecorder_pro.R;
import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.google.android.gms.drive.LocalDrive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import app.cloud.drive.CloudFragment;
import app.cloud.drive.DriveFilesFragment;
import app.drive.DriveTestHost;
import app.enums.TabType;
import app.fragments.BaseFragment2;
import app.fragments.LocatorFragment;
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
    public void opensEachTabAndListsRecordings() throws Exception {
        assertTrue(new File(CallUtils.getRecordingsDir(app), "CallRec_20240102_101112_outgoing_555.amr").createNewFile());
        assertTrue(new File(CallUtils.getRecordingsDir(app), "CallRec_20240103_090000_incomming_777_fav.amr").createNewFile());
        assertTrue(new File(CallUtils.getRecordingsDir(app), "CallRec_notes.wav").createNewFile());
        ShowFragmentActivity a = open(TabType.RECORDING);
        assertEquals(BaseFragment2.class, page(a).getClass());
        ListView list = page(a).getView().findViewById(R.id.lv_records);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.new_id).getVisibility());
        assertTrue(open(TabType.SETTING).pagerAdapter.getFragmentFor(TabType.SETTING) instanceof SettingsFragment);
        assertTrue(page(open(TabType.MOBILE_LOCATOR)) instanceof LocatorFragment);
        assertTrue(page(open(TabType.BACKUP)) instanceof CloudFragment);
    }

    @Test
    public void notificationsRecordingOpensInTheCallPlayerWithItsDateAndNoMissingValues() throws Exception {
        File rec = new File(CallUtils.getRecordingsDir(app), "CallRec_20240102_101112_outgoing_5551234.amr");
        assertTrue(rec.createNewFile());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rec.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShowFragmentActivity a = Robolectric.buildActivity(ShowFragmentActivity.class, new Intent()
                .putExtra("PARAM_FILE_PATH", rec.getPath()).putExtra("PARAM_FROM_NOTI", true)).setup().get();
        CallPlayerActivity player = Robolectric.buildActivity(CallPlayerActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("5551234\n" + CallUtils.formatDate(CallUtils.parseDate(rec.getName())),
                ((TextView) player.findViewById(R.id.call_details)).getText().toString());
    }

    @Test
    public void backupTabSignsInListsRestoresAndSignsOut() throws Exception {
        File folder = new File(LocalDrive.root(app), "Auto Call Recorder Files");
        folder.mkdirs();
        String name = "CallRec_20240105_080000_incomming_999.mp3";
        try (FileOutputStream out = new FileOutputStream(new File(folder, "Ann_999_" + name))) {
            out.write(new byte[]{1, 2, 3});
        }
        ShowFragmentActivity a = open(TabType.BACKUP);
        DriveTestHost.answerSignIn(a);
        shadowOf(Looper.getMainLooper()).idle();
        CloudFragment cloud = (CloudFragment) page(a);
        assertEquals(SignInHubActivity.EMAIL, cloud.emailText.getText().toString());

        DriveFilesFragment files = (DriveFilesFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(1, files.adapter.getCount());
        assertEquals("999", ((TextView) files.adapter.getView(0, null, files.listView).findViewById(R.id.number)).getText().toString());
        files.adapter.selection[0] = true;
        files.checkExistingFiles();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(CallUtils.getRecordingsDir(app), name).exists());

        cloud.loginLayout.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.login), ((TextView) cloud.getView().findViewById(R.id.tv_login_status)).getText().toString());
        assertTrue(!a.isSignedIn());
    }
}
