/*
 * Drives BlockListView against a ContactsDatabase seeded with two entries and the shared fake
 * contacts provider. It checks how rows are drawn (initials, cleaned number, placeholder photo)
 * and that a picked contact already on the list is refused. It also checks adding typed numbers
 * while refusing duplicates, searching by number and by name, opening a row, and unblocking. The
 * Contacts provider and the chooseType and typeNumber steps come from the dashboardnew test of the
 * same name. Contacts.given collects the cursors the provider hands out, so the test can check
 * that each one was closed.
 */
package com.app.autocallrecorder.callblocker.callblocking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.autocallrecorder_pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.database.ContactsDatabase;
import app.model.ContactEntry;

import com.app.dashboardnew.callblocker.callblocking.BlockListViewTest.Contacts;

import static com.app.dashboardnew.callblocker.callblocking.BlockListViewTest.chooseType;
import static com.app.dashboardnew.callblocker.callblocking.BlockListViewTest.typeNumber;

@RunWith(RobolectricTestRunner.class)
public class BlockListViewTest {

    @Test
    public void rowsShowStoredContactsRefusesPickedDuplicateAddsTypedSearchesAndUnblocks() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // given is static and cleared here, so only cursors handed out during this test are
        // checked.
        Contacts.given.clear();
        ContactsDatabase db = new ContactsDatabase(RuntimeEnvironment.getApplication());
        // The name keeps its double space on screen, and the initials "BS" are built from the
        // first letters of its two words.
        db.addContact(new ContactEntry("5550100200", "Bob  Stone", "01/02/2025 10:00:00"));
        // This entry's row must show the generic user image instead of initials. Its number is
        // shown with the country code and spaces removed, leaving ten digits.
        db.addContact(new ContactEntry("+1 555 123 4567", "Unknown", "01/02/2025 10:05:00"));
        BlockListView screen = Robolectric.setupActivity(BlockListView.class);
        ListView list = screen.findViewById(R.id.block_list);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bob  Stone", ((TextView) row.findViewById(R.id.block_name)).getText().toString());
        assertEquals("5550100200", ((TextView) row.findViewById(R.id.block_number)).getText().toString());
        assertEquals("BS", ((TextView) row.findViewById(R.id.immagNameknown)).getText().toString());
        row = list.getAdapter().getView(1, null, list);
        assertEquals("5551234567", ((TextView) row.findViewById(R.id.block_number)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.immagviewuser).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.immagNameknown).getVisibility());
        for (Cursor photo : Contacts.given) assertTrue(photo.isClosed()); // binding rows leaves no cursor open

        chooseType(screen, R.id.block_from_contacts);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The picked phone row is one the list already holds. So OK shows the duplicate toast, and
        // the blckview overlay disappears once the main looper idles.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "1")));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.blckview).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.block_ok).performClick();
        assertEquals("Contact Is Already Added", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.findViewById(R.id.blckview).getVisibility());

        typeNumber(screen, "Alice", "555 010 0300");
        // Entering the same name and number a second time is refused, so the list grows from two
        // to three, not to four.
        typeNumber(screen, "Alice", "555 010 0300");
        assertEquals("Contact Is Already Added", ShadowToast.getTextOfLatestToast());
        assertEquals(3, list.getAdapter().getCount());
        ((EditText) screen.findViewById(R.id.search_text)).setText("0100300"); // longer than the name "Alice"
        // A search by digits matches the number stored without spaces.
        assertEquals(1, list.getAdapter().getCount());
        ((EditText) screen.findViewById(R.id.search_text)).setText("ali");
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // Clicking a row starts an activity whose "number" extra holds the number stored without
        // spaces.
        assertEquals("5550100300", shadowOf(screen).getNextStartedActivity().getStringExtra("number"));

        list.getAdapter().getView(0, null, list).findViewById(R.id.Unblock).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Unblocking the only row left by the search empties the list, while the database still
        // holds the two seeded entries.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(2, db.getAllContacts().size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptytxt).getVisibility());
        ((EditText) screen.findViewById(R.id.search_text)).setText("zzz");
        typeNumber(screen, "Cy", "5550100400");
        // After an add, the list shows all three entries, even though the search box holds text
        // that matches none of them.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.nocntcts).getVisibility()); // no "no match" over the list
    }
}
