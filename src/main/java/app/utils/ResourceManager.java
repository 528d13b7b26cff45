package app.utils;

import android.app.Activity;

import app.common.Logger;

/**
 * A stand-in for the ad resources of the legacy home screen: no ad service is part of this
 * project, so there is nothing to reload or free; each call is written to the log.
 */
public class ResourceManager {
    private static ResourceManager instance;

    public static synchronized ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    public void refresh(Activity activity) {
        Logger.log("Ads: refresh for " + activity.getClass().getSimpleName() + ": no ad service");
    }

    public void release() {
        Logger.log("Ads: release: no ad service");
    }
}
