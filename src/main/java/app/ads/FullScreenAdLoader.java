package app.ads;

import android.app.Activity;
import android.content.Context;

import app.common.Logger;
import app.model.CallRecord;
import app.model.ListItem;
import app.model.RecordingItem;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A stand-in for the full-screen ad service: no ad service is part of this project, so no ad is
 * loaded or shown; each request is written to the log. The ad rows of the recordings lists are
 * still placed (they show an empty container).
 */
public class FullScreenAdLoader {
    private static FullScreenAdLoader instance;

    public static synchronized FullScreenAdLoader getInstance() {
        if (instance == null) {
            instance = new FullScreenAdLoader();
        }
        return instance;
    }

    public void preloadAds(Context context) {
        Logger.log("Ads: preload: no ad service, nothing loaded");
    }

    public void showAd(Activity activity) {
        Logger.log("Ads: full-screen ad: no ad service, none shown");
    }

    public void detach(Context context) {
        Logger.log("Ads: detach " + context.getClass().getSimpleName());
    }

    public void destroy() {
        Logger.log("Ads: destroy");
    }

    /**
     * Places the ad rows in a list of recordings: any earlier ones are taken out, then a header
     * row (a CallRecord of type 1) goes before recording 6 and before every tenth one after it.
     * 20 recordings give 22 rows, headers at rows 6 and 17.
     */
    public void prepareList(List<ListItem> items) {
        Iterator<ListItem> it = items.iterator();
        while (it.hasNext()) {
            if (it.next().getType() != 0) {
                it.remove();
            }
        }
        for (int row = 6; row < items.size(); row += 11) {
            CallRecord header = new CallRecord();
            header.setType(1);
            items.add(row, header);
        }
    }

    /**
     * Newest first: call recordings by their date, audio recordings by their timestamp.
     */
    public static class RecordComparator implements Comparator<ListItem> {
        @Override
        public int compare(ListItem a, ListItem b) {
            return Long.compare(timeOf(b), timeOf(a));
        }

        private static long timeOf(ListItem item) {
            if (item instanceof CallRecord) {
                CallRecord record = (CallRecord) item;
                return record.date == null ? 0 : record.date.getTime();
            }
            if (item instanceof RecordingItem) {
                return ((RecordingItem) item).getTimestamp();
            }
            return 0;
        }
    }
}
