/*
 * Checks the settings tab of the home screen: each control's value is written to prefs and shown
 * again on a freshly built screen. It also checks that changing the recording folder moves
 * existing recordings into the new location. The folder change goes through the folder chooser
 * activity or its broadcast, and the move runs off the test thread, so those tests poll. The
 * hidden ".Recordings" and shown "Recordings" names decide where call files live under the chosen
 * path.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.autocallrecorder.activities.SelectFolderActivity;
import com.app.autocallrecorder_pro.R;
import com.app.dashboardnew.activity.DashBoardActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.TestSteps;
import app.ui.adapters.TabPagerAdapter;
import app.utils.CallUtils;
import app.utils.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * Shared application context for reading and writing prefs and files.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** The home screen's tabs, as the app holds them: a fresh screen each time, state from prefs. */
    public static TabPagerAdapter open() {
        return Robolectric.buildActivity(DashBoardActivityNew.class).setup().get().pagerAdapter;
    }

    /**
     * Opens the list dialog behind a settings button and taps the item at that index, with a real
     * row view so click handlers that read it work.
     */
    private static void pick(View v, int buttonId, int item) {
        v.findViewById(buttonId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
    }

    /** Picks the folder of that name in the folder chooser that the settings tab opens. */
    private static SelectFolderActivity choose(View v, String name) {
        v.findViewById(R.id.ll_recording_path).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SelectFolderActivity chooser = Robolectric.buildActivity(SelectFolderActivity.class, started).setup().get();
        // Runs posted work so the chooser's directory dialog is created before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = chooser.directoryChooser.getDialog();
        ListView dirs = dialog.findViewById(R.id.directoryList);
        @SuppressWarnings("unchecked")
        int at = ((android.widget.ArrayAdapter<String>) dirs.getAdapter()).getPosition(name);
        dirs.performItemClick(null, at, at);
        dialog.findViewById(R.id.btnConfirm).performClick();
        return chooser;
    }

    private static boolean checked(View v, int id) {
        return ((CompoundButton) v.findViewById(id)).isChecked();
    }

    @Test
    public void eachSettingIsStoredAndShownAgain() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // A call file already in the recordings folder, so toggling whether sound files show has
        // something to move.
        assertTrue(new File(CallUtils.getRecordingsDir(app), "CallRec_1.amr").createNewFile());
        SettingsFragment fragment = open().settingsFragment;
        View v = fragment.getView();
        int[] switches = {R.id.sw_shownotification, R.id.sw_callrecord, R.id.sw_no_call_limit, R.id.sw_volume,
                R.id.sw_incoming, R.id.sw_outgoing, R.id.sw_show_sound_file};
        boolean[] before = new boolean[switches.length];
        // Records each switch's state before the click so the fresh screen can be checked for the
        // opposite value.
        for (int i = 0; i < switches.length; i++) {
            before[i] = checked(v, switches[i]);
            v.findViewById(switches[i]).performClick();
        }
        ((Spinner) v.findViewById(R.id.sp_audio_source)).setSelection(3);
        SeekBar bar = v.findViewById(R.id.sb_max_value);
        bar.setProgress(45);
        // setProgress doesn't call onStopTrackingTouch, so it is called directly to make the
        // fragment save 45.
        fragment.onStopTrackingTouch(bar);
        // Item 3 in the format list is the one shown as "WAV"; item 1 in the delete list shows
        // "After 3 days".
        pick(v, R.id.sp_audio_format, 3);
        pick(v, R.id.sp_call_delete, 1);
        v.findViewById(R.id.rbtn_record_selected).performClick();
        // Runs posted work so all saves settle before prefs are read.
        shadowOf(Looper.getMainLooper()).idle();

        // what the recorder reads
        assertFalse(PrefsHelper.getBoolean(app, "PREF_RECORD_CALLS", true));
        // Choosing "record selected" stores 1.
        assertEquals(1, PrefsHelper.getInt(app, "PREF_CONTACT_RECORD_ID", 0));
        assertEquals(45, PrefsHelper.getInt(app, "PREF_RECORD_DURATION", 30));
        assertEquals(3, PrefsHelper.getInt(app, "PREF_AUDIO_SOURCE_RECORDING", -1));
        assertTrue(new File(root, "Recordings/CallRec_1.amr").exists()); // shown folder: no longer dot-named

        // A new home screen reads only prefs, so matching values prove each setting was stored.
        View again = open().settingsFragment.getView();
        for (int i = 0; i < switches.length; i++) {
            assertEquals(!before[i], checked(again, switches[i]));
        }
        assertEquals(3, ((Spinner) again.findViewById(R.id.sp_audio_source)).getSelectedItemPosition());
        assertEquals(45, ((SeekBar) again.findViewById(R.id.sb_max_value)).getProgress());
        assertEquals("45 mins", ((TextView) again.findViewById(R.id.tv_record_durcation)).getText().toString());
        assertEquals("WAV", ((Button) again.findViewById(R.id.sp_audio_format)).getText().toString());
        assertEquals("After 3 days", ((Button) again.findViewById(R.id.sp_call_delete)).getText().toString());
        assertTrue(checked(again, R.id.rbtn_record_selected));
        assertFalse(checked(again, R.id.rbtn_record_all));
    }

    @Test
    public void folderPickMovesTheRecordings() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File old = new File(root, "old");
        File target = new File(root, "picked");
        // Call recordings live in a dot-named folder under the recording path.
        File oldRecordings = new File(old, ".Recordings");
        assertTrue(oldRecordings.mkdirs() && target.mkdirs());
        for (String name : new String[]{"CallRec_1.amr", "CallRec_2.amr"}) {
            assertTrue(new File(oldRecordings, name).createNewFile());
        }
        PrefsHelper.putString(app, "PREF_RECORDING_PATH", old.getPath());
        View v = open().settingsFragment.getView();

        SelectFolderActivity chooser = choose(v, "picked");
        File moved = new File(target, ".Recordings");
        // the files move in the order that the folder lists them
        TestSteps.waitUntil(() -> new File(moved, "CallRec_1.amr").exists() && new File(moved, "CallRec_2.amr").exists());

        assertTrue(chooser.isFinishing());
        // Both the pref and the shown path switch to the picked folder.
        assertEquals(target.getPath(), PrefsHelper.getString(app, "PREF_RECORDING_PATH"));
        assertEquals(target.getPath(), ((TextView) v.findViewById(R.id.tv_recording_path)).getText().toString());
        assertTrue(new File(moved, "CallRec_1.amr").exists() && new File(moved, "CallRec_2.amr").exists());
        // The old folder is left empty but still exists.
        assertEquals(0, oldRecordings.list().length);
    }

    @Test
    public void aHiddenPickWhileSoundFilesShowMovesTheShownRecordings() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File old = new File(root, "shown");
        // The recordings start in the shown "Recordings" folder while the target is a dot-named
        // folder.
        assertTrue(new File(old, "Recordings").mkdirs() && new File(root, ".hidden").mkdirs());
        assertTrue(new File(old, "Recordings/CallRec_1.amr").createNewFile());
        PrefsHelper.putString(app, "PREF_RECORDING_PATH", old.getPath());
        PrefsHelper.putBoolean(app, "PREF_SHOW_SOUND_FILE", true);
        // what the folder chooser sends, to this screen alone
        open().settingsFragment.pathReceiver.onReceive(app, new Intent().putExtra("path", new File(root, ".hidden").getPath()));
        // Even though sound files were shown, the recording lands in the hidden ".Recordings"
        // folder of the new path.
        TestSteps.waitUntil(new File(root, ".hidden/.Recordings/CallRec_1.amr")::exists);
        // Picking a dot-named folder turns off showing sound files.
        assertFalse(PrefsHelper.getBoolean(app, "PREF_SHOW_SOUND_FILE", true));
    }

    @Test
    public void voiceRecordingsMoveWhenTheCallFolderIsGone() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File old = new File(root, "voice");
        // Voice recordings sit in " Audio Recorder", with a leading space, beside the call folder.
        assertTrue(new File(old, " Audio Recorder").mkdirs() && new File(root, "voicePicked").mkdirs());
        assertTrue(new File(old, " Audio Recorder/AudioRec_1.wav").createNewFile());
        PrefsHelper.putString(app, "PREF_RECORDING_PATH", old.getPath());
        View v = open().settingsFragment.getView();
        // Opening the screen left an empty ".Recordings" here; deleting it means the move has no
        // call folder to carry over.
        assertTrue(new File(old, ".Recordings").delete()); // removed by another app meanwhile
        choose(v, "voicePicked");
        // The voice folder still moves to the picked path.
        TestSteps.waitUntil(new File(root, "voicePicked/ Audio Recorder/AudioRec_1.wav")::exists);
    }

    @Test
    public void upgradeNowStaysUnpaid() {
        View v = open().settingsFragment.getView();
        v.findViewById(R.id.btn_upgrade_now).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The purchase flow in the test environment doesn't complete, so the toast appears and the
        // premium card stays visible.
        assertEquals("The upgrade was not completed.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, v.findViewById(R.id.cv_premium_layout).getVisibility());
    }
}
