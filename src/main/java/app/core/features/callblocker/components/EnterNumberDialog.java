package app.core.features.callblocker.components;

import android.app.Activity;
import android.app.Dialog;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.EditText;
import android.widget.ListView;

import com.app.autocallrecorder_pro.R;

import app.model.ContactItem;

import java.util.List;

/**
 * Blocks a typed name and number. The number is required; an empty name is stored as "Unknown",
 * which the lists show with the generic icon. The screen's addBlockedContact writes to the
 * screen's database (given here by both screens).
 */
public class EnterNumberDialog extends Dialog {

    public EnterNumberDialog(final Activity activity, SQLiteOpenHelper database, final ListView listView, final List<ContactItem> contacts) {
        super(activity);
        setContentView(R.layout.blocker_dialog_enter_number);
        final EditText nameText = findViewById(R.id.block_enter_name);
        final EditText numberText = findViewById(R.id.block_enter_phone);
        findViewById(R.id.block_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.block_ok).setOnClickListener(v -> {
            String name = nameText.getText().toString().trim();
            String number = numberText.getText().toString().trim();
            if (number.isEmpty()) {
                numberText.setError(activity.getString(R.string.block_number_required));
                return;
            }
            BlockHelper.addBlockedContact(activity, name.isEmpty() ? "Unknown" : name, number, listView, contacts);
            dismiss();
        });
    }
}
