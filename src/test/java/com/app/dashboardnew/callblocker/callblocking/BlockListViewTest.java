/*
 * Runs the call-block list screen end to end under Robolectric, with a contacts provider that
 * serves one phone row. The test adds one typed number and one number picked from contacts through
 * the add dialogs. It then checks that a duplicate is refused, where the block database is kept
 * and that a lookup closes it, search filtering, the tap that opens history, and unblocking.
 * chooseType and typeNumber replay the taps on the add button, and each takes ShadowDialog's
 * latest dialog to be the one its own click just opened.
 */
package com.app.dashboardnew.callblocker.callblocking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.app.autocallrecorder_pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.TestContacts;
import app.database.ContactsDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BlockListViewTest {

    /** The phone's contacts: one contact with one number; given holds every cursor handed out. */
    public static class Contacts extends TestContacts {
        /**
         * Static, so it holds every cursor that query returns for as long as the class is loaded;
         * nothing in this file clears it.
         */
        public static final List<Cursor> given = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER});
            if (uri.toString().startsWith(Phone.CONTENT_URI.toString())) cursor.addRow(new Object[]{1, "Bob Stone", "5550100200"});
            given.add(cursor);
            return cursor;
        }
    }

    /** Taps + and picks "enter number" (or "from contacts") in the type dialog. */
    public static void chooseType(Activity screen, int option) {
        screen.findViewById(R.id.openfab).performClick();
        // option is a view id inside the type dialog, so this click must follow the add-button
        // click that opened that dialog.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    public static void typeNumber(Activity screen, String name, String number) {
        // Uses chooseType, so the enter-number dialog is the latest dialog when its fields are
        // filled on the next lines.
        chooseType(screen, R.id.block_enter_number);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.block_enter_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.block_enter_phone)).setText(number);
        // Submits the name and number together; the test's duplicate check relies on calling this
        // twice with the same values.
        dialog.findViewById(R.id.block_ok).performClick();
    }

    @Test
    public void addsTypedAndPickedNumbersRefusesDuplicateSearchesAndOpensHistory() {
        // The permission is granted before setupActivity, and the provider is registered under the
        // contacts authority, so the screen can read contacts and its resolver queries reach
        // Contacts.query.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        BlockListView screen = Robolectric.setupActivity(BlockListView.class);
        ListView list = screen.findViewById(R.id.block_list);

        typeNumber(screen, "Alice", "+91 555 123 4567");
        chooseType(screen, R.id.block_from_contacts);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the ACTION_PICK request the way a contacts picker would, with the URI of phone
        // row 1; the screen then shows a confirm dialog, whose OK button the next line clicks.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "1")));
        ShadowDialog.getLatestDialog().findViewById(R.id.block_ok).performClick();
        // One typed number plus one picked number gives 2 rows.
        assertEquals(2, list.getAdapter().getCount());

        typeNumber(screen, "Alice", "+91 555 123 4567");
        assertEquals("Contact Is Already Added", ShadowToast.getTextOfLatestToast());
        // A fresh ContactsDatabase on the same context counts the stored rows rather than the
        // adapter's rows, so the refused duplicate is shown not to have been written either.
        assertEquals(2, new app.database.ContactsDatabase(screen).getAllContacts().size());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "ACR Database1").exists()); // kept in the app's own storage
        // The handle is taken before isBlocked so that the last assertion can check that the
        // lookup closed the shared database when it was done.
        SQLiteDatabase open = BlockListView.database.getReadableDatabase();
        assertFalse(ContactsDatabase.isBlocked("5559999999", BlockListView.database));
        assertFalse(open.isOpen());

        ((EditText) screen.findViewById(R.id.search_text)).setText("bob");
        // The lowercase query matches only the picked contact's capitalised name, so 1 of the 2
        // rows is left.
        assertEquals(1, list.getAdapter().getCount());

        // Position 0 is counted in the filtered list, so the history extras come from the picked
        // contact and not from the first stored row.
        list.performItemClick(null, 0, 0);
        Intent history = shadowOf(screen).getNextStartedActivity();
        assertEquals(BlockListHistory.class.getName(), history.getComponent().getClassName());
        assertEquals("Bob Stone", history.getStringExtra("name"));
        assertEquals("5550100200", history.getStringExtra("number"));

        // Bob, unblocked from the search result, stays gone after the next add.
        list.getAdapter().getView(0, null, list).findViewById(R.id.Unblock).performClick();
        // Confirms the unblock; idling the main looper then runs the removal and the list refresh
        // that were posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.search_text)).setText("zzz");
        typeNumber(screen, "Cy", "5550100400");
        // A query that matches nothing is followed by an add, and the list shows 2 rows: the typed
        // number and the new one, with the unblocked contact not restored.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.nocntcts).getVisibility()); // no "no match" over the list
    }
}
