/*
 * Checks that the details screen opened from the player shows the file's name, duration, size and
 * path. The test points the recording path at the app's files directory and writes a 2048-byte WAV
 * into the audio recordings folder. It registers a 65-second duration with ShadowMediaPlayer, then
 * presses the player's details button and reads the text views of the page that starts.
 */
package com.app.dashboardnew.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.widget.TextView;

import com.app.autocallrecorder_pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.utils.CallUtils;
import app.utils.PrefsHelper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AudioDetailPageTest {

    @Test
    public void thePlayerOpensTheNameDurationSizeAndLocationOfItsRecording() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The audio recordings folder is expected to resolve under this path, so the file below
        // lands where the player lists recordings.
        PrefsHelper.putString(app, CallUtils.PREF_RECORDING_PATH, app.getFilesDir().getPath());
        File wav = new File(CallUtils.getAudioRecordingsDir(app), "AudioRec_20240101_101010.wav");
        try (FileOutputStream out = new FileOutputStream(wav)) {
            out.write(new byte[2048]);
        }
        // 65000 ms with no preparation delay; 65 seconds is expected to show as 01:05, minutes and
        // seconds.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(65000, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getAbsolutePath()), info);
        // Registered under both the path and the file Uri because ShadowMediaPlayer matches the
        // exact data source, and the player may set either one.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(wav)), info);

        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class).setup();
        PlayerActivity player = controller.get();
        player.findViewById(R.id.btn_details).performClick();
        AudioDetailPage page = Robolectric.buildActivity(AudioDetailPage.class,
                shadowOf(player).getNextStartedActivity()).setup().get();

        assertEquals("AudioRec_20240101_101010.wav", text(page, R.id.audio_file_name));
        assertEquals("01:05", text(page, R.id.audio_file_duration));
        // The expected size comes from the same formatter, so this checks which value is shown
        // rather than its format.
        assertEquals(CallUtils.formatSize(wav.length()), text(page, R.id.audio_file_size));
        assertEquals(wav.getAbsolutePath(), text(page, R.id.audio_file_loca));
        controller.destroy();
    }

    /**
     * Reads a text view's content as a plain string.
     */
    private static String text(AudioDetailPage page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
