package app.common;

/**
 * A stand-in for the analytics service's session manager: no analytics service is part of this
 * project, so the one instance holds nothing; events go to the log through Analytics.
 */
public class AnalyticsManager {
    private static AnalyticsManager instance;

    public static synchronized AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
            Logger.log("Analytics: session started (stand-in, nothing is sent)");
        }
        return instance;
    }
}
