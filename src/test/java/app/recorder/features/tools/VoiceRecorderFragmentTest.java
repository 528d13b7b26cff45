package app.recorder.features.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.app.autocallrecorder_pro.R;
import com.app.dashboardnew.activity.AudioSavedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.utils.CallUtils;
import app.utils.PrefsHelper;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecorderFragmentTest {

    @Test
    public void startStopRecordsAWavInTheAudioFolderAndOpensTheSavedScreen() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PrefsHelper.putString(host, CallUtils.PREF_RECORDING_PATH, host.getFilesDir().getPath());
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new VoiceRecorderFragment()).commitNow();

        host.findViewById(R.id.btn_record).performClick();
        Thread.sleep(100);
        host.findViewById(R.id.btn_record).performClick();

        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(AudioSavedActivity.class.getName(), next.getComponent().getClassName());
        File wav = new File(next.getStringExtra("key_file_path"));
        assertEquals(new File(host.getFilesDir(), " Audio Recorder"), wav.getParentFile());
        assertTrue(wav.getName().matches("AudioRec_\\d{8}_\\d{6}\\.wav"));
        byte[] header = new byte[12];
        try (RandomAccessFile in = new RandomAccessFile(wav, "r")) {
            in.readFully(header);
            assertTrue(in.length() > 44);
        }
        assertEquals("RIFF", new String(header, 0, 4));
        assertEquals("WAVE", new String(header, 8, 4));

        ActivityController<AudioSavedActivity> saved = Robolectric.buildActivity(AudioSavedActivity.class, next).setup();
        assertFalse(saved.get().isFinishing());
        assertEquals(wav, saved.get().savedFile);
        saved.destroy();
    }
}
