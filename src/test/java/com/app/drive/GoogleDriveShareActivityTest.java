package com.app.drive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.drive.LocalDrive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import app.drive.DriveTestHost;
import app.model.CallRecord;
import app.utils.CallUtils;
import app.utils.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class GoogleDriveShareActivityTest {

    @Test
    public void backsUpListThenPickerRestoresMissingFile() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LocalDrive.root = null;
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.putString(app, "PREF_RECORDING_PATH", app.getFilesDir().getPath());
        ArrayList<CallRecord> list = new ArrayList<>();
        for (String name : new String[]{"CallRec_20240106_070000_outgoing_111.amr", "CallRec_20240106_080000_incomming_222.amr"}) {
            File file = DriveTestHost.write(CallUtils.getRecordingsDir(app), name, name);
            list.add(CallUtils.callRecordOf(app, file));
        }
        ActivityController<GoogleDriveShareActivity> c = Robolectric.buildActivity(GoogleDriveShareActivity.class,
                new Intent(app, GoogleDriveShareActivity.class).putExtra("PARAM_EXTRA_LIST", list)).setup();
        GoogleDriveShareActivity a = c.get();
        DriveTestHost.answerSignIn(a);
        shadowOf(Looper.getMainLooper()).idle();

        File folder = new File(LocalDrive.root(app), "Auto Call Recorder Files");
        File copy = new File(folder, "111_CallRec_20240106_070000_outgoing_111.amr");
        assertEquals(2, folder.list((dir, n) -> n.contains("CallRec_")).length);
        assertArrayEquals(Files.readAllBytes(list.get(0).file.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals(2, a.getProgressDialog().getProgress());

        // the picker (Google's screen) answers with the first copy, which is gone from the device
        assertTrue(list.get(0).file.delete());
        a.onActivityResult(1, Activity.RESULT_OK, DriveTestHost.picked("Auto Call Recorder Files/" + copy.getName()));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals("CallRec_20240106_070000_outgoing_111.amr".getBytes(), Files.readAllBytes(list.get(0).file.toPath()));
        assertTrue(a.isFinishing());
    }
}
