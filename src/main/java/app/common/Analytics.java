package app.common;

import android.content.Context;

/**
 * A stand-in for an analytics service: no analytics service is part of this project, so each
 * event (its name and details) is written to the log through the project's Logger.
 */
public class Analytics {

    public static void logEvent(Context context, String... event) {
        Logger.log("Analytics: " + String.join(" | ", event));
    }

    public static void sendEvent(Context context, String... event) {
        logEvent(context, event);
    }
}
