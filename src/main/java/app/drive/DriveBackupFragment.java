/*
 * Lists the call recordings and other recordings kept in a Google Drive folder and downloads them
 * to the device. When the view is created, it saves the activity title, builds a Drive client for
 * the saved account and asks DriveHelper for the folder listing. LoadFilesTask then turns the
 * listing into list rows on a pool thread, and refreshAfterLoad hands those rows to the adapter. A
 * download starts from a single row click or from the action mode, where ExistingFilesTask skips
 * files already on disk and downloadAll fetches the rest. The static reloadPending flag makes the
 * next resume or visible state repeat the whole load.
 */
package app.drive;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.app.autocallrecorder_pro.R;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import app.model.CallRecord;
import app.model.ListItem;
import app.model.RecordHeader;
import app.model.RecordingItem;
import app.settings.AppState;
import app.utils.AccountHelper;
import app.utils.CallUtils;
import app.utils.DriveHelper;
import app.ads.FullScreenAdLoader;
import app.utils.LocalStorage;
import app.utils.PrefsHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DriveBackupFragment extends AppState {
    /**
     * Static, so any code can request a reload; reloadIfPending clears it before reloading, so
     * when onResume and setUserVisibleHint both run, only the first one reloads.
     */
    public static boolean reloadPending;
    /**
     * Built in authorizeDrive and null until an account has been found, so every download depends
     * on that step having run.
     */
    public DriveHelper driveClient;
    /**
     * Title shown before this fragment set its own; onDestroy puts it back, and it stays empty if
     * the view was never created.
     */
    public CharSequence savedTitle = "";

    private void reloadIfPending() {
        if (reloadPending) {
            reloadPending = false;
            loadDriveAccount();
        }
    }

    private void onDownloadSuccess(Void aVoid) {
        Log.e("DriveBackup", "Download successfully");
        // downloadCompleted is inherited state; it is set both when a single file finishes and
        // when a whole batch does.
        downloadCompleted = true;
        // The message shows only while the fragment is still attached when the download ends.
        if (getActivity() != null)
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.download_success), Toast.LENGTH_LONG).show();
        hideLoading();
    }

    private void onDownloadFailure(Exception e) {
        if (getActivity() != null)
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.file_create_error), Toast.LENGTH_LONG).show();
        Log.e("DriveBackup", "something happened.please try again..", e);
        hideLoading();
    }

    private void onDriveListSuccess(FileList fileList) {
        // Hidden first so the loader goes away even when the listing is dropped below.
        hideLoading();
        // A null listing, or one that arrives after the fragment left its screen, leaves the
        // current rows untouched.
        if (fileList != null && getContext() != null) {
            clearItems();
            try {
                // The listing is copied into a new list before loading; any exception while
                // reading or loading it is only printed, and the rows stay cleared.
                List<File> files = new ArrayList<>();
                files.addAll(fileList.getFiles());
                loadFiles(files);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onDriveListFailure(Exception e) {
        hideLoading();
        Log.e("DriveBackupFragment", "Couldn't sync file.", e);
    }

    public final void loadFiles(final List<File> files) {
        // The context travels as the task parameter, which doInBackground reads as params[0]; the
        // weak reference lets the fragment be collected while the task runs.
        new LoadFilesTask(new WeakReference<>(this), files).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getContext());
    }

    public void checkExistingFiles() {
        new ExistingFilesTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Adds a single Download item; returning true lets the action mode start.
        menu.add(R.string.download);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        // Any item click starts the existence check, since the menu holds only the Download item.
        checkExistingFiles();
        return true;
    }

    /**
     * Downloads the files, each to its place on the device, behind the loader.
     */
    public void downloadAll(List<File> files) {
        // Each file gets its own download task to the path the activity maps it to, and every task
        // is started before the loader is shown.
        List<Task<Void>> downloads = new ArrayList<>();
        for (File file : files) {
            downloads.add(driveClient.downloadFile(((DriveBackupActivity) getActivity()).localFileForDriveFile(file), file.getId()));
        }
        showLoading();
        // whenAll succeeds only after every download succeeds and fails as soon as any one fails,
        // so a single toast reports the whole batch.
        Tasks.whenAll(downloads).addOnSuccessListener(this::onDownloadSuccess).addOnFailureListener(this::onDownloadFailure);
    }

    /**
     * Splits the selected rows into files already on disk, which are counted and reported, and
     * missing files, whose Drive files are sent for download.
     */
    public static class ExistingFilesTask extends AsyncTask<String, Integer, List<File>> {
        public final WeakReference<DriveBackupFragment> ownerRef;

        public ExistingFilesTask(DriveBackupFragment owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shows the loader on the main thread before the scan; onPostExecute hides it if the
            // fragment is still attached.
            ownerRef.get().showLoading();
        }

        @Override
        public List<File> doInBackground(String... params) {
            List<File> notExistingFiles = new ArrayList<>();
            DriveBackupFragment f = ownerRef.get();
            int exists = 0;
            // Nothing is checked once the user has left the screen.
            if (f == null || f.getActivity() == null) return notExistingFiles;
            // adapter.selection runs parallel to items, so index i tells whether row i is
            // selected; header rows take up their own indexes.
            for (int i = 0; i < f.items.size(); i++) {
                if (f.adapter.selection[i]) {
                    ListItem item = (ListItem) f.items.get(i);
                    if (item instanceof CallRecord) {
                        CallRecord record = (CallRecord) item;
                        // Type 0 marks a real file row; header rows, which LoadFilesTask builds as
                        // CallRecord with type 1, are skipped even when selected.
                        if (record.getType() == 0) {
                            if (!f.hasLocalFile(record)) {
                                notExistingFiles.add(record.getDriveFile());
                            } else exists++;
                        }
                    } else if (item instanceof RecordingItem) {
                        RecordingItem recordingItem = (RecordingItem) item;
                        if (recordingItem.getType() == 0) {
                            if (!f.hasDownloadedFile(recordingItem)) {
                                notExistingFiles.add(recordingItem.getDriveFile());
                            } else exists++;
                        }
                    }
                }
            }
            if (exists > 0) {
                // Only a positive count is reported, so a selection with no files on disk shows no
                // message.
                publishProgress(exists);
            }

            return notExistingFiles;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int count = values[0];
            // For example, a count of 1 reads "1 file already exists" and a count of 3 reads "3
            // files already exists".
            if (ownerRef.get() != null)
                ownerRef.get().showMessage(count + " " + ((count == 1) ? "file" : "files") + " already exists");
        }

        @Override
        public void onPostExecute(List<File> missingFiles) {
            super.onPostExecute(missingFiles);
            DriveBackupFragment f = ownerRef.get();
            // When the fragment is gone, the loader, the downloads and the action mode are all
            // left as they are.
            if (f == null || f.getActivity() == null) return;
            f.hideLoading();

            if (missingFiles.size() > 0) {
                f.downloadAll(missingFiles);
            }
            // Closing the action mode ends the selection after every check, whether or not
            // anything was downloaded.
            ActionMode actionMode = f.actionMode;
            if (actionMode != null) {
                actionMode.finish();
            }
        }
    }

    // Once the user has left the screen a file counts as missing; the check then downloads nothing.
    public final boolean hasDownloadedFile(RecordingItem item) {
        DriveBackupActivity activity = (DriveBackupActivity) getActivity();
        return activity != null && fileExists(activity.localFileForDriveFile(item.getDriveFile()));
    }

    /**
     * Same rule as hasDownloadedFile: the path comes from the activity's mapping of the Drive
     * file, and a detached fragment counts the file as missing.
     */
    public final boolean hasLocalFile(CallRecord record) {
        DriveBackupActivity activity = (DriveBackupActivity) getActivity();
        return activity != null && fileExists(activity.localFileForDriveFile(record.getDriveFile()));
    }

    @Override
    public void onRecordClick(CallRecord record) {
        ((DriveBackupActivity) getActivity()).openRecord(record,null);
    }

    public final boolean fileExists(java.io.File file) {
        return file.exists();
    }

    /**
     * Runs on the main thread after LoadFilesTask; the count leaves out header rows, so the empty
     * view depends only on real files.
     */
    public final void refreshAfterLoad(int recordingCount) {
        hideLoading();
        resetSelection();
        updateEmptyView(recordingCount);
        if(adapter!=null)
            adapter.replaceItems(items);
    }

    public static class LoadFilesTask extends AsyncTask<Context, Void, Integer> {
        public final WeakReference<DriveBackupFragment> ownerRef;
        public final List<File> files;

        public LoadFilesTask(WeakReference<DriveBackupFragment> owner, List<File> files) {
            ownerRef = owner;
            this.files = files;
        }

        @Override
        public Integer doInBackground(Context... params) {
            // Rows are built in a local list first and copied into items only after sorting.
            List<ListItem> recordings = new ArrayList<>();
            Context context = params[0];
            java.io.File recordingsDir = CallUtils.getRecordingsDir(context);
            java.io.File localDirectory = new LocalStorage(context).getLocalDirectory();
            for (File driveFile : this.files) {
                String fileName = driveFile.getName();
                // A call recording needs the marker and a date parsed from its name; a name whose
                // date does not parse is left out of the list.
                if (fileName.contains(CallUtils.CALL_RECORD_MARKER)) {
                    Date date = CallUtils.parseDate(fileName);
                    if (date != null) {
                        CallRecord record = new CallRecord();
                        // The local file points into the recordings directory under the same name,
                        // and the phone number comes from CallUtils.callRecordOf for that local
                        // file.
                        record.file = new java.io.File(recordingsDir, fileName);
                        record.setDriveFile(driveFile);
                        record.date = date;
                        record.number = CallUtils.callRecordOf(context, record.file).number;
                        record.size = CallUtils.formatSize(driveFile.getSize());
                        record.setType(0);
                        recordings.add(record);
                    }
                } else if (fileName.contains(CallUtils.RECORDING_MARKER)) {
                    // Other recordings are matched by their own marker and placed under the local
                    // storage directory, with size and time taken from Drive metadata.
                    java.io.File file = new java.io.File(localDirectory, fileName);
                    RecordingItem recordingItem = new RecordingItem();
                    recordingItem.setName(file.getName());
                    recordingItem.setPath(file.getAbsolutePath());
                    recordingItem.setSize(driveFile.getSize());
                    recordingItem.setModifiedTime(driveFile.getModifiedTime().getValue());
                    recordingItem.setDriveFile(driveFile);
                    recordings.add(recordingItem);
                }
            }

            Collections.sort(recordings, new FullScreenAdLoader.RecordComparator());
            // items is created on the first load and cleared on later ones, so each load replaces
            // the rows instead of adding to them.
            if (ownerRef.get().items == null) {
                ownerRef.get().items = new ArrayList<>();
            } else
                ownerRef.get().items.clear();
            int recordingCount = recordings.size();
            int nextHeaderIndex = 6;
            // A header slot goes before item 6 and then before every tenth item
            for (int i = 0; i < recordings.size(); i++) {
                ListItem listItem = recordings.get(i);
                // For example, 20 recordings get headers before recordings 6 and 16, so items
                // holds 22 rows; 6 or fewer recordings get no header.
                if (i == nextHeaderIndex) {
                    RecordHeader adItem = new CallRecord();
                    adItem.setType(1);
                    ownerRef.get().items.add(adItem);
                    nextHeaderIndex += 10;
                }
                ownerRef.get().items.add(listItem);
            }
            recordings.clear();

            return recordingCount;
        }

        @Override
        public void onPostExecute(Integer recordingCount) {
            super.onPostExecute(recordingCount);
            ownerRef.get().refreshAfterLoad(recordingCount);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Puts back the title saved in onViewCreated, undoing the one set there.
        getActivity().setTitle(savedTitle);
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadIfPending();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Saved before setTitle below replaces it, so onDestroy can restore the earlier title.
        savedTitle = getActivity().getTitle();
        loadDriveAccount();
        getActivity().setTitle("File on Google Drive");
    }

    @Override
    public void loadDriveAccount() {
        // Without a saved account nothing loads and no loader is shown.
        AccountHelper helper = new AccountHelper(getActivity());
        if(helper.getAccount() != null)
            authorizeDrive(helper.getAccount());
    }

    public final void authorizeDrive(Account acc) {
        showLoading();
        // The credential asks only for the DRIVE_FILE scope, for the chosen account.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(getActivity(), Collections.singleton(com.google.api.services.drive.DriveScopes.DRIVE_FILE));
        credential.setSelectedAccount(acc);
        // The root URL comes from preferences when it is set there and otherwise falls back to
        // Drive's default root.
        Drive googleDriveService = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential).setRootUrl(PrefsHelper.getString(getActivity(), DriveHelper.PREF_DRIVE_ROOT_URL, Drive.DEFAULT_ROOT_URL)).setApplicationName(getActivity().getResources().getString(R.string.app_name)).build();
        driveClient = new DriveHelper(googleDriveService);
        // The listing of the named folder goes to onDriveListSuccess or onDriveListFailure, and
        // both hide the loader shown above.
        driveClient.findFolder("Auto Call Recorder Files").addOnSuccessListener(this::onDriveListSuccess).addOnFailureListener(this::onDriveListFailure);
    }

    @Override
    public void onItemClick(ListItem item, int position) {
        File focusedFile = item.getDriveFile();
        java.io.File dnPath = null;
        if (item instanceof CallRecord) {
            // Call recordings go to the path the activity maps them to, and the parent directories
            // are created before the download writes there.
            dnPath = ((DriveBackupActivity) getActivity()).localFileForDriveFile(focusedFile);
            if (fileExists(dnPath)) {
                showMessage("File already exists") ;
                return;
            } else {
                if (!dnPath.exists()) {
                    java.io.File parent = dnPath.getParentFile();
                    parent.mkdirs();
                }
            }
        }else if(item instanceof RecordingItem){
            RecordingItem recordingItem = ((RecordingItem)item);
            // Recordings use the local path stored on the item, unlike the batch download, which
            // asks the activity for the path.
            dnPath = new java.io.File(recordingItem.getLocalPath());
            if (fileExists(dnPath)) {
                showMessage("File already exists") ;
                return;
            }
        }
        // Reached only when the target file is absent; one download runs and reports through the
        // same handlers as a batch.
        showLoading();
        driveClient.downloadFile(dnPath, focusedFile.getId()).addOnSuccessListener(this::onDownloadSuccess).addOnFailureListener(this::onDownloadFailure);
    }

    @Override
    public void setHasOptionsMenu(boolean hasMenu) {
        // Always passes false, whatever the caller asks for, so this fragment adds no options
        // menu.
        super.setHasOptionsMenu(false);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);

        if (visible) {
            // Becoming visible reloads only when reloadPending was set.
            reloadIfPending();
        }
    }
}
