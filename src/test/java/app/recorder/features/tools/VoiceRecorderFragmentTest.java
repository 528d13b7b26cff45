/*
 * Drives the voice recorder from the home screen's "audio_recorder" extra through to the
 * saved-file screen. It checks that a start-then-stop on the record button writes a timestamped
 * WAV under the recording path, and that the saved screen's first card returns to the recordings
 * tab with that file listed first. The home, tool-host and saved-screen activities are built in
 * turn from each other's started intents, so they share one application and one prefs store.
 */
package app.recorder.features.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.app.autocallrecorder_pro.R;
import com.app.dashboardnew.activity.AudioSavedActivity;
import com.app.dashboardnew.activity.DashBoardActivityNew;
import com.app.dashboardnew.activity.ShowFragmentToolsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.model.RecordingItem;
import app.settings.AppState;
import app.utils.CallUtils;
import app.utils.PrefsHelper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecorderFragmentTest {

    @Test
    public void recordsAWavInTheAudioFolderAndItsSaveShowsItInTheRecordingsTab() throws Exception {
        // Makes AsyncTasks run inline on the calling thread, so work started by the second record
        // click is done before that click returns and before the next started activity is read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DashBoardActivityNew home = Robolectric.buildActivity(DashBoardActivityNew.class,
                new Intent().putExtra("click_value", "audio_recorder")).setup().get();
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Set after the home screen is built but before the tool host is created, so the recorder
        // writes under the app's files directory rather than a default path.
        PrefsHelper.putString(home, CallUtils.PREF_RECORDING_PATH, home.getFilesDir().getPath());
        // The home screen answers the "audio_recorder" extra by starting the tool host; its "type"
        // extra selects the voice recorder.
        Intent tool = shadowOf(home).getNextStartedActivity();
        assertEquals(ToolType.VOICERECORDING.name(), tool.getStringExtra("type"));
        ActivityController<ShowFragmentToolsActivity> tools = Robolectric.buildActivity(ShowFragmentToolsActivity.class, tool).setup();
        ShowFragmentToolsActivity host = tools.get();

        host.findViewById(R.id.btn_record).performClick();
        // Leaves the recorder running briefly so the file holds some captured audio before the
        // second click stops it.
        Thread.sleep(100);
        host.findViewById(R.id.btn_record).performClick();

        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(AudioSavedActivity.class.getName(), next.getComponent().getClassName());
        File wav = new File(next.getStringExtra("key_file_path"));
        // The folder name has a leading space, so it must be compared exactly as written.
        assertEquals(new File(home.getFilesDir(), " Audio Recorder"), wav.getParentFile());
        // For example "AudioRec_20240107_120000.wav": eight date digits, an underscore, six time
        // digits.
        assertTrue(wav.getName().matches("AudioRec_\\d{8}_\\d{6}\\.wav"));

        ActivityController<AudioSavedActivity> savedScreen = Robolectric.buildActivity(AudioSavedActivity.class, next).setup();
        AudioSavedActivity saved = savedScreen.get();
        assertEquals(wav, saved.savedFile);
        saved.findViewById(R.id.iv_card_1).performClick();
        // Runs the main-looper work posted by the card click, such as the home tab switch and the
        // tool host finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, home.viewPager.getCurrentItem());
        assertTrue(host.isFinishing());
        AppState tab = (AppState) home.pagerAdapter.getFragment(0);
        // The newest recording sits at index 0 of the recordings tab's items.
        assertEquals(wav.getPath(), ((RecordingItem) tab.items.get(0)).getPath());
        savedScreen.destroy();
        tools.destroy();
    }
}
