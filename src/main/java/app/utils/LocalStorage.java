package app.utils;

import android.content.Context;

import java.io.File;

/**
 * Where the audio recordings (voice recorder) live: the " Audio Recorder" folder of the recording
 * path (see CallUtils), made when missing. Files restored from Drive go back there too.
 */
public class LocalStorage {
    public static final String AUDIO_FOLDER = " Audio Recorder";
    public final Context context;

    public LocalStorage(Context context) {
        this.context = context;
    }

    public File getLocalDirectory() {
        File dir = new File(PrefsHelper.getString(context, CallUtils.PREF_RECORDING_PATH), AUDIO_FOLDER);
        dir.mkdirs();
        return dir;
    }
}
