package app.core.features.callblocker.components;

import android.app.Activity;
import android.app.Dialog;

import com.app.autocallrecorder_pro.R;

/**
 * Asks how to add a number to the block list: 1 picks it from the contacts, 2 types it.
 */
public class BlockTypeDialog extends Dialog {

    public interface OnTypeSelectedListener {
        void onTypeSelected(int whichType);
    }

    public BlockTypeDialog(Activity activity, final OnTypeSelectedListener listener) {
        super(activity);
        setContentView(R.layout.blocker_dialog_block_type);
        findViewById(R.id.block_from_contacts).setOnClickListener(v -> {
            dismiss();
            listener.onTypeSelected(1);
        });
        findViewById(R.id.block_enter_number).setOnClickListener(v -> {
            dismiss();
            listener.onTypeSelected(2);
        });
    }
}
