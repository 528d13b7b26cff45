package app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.interfaces.ImageBindable;
import app.model.CallRecord;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the contact name and photo of a call record for a row on a worker thread, then binds the
 * row on the main thread (see ImageTarget).
 */
public class ImageLoader {
    private static ImageLoader instance;
    public final Context context;
    public final ExecutorService worker = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public static ImageLoader with(Context context) {
        return getInstance(context);
    }

    public void load(ImageBindable row, CallRecord record) {
        final ImageTarget target = new ImageTarget(row, record);
        row.setImageTarget(new WeakReference<>(target));
        worker.execute(() -> {
            target.fetch(context);
            mainHandler.post(target::deliver);
        });
    }
}
