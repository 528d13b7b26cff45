/*
 * Stand-in for DriveResourceClient of the Google Drive Android API, which is not served. It
 * queries, creates, reads and deletes in the LocalDrive folder. The work is done at once; as with
 * the real client, listeners and callbacks run later on the main thread.
 */
package com.google.android.gms.drive;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.drive.events.OpenFileCallback;
import com.google.android.gms.drive.query.Filter;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Maps each DriveId to a path under the given root through LocalDrive, so resources with the same
 * title share one path here, while Drive keeps them as separate items.
 */
public class DriveResourceClient {
    private final File root;

    DriveResourceClient(File root) {
        this.root = root;
    }

    public Task<DriveFolder> getRootFolder() {
        return Tasks.forResult(new DriveFolder(new DriveId("")));
    }

    /**
     * The files and folders right inside a folder that pass the query.
     */
    public Task<MetadataBuffer> queryChildren(DriveFolder folder, Query query) {
        return Tasks.forResult(select(LocalDrive.children(LocalDrive.fileOf(root, folder.driveId)), query));
    }

    /**
     * Every file and folder of the Drive that passes the query.
     */
    public Task<MetadataBuffer> query(Query query) {
        List<File> files = new ArrayList<>();
        LocalDrive.addAll(root, files);
        return Tasks.forResult(select(files, query));
    }

    public Task<DriveFolder> createFolder(DriveFolder parent, MetadataChangeSet changes) {
        File folder = new File(LocalDrive.fileOf(root, parent.driveId), changes.title);
        // An existing folder of that title is returned as it is, where Drive would create a second
        // folder with the same title.
        if (!folder.mkdirs() && !folder.isDirectory()) {
            return Tasks.forException(new IOException("Cannot create folder " + changes.title));
        }
        return Tasks.forResult(new DriveFolder(LocalDrive.idOf(root, folder)));
    }

    public Task<DriveContents> createContents() {
        return Tasks.forResult(new DriveContents(null));
    }

    /**
     * Writes the contents as the titled file of the folder, replacing a file of that name.
     */
    public Task<DriveFile> createFile(DriveFolder parent, MetadataChangeSet changes, DriveContents contents) {
        File file = new File(LocalDrive.fileOf(root, parent.driveId), changes.title);
        try (OutputStream out = new FileOutputStream(file)) {
            contents.output.writeTo(out);
            LocalDrive.setMimeType(file, changes.mimeType);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new DriveFile(LocalDrive.idOf(root, file)));
    }

    /**
     * The mode is ignored and onProgress is never called, unlike the real client, which opens the
     * file in the given mode and returns a Task of a listener token.
     */
    public void openFile(DriveFile file, int mode, OpenFileCallback callback) {
        File local = LocalDrive.fileOf(root, file.driveId);
        new Handler(Looper.getMainLooper()).post(() -> {
            InputStream input;
            try {
                if (local.isDirectory()) {
                    throw new FileNotFoundException(local.getName() + " is a folder");
                }
                input = new FileInputStream(local);
            } catch (FileNotFoundException e) {
                callback.onError(e);
                return;
            }
            callback.onContents(new DriveContents(input));
        });
    }

    public Task<Void> discardContents(DriveContents contents) {
        try {
            contents.close();
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    public Task<Metadata> getMetadata(DriveFile file) {
        File local = LocalDrive.fileOf(root, file.driveId);
        if (!local.exists()) {
            return Tasks.forException(new FileNotFoundException("No file " + local.getName()));
        }
        return Tasks.forResult(new Metadata(root, local));
    }

    public Task<Void> delete(DriveFile file) {
        File local = LocalDrive.fileOf(root, file.driveId);
        try {
            if (!local.delete()) {
                throw new IOException("Cannot delete " + local.getName());
            }
            LocalDrive.setMimeType(local, null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private MetadataBuffer select(List<File> files, Query query) {
        List<Metadata> found = new ArrayList<>();
        for (File file : files) {
            Metadata metadata = new Metadata(root, file);
            if (passes(query.filters, metadata)) {
                found.add(metadata);
            }
        }
        if (query.sortOrder != null) {
            String field = query.sortOrder.descendingField;
            Collections.sort(found, (a, b) -> ((Comparable) b.valueOf(field)).compareTo(a.valueOf(field)));
        }
        return new MetadataBuffer(found);
    }

    private static boolean passes(List<Filter> filters, Metadata metadata) {
        for (Filter filter : filters) {
            if (filter.all != null ? !passes(filter.all, metadata) : !filter.value.equals(metadata.valueOf(filter.field))) {
                return false;
            }
        }
        return true;
    }
}
