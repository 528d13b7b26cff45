/*
 * Lists the call recordings: loadCallRecords scans the recordings folder, keeps the files
 * CallUtils accepts as call recordings, turns each into a CallRecord and sorts them newest first.
 * loadDriveFiles hands that list to the adapter and updates the count line. The static
 * needsRefresh flag causes one reload on the next resume or visible tab and is then cleared.
 * Type-0 rows open in the player. In multi-select mode, the adapter's selection array tracks the
 * checked positions, and the menu action sends the checked records to GoogleDriveShareActivity.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.autocallrecorder.activities.CallPlayerActivity;
import com.app.autocallrecorder_pro.R;
import com.app.drive.GoogleDriveShareActivity;

import app.adapter.CallRecordAdapter;
import app.model.CallRecord;
import app.utils.CallUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the call recordings on the device with app.adapter.CallRecordAdapter, newest first. A tap
 * opens a recording (a row copied from Drive: downloads it); a long press selects rows, and the
 * selection's action hands them on (here: backs them up to Drive). needsRefresh asks the list to
 * reload the next time it is resumed or shown.
 */
public class BaseFragment2 extends BaseFragment implements AdapterView.OnItemClickListener,
        AbsListView.MultiChoiceModeListener {
    /**
     * Static, so it is shared by every instance. reloadIfNeeded clears it before reloading, so one
     * set causes one reload.
     */
    public static boolean needsRefresh;
    public List<CallRecord> records;
    public CallRecordAdapter adapter;
    public ActionMode actionMode;
    public ListView listView;
    public TextView countText;

    public static BaseFragment2 newInstance(int section) {
        return new BaseFragment2();
    }

    /**
     * The call recordings in the recordings folder, newest first.
     */
    public static List<CallRecord> loadCallRecords(android.content.Context context) {
        List<CallRecord> list = new ArrayList<>();
        File[] files = CallUtils.getRecordingsDir(context).listFiles();
        // listFiles gives null when the folder is missing or unreadable; the list is then empty.
        if (files != null) {
            for (File file : files) {
                if (CallUtils.isRecordingFile(file, CallUtils.CALL_RECORDING_TAG)) {
                    list.add(CallUtils.callRecordOf(context, file));
                }
            }
        }
        // Newest last-modified time first: b sorts before a when b's file is newer.
        Collections.sort(list, (a, b) -> Long.compare(b.file.lastModified(), a.file.lastModified()));
        return list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_records, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.lv_records);
        countText = view.findViewById(R.id.tv_record_count);
        adapter = new CallRecordAdapter(this, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(this);
        // Only this exact class loads at once; a subclass skips this load.
        if (getClass() == BaseFragment2.class) {
            loadDriveFiles();
        }
    }

    /**
     * (Re)loads the rows; this list reads the recordings folder.
     */
    public void loadDriveFiles() {
        records = loadCallRecords(requireContext());
        setRecordCount(records.size());
        adapter.setRecords(records);
    }

    public void setRecordCount(int count) {
        if (countText != null) {
            // The count both picks the plural form and fills the number in, so 1 gives the
            // singular text.
            countText.setText(getResources().getQuantityString(R.plurals.recording_count, count, count));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadIfNeeded();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // adapter is null until onViewCreated, so a visibility hint before the view exists is
        // ignored; onResume then does the check.
        if (isVisibleToUser && adapter != null) {
            reloadIfNeeded();
        }
    }

    private void reloadIfNeeded() {
        if (needsRefresh) {
            needsRefresh = false;
            loadDriveFiles();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CallRecord record = (CallRecord) adapter.getItem(position);
        // Only type-0 rows are recordings; a tap on any other row is ignored.
        if (record.getType() != 0) {
            return;
        }
        // A row with Drive metadata goes through downloadItem, which in this class opens it
        // directly.
        if (record.driveMetadata != null) {
            downloadItem(record, position);
        } else {
            openItem(record);
        }
    }

    /**
     * Plays the recording in the call player.
     */
    public void openItem(CallRecord record) {
        Intent intent = new Intent(getContext(), CallPlayerActivity.class);
        intent.putExtra("call_data", record);
        startActivity(intent);
    }

    /**
     * Fetches a row that is a Drive copy; rows of this list are on the device already.
     */
    public void downloadItem(CallRecord item, int pos) {
        openItem(item);
    }

    /**
     * The selection's action: backs the selected recordings up to Drive, where
     * GoogleDriveShareActivity replaces the copies that are there already.
     */
    public void checkExistingFiles() {
        ArrayList<CallRecord> selected = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            // selection is indexed like records, since onItemCheckedStateChanged writes it by list
            // position.
            if (adapter.selection[i]) {
                selected.add(records.get(i));
            }
        }
        if (!selected.isEmpty()) {
            // Nothing is started when no row is checked; the action mode is closed either way.
            startActivity(new Intent(getActivity(), GoogleDriveShareActivity.class).putExtra("PARAM_EXTRA_LIST", selected));
        }
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Keeps the mode so checkExistingFiles can close it, and switches the adapter into
        // selection mode. The single menu item is the sync action.
        actionMode = mode;
        adapter.setSelectionMode(true);
        menu.add(0, R.id.action_selection_done, 0, R.string.sync_selected).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        adapter.selection[position] = checked;
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // false: the menu needs no change.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        checkExistingFiles();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Leaving the mode, through the action or back, clears both the selection and the
        // selection mode.
        actionMode = null;
        adapter.setSelectionMode(false);
        adapter.selectAll(false);
    }
}
