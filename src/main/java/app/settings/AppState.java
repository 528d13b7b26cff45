package app.settings;

/**
 * Minimal placeholder holding only the static flags the recording service sets (w6's branch);
 * w4 writes the recordings tab of this name and merges these two fields into it.
 */
public class AppState {
    public static boolean refreshNeeded;
    public static boolean recordingNotificationShown;
}
