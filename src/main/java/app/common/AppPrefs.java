/*
 * Reads and writes two boolean settings, the splash toggle and the skipped-permission flag, in the
 * default shared preferences.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPrefs {
    public Context context;
    public SharedPreferences prefs;
    /**
     * A single editor made in the constructor serves every setter; commit writes each change
     * synchronously.
     */
    public SharedPreferences.Editor editor;

    public AppPrefs(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
    }

    public boolean isSplashEnabled() {
        return prefs.getBoolean("splash_pref", true);
    }

    public boolean isPermissionSkipped() {
        return prefs.getBoolean("isSkipPermission", false);
    }

    public void setSplashEnabled(boolean isEnable) {
        editor.putBoolean("splash_pref", isEnable);
        editor.commit();
    }

    public void setPermissionSkipped(boolean isEnable) {
        editor.putBoolean("isSkipPermission", isEnable);
        editor.commit();
    }
}
