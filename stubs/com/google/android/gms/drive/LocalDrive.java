/*
 * Part of the stand-in for the Google Drive Android API (com.google.android.gms.drive), which is
 * not served and needs Google Play services. The user's Drive is a folder on the device:
 * folders are folders, files are files, titles are names. Both the Drive stand-in and
 * LocalDriveServer (the stand-in for the Drive REST server) work on it.
 */
package com.google.android.gms.drive;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class LocalDrive {
    /**
     * The MIME types given at upload, per folder (a file's type is not in its name).
     */
    static final String MIME_TYPES = ".mimetypes";
    /**
     * The Drive's folder; when null, getFilesDir()/drive-standin of the app.
     */
    public static File root;

    private LocalDrive() {
    }

    public static synchronized File root(Context context) {
        if (root == null) {
            root = new File(context.getApplicationContext().getFilesDir(), "drive-standin");
        }
        root.mkdirs();
        return root;
    }

    static File fileOf(File root, DriveId id) {
        return id.path.isEmpty() ? root : new File(root, id.path);
    }

    static DriveId idOf(File root, File file) {
        String rootPath = root.getAbsolutePath();
        String path = file.getAbsolutePath();
        return new DriveId(path.equals(rootPath) ? "" : path.substring(rootPath.length() + 1));
    }

    /**
     * The REST id of a file: its path in the Drive, base64url-coded; "root" for the Drive.
     */
    static String restIdOf(File root, File file) {
        String path = idOf(root, file).path;
        return path.isEmpty() ? "root" : Base64.encodeToString(path.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    static File fileOfRestId(File root, String id) {
        return "root".equals(id) ? root : new File(root, new String(Base64.decode(id, Base64.URL_SAFE), StandardCharsets.UTF_8));
    }

    static List<File> children(File folder) {
        List<File> list = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (!f.getName().equals(MIME_TYPES)) {
                    list.add(f);
                }
            }
        }
        return list;
    }

    static void addAll(File folder, List<File> into) {
        for (File f : children(folder)) {
            into.add(f);
            if (f.isDirectory()) {
                addAll(f, into);
            }
        }
    }

    static String mimeTypeOf(File file) {
        if (file.isDirectory()) {
            return DriveFolder.MIME_TYPE;
        }
        String type = mimeTypes(file.getParentFile()).getProperty(file.getName());
        if (type == null) {
            type = URLConnection.guessContentTypeFromName(file.getName());
        }
        return type == null ? "application/octet-stream" : type;
    }

    static void setMimeType(File file, String type) throws IOException {
        Properties types = mimeTypes(file.getParentFile());
        if (type == null) {
            types.remove(file.getName());
        } else {
            types.setProperty(file.getName(), type);
        }
        try (OutputStream out = new FileOutputStream(new File(file.getParentFile(), MIME_TYPES))) {
            types.store(out, null);
        }
    }

    private static Properties mimeTypes(File folder) {
        Properties types = new Properties();
        File file = new File(folder, MIME_TYPES);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                types.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return types;
    }
}
