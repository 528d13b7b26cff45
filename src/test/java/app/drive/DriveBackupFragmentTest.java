package app.drive;

import static app.drive.DriveTestHost.waitUntil;
import static app.drive.DriveTestHost.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;

import com.app.autocallrecorder_pro.R;
import com.google.android.gms.drive.LocalDrive;
import com.google.android.gms.drive.LocalDriveServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import app.settings.AppState;
import app.utils.CallUtils;
import app.utils.DriveHelper;
import app.utils.LocalStorage;
import app.utils.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class DriveBackupFragmentTest {

    @Test
    public void listsTheBackupAndRestoresTappedFilesByteForByte() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File call = write(CallUtils.getRecordingsDir(context), "CallRec_20240105_101500_incomming_5551234.amr", "call bytes");
        File audio = write(new LocalStorage(context).getLocalDirectory(), "AudioRec_20240104_080000.wav", "audio bytes");
        byte[] callBytes = Files.readAllBytes(call.toPath());
        byte[] audioBytes = Files.readAllBytes(audio.toPath());
        AppState tab = DriveTestHost.openRecordingsTab(2);
        DriveTestHost.backUp(tab, 0, 1);
        assertTrue(call.delete() && audio.delete());

        LocalDriveServer server = LocalDriveServer.start(LocalDrive.root(context));
        try {
            PrefsHelper.putString(context, DriveHelper.PREF_DRIVE_ROOT_URL, server.getRootUrl());
            DriveBackupFragment backups = new DriveBackupFragment();
            DriveTestHost.open(backups);
            ListView list = backups.getView().findViewById(R.id.list_recordings);
            waitUntil(() -> list.getAdapter().getCount() == 2);
            list.performItemClick(null, 0, 0);
            waitUntil(() -> backups.downloadCompleted);
            list.performItemClick(null, 1, 1);
            waitUntil(() -> Arrays.equals(callBytes, read(call)) && Arrays.equals(audioBytes, read(audio)));

            list.performItemClick(null, 0, 0);
            assertEquals("File already exists", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }

    private static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            return null;
        }
    }
}
