/*
 * Tests the Drive share screen against a local Drive folder. It writes one call recording and one
 * audio recording, backs both up from the recordings tab and compares the copies byte for byte. It
 * then restores the deleted audio file through the picker's download prompt, checks that a
 * favourite rename replaces the old backup, and checks that a missing source file leaves no copy
 * behind. TestSteps.waitUntil polls for work the activity does off the test thread, so each
 * assertion that follows such work waits on it first.
 */
package com.app.dashboardnew.drive;

import static app.TestSteps.waitUntil;
import static app.TestSteps.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import com.google.android.gms.drive.LocalDrive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import app.TestSteps;
import app.drive.DriveTestHost;
import app.model.CallRecord;
import app.model.ListItem;
import app.settings.AppState;
import app.utils.CallUtils;
import app.utils.LocalStorage;

@RunWith(RobolectricTestRunner.class)
public class GoogleDriveShareActivityNewTest {

    @Test
    public void uploadsTheSelectedRecordingsThePickerRestoresOneAndANewBackupReplacesAnOldCopy() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File call = write(CallUtils.getRecordingsDir(context), "CallRec_20240105_101500_incomming_5551234.amr", "call bytes");
        File audio = write(new LocalStorage(context).getLocalDirectory(), "AudioRec_20240104_080000.wav", "audio bytes");
        byte[] audioBytes = Files.readAllBytes(audio.toPath());
        AppState tab = TestSteps.openRecordingsTab(2);

        // After the backup the screen finds the backup folder and opens the Drive picker there.
        GoogleDriveShareActivityNew share = TestSteps.backUp(tab, 0, 1);
        File folder = new File(LocalDrive.root(context), "Auto Call Recorder Files");
        File callCopy = new File(folder, "5551234_" + call.getName());
        assertArrayEquals(Files.readAllBytes(call.toPath()), Files.readAllBytes(callCopy.toPath()));
        assertArrayEquals(audioBytes, Files.readAllBytes(new File(folder, audio.getName()).toPath()));

        assertTrue(audio.delete());
        // Request code 1 with a picked path inside the backup folder acts as the picker's answer
        // and leads to the download prompt.
        share.onActivityResult(1, Activity.RESULT_OK, DriveTestHost.picked("Auto Call Recorder Files/" + audio.getName()));
        waitUntil(() -> "Do you want to download?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Finishing marks the end of the download, so the file can be read after this.
        waitUntil(share::isFinishing);
        // Back in the audio folder, where the recordings tab lists it.
        assertArrayEquals(audioBytes, Files.readAllBytes(audio.toPath()));

        // Marked favourite, the call's file is renamed; its new backup replaces the old copy.
        CallUtils.setFavorite((CallRecord) tab.items.get(0), true);
        tab.onRefresh();
        // Waiting until item 0 shows the favourite flag makes the next backup upload the renamed
        // file and not the old name.
        waitUntil(() -> ((CallRecord) tab.items.get(0)).isFavorite);
        TestSteps.backUp(tab, 0);
        String[] names = folder.list((dir, name) -> !name.startsWith("."));
        // Sorting gives a fixed order for the string comparison. The expected pair shows that the
        // un-renamed call copy is gone and only the _fav copy remains.
        Arrays.sort(names);
        assertEquals("[5551234_CallRec_20240105_101500_incomming_5551234_fav.amr, AudioRec_20240104_080000.wav]", Arrays.toString(names));

        // A recording gone before its upload fails the backup and leaves no empty copy.
        File gone = new File(CallUtils.getRecordingsDir(context), "CallRec_20240106_090000_incomming_5550000.amr");
        // The record is built from a path that was never written, and the screen is launched
        // directly with it as PARAM_EXTRA_LIST.
        ArrayList<ListItem> list = new ArrayList<>(Collections.singletonList(CallUtils.callRecordOf(context, gone)));
        GoogleDriveShareActivityNew failed = Robolectric.buildActivity(GoogleDriveShareActivityNew.class,
                new Intent(context, GoogleDriveShareActivityNew.class).putExtra("PARAM_EXTRA_LIST", list)).setup().get();
        // An intent-sender request means the screen has moved on to the picker, so the failed
        // upload has already happened.
        waitUntil(() -> shadowOf(failed).getLastIntentSenderRequest() != null);
        assertEquals("Some files are already Synced", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(folder, "5550000_" + gone.getName()).exists());
    }
}
