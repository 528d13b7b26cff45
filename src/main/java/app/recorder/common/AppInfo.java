/*
 * Reads the version name of this app's own package from the package manager, and gives an empty
 * string if the package cannot be found.
 */
package app.recorder.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about this app's installed package.
 */
public class AppInfo {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
