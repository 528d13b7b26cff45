/*
 * Plays a call record passed as a serializable extra and follows what happens at the end of
 * playback. When the 1000 ms media ends, the player starts the replay card for a result. Card 1
 * finishes the card, and feeding its result back restarts playback from 0; card 3 opens a rating
 * dialog and leaves the card open. A file whose data source throws leaves the play button
 * disabled.
 */
package com.app.autocallrecorder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.app.autocallrecorder_pro.R;
import com.app.dashboardnew.activity.CallCompleteReplayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.model.CallRecord;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CallPlayerActivityTest {

    @Test
    public void playsTheCallRecordGivenOpensTheReplayCardAtTheEndAndReplayPlaysItAgain() throws Exception {
        CallRecord record = new CallRecord();
        record.file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "CallRec_20240101_101010_outgoing_5551234.amr");
        record.file.createNewFile();
        record.name = "Alice";
        // 1000 ms of media with no preparation delay, so playback can begin during setup.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record.file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        CallPlayerActivity player = Robolectric.buildActivity(CallPlayerActivity.class,
                new Intent().putExtra("call_data", record)).setup().get();
        assertEquals("Alice", ((TextView) player.findViewById(R.id.call_name)).getText().toString());
        assertTrue(player.mediaPlayer.isPlaying());
        // Advancing past the 1000 ms end fires completion, which stops playback and starts the
        // replay card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(player.mediaPlayer.isPlaying());
        ShadowActivity.IntentForResult card = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(CallCompleteReplayActivity.class.getName(), card.intent.getComponent().getClassName());

        CallCompleteReplayActivity activity = Robolectric.buildActivity(CallCompleteReplayActivity.class, card.intent).setup().get();
        activity.findViewById(R.id.iv_card_3).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar1) != null);
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.iv_card_1).performClick();
        assertTrue(activity.isFinishing());
        // The card's result is delivered to the player by hand, as the test has no real activity
        // stack.
        shadowOf(player).receiveResult(card.intent, shadowOf(activity).getResultCode(), null);
        assertTrue(player.mediaPlayer.isPlaying());
        // Replay starts again from the beginning.
        assertEquals(0, player.mediaPlayer.getCurrentPosition());

        // The play button pauses while playing.
        player.findViewById(R.id.btn_play).performClick();
        assertFalse(player.mediaPlayer.isPlaying());

        // Setting this file as the source now throws IOException, so a new player can't prepare
        // it.
        ShadowMediaPlayer.addException(DataSource.toDataSource(record.file.getAbsolutePath()), new IOException("Prepare failed"));
        player = Robolectric.buildActivity(CallPlayerActivity.class, new Intent().putExtra("call_data", record)).setup().get();
        assertFalse(player.findViewById(R.id.btn_play).isEnabled());
    }
}
