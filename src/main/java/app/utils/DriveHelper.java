package app.utils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Drive REST calls of the backup list, each run on a worker thread as a Task whose listeners run
 * on the main thread. The Drive service's root address is the default preference
 * PREF_DRIVE_ROOT_URL (Google's, Drive.DEFAULT_ROOT_URL, when unset).
 */
public class DriveHelper {
    public static final String PREF_DRIVE_ROOT_URL = "PREF_DRIVE_ROOT_URL";
    private static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Drive drive;

    public DriveHelper(Drive drive) {
        this.drive = drive;
    }

    /**
     * The files of the first folder of that name, or null when there is no such folder.
     */
    public Task<FileList> findFolder(String name) {
        return Tasks.call(executor, () -> {
            List<com.google.api.services.drive.model.File> folders = drive.files().list()
                    .setQ("mimeType = '" + FOLDER_MIME_TYPE + "' and name = '" + name.replace("'", "\\'")
                            + "' and trashed = false")
                    .setFields("files(id, name)")
                    .execute().getFiles();
            if (folders == null || folders.isEmpty()) {
                return null;
            }
            return drive.files().list()
                    .setQ("'" + folders.get(0).getId() + "' in parents and trashed = false")
                    .setFields("files(id, name, mimeType, size, modifiedTime)")
                    .execute();
        });
    }

    /**
     * Writes the bytes of the Drive file with that id to target.
     */
    public Task<Void> downloadFile(File target, String fileId) {
        return Tasks.call(executor, () -> {
            try (OutputStream out = new FileOutputStream(target)) {
                drive.files().get(fileId).executeMediaAndDownloadTo(out);
            }
            return null;
        });
    }
}
