package app.core.features.callblocker.components;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import com.app.dashboardnew.callblocker.callblocking.BlockListView;

import app.model.ContactItem;
import app.utils.CallUtils;
import app.utils.PrefsHelper;

import java.util.List;

/**
 * The call blocker's switch, stored under CallUtils.PREF_CALL_BLOCKER (read by
 * CallUtils.isCallBlockerEnabled), and the step the blocker dialogs share: adding a number to the
 * list of the block-list screen that opened them.
 */
public class BlockHelper {
    public final Context context;

    public BlockHelper(Context context) {
        this.context = context;
    }

    public void setBlockingEnabled(boolean enabled) {
        PrefsHelper.putBoolean(context, CallUtils.PREF_CALL_BLOCKER, enabled);
    }

    /**
     * Each screen adds through its own static addBlockedContact, over its own database.
     */
    public static void addBlockedContact(Activity activity, String name, String number, ListView listView, List<ContactItem> contacts) {
        if (activity instanceof com.app.autocallrecorder.callblocker.callblocking.BlockListView) {
            com.app.autocallrecorder.callblocker.callblocking.BlockListView.addBlockedContact(name, number, listView, contacts, activity);
        } else {
            BlockListView.addBlockedContact(name, number, listView, contacts, activity);
        }
    }
}
