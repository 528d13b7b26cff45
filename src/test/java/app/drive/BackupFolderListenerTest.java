package app.drive;

import static app.drive.DriveTestHost.waitUntil;
import static app.drive.DriveTestHost.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.app.dashboardnew.drive.GoogleDriveShareActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import app.settings.AppState;
import app.utils.LocalStorage;

@RunWith(RobolectricTestRunner.class)
public class BackupFolderListenerTest {

    @Test
    public void picksABackedUpFileConfirmsAndDownloadsItWhenAbsent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File audio = write(new LocalStorage(context).getLocalDirectory(), "AudioRec_20240104_080000.wav", "audio bytes");
        byte[] bytes = Files.readAllBytes(audio.toPath());
        AppState tab = DriveTestHost.openRecordingsTab(1);
        // After the backup the screen finds the backup folder and opens the Drive picker there.
        GoogleDriveShareActivityNew share = DriveTestHost.backUp(tab, 0);
        assertTrue(audio.delete());

        share.onActivityResult(1, Activity.RESULT_OK, DriveTestHost.picked("Auto Call Recorder Files/" + audio.getName()));
        waitUntil(() -> "Do you want to download?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(share::isFinishing);
        // Back in the audio folder, where the recordings tab lists it.
        assertArrayEquals(bytes, Files.readAllBytes(audio.toPath()));
    }
}
