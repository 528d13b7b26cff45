/*
 * Shares the call recordings passed in the launching intent to a Drive folder, one file at a time.
 * After the inherited sign-in check reports Drive ready, the chain runs requestSync, then a search
 * of the root for the recorder folder (created if absent), then a listing of that folder's MP3
 * files, then startSync. Each record is then either replaced (its matching Drive file is deleted
 * and the record retried) or uploaded. The next record starts only from the previous upload's
 * callback. Shared state is syncItems, currentIndex and the driveFiles snapshot.
 */
package com.app.drive;

import android.os.Bundle;
import android.text.TextUtils;

import com.app.autocallrecorder_pro.R;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import app.cloud.drive.CloudBackupActivity;
import app.cloud.drive.DriveFilesFragment;
import app.model.CallRecord;
import app.common.AppLogger;
import app.utils.CallUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class GoogleDriveShareActivity extends CloudBackupActivity {

    /**
     * Position in syncItems of the record being processed. It is reset in startSync and advanced
     * only in onItemSynced, so exactly one upload is in flight at a time.
     */
    public int currentIndex = 0;


    /**
     * Records deserialized from the "PARAM_EXTRA_LIST" intent extra in startSync.
     */
    public ArrayList<CallRecord> syncItems;
    /**
     * Snapshot of the folder's audio/mpeg children, filled by loadMp3Files. While it is null,
     * findMetadataByTitle matches nothing and every record is uploaded as new. Entries are removed
     * as they are replaced, so each Drive file is matched at most once.
     */
    public List<Metadata> driveFiles;

    /**
     * Runs only from loadMp3Files's callbacks, so driveFiles is already settled before the first
     * lookup. The progress dialog's maximum is the number of records.
     */
    public final void startSync(DriveFolder folder) {
        hideLoading();
        syncItems = (ArrayList<CallRecord>) getIntent().getSerializableExtra("PARAM_EXTRA_LIST");
        currentIndex = 0;
        createProgressDialog(syncItems.size(), "Sharing...");
        syncItem(folder, syncItems.get(currentIndex));
    }

    /**
     * Returns the first entry whose title contains the display name or equals the built file name.
     * Because contains is looser, a display name of "rec1" also matches a title such as
     * "Ann_555_rec1.mp3".
     */
    public final Metadata findMetadataByTitle(String fileName, String displayName) {
        if (driveFiles == null)
            return null;
        for (Metadata metadata : driveFiles) {
            String title = metadata.getTitle();
            if (title.contains(displayName) || title.equals(fileName)) {
                return metadata;
            }
        }
        return null;
    }

    /**
     * Lists non-trashed folders directly under the root. The first one with the recorder folder
     * title is used; if none has it, the folder is created instead.
     */
    public final void searchRootForFolder() {
        getDriveResourceClient()
                .getRootFolder()
                .continueWithTask(new Continuation<DriveFolder, Task<MetadataBuffer>>() {
                    @Override
                    public Task<MetadataBuffer> then(Task<DriveFolder> task)
                            throws Exception {
                        Query query = new Query.Builder()
                                .addFilter(Filters.and(Filters.eq(SearchableField.MIME_TYPE, "application/vnd.google-apps.folder"),
                                        Filters.eq(SearchableField.TRASHED, false)))
                                .build();
                        return getDriveResourceClient().queryChildren(task.getResult(), query);
                    }
                })
                .addOnSuccessListener(this,
                        new OnSuccessListener<MetadataBuffer>() {
                            @Override
                            public void onSuccess(MetadataBuffer metadataBuffer) {
                                // Besides the title, the entry must also report itself as a folder
                                // before it is used.
                                for (Metadata m : metadataBuffer) {
                                    if (m.getTitle().equals("Auto Call Recorder Files") && m.isFolder()) {
                                        loadMp3Files(m.getDriveId().asDriveFolder());
                                        return;
                                    }
                                }
                                // Reached only when no listed folder has the title, including when
                                // the root has no folders at all.
                                createRecorderFolder();
                            }
                        })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        showMessage(e.getMessage());
                        e.printStackTrace();
                        closeActivity();
                    }
                });
    }


    /**
     * Chooses between replace and upload for one record, using the same built name that
     * uploadNewFile will give the new Drive file.
     */
    public final void syncItem(final DriveFolder folder, final CallRecord callRecord) {
        String fileName = buildFileName(callRecord);
        Metadata driveFile = findMetadataByTitle(fileName, CallUtils.getDisplayName(callRecord.file.getName()));
        if (driveFile != null) {
            // Returning here matters: replaceExistingFile re-enters syncItem itself, and
            // onItemSynced is not called, so currentIndex does not advance for the deletion step.
            replaceExistingFile(folder, callRecord, driveFile);
            return;
        }
        uploadNewFile(folder, callRecord, fileName);
    }

    /**
     * Creates a starred folder with the recorder title under the root and passes it on to
     * loadMp3Files. A failure ends the activity without syncing.
     */
    public final void createRecorderFolder() {

        getDriveResourceClient()
                .getRootFolder()
                .continueWithTask(new Continuation<DriveFolder, Task<DriveFolder>>() {
                    @Override
                    public Task<DriveFolder> then(Task<DriveFolder> task) throws Exception {
                        DriveFolder parentFolder = task.getResult();
                        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                                .setTitle("Auto Call Recorder Files")
                                .setMimeType(DriveFolder.MIME_TYPE)
                                .setStarred(true)
                                .build();
                        return getDriveResourceClient().createFolder(parentFolder, changeSet);
                    }
                })
                .addOnSuccessListener(this, new OnSuccessListener<DriveFolder>() {
                    @Override
                    public void onSuccess(DriveFolder driveFolder) {
                        loadMp3Files(driveFolder);
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        showMessage("Error in creating Folder");
                        closeActivity();
                    }
                });
    }

    /**
     * Both delete outcomes drop the entry from driveFiles and retry syncItem, so a failed delete
     * still leads to an upload. The retry may match another entry and replace again, but the list
     * shrinks on every pass, so it ends in uploadNewFile.
     */
    public final void replaceExistingFile(DriveFolder folder, CallRecord callRecord, Metadata driveFile) {
        deleteMetadata(driveFile, new DownloadCallback() {
            @Override
            public void onError(String error) {
                AppLogger.error("GoogleDriveShareActivityNew", "Error in onError " + error);
                driveFiles.remove(driveFile);
                syncItem(folder, callRecord);
            }

            @Override
            public void onSuccess() {
                driveFiles.remove(driveFile);
                syncItem(folder, callRecord);
            }
        });
    }

    public final void closeActivity() {
        hideLoading();
        finish();
    }

    /**
     * Joins the non-empty name and number with underscores ahead of the file name. For example,
     * name "Ann", an empty number and file "rec.mp3" give "Ann_rec.mp3"; with both empty the
     * result is just "rec.mp3".
     */
    public final String buildFileName(CallRecord callRecord) {
        String name = callRecord.name;
        String phoneNo = callRecord.number;
        String fileName = callRecord.file.getName();
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(name)) {
            sb.append(name).append("_");
        }

        if (!TextUtils.isEmpty(phoneNo)) {
            sb.append(phoneNo).append("_");
        }
        sb.append(fileName);
        return sb.toString();
    }


    /**
     * The folder search runs whether requestSync succeeds or fails.
     */
    public final void syncWithDrive() {
        getDriveClient().requestSync().addOnSuccessListener(this, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                searchRootForFolder();
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                searchRootForFolder();
            }
        });

    }


    /**
     * Matches only direct children with MIME type audio/mpeg. Each successful non-null result
     * replaces driveFiles with a fresh list. On failure, sync still starts with whatever
     * driveFiles already holds.
     */
    public final void loadMp3Files(final DriveFolder folder) {
        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.MIME_TYPE,"audio/mpeg"))
                .build();
        Task<MetadataBuffer> queryTask = getDriveResourceClient().queryChildren(folder, query);
        queryTask.addOnSuccessListener(this, new OnSuccessListener<MetadataBuffer>() {
            @Override
            public void onSuccess(MetadataBuffer metadataBuffer) {
                // With a null buffer, driveFiles is left unchanged, but sync still starts.
                if(metadataBuffer != null) {
                    driveFiles = new ArrayList<Metadata>();
                    for (Metadata m : metadataBuffer) {
                        driveFiles.add(m);
                    }
                }
                startSync(folder);
            }
        }).addOnFailureListener(this, e -> {startSync(folder);});


    }

    /**
     * Writes the recording's whole contents into new Drive contents, then creates a starred
     * audio/mpeg file titled with the built name. Success and failure both go through
     * onItemSynced, so one failed upload does not stop the batch.
     */
    public final void uploadNewFile(final DriveFolder folder, final CallRecord callRecord, String fileName) {
        getDriveResourceClient()
                .createContents()
                .continueWithTask(new Continuation<DriveContents, Task<DriveFile>>() {
                    @Override
                    public Task<DriveFile> then(Task<DriveContents> task) throws Exception {
                        DriveContents contents = task.getResult();
                        OutputStream outputStream = contents.getOutputStream();
                        try {
                            outputStream.write(readFileBytes(callRecord.file));
                        } catch (IOException e) {
                            // nothing is created from a recording that could not be read
                            getDriveResourceClient().discardContents(contents);
                            // Rethrowing fails the continuation task, which routes control to the
                            // failure listener below and so advances to the next record.
                            throw e;
                        }
                        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                                .setTitle(fileName)
                                .setMimeType("audio/mpeg")
                                .setStarred(true).build();
                        return getDriveResourceClient().createFile(folder, changeSet, contents);
                    }
                })
                .addOnSuccessListener(this, new OnSuccessListener<DriveFile>() {
                    @Override
                    public void onSuccess(DriveFile driveFile) {
                        onItemSynced(folder, true);
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                        showMessage(getString(R.string.file_create_error));
                        onItemSynced(folder, false);
                    }
                });
    }

    /**
     * Counts every processed record, but adds progress and flags the files list for refresh only
     * for uploads. Example: 3 records, one of which fails, leave progress at 2 and currentIndex at
     * 3. That mismatch selects the second message.
     */
    public final void onItemSynced(DriveFolder folder, boolean uploaded) {
        currentIndex++;
        if (uploaded) {
            DriveFilesFragment.needsRefresh = true;
            incrementProgress();
        }

        boolean isCompleted = (currentIndex >= syncItems.size());
        if (isCompleted) {
            dismissProgress();
            if (getProgressDialog().getProgress() == currentIndex) {
                showMessage("Files Synced Successfully");
            } else {
                showMessage("Some files are already Synced");
            }
            searchBackupFolder(true);
            return;
        }
        // Advances the chain to the next record.
        syncItem(folder, syncItems.get(currentIndex));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Control continues in onDriveReady or onSignInError.
        checkSignInState();
    }

    @Override
    public void onDriveReady() {
        signInPending = true;
        // Starts the chain: requestSync, then the folder search, the file listing and the uploads.
        syncWithDrive();
    }

    @Override
    public void onSignInError() {
        showMessage("Error in Sign In");
        closeActivity();
    }
}
