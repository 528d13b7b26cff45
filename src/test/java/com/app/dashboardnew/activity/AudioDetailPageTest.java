package com.app.dashboardnew.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.net.Uri;
import android.widget.TextView;

import com.app.autocallrecorder_pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.recording.core.Recorder;
import app.recording.core.RecorderFactory;
import app.utils.CallUtils;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioDetailPageTest {

    @Test
    public void showsNameDurationSizeAndLocationOfARecordedFile() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        File base = new File(app.getFilesDir(), "AudioRec_20240101_101010");
        Recorder recorder = RecorderFactory.INSTANCE.createRecorder(MediaRecorder.AudioSource.MIC, 8000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, base.getPath());
        recorder.start();
        Thread.sleep(100);
        recorder.stop();
        File wav = new File(base.getPath() + ".wav");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(wav)),
                new ShadowMediaPlayer.MediaInfo(65000, 0));

        AudioDetailPage page = Robolectric.buildActivity(AudioDetailPage.class,
                new Intent().putExtra("key_file_path", wav.getPath())).setup().get();

        assertEquals("AudioRec_20240101_101010.wav", text(page, R.id.audio_file_name));
        assertEquals("01:05", text(page, R.id.audio_file_duration));
        assertEquals(CallUtils.formatSize(wav.length()), text(page, R.id.audio_file_size));
        assertEquals(wav.getAbsolutePath(), text(page, R.id.audio_file_loca));
    }

    private static String text(AudioDetailPage page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
