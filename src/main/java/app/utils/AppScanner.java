package app.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the apps the user installed (no system apps, not this app) off the main thread and hands
 * the list to the callback on the main thread.
 */
public class AppScanner {

    public interface ScanCallback {
        void onScanComplete(List<ApplicationInfo> applicationInfoList);
    }

    public static void scan(Context context, ScanCallback callback) {
        final Context app = context.getApplicationContext();
        new Thread(() -> {
            PackageManager pm = app.getPackageManager();
            List<ApplicationInfo> found = new ArrayList<>();
            for (ApplicationInfo info : pm.getInstalledApplications(0)) {
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !info.packageName.equals(app.getPackageName())) {
                    found.add(info);
                }
            }
            new Handler(Looper.getMainLooper()).post(() -> callback.onScanComplete(found));
        }).start();
    }
}
