package com.app.autocallrecorder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.app.autocallrecorder_pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.model.CallRecord;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CallPlayerActivityTest {

    @Test
    public void playsTheCallRecordGivenAndPausesOnTap() throws Exception {
        CallRecord record = new CallRecord();
        record.file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "CallRec_20240101_101010_outgoing_5551234.amr");
        record.file.createNewFile();
        record.number = "5551234";
        record.name = "Alice";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record.file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(5000, 0));

        CallPlayerActivity player = Robolectric.buildActivity(CallPlayerActivity.class,
                new Intent().putExtra("call_data", record).putExtra("pos", 3)).setup().get();
        assertEquals("Alice", ((TextView) player.findViewById(R.id.call_name)).getText().toString());
        assertTrue(player.mediaPlayer.isPlaying());

        player.findViewById(R.id.btn_play).performClick();
        assertFalse(player.mediaPlayer.isPlaying());
    }
}
