package app.core.features.callblocker.components;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.app.autocallrecorder_pro.R;

import app.model.ContactItem;

import java.util.List;

/**
 * Confirms blocking a picked contact: shows its name and number, Block adds it to the list.
 */
public class AddBlockDialog extends Dialog {

    public AddBlockDialog(final Activity activity, boolean cancelable, final String name, final String number, final ListView listView, final List<ContactItem> contacts) {
        super(activity, cancelable, (OnCancelListener) null);
        setContentView(R.layout.blocker_dialog_add_block);
        ((TextView) findViewById(R.id.block_name)).setText(name);
        ((TextView) findViewById(R.id.block_number)).setText(number);
        findViewById(R.id.block_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.block_ok).setOnClickListener(v -> {
            BlockHelper.addBlockedContact(activity, name, number, listView, contacts);
            dismiss();
        });
        // The legacy list shows an overlay while this dialog is open; its hideBlockView removes it.
        if (activity instanceof com.app.autocallrecorder.callblocker.callblocking.BlockListView) {
            setOnDismissListener(d -> com.app.autocallrecorder.callblocker.callblocking.BlockListView.hideBlockView());
        }
    }
}
