package app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.app.autocallrecorder.AppApplication;
import com.app.autocallrecorder.receiver.OutgoingReceiver;
import com.google.android.material.snackbar.Snackbar;

import app.model.CallRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Call and file helpers. Recording files are named
 * <pre>
 *   call:  CallRec_yyyyMMdd_HHmmss_&lt;type&gt;_&lt;number&gt;[_fav].&lt;ext&gt;   (type "incomming" or "outgoing")
 *   audio: AudioRec_yyyyMMdd_HHmmss.&lt;ext&gt;
 * </pre>
 * Calls live in &lt;PREF_RECORDING_PATH&gt;/.Recordings ("Recordings" while PREF_SHOW_SOUND_FILE
 * is on), audio recordings in &lt;PREF_RECORDING_PATH&gt;/" Audio Recorder". A Drive copy is
 * titled "name_number_" + the file name, so the local name is found again from its tag on.
 */
public class CallUtils {
    public static final String CALL_RECORDING_TAG = "CallRec_";
    public static final String AUDIO_RECORDING_TAG = "AudioRec_";
    public static final String CALL_RECORD_MARKER = CALL_RECORDING_TAG;
    public static final String FILE_NAME_MARKER = CALL_RECORDING_TAG;
    public static final String filePrefix = CALL_RECORDING_TAG;
    public static final String fileNamePrefix = CALL_RECORDING_TAG;
    public static final String RECORDING_MARKER = AUDIO_RECORDING_TAG;
    public static final String altFilePrefix = AUDIO_RECORDING_TAG;
    public static final String FAVORITE_TAG = "_fav";
    public static final String PREF_RECORDING_PATH = "PREF_RECORDING_PATH";
    public static final String PREF_HOME_PAGE_ACTIVITY = "PREF_HOME_PAGE_ACTIVITY";
    public static final String PREF_SHOW_SOUND_FILE = "PREF_SHOW_SOUND_FILE";
    public static final String PREF_RECORD_CALLS = "PREF_RECORD_CALLS";
    /**
     * On while the call blocker blocks calls; the blocker's settings store it.
     */
    public static final String PREF_CALL_BLOCKER = "PREF_CALL_BLOCKER";
    public static final String HOME_CLASS = "com.app.dashboardnew.activity.DashBoardActivityNew";
    public static final String DATE_PATTERN = "yyyyMMdd_HHmmss";
    private static final Pattern DATE_IN_NAME = Pattern.compile("\\d{8}_\\d{6}");

    // ---- language

    /**
     * Applies the language at OptionList position to the context's resources and the default
     * locale. An unknown position means the first language.
     */
    public static void setLocale(Context context, int position) {
        if (position < 0 || position >= OptionList.items.length) {
            position = 0;
        }
        Locale locale = new Locale(OptionList.items[position].code);
        Locale.setDefault(locale);
        updateLocale(context.getResources(), locale);
        if (context.getApplicationContext() != null && context.getApplicationContext() != context) {
            updateLocale(context.getApplicationContext().getResources(), locale);
        }
    }

    private static void updateLocale(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static void setLanguage(Context context, int position) {
        setLocale(context, position);
    }

    public static void applyLanguage(Context context, int position) {
        setLocale(context, position);
    }

    /**
     * Starts the home screen in a new task, so every screen is built again (in the new language).
     */
    public static void restartApp(Context context) {
        Intent intent = new Intent(context, getHomeClass(context));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void onLanguageChanged(Context context) {
        restartApp(context);
    }

    // ---- home screen

    /**
     * The home screen stored under PREF_HOME_PAGE_ACTIVITY when the app was launched, else the
     * dashboard.
     */
    public static Class<?> getHomeClass(Context context) {
        String name = PrefsHelper.getString(context, PREF_HOME_PAGE_ACTIVITY, HOME_CLASS);
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ignored) {
            try {
                return Class.forName(HOME_CLASS);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static Class<?> getHomeActivity(Context context) {
        return getHomeClass(context);
    }

    // ---- folders and files

    private static String getRecordingPath(Context context) {
        return PrefsHelper.getString(context, PREF_RECORDING_PATH);
    }

    /**
     * The call recordings folder, made when missing.
     */
    public static File getRecordingsDir(Context context) {
        boolean visible = PrefsHelper.getBoolean(context, PREF_SHOW_SOUND_FILE, false);
        File dir = new File(getRecordingPath(context), (visible ? "" : ".") + "Recordings");
        dir.mkdirs();
        return dir;
    }

    /**
     * The audio (voice recorder) recordings folder, made when missing.
     */
    public static File getAudioRecordingsDir(Context context) {
        File dir = new File(getRecordingPath(context), " Audio Recorder");
        dir.mkdirs();
        return dir;
    }

    public static File getRecordFolder(Context context) {
        return getRecordingsDir(context);
    }

    /**
     * Where files restored from Drive are written.
     */
    public static File getDownloadDirectory(Context context) {
        return getRecordingsDir(context);
    }

    /**
     * The file a new call recording is written to, or null when its folder cannot be made.
     */
    public static File createOutputFile(Context context, String phone, String type, int outputFormat) {
        File dir = getRecordingsDir(context);
        if (!dir.isDirectory()) {
            return null;
        }
        String number = phone == null ? "" : phone.replaceAll("[^0-9+]", "");
        String name = CALL_RECORDING_TAG + new SimpleDateFormat(DATE_PATTERN, Locale.US).format(new Date())
                + "_" + type + "_" + number + extensionOf(outputFormat);
        return new File(dir, name);
    }

    private static String extensionOf(int outputFormat) {
        switch (outputFormat) {
            case MediaRecorder.OutputFormat.THREE_GPP:
                return ".3gp";
            case MediaRecorder.OutputFormat.MPEG_4:
                return ".m4a";
            case MediaRecorder.OutputFormat.AAC_ADTS:
                return ".aac";
            default:
                return ".amr";
        }
    }

    /**
     * The date and time written in a recording's name, or null when it holds none.
     */
    public static Date parseDate(String fileName) {
        if (fileName == null) {
            return null;
        }
        Matcher m = DATE_IN_NAME.matcher(fileName);
        if (!m.find()) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(m.group());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The part of a recording's name that names it for good: from its tag to the end of its date
     * (a later favourite mark does not change it), else the name without extension. A Drive title
     * holding it is a copy of the file.
     */
    public static String extractFileKey(String fileName) {
        int start = fileName.indexOf(CALL_RECORDING_TAG);
        if (start < 0) {
            start = fileName.indexOf(AUDIO_RECORDING_TAG);
        }
        if (start >= 0) {
            Matcher m = DATE_IN_NAME.matcher(fileName);
            if (m.find(start)) {
                return fileName.substring(start, m.end());
            }
        }
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /**
     * The row of a call recording named CallRec_date_time_type_number[_fav].ext.
     */
    public static CallRecord callRecordOf(Context context, File file) {
        CallRecord record = new CallRecord();
        String base = file.getName().replaceFirst("\\.[^.]*$", "");
        String[] parts = base.substring(Math.max(0, base.indexOf(CALL_RECORDING_TAG))).split("_");
        record.file = file;
        record.date = parseDate(file.getName());
        record.isIncoming = parts.length > 3 && parts[3].equals(OutgoingReceiver.CALL_TYPE_INCOMING);
        record.number = parts.length > 4 ? parts[4] : "";
        record.isFavorite = base.endsWith(FAVORITE_TAG);
        record.size = formatSize(file.length());
        long duration = durationOf(file);
        record.duration = duration > 0 ? AppApplication.formatDuration(context, duration) : null;
        return record;
    }

    /**
     * A file the recording lists keep: its name holds the tag and a date.
     */
    public static boolean isRecordingFile(File file, String tag) {
        return file.isFile() && file.getName().contains(tag) && parseDate(file.getName()) != null;
    }

    /**
     * A recording's length in milliseconds, 0 when it cannot be read.
     */
    public static long durationOf(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : Long.parseLong(ms);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static String getDisplayName(String fileName) {
        return extractFileKey(fileName);
    }

    /**
     * Marks or unmarks a call recording as favourite by renaming its file; false when the file
     * could not be renamed.
     */
    public static boolean setFavorite(CallRecord record, boolean favorite) {
        File file = record.file;
        if (file == null) {
            return false;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        if (base.endsWith(FAVORITE_TAG) != favorite) {
            base = favorite ? base + FAVORITE_TAG : base.substring(0, base.length() - FAVORITE_TAG.length());
            File renamed = new File(file.getParentFile(), base + ext);
            if (!file.renameTo(renamed)) {
                return false;
            }
            record.file = renamed;
        }
        record.isFavorite = favorite;
        return true;
    }

    public static boolean updateFavorite(CallRecord record, boolean favorite) {
        return setFavorite(record, favorite);
    }

    /**
     * Copies src to dest and deletes src; false when the copy failed.
     */
    public static boolean moveFile(File src, File dest) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return src.delete();
    }

    /**
     * Has the media scanner read the given files (full paths).
     */
    public static void scanFiles(Context context, String[] paths) {
        MediaScannerConnection.scanFile(context, paths, null, null);
    }

    /**
     * Has the media scanner read the named files of the call recordings folder.
     */
    public static void refreshFiles(Context context, String[] names) {
        if (names == null) {
            return;
        }
        File dir = getRecordingsDir(context);
        String[] paths = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            paths[i] = new File(dir, names[i]).getAbsolutePath();
        }
        scanFiles(context, paths);
    }

    // ---- formats

    public static String formatDate(Date date) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date);
    }

    public static String formatTime(Date date) {
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(date);
    }

    /**
     * A byte count as "512 B", "1.5 KB", "2.0 MB" or "1.1 GB".
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    // ---- contacts, pictures, messages

    /**
     * The contact name saved for a number, or null when there is none or contacts cannot be read.
     */
    public static String lookupContactName(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The picture at a URL, or null when there is no URL or it cannot be read.
     */
    public static Bitmap loadBitmapFromUrl(String url) {
        if (url == null) {
            return null;
        }
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap loadBitmap(String url) {
        return loadBitmapFromUrl(url);
    }

    public static void showMessage(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    // ---- switches

    /**
     * Call recording was switched off in the settings.
     */
    public static boolean isRecordingDisabled() {
        AppApplication app = AppApplication.getInstance();
        return app != null && !PrefsHelper.getBoolean(app, PREF_RECORD_CALLS, true);
    }

    public static boolean isCallBlockerEnabled() {
        AppApplication app = AppApplication.getInstance();
        return app != null && PrefsHelper.getBoolean(app, PREF_CALL_BLOCKER, false);
    }

    /**
     * The contact of a call row can be edited: an app handles the contact edit intent that a tap
     * on the number sends.
     */
    public static boolean isEditEnabled() {
        AppApplication app = AppApplication.getInstance();
        return app != null && new Intent(Intent.ACTION_INSERT_OR_EDIT).setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE)
                .resolveActivity(app.getPackageManager()) != null;
    }

    public static boolean isEditable() {
        return isEditEnabled();
    }

    /**
     * The call toasts are drawn over the call screen, which needs the overlay permission.
     */
    public static boolean shouldHideCallToasts(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity);
    }
}
