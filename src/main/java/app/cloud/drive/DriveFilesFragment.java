/*
 * Lists the MP3 files found on Google Drive as call-record rows and lets the user download them
 * into the local record folder. loadDriveFiles queries Drive, and on success processMetadata
 * starts LoadMetadataTask. That task builds sorted rows with ad rows mixed in, then calls
 * showRecords on the main thread. CheckExistingTask walks the rows the adapter marks as selected,
 * counts those already on disk and passes the rest to the host activity for download. The static
 * needsRefresh flag asks for one reload the next time the fragment resumes or becomes visible.
 */
package app.cloud.drive;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.drive.query.SortOrder;
import com.google.android.gms.drive.query.SortableField;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import app.fragments.BaseFragment2;

import app.model.CallRecord;
import app.utils.CallUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DriveFilesFragment extends BaseFragment2 {

    /**
     * Holds the activity title captured in onViewCreated, so onDestroy can put it back.
     */
    public CharSequence savedTitle = "";
    /**
     * Static, so every instance shares it. reloadIfPending clears it before loading, so one
     * request gives one reload even if onResume and setUserVisibleHint both fire.
     */
    public static boolean needsRefresh;

    private void reloadIfPending() {
        if (DriveFilesFragment.needsRefresh) {
            DriveFilesFragment.needsRefresh = false;
            loadDriveFiles();
        }
    }

    /**
     * Ignores the argument: a call with true or false alike passes false.
     */
    @Override
    public void setHasOptionsMenu(boolean hasMenu) {
        // this screen never shows an options menu
        super.setHasOptionsMenu(false);
    }

    /**
     * Opening a row hands it to the host activity's deleteRecord; the cast needs the host to be a
     * CloudBackupActivity.
     */
    @Override
    public void openItem(CallRecord entity) {
        ((CloudBackupActivity) getActivity()).deleteRecord(entity, null);
    }

    /**
     * Turns a Drive query result into list rows off the main thread, then hands the rows and the
     * record count to the fragment on the main thread, if it is still there.
     */
    public static class LoadMetadataTask extends AsyncTask<Context, Void, Integer> {

        public final WeakReference<DriveFilesFragment> fragment;
        public final MetadataBuffer buffer;
        /**
         * Filled on the background thread and read only in onPostExecute, after doInBackground has
         * finished.
         */
        public final List<CallRecord> rows = new ArrayList<CallRecord>();

        @Override
        public Integer doInBackground(Context... contexts) {
            ArrayList<CallRecord> recordItems = new ArrayList<CallRecord>();
            // Each row's file is this local folder plus the Drive title, so it names where a
            // download would land, not a file known to exist.
            File dir = CallUtils.getRecordFolder(contexts[0]);
            for (Metadata md : buffer) {
                String name = md.getTitle();
                // Titles without the marker, or whose date does not parse, get no row.
                if (name.contains(CallUtils.FILE_NAME_MARKER)) {
                    Date date = CallUtils.parseDate(name);
                    if (date != null) {
                        CallRecord item = new CallRecord();
                        item.file = new File(dir, name);
                        item.date = date;
                        // The phone number comes from CallUtils reading the local path built
                        // above, not from the Drive metadata.
                        item.number = CallUtils.callRecordOf(contexts[0], item.file).number;
                        item.driveMetadata = md;
                        item.size = CallUtils.formatSize(md.getFileSize());
                        item.setViewType(0);
                        recordItems.add(item);
                    }
                }
            }
            // newest recordings first
            Collections.sort(recordItems, new Comparator<CallRecord>() {
                @Override
                public int compare(CallRecord e1, CallRecord e2) {
                    if (e1.date != null && e2.date != null) {
                        // Negating Date.compareTo gives newest first. Dates here are non-null
                        // because null parses were skipped above.
                        return -e1.date.compareTo(e2.date);
                    } else return 0;
                }
            });
            // Taken before ad rows are inserted, so the count reported to showRecords excludes
            // ads.
            int count = recordItems.size();
            // The rows go into a new list, which onPostExecute hands to the fragment on the main
            // thread, so the list shown meanwhile is left alone.
            // an ad entry goes before the 7th record and then every 10 records
            int adLimit = 6;
            // With 20 records, ads land before i=6 and i=16, giving 6 records, an ad, 10 records,
            // an ad and 4 records: 22 rows, count 20. With 6 or fewer records, i never reaches 6
            // and no ad is added.
            for (int i = 0; i < recordItems.size(); i++) {
                CallRecord record = recordItems.get(i);
                if (i == adLimit) {
                    // Ad rows are CallRecord instances too, which lets CheckExistingTask read
                    // every row before checking its type.
                    CallRecord adItem = new CallRecord();
                    adItem.setViewType(1);
                    rows.add(adItem);
                    adLimit += 10;
                }
                rows.add(record);
            }
            recordItems.clear();
            return count;
        }

        @Override
        public void onPostExecute(Integer count) {
            super.onPostExecute(count);
            // The weak reference lets a finished or destroyed fragment be collected while the task
            // is still running.
            DriveFilesFragment self = fragment.get();
            // Nothing is left to update once the user has left the fragment.
            if (self != null && self.isAdded()) {
                // The row list is replaced as a whole, and showRecords then passes it to the
                // adapter.
                self.records = rows;
                self.showRecords(count);
            }
        }

        public LoadMetadataTask(WeakReference<DriveFilesFragment> fragment, MetadataBuffer buffer) {
            this.fragment = fragment;
            this.buffer = buffer;
        }
    }

    /**
     * Splits the selected rows into files already on disk, which are only counted, and files still
     * missing, whose metadata is collected and passed to the activity's downloadAllWithProgress.
     */
    public static class CheckExistingTask extends AsyncTask<String, Integer, List<Metadata>> {

        public final WeakReference<DriveFilesFragment> fragment;

        @Override
        public List<Metadata> doInBackground(String... strings) {
            List<Metadata> files = new ArrayList<>();
            int count = 0;
            DriveFilesFragment self = fragment.get();
            // selection is indexed like records, ad rows included, so the two stay aligned; the
            // view-type check then skips the ad rows.
            for (int i = 0; i < self.records.size(); i++) {
                if (self.adapter.selection[i]) {
                    CallRecord item = self.records.get(i);
                    if (item.getViewType() == 0) {
                        // Runs on the background thread: getLocalFile and File.exists are called
                        // from here, not from the main thread.
                        if (self.isDownloaded(item)) {
                            count++;
                        } else {
                            files.add(item.driveMetadata);
                        }
                    }
                }
            }
            // Published once with the total, so the user sees a single toast, not one per file.
            if (count > 0)
                publishProgress(count);
            return files;
        }

        @Override
        public void onPostExecute(List<Metadata> files) {
            super.onPostExecute(files);
            DriveFilesFragment self = fragment.get();
            self.hideProgress();
            // With nothing left to fetch, no download starts, but the progress is still hidden and
            // the action mode is still finished.
            if (files.size() > 0) {
                ((CloudBackupActivity) self.getActivity()).downloadAllWithProgress(files);
            }
            if (self.actionMode != null) {
                self.actionMode.finish();
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int count = values[0];
            // A count of 1 gives "1 file already exists" and a count of 3 gives "3 files already
            // exists".
            String msg = count + " " + (count == 1 ? "file" : "files") + " already exists";
            fragment.get().showToast(msg);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shown before the background work starts; onPostExecute hides it.
            fragment.get().showProgress();
        }

        public CheckExistingTask(DriveFilesFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }
    }

    public final boolean isDownloaded(CallRecord item) {
        // The activity maps the Drive metadata to a local path, the same path that downloadItem
        // checks.
        File file = ((CloudBackupActivity) getActivity()).getLocalFile(item.driveMetadata);
        return fileExists(file);
    }

    public final boolean fileExists(File file) {
        boolean fileExists = false;
        if (file.exists()) {
            fileExists = true;
        }
        return fileExists;
    }

    /**
     * count is the number of records without ad rows. If the adapter is null, the rows stay stored
     * in records and are not shown.
     */
    public final void showRecords(int count) {
        hideProgress();
        hideLoading();
        setRecordCount(count);
        if (adapter != null) {
            adapter.setRecords(records);
        }
    }

    @Override
    public void downloadItem(CallRecord item, int pos) {
        File file = ((CloudBackupActivity) getActivity()).getLocalFile(item.driveMetadata);
        // A file already on disk is never downloaded again; the user only gets a toast.
        if (fileExists(file)) {
            showToast("File already exists");
            return;
        }

        ((CloudBackupActivity) getActivity()).downloadAndSave(item.driveMetadata.getDriveId().asDriveFile(), file, false);
    }

    public void checkExistingFiles() {
        // doInBackground never reads the string argument.
        new CheckExistingTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    public final void processMetadata(MetadataBuffer metadatas) {
        // The thread pool lets this run alongside other AsyncTasks instead of queueing on the
        // default serial executor. getContext() arrives as contexts[0].
        new LoadMetadataTask(new WeakReference<>(this), metadatas).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getContext());
    }

    @Override
    public void loadDriveFiles() {
        showLoading();

        // The server sorts by modified date, but LoadMetadataTask sorts again by the date parsed
        // from each title.
        SortOrder sortOrder =
                new SortOrder.Builder().addSortDescending(SortableField.MODIFIED_DATE).build();
        Query query =
                new Query.Builder().setSortOrder(sortOrder)
                        .addFilter(Filters.eq(SearchableField.MIME_TYPE, "audio/mpeg"))
                        .build();

        Task<MetadataBuffer> queryTask = null;
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof CloudBackupActivity) {
            DriveResourceClient driveResourceClient = ((CloudBackupActivity) activity).getDriveResourceClient();
            if (driveResourceClient != null) {
                queryTask = driveResourceClient.query(query);
            }
        }
        // With no activity, a different host or no Drive client, the loading indicators are
        // cleared so they do not spin forever.
        if (queryTask == null) {
            hideLoading();
            hideProgress();
            return;
        }
        // Listeners scoped to the activity are removed when it stops, so a late result does not
        // reach a stopped screen.
        queryTask.addOnSuccessListener(getActivity(), new OnSuccessListener<MetadataBuffer>() {
            @Override
            public void onSuccess(MetadataBuffer metadatas) {
                processMetadata(metadatas);
            }
        })
                .addOnFailureListener(getActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failed query only clears the indicators; the rows shown before are
                        // kept.
                        hideLoading();
                        hideProgress();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Puts back the title saved in onViewCreated.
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
        // The title must be saved before it is replaced two lines below.
        savedTitle = getActivity().getTitle();
        // Each new view loads once, whether or not needsRefresh is set.
        loadDriveFiles();
        getActivity().setTitle("File on Google Drive");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Covers pager pages that become visible without a new onResume.
        if (isVisibleToUser) {
            reloadIfPending();
        }
    }
}
