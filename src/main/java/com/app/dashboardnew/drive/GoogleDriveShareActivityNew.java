/*
 * Uploads call recordings and voice recordings passed in the launching intent to a Drive folder
 * titled "Auto Call Recorder Files", replacing matching files already there. After sign-in
 * connects, a chain of task callbacks runs: a sync request, then a lookup or creation of that
 * folder in the root, then a listing of its audio/mpeg files into driveFiles. The items then pass
 * one at a time through processItem, uploadNewFile and advanceToNextItem. currentIndex,
 * itemsToShare and driveFiles are shared by every step, and the last step reports the outcome and
 * calls findBackupFolder(true).
 */
package com.app.dashboardnew.drive;

import android.os.Bundle;

import androidx.annotation.NonNull;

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
import com.google.android.gms.tasks.Tasks;

import app.drive.DriveBackupActivity;
import app.drive.DriveBackupFragment;
import app.model.ListItem;
import app.model.RecordingItem;
import app.model.CallRecord;
import app.common.AppLogger;
import app.utils.CallUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class GoogleDriveShareActivityNew extends DriveBackupActivity {

    /**
     * Position in itemsToShare of the item being handled; advanceToNextItem moves it on and
     * resetState puts it back to 0.
     */
    private int currentIndex = 0;
    private ArrayList<ListItem> itemsToShare;
    /**
     * Audio files found in the app folder at the start of a run. It is null until a listing
     * succeeds, and entries are removed as matches are deleted, so each match is handled once.
     */
    private List<Metadata> driveFiles;

    @Override
    public void onSignInAborted() {
        // A failed sign-in ends the screen before any Drive call, so nothing is uploaded.
        showMessage("Error in Sign In");
        resetAndFinish();
    }

    private void startSharing(DriveFolder parent) {
        resetState();
        // The extra must hold the items to share. The progress maximum is its size; item 0 is
        // started here and later items from advanceToNextItem.
        itemsToShare = (ArrayList<ListItem>) getIntent().getSerializableExtra("PARAM_EXTRA_LIST");
        currentIndex = 0;
        showProgress(itemsToShare.size(), "Sharing...");
        processItem(parent, itemsToShare.get(currentIndex));
    }

    /**
     * Проверка, что на Google Drive существует такой бекап
     *
     * @param fileName новый файл бекапа
     * @return существующий бекап или null
     */
    private Metadata checkFileAlreadyExists(String fileName, String suffix) {
        // With no listing, every item counts as new and is uploaded without deleting anything.
        if (driveFiles == null) {
            return null;
        }

        for (Metadata metadata : driveFiles) {
            String title = metadata.getTitle();

            // A title matches if it contains the suffix or equals the full name, so a CallRecord
            // whose extracted key appears in an older title matches even if that title's contact
            // part differs. An empty suffix is contained in every title, so the first listed file
            // then matches.
            if (title.contains(suffix) || title.equals(fileName)) {
                return metadata;
            }

        }

        return null;
    }

    /**
     * Поиск папки с приложением
     * При нахождении папки загружается список mp3-файлов
     * Если папки нет, запускается создание папки
     */
    private void findAppFolder() {

        getDriveResourceClient().getRootFolder()
                .continueWithTask(new Continuation<DriveFolder, Task<MetadataBuffer>>() {
                    @Override
                    public Task<MetadataBuffer> then(@NonNull Task<DriveFolder> task)
                            throws Exception {
                        DriveFolder parentFolder = task.getResult();

                        // Only non-trashed folders directly under the root are listed, so a
                        // trashed app folder is ignored and a new one may be created.
                        Query query = new Query.Builder()
                                .addFilter(Filters.and(
                                        Filters.eq(SearchableField.MIME_TYPE, "application/vnd.google-apps.folder"),
                                        Filters.eq(SearchableField.TRASHED, false)
                                ))
                                .build();

                        return getDriveResourceClient().queryChildren(parentFolder, query);
                    }
                })
                .addOnSuccessListener(this,
                        new OnSuccessListener<MetadataBuffer>() {
                            @Override
                            public void onSuccess(MetadataBuffer metaDataSet) {
                                for (Metadata metadata : metaDataSet) {

                                    // The first folder with exactly this title is used; if the
                                    // loop finds none, a new folder is created.
                                    if (metadata.getTitle().equals("Auto Call Recorder Files") && metadata.isFolder()) {
                                        DriveFolder parentFolder = metadata.getDriveId().asDriveFolder();
                                        loadAudioFiles(parentFolder);
                                        return;
                                    }
                                }

                                createAppFolder();
                            }
                        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A failed lookup ends the screen without uploading anything.
                showMessage(e.getMessage());
                e.printStackTrace();
                resetAndFinish();
            }
        });
    }

    /**
     * Синхронизация обрабатываемого файла
     *
     * @param parentFolder папка бекапов
     * @param item         бекапируемый элемент
     */
    private void processItem(final DriveFolder parentFolder, final ListItem item) {

        //-------------------------------------------------
        //------- проверка, что файл с таким именем уже существует
        //------- если да, тогда удаляем его и создаем заново
        //------- если нет, тогда создаем новый файл
        //-------------------------------------------------

        String fileName = buildDriveFileName(item);
        // The suffix is the part of the local name used to spot an earlier upload of the same
        // recording under a different title.
        String suffix = "";
        if (item instanceof CallRecord) {
            suffix = CallUtils.extractFileKey(((CallRecord) item).file.getName());
        } else if (item instanceof RecordingItem) {
            suffix = ((RecordingItem) item).getName();
        }
        final Metadata existMetadata = checkFileAlreadyExists(fileName, suffix);

        // A match is deleted first and the item then runs through this method again, so it is
        // uploaded only once no listed file still matches.
        if (existMetadata != null) {

            syncExistingFile(parentFolder, item, existMetadata);

        } else {

            uploadNewFile(parentFolder, item, fileName);

        }
    }

    /**
     * Создание папки приложения
     */
    private void createAppFolder() {
        getDriveResourceClient()
                .getRootFolder()
                .continueWithTask(new Continuation<DriveFolder, Task<DriveFolder>>() {
                    @Override
                    public Task<DriveFolder> then(@NonNull Task<DriveFolder> task) {
                        DriveFolder parentFolder = task.getResult();

                        // The folder is starred and placed in the root, where findAppFolder looks
                        // for it on later runs.
                        MetadataChangeSet changeSet =
                                new MetadataChangeSet.Builder()
                                        .setTitle("Auto Call Recorder Files")
                                        .setMimeType(DriveFolder.MIME_TYPE)
                                        .setStarred(true)
                                        .build();

                        // Создаем папку
                        return getDriveResourceClient().createFolder(parentFolder, changeSet);
                    }
                })
                .addOnSuccessListener(this,
                        new OnSuccessListener<DriveFolder>() {
                            @Override
                            public void onSuccess(@NonNull DriveFolder driveFolder) {
                                // A new folder holds no files, so the listing comes back empty and
                                // every item is uploaded fresh.
                                loadAudioFiles(driveFolder);
                            }
                        })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        showMessage("Error in creating Folder");
                        resetAndFinish();
                    }
                });
    }

    private void syncExistingFile(final DriveFolder parentFolder, final ListItem item, final Metadata metadata) {

        // Both outcomes drop the entry from driveFiles before retrying; without that, the same
        // metadata would match again and the delete would repeat without end. A failed delete
        // still leads to an upload beside the old file.
        deleteMetadata(metadata, new DownloadCallback() {
            @Override
            public void onError(String errorMsg) {

                AppLogger.log("GoogleDriveShareActivityNew", "Error in onError " + errorMsg);
                driveFiles.remove(metadata);
                processItem(parentFolder, item);
            }

            @Override
            public void onSuccess() {

                driveFiles.remove(metadata);
                processItem(parentFolder, item);
            }
        });

    }

    /**
     * Back to no item in hand: the sign-in loader closes and the next share starts at the first
     * item.
     */
    private void resetState() {
        hideLoader();
        currentIndex = 0;
    }

    /**
     * Сброс состояния + выход
     */
    private void resetAndFinish() {
        // Used on each error that stops the run; it clears the index and closes the screen.
        resetState();
        finish();
    }

    /**
     * Подготовка названия файла
     *
     * @param item выбранный элемент списка
     * @return строка с именем файла
     */
    @NonNull
    private String buildDriveFileName(ListItem item) {
        // Parts are joined with underscores, and empty or null parts are skipped. For example,
        // contact Ann, number 555 and file rec.mp3 give Ann_555_rec.mp3, and with no contact the
        // result is 555_rec.mp3. Any other item type gives an empty string.
        String driveFileName = "";
        if (item instanceof CallRecord) {
            CallRecord record = (CallRecord) item;
            String name = record.file.getName();
            String contactName = record.name;
            String number = record.number;
            if (contactName != null && contactName.length() > 0) {
                driveFileName += contactName + "_";
            }
            if (number != null && number.length() > 0) {
                driveFileName += number + "_";
            }
            driveFileName += name;
        } else if (item instanceof RecordingItem) {
            String name = ((RecordingItem) item).getName();
            // Contact and number are empty here, so a RecordingItem is titled with its name alone.
            String contactName = "";
            String number = "";
            if (contactName != null && contactName.length() > 0) {
                driveFileName += contactName + "_";
            }
            if (number != null && number.length() > 0) {
                driveFileName += number + "_";
            }
            driveFileName += name;
        }

        return driveFileName;
    }

    /**
     * Синхронизация Drive API, чтобы проверить, нет ли чего нового
     */
    private void syncDrive() {
        // Either outcome of the sync request leads to findAppFolder, so a failed sync only means
        // the listing may be older.
        getDriveClient()
                .requestSync()
                .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(@NonNull Void aVoid) {
                        findAppFolder();
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
                findAppFolder();
            }
        });
    }

    /**
     * Загрузка с Google Drive списка mp3-файлов из папки приложения
     *
     * @param parentFolder папка приложения
     */
    private void loadAudioFiles(final DriveFolder parentFolder) {
        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.MIME_TYPE, "audio/mpeg"))
                .build();
        // Only audio/mpeg files directly in the app folder are listed, so files of other types are
        // never matched or replaced.
        getDriveResourceClient().queryChildren(parentFolder, query)
                .addOnSuccessListener(this,
                        new OnSuccessListener<MetadataBuffer>() {
                            @Override
                            public void onSuccess(MetadataBuffer metaDataSet) {
                                if (metaDataSet != null) {
                                    // A fresh list replaces any earlier one; if the buffer is
                                    // null, driveFiles keeps its previous value.
                                    driveFiles = new ArrayList<>();
                                    for (Metadata metadata : metaDataSet) {
                                        driveFiles.add(metadata);
                                    }
                                }

                                // Начинаем обработку отмеченных записей
                                startSharing(parentFolder);
                            }
                        })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failed listing still starts sharing with driveFiles unchanged; when it
                        // is null, items upload without replacing existing files.
                        startSharing(parentFolder);
                    }
                });

    }

    /**
     * Создание нового файла
     *
     * @param parentFolder папка
     * @param item         элемент бекапа
     * @param fileName     наименование файла на Google Drive
     */
    private   void uploadNewFile(final DriveFolder parentFolder, final ListItem item, final String fileName) {
        getDriveResourceClient()
                .createContents()
                .continueWithTask(new Continuation<DriveContents, Task<DriveFile>>() {
                    @Override
                    public Task<DriveFile> then(@NonNull Task<DriveContents> task) {
                        DriveContents contents = task.getResult();
                        OutputStream outputStream = contents.getOutputStream();
                        try {
                            // заполнение данных файла
                            if (item instanceof CallRecord) {
                                CallRecord record = (CallRecord) item;
                                File file = record.file;
                                outputStream.write(readFileBytes(file));

                            } else if (item instanceof RecordingItem) {
                                RecordingItem recordingItem = (RecordingItem) item;
                                File file = new File(recordingItem.getPath());
                                outputStream.write(readFileBytes(file));
                            }

                        } catch (IOException e) {
                            // An unreadable recording fails the upload; no empty or partial copy is made.
                            getDriveResourceClient().discardContents(contents);
                            // The failed task skips createFile and reaches the failure listener
                            // below, which moves on to the next item.
                            return Tasks.forException(e);
                        }

                        // The title comes from buildDriveFileName and the type is audio/mpeg, so
                        // loadAudioFiles lists this file on the next run and it can be replaced
                        // then.
                        MetadataChangeSet changeSet
                                = new MetadataChangeSet.Builder()
                                .setTitle(fileName)
                                .setMimeType("audio/mpeg")
                                .setStarred(true)
                                .build();

                        return getDriveResourceClient().createFile(parentFolder, changeSet, contents);
                    }
                })
                .addOnSuccessListener(this,
                        new OnSuccessListener<DriveFile>() {
                            @Override
                            public void onSuccess(@NonNull DriveFile driveFile) {
                                // Success and failure both advance, so one bad item does not stop
                                // the rest of the list.
                                advanceToNextItem(parentFolder, true);
                            }
                        })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        e.printStackTrace();
                        showMessage(getString(R.string.file_create_error));
                        advanceToNextItem(parentFolder, false);
                    }
                });
    }

    /**
     * Запуск обработки следующего файла
     *
     * @param parentFolder папка бекапа
     */
    private  void advanceToNextItem(DriveFolder parentFolder, final boolean success) {
        // currentIndex counts every handled item, successful or not.
        currentIndex++;

        // Only a successful upload sets DriveBackupFragment.reloadPending and calls
        // incrementProgress.
        if (success) {
            DriveBackupFragment.reloadPending = true;
            incrementProgress();
        }

        // every file is processed
        if (currentIndex >= itemsToShare.size()) {
            dismissProgress();

            // incrementProgress runs only for successes. With one count per success, 3 items with
            // one failure end at progress 2 against index 3, so the second message is shown.
            if (getProgressDialog().getProgress() == currentIndex) {
                showMessage("Files Synced Successfully");
            } else {
                showMessage("Some files are already Synced");
            }

            // After the last item this calls findBackupFolder(true) and returns; the screen is not
            // finished here.
            findBackupFolder(true);
            return;
        }

        ListItem item = itemsToShare.get(currentIndex);

        processItem(parentFolder, item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Work continues only once onDriveConnected is called after sign-in.
        startSignIn();
    }

    @Override
    public void onDriveConnected() {
        pendingSignIn = true;
        syncDrive();
    }
}
