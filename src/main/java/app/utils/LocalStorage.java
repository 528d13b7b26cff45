package app.utils;

import android.content.Context;

import java.io.File;

/**
 * Where the audio recordings (voice recorder) live, CallUtils.getAudioRecordingsDir; files
 * restored from Drive go back there too.
 */
public class LocalStorage {
    public final Context context;

    public LocalStorage(Context context) {
        this.context = context;
    }

    public File getLocalDirectory() {
        return CallUtils.getAudioRecordingsDir(context);
    }
}
