/*
 * Static, key-based access to the app's default SharedPreferences. Each put opens an editor and
 * commits at once. The one-argument getString picks its default by key, so an unset recording path
 * still gives CallUtils a real folder. Contact lists round-trip through one String value that
 * holds a JSON array of name/number objects, written by saveContactList and read by
 * getContactList.
 */
package app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import app.models.ContactEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Static reads and writes of the default shared preferences, by key. Writes are committed at once.
 * (AppPrefs keeps the splash and permission-skip flags of the same preferences.)
 */
public class PrefsHelper {

    public static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        // commit() writes synchronously and blocks the caller until the disk write ends. Its
        // boolean result is dropped, so a failed write goes unnoticed.
        prefs(context).edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static String getStringOrDefault(Context context, String key, String defValue) {
        return getString(context, key, defValue);
    }

    /**
     * The stored text, else its default: the external storage root for PREF_RECORDING_PATH, ""
     * for any other key.
     */
    public static String getString(Context context, String key) {
        // An unset PREF_RECORDING_PATH yields the external storage root, and CallUtils then makes
        // "<root>/.Recordings" under it. Every other unset key yields "".
        String defValue = CallUtils.PREF_RECORDING_PATH.equals(key)
                ? Environment.getExternalStorageDirectory().getAbsolutePath() : "";
        return getString(context, key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static void saveString(Context context, String key, String value) {
        putString(context, key, value);
    }

    /**
     * A contact list (PREF_LIST_SELECTED, PREF_LIST_IGNORED) as saveContactList stored it; empty
     * when none was stored.
     */
    public static ArrayList<ContactEntry> getContactList(Context context, String key) {
        ArrayList<ContactEntry> list = new ArrayList<>();
        try {
            // A key never saved reads as "[]", so the loop runs zero times and the list comes back
            // empty. Malformed text throws JSONException, which the catch turns into the entries
            // parsed so far.
            JSONArray array = new JSONArray(getString(context, key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                ContactEntry entry = new ContactEntry();
                // A field absent from the stored object comes back as null, through the optString
                // fallback, rather than as an empty string.
                entry.name = o.optString("name", null);
                entry.number = o.optString("number", null);
                list.add(entry);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void saveContactList(Context context, String key, ArrayList<ContactEntry> list) {
        JSONArray array = new JSONArray();
        try {
            for (ContactEntry entry : list) {
                // JSONObject.put with a null value removes the key, so a null name or number is
                // simply not written and reads back as null.
                array.put(new JSONObject().put("name", entry.name).put("number", entry.number));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole array replaces whatever the key held; an empty list is stored as "[]".
        putString(context, key, array.toString());
    }
}
