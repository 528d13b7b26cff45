/*
 * Checks the recordings tab, which lists call recordings from the calls folder and voice
 * recordings from the local audio folder in one list. It covers the sort order, how a call row's
 * number, date and duration come from the file name and its metadata, and opening the player with
 * a tap. It also covers selecting rows with a long press and taps, deleting both files after the
 * confirm dialog, and reloading the list on a local broadcast.
 */
package app.settings;

import static app.TestSteps.waitUntil;
import static app.TestSteps.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.autocallrecorder_pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

import app.TestSteps;
import app.utils.CallUtils;
import app.utils.LocalStorage;

@RunWith(RobolectricTestRunner.class)
public class AppStateTest {

    @Test
    public void listsBothKindsSelectsDeletesAndRefreshes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File calls = CallUtils.getRecordingsDir(context);
        File audio = new LocalStorage(context).getLocalDirectory();
        // Call file names carry date, time, direction and number; a trailing "_fav" appears on the
        // second call.
        File call1 = write(calls, "CallRec_20240105_101500_incomming_5551234.amr", "call one");
        write(calls, "CallRec_20240106_090000_outgoing_5559876_fav.amr", "call two");
        write(audio, "AudioRec_20240104_080000.wav", "audio one");
        File audio2 = write(audio, "AudioRec_20240107_120000.wav", "audio two");
        // Gives only the first call a duration of 65000 ms, which the row shows as " (01:05)".
        ShadowMediaMetadataRetriever.addMetadata(call1.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");

        AppState tab = TestSteps.openRecordingsTab(4);
        ListView list = tab.getView().findViewById(R.id.list_recordings);

        // Newest first: audio two, call two, call one, audio one.
        assertEquals(audio2.getName(), text(list.getAdapter().getView(0, null, list), R.id.appname));
        // By date the order is 07, 06, 05, 04, so index 2 is the first call.
        View callRow = list.getAdapter().getView(2, null, list);
        // Polls because the row's number text isn't yet "5551234" when the view is returned.
        waitUntil(() -> text(callRow, R.id.number).equals("5551234"));
        assertEquals(CallUtils.formatDate(CallUtils.parseDate(call1.getName())), text(callRow, R.id.datatime));
        assertEquals(" (01:05)", text(callRow, R.id.tv_duration));

        // A plain tap with no selection active opens the player on the tapped file.
        list.performItemClick(null, 0, 0);
        Intent player = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals("com.app.dashboardnew.activity.PlayerActivity", player.getComponent().getClassName());
        assertEquals(audio2.getAbsolutePath(), player.getStringExtra("key_file_path"));

        // A long press selects; a tap adds a row; delete asks, then removes both files.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // With selection mode on after the long press, a tap on index 2 adds the first call
        // instead of opening it.
        list.performItemClick(null, 2, 2);
        tab.onActionItemClicked(tab.actionMode, tab.actionMode.getMenu().findItem(R.id.action_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion finishes off the test thread, so the count is polled until 4 rows drop to 2.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertFalse(audio2.exists() || call1.exists());

        write(audio, "AudioRec_20240108_120000.wav", "audio three");
        // This action with "listRefresh" true makes the tab reload from disk; two surviving files
        // plus the new one give 3 rows.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("custom-event-name").putExtra("listRefresh", true));
        waitUntil(() -> list.getAdapter().getCount() == 3);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
