/*
 * Keeps one list, items, in the same order as the adapter, so a row position, an index into
 * adapter.selection and an index into items all name the same row. Loading runs through
 * loadDriveAccount, which starts LoadRecordingsTask. The task builds a fresh list off the main
 * thread and hands it to showRecordings, which replaces items, ends any selection, and updates the
 * empty text and the adapter. Selection lives in the platform action mode, which this class serves
 * as callback, and it ends in onDestroyActionMode. The two static flags are shared by every
 * instance and are read in onResume.
 */
package app.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.autocallrecorder_pro.R;
import com.app.dashboardnew.drive.GoogleDriveShareActivityNew;

import app.ads.FullScreenAdLoader;
import app.drive.DriveBackupActivity;
import app.drive.DriveBackupFragment;
import app.fragments.BaseFragment;
import app.model.CallRecord;
import app.model.ListItem;
import app.model.RecordingItem;
import app.ui.adapters.CallRecordAdapter;
import app.utils.CallUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The recordings tab: the call recordings (CallUtils.getRecordingsDir) and the audio recordings
 * (CallUtils.getAudioRecordingsDir) newest first, with the ad loader's header rows, through
 * CallRecordAdapter. A tap opens the player; a long press starts selection in an action mode
 * (select all, delete, share, back up to Drive). It reloads on "custom-event-name" broadcasts with
 * listRefresh, on onRefresh and reloadSettings, and on resume after refreshNeeded or a new
 * recording's notification. DriveBackupFragment shows Drive's backup folder through the same
 * screen; it loads that list itself, and its rows are only downloaded.
 */
public class AppState extends BaseFragment implements ActionMode.Callback {
    /**
     * Recordings changed elsewhere (a restore from Drive): the tab reloads on its next resume.
     */
    public static boolean refreshNeeded;
    /**
     * The "new recorded call" notification was shown: the tab reloads on its next resume.
     */
    public static boolean recordingNotificationShown;
    /**
     * The rows in the adapter's order, header rows included, so adapter.selection indexes them.
     */
    public List<ListItem> items = new ArrayList<>();
    public CallRecordAdapter adapter;
    public ActionMode actionMode;
    /**
     * Read in onDestroy. When true, the static refreshNeeded flag is set, so the next device list
     * to resume reloads.
     */
    public boolean downloadCompleted;
    public TextView emptyView;

    /**
     * Listens on the local "custom-event-name" action. RemoveContextualMenu ends selection on any
     * instance, while listRefresh reloads only the device list, since the Drive subclass loads its
     * own rows.
     */
    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("RemoveContextualMenu", false)) {
                resetSelection();
            }
            if (listsDevice() && intent.getBooleanExtra("listRefresh", false)) {
                loadDriveAccount();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recordings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(R.id.tv_empty);
        ListView listView = view.findViewById(R.id.list_recordings);
        adapter = new CallRecordAdapter(this, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, row, position, id) -> onRowClick(position));
        listView.setOnItemLongClickListener((parent, row, position, id) -> onRowLongClick(position));
        // Registered here and unregistered in onDestroyView, so broadcasts only reach the receiver
        // while the view it updates exists.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(eventReceiver,
                new IntentFilter("custom-event-name"));
        // Only the device list loads here; the Drive subclass fills items itself.
        if (listsDevice()) {
            loadDriveAccount();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(eventReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both flags are cleared before loading, so one change causes one reload. A Drive list
        // leaves them set for the device list to pick up.
        if (listsDevice() && (refreshNeeded || recordingNotificationShown)) {
            refreshNeeded = false;
            recordingNotificationShown = false;
            loadDriveAccount();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Files restored here are new recordings for the tab.
        if (downloadCompleted) {
            refreshNeeded = true;
        }
    }

    /**
     * Loads the list: here the recordings on the device; DriveBackupFragment loads Drive's backup
     * folder instead.
     */
    public void loadDriveAccount() {
        // Passes the application context, so the worker holds no reference to this screen; the
        // task itself keeps only a weak one.
        new LoadRecordingsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getContext().getApplicationContext());
    }

    public void onRefresh() {
        loadDriveAccount();
    }

    /**
     * The recording folder may have changed in the settings; it is read again on loading.
     */
    public void reloadSettings() {
        loadDriveAccount();
    }

    public void clearItems() {
        // Empties the list in place and hands that same, now empty, list to the adapter. adapter
        // is null before onViewCreated, hence the check.
        items.clear();
        if (adapter != null) {
            adapter.replaceItems(items);
        }
    }

    /**
     * Ends selection mode, if on.
     */
    public void resetSelection() {
        // Finishing the action mode makes the platform call onDestroyActionMode, which clears
        // actionMode and the selection. The adapter is also switched out of selection mode for the
        // case where no action mode was open.
        if (actionMode != null) {
            actionMode.finish();
        }
        if (adapter != null) {
            adapter.setSelectionMode(false);
        }
    }

    /**
     * Shows the empty text when there is no recording.
     */
    public void updateEmptyView(int recordingCount) {
        if (emptyView != null) {
            emptyView.setVisibility(recordingCount == 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void onItemClick(ListItem item, int position) {
        // A CallRecord goes through onRecordClick; any other row, such as an audio RecordingItem,
        // goes straight to the host's openRecord.
        if (item instanceof CallRecord) {
            onRecordClick((CallRecord) item);
        } else {
            ((DriveBackupActivity) getActivity()).openRecord(item, this);
        }
    }

    public void onRecordClick(CallRecord record) {
        ((DriveBackupActivity) getActivity()).openRecord(record, this);
    }

    private void onRowClick(int position) {
        ListItem item = items.get(position);
        // A row whose type is not 0 is a header slot and ignores taps.
        if (item.getType() != 0) {
            return;
        }
        // While the action mode is open, a tap toggles the row's selection instead of opening it,
        // and the title then shows the new count.
        if (actionMode != null) {
            adapter.selection[position] = !adapter.selection[position];
            adapter.notifyDataSetChanged();
            updateSelectionTitle();
        } else {
            onItemClick(item, position);
        }
    }

    private boolean onRowLongClick(int position) {
        // Returning false for a header row leaves the long press unconsumed.
        if (items.get(position).getType() != 0) {
            return false;
        }
        // The first long press opens the action mode and selection, and later ones only add their
        // row. Example: a long press on row 2 and then a tap on row 4 leaves two rows selected,
        // and the title counts 2.
        if (actionMode == null) {
            actionMode = getActivity().startActionMode(this);
            adapter.setSelectionMode(true);
        }
        adapter.selection[position] = true;
        adapter.notifyDataSetChanged();
        updateSelectionTitle();
        return true;
    }

    private boolean listsDevice() {
        // The Drive backup subclass reuses this screen but loads its own list, so the device-only
        // steps check this.
        return !(this instanceof DriveBackupFragment);
    }

    /**
     * The recordings of the list, header rows left out.
     */
    public final ArrayList<ListItem> recordings() {
        // Used for the empty text and for the select-all count, so header slots never count as
        // recordings.
        ArrayList<ListItem> list = new ArrayList<>();
        for (ListItem item : items) {
            if (item.getType() == 0) {
                list.add(item);
            }
        }
        return list;
    }

    public final ArrayList<ListItem> selectedItems() {
        ArrayList<ListItem> list = new ArrayList<>();
        // Walks items by index because adapter.selection is indexed the same way. A header slot is
        // left out even when its flag is set.
        for (int i = 0; i < items.size(); i++) {
            if (adapter.selection[i] && items.get(i).getType() == 0) {
                list.add(items.get(i));
            }
        }
        return list;
    }

    private void updateSelectionTitle() {
        if (actionMode != null) {
            actionMode.setTitle(getString(R.string.recordings_selected, selectedItems().size()));
        }
    }

    private static File fileOf(ListItem item) {
        // Device rows are CallRecord or RecordingItem, as LoadRecordingsTask builds them. A
        // CallRecord holds its File, while an audio row holds only its path string.
        return item instanceof CallRecord ? ((CallRecord) item).file : new File(((RecordingItem) item).getPath());
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.recordings_selection, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the platform that the menu needs no update after it is created.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        // The selection is read once, before any action changes it, and the delete dialog's
        // listener works on this snapshot.
        final ArrayList<ListItem> selected = selectedItems();
        int id = menuItem.getItemId();
        // Example for select all: with 3 of 5 recordings selected, 3 < 5 passes true; with 5 of 5
        // selected, it passes false.
        if (id == R.id.action_select_all) {
            // A second tap, with everything selected, clears the selection.
            adapter.selectAll(selected.size() < recordings().size());
            updateSelectionTitle();
        } else if (selected.isEmpty()) {
            // Delete, share and backup all need at least one recording, so with none selected only
            // this toast appears.
            showToast(getString(R.string.recordings_none_selected));
        } else if (id == R.id.action_delete) {
            // Files are deleted only after the user confirms. Then selection ends and the list is
            // read from disk again, so the deleted rows drop out.
            new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.recordings_delete_confirm, selected.size()))
                    .setPositiveButton(R.string.recordings_delete, (dialog, which) -> {
                        for (ListItem item : selected) {
                            fileOf(item).delete();
                        }
                        mode.finish();
                        loadDriveAccount();
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else if (id == R.id.action_share) {
            // Each file is lent through the app's FileProvider under the package name plus
            // ".provider". The read grant lets the receiving app open those content URIs.
            ArrayList<Uri> uris = new ArrayList<>();
            for (ListItem item : selected) {
                uris.add(FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", fileOf(item)));
            }
            Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("audio/*")
                    .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, getString(R.string.recordings_share)));
            mode.finish();
        } else if (id == R.id.action_backup) {
            // The selected rows travel as a Serializable ArrayList extra. Their transient fields
            // (Drive file and metadata, photo, icons) are left out on the way.
            startActivity(new Intent(getActivity(), GoogleDriveShareActivityNew.class)
                    .putExtra("PARAM_EXTRA_LIST", selected));
            mode.finish();
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs whenever the mode ends, whether by an action, by back or by resetSelection.
        // Clearing here keeps actionMode null and the rows unselected whenever no selection bar
        // shows.
        actionMode = null;
        adapter.setSelectionMode(false);
        adapter.selectAll(false);
    }

    public final void showRecordings(List<ListItem> list) {
        // items is replaced first, so recordings() below counts the new list. The empty text
        // leaves header rows out of that count: one header slot and no recordings still shows the
        // empty text.
        items = list;
        resetSelection();
        updateEmptyView(recordings().size());
        adapter.replaceItems(items);
    }

    /**
     * Reads both folders on a worker thread: call recordings by the name CallUtils gives them,
     * audio recordings by theirs; files whose name holds no date are left out.
     */
    public static class LoadRecordingsTask extends AsyncTask<Context, Void, List<ListItem>> {
        /**
         * Held weakly so that a task still running after the screen goes does not keep the screen
         * alive; onPostExecute then finds null and drops the list.
         */
        public final WeakReference<AppState> ownerRef;

        public LoadRecordingsTask(AppState owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public List<ListItem> doInBackground(Context... params) {
            // params[0] is the application context passed in by loadDriveAccount.
            Context context = params[0];
            List<ListItem> list = new ArrayList<>();
            // Call recordings are built whole by CallUtils.callRecordOf, while audio files are
            // filled in here field by field.
            for (File file : filesOf(CallUtils.getRecordingsDir(context), CallUtils.CALL_RECORDING_TAG)) {
                list.add(CallUtils.callRecordOf(context, file));
            }
            for (File file : filesOf(CallUtils.getAudioRecordingsDir(context), CallUtils.AUDIO_RECORDING_TAG)) {
                RecordingItem item = new RecordingItem();
                item.setName(file.getName());
                item.setPath(file.getAbsolutePath());
                item.setSize(file.length());
                item.setDuration(CallUtils.durationOf(file));
                // The creation time comes from the date in the file name, and the modified time is
                // set to that same value.
                item.setCreationTime(CallUtils.parseDate(file.getName()).getTime());
                item.setModifiedTime(item.getCreationTime());
                list.add(item);
            }
            // The combined list is sorted with the ad loader's comparator and then passed to its
            // prepareList. The list returned is the one whose order the adapter and selection
            // share.
            Collections.sort(list, new FullScreenAdLoader.RecordComparator());
            FullScreenAdLoader.getInstance().prepareList(list);
            return list;
        }

        @Override
        public void onPostExecute(List<ListItem> list) {
            AppState owner = ownerRef.get();
            // owner.adapter is set in onViewCreated, so a result that arrives before the view
            // exists is dropped.
            if (owner != null && owner.adapter != null) {
                owner.showRecordings(list);
            }
        }

        private static List<File> filesOf(File dir, String tag) {
            List<File> found = new ArrayList<>();
            // listFiles gives null when the folder is missing or cannot be read, and that case
            // yields an empty list rather than an error.
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (CallUtils.isRecordingFile(file, tag)) {
                        found.add(file);
                    }
                }
            }
            return found;
        }
    }
}
