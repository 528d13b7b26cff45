package app.common;

/**
 * The (tag, message) log calls of the recorder, service and database code. Every level goes
 * through the project's Logger.
 */
public class AppLogger {

    public static void log(String tag, String message) {
        Logger.log(tag + ": " + message);
    }

    public static void debug(String tag, String message) {
        Logger.log(tag + ": " + message);
    }

    public static void error(String tag, String message) {
        Logger.log(tag + ": error: " + message);
    }
}
