package app.drive;

import static app.drive.DriveTestHost.waitUntil;
import static app.drive.DriveTestHost.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.app.dashboardnew.drive.GoogleDriveShareActivityNew;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.OpenFileActivityOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import app.settings.AppState;
import app.utils.CallUtils;

@RunWith(RobolectricTestRunner.class)
public class BackupFolderListenerTest {

    @Test
    public void picksABackedUpFileConfirmsAndDownloadsItWhenAbsent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File call = write(CallUtils.getRecordingsDir(context), "CallRec_20240105_101500_incomming_5551234.amr", "call bytes");
        byte[] bytes = Files.readAllBytes(call.toPath());
        AppState tab = DriveTestHost.openRecordingsTab(1);
        // After the backup the screen finds the backup folder and opens the Drive picker there.
        GoogleDriveShareActivityNew share = DriveTestHost.backUp(tab, 0);
        assertTrue(call.delete());

        // Google's picker answers with the file picked in that folder.
        Parcel parcel = Parcel.obtain();
        parcel.writeString("Auto Call Recorder Files/5551234_" + call.getName());
        parcel.setDataPosition(0);
        DriveId picked = DriveId.CREATOR.createFromParcel(parcel);
        share.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra(OpenFileActivityOptions.EXTRA_RESPONSE_DRIVE_ID, picked));
        waitUntil(() -> "Do you want to download?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(share::isFinishing);
        assertArrayEquals(bytes, Files.readAllBytes(call.toPath()));
    }
}
