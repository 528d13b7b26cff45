/*
 * Feeds a fake contacts provider with three numbers and opens the contact picker from the settings
 * screen. The test picks the first and third rows and saves. It then checks that two entries are
 * stored under PREF_LIST_SELECTED, that the recording service matches numbers against that stored
 * list, and that the settings screen reports the count.
 */
package com.app.autocallrecorder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.autocallrecorder.services.CallRecordService;
import com.app.autocallrecorder_pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.TestContacts;
import app.models.ContactEntry;
import app.settings.SettingsFragmentTest;
import app.utils.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class SelectedContactActivityTest {

    /** The phone's contacts: three numbers. */
    public static class Contacts extends TestContacts {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Ann", "+44 7700 900001"});
            cursor.addRow(new Object[]{"Bob", "07700900002"});
            cursor.addRow(new Object[]{"Cy", "07700900003"});
            return cursor;
        }
    }

    @Test
    public void twoChosenContactsAreStoredAndCounted() {
        // The provider is registered and the read permission granted before the picker first
        // queries contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        View settings = SettingsFragmentTest.open().settingsFragment.getView();
        settings.findViewById(R.id.ll_record_selected).performClick();
        // The picker is built from the intent that the settings row started.
        SelectedContactActivity activity = Robolectric.buildActivity(SelectedContactActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();

        ListView list = activity.findViewById(R.id.lv_contacts);
        assertEquals(3, list.getCount());
        for (int position : new int[]{0, 2}) {
            // Clicking positions 0 and 2 selects the first and third contacts and leaves the
            // middle one out.
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        }
        // With no window attached, the list is measured and laid out by hand. After that its child
        // rows have real heights, and the selected rows can be compared.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertTrue(list.getChildAt(0).findViewById(R.id.row_selector).getHeight() > 0);
        assertEquals(list.getChildAt(0).getHeight(), list.getChildAt(1).getHeight());
        activity.findViewById(R.id.btn_save).performClick();

        assertTrue(activity.isFinishing());
        ArrayList<ContactEntry> stored = PrefsHelper.getContactList(activity, "PREF_LIST_SELECTED");
        assertEquals(2, stored.size());
        // Entries keep list order, so the second stored entry is the third contact.
        assertEquals("Cy", stored.get(1).name);
        // the recorder's "chosen contacts" mode reads this list
        CallRecordService recorder = Robolectric.buildService(CallRecordService.class).get();
        // The number is asked for in international plus form, yet it matches the third contact,
        // which is stored in local form. So the lookup is not a plain string compare. The second
        // contact was never chosen and must not match.
        assertTrue(recorder.isNumberInList(activity, "+447700900003", "PREF_LIST_SELECTED"));
        assertFalse(recorder.isNumberInList(activity, "07700900002", "PREF_LIST_SELECTED"));
        // Reopening settings reads the stored list again, so the count shows two.
        View again = SettingsFragmentTest.open().settingsFragment.getView();
        assertEquals("2 contacts to record", ((TextView) again.findViewById(R.id.tv_selected)).getText().toString());
    }
}
