package app.blocklist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.autocallrecorder.callblocker.callblocking.BlockListView;
import com.app.autocallrecorder_pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.database.ContactsDatabase;
import app.model.ContactEntry;

@RunWith(RobolectricTestRunner.class)
public class BlockListAdapterTest {

    private static void unblockFirstRow(ListView list) {
        list.getAdapter().getView(0, null, list).findViewById(R.id.Unblock).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowsShowTheContactAndUnblockRemovesIt() {
        ContactsDatabase db = new ContactsDatabase(RuntimeEnvironment.getApplication());
        db.addContact(new ContactEntry("5550100200", "Bob  Stone", "01/02/2025 10:00:00"));
        db.addContact(new ContactEntry("+1 555 123 4567", "Unknown", "01/02/2025 10:05:00"));
        BlockListView screen = Robolectric.setupActivity(BlockListView.class);
        ListView list = screen.findViewById(R.id.block_list);

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bob  Stone", ((TextView) row.findViewById(R.id.block_name)).getText().toString());
        assertEquals("5550100200", ((TextView) row.findViewById(R.id.block_number)).getText().toString());
        assertEquals("BS", ((TextView) row.findViewById(R.id.immagNameknown)).getText().toString());
        row = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.immagviewuser).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.immagNameknown).getVisibility());

        unblockFirstRow(list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("5551234567", db.getAllContacts().get(0).getNumber());
        unblockFirstRow(list);
        assertEquals(0, db.getAllContacts().size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptytxt).getVisibility());
    }
}
