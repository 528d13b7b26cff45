/*
 * Checks that the audio player lists recordings newest first, plays them one after another, jumps
 * on a tap and deletes the one playing. The recording helper creates a file with a given
 * modification time and registers a 1000 ms duration for it with ShadowMediaPlayer, so playback
 * completes when the looper advances. A text file in the same folder must stay off the list.
 */
package com.app.dashboardnew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.app.autocallrecorder_pro.R;
import com.app.dashboardnew.custom_prompt.CustomPromptActivity;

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
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    @Test
    public void playsTheRecordingsInTurnMovesOnTapAndDeletesTheCurrentOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.putString(app, CallUtils.PREF_RECORDING_PATH, app.getFilesDir().getPath());
        File older = recording(app, "AudioRec_20240101_090000.wav", 1000);
        File newer = recording(app, "AudioRec_20240102_090000.wav", 2000);
        // A non-audio file is expected to be left out, so items holds two entries.
        new File(CallUtils.getAudioRecordingsDir(app), "AudioRec_notes.txt").createNewFile();

        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class).setup();
        PlayerActivity player = controller.get();
        // Newest first: the file stamped 2000 is at index 0 and is already playing.
        assertEquals(0, player.currentPosition);
        assertEquals(newer.getName(), player.items.get(0).getName());
        assertTrue(player.isPlaying());
        RecyclerView list = player.findViewById(R.id.player_list);
        // The indicator marks the row that is playing.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.indicator).getVisibility());

        // Advancing 1100 ms passes the 1000 ms duration, so completion moves playback on to index
        // 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(1, player.currentPosition);
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.indicator).getVisibility());

        // Tapping row 0 jumps back to the newer file.
        list.getChildAt(0).performClick();
        assertEquals(0, player.currentPosition);

        // Delete opens the confirmation; pressing save and idling must remove the current file,
        // the newer one, along with its list entry.
        player.findViewById(R.id.btn_delete).performClick();
        Intent prompt = shadowOf(player).getNextStartedActivity();
        Robolectric.buildActivity(CustomPromptActivity.class, prompt).setup().get().findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(1, player.items.size());
        assertEquals(older.getName(), player.items.get(0).getName());
        controller.destroy();
    }

    /**
     * Sets lastModified so the player's ordering has known values; the media info is registered so
     * the shadow player can open the file.
     */
    private static File recording(Application app, String name, long modified) throws Exception {
        File file = new File(CallUtils.getAudioRecordingsDir(app), name);
        file.createNewFile();
        file.setLastModified(modified);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        return file;
    }
}
