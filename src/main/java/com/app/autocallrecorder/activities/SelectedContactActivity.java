/*
 * Lets the user tick contacts for one of two stored lists, chosen by the "isIgnored" extra.
 * onCreate wires the list and the Save button, then loads the contacts at once if READ_CONTACTS is
 * granted; otherwise it asks for the permission and loads in the callback, closing with a toast on
 * refusal. loadContacts ticks the rows whose number is in the stored list. save writes back the
 * ticked rows and a count text, sets SettingsFragment.contactsChanged and finishes.
 */
package com.app.autocallrecorder.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;
import android.widget.TextView;

import com.app.autocallrecorder_pro.R;

import app.adapter.ContactListAdapter;
import app.dialogs.AppBaseActivity;
import app.models.ContactEntry;
import app.settings.SettingsFragment;
import app.utils.PrefsHelper;

import java.util.ArrayList;

/**
 * The contacts to record (PREF_LIST_SELECTED) or, with "isIgnored", the contacts to ignore
 * (PREF_LIST_IGNORED): the phone's contacts with the stored ones ticked. Save stores the ticked ones
 * and the count text that the settings show.
 */
public class SelectedContactActivity extends AppBaseActivity {
    /**
     * Request code for the contacts permission; the result handler does not check it and looks
     * only at the first grant result.
     */
    public static final int REQUEST_CONTACTS = 11;
    public ContactListAdapter adapter;
    public boolean isIgnored;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_contact);
        isIgnored = getIntent().getBooleanExtra("isIgnored", false);
        ((TextView) findViewById(R.id.tv_title)).setText(isIgnored ? R.string.contacts_to_ignore : R.string.contacts_to_record);
        ListView listView = findViewById(R.id.lv_contacts);
        adapter = new ContactListAdapter(this);
        listView.setAdapter(adapter);
        // Taps only flip a row's tick in the adapter; nothing is stored until Save is pressed.
        listView.setOnItemClickListener((parent, view, position, id) -> adapter.toggleSelected(position));
        findViewById(R.id.btn_save).setOnClickListener(v -> save());

        String[] permissions = {Manifest.permission.READ_CONTACTS};
        if (hasPermissions(permissions)) {
            loadContacts();
        } else {
            askPermissions(permissions, REQUEST_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            showToast(getString(R.string.contacts_permission_needed));
            finish();
        }
    }

    public String listKey() {
        // loadContacts reads and save writes this same key, so each mode works on a single list.
        return isIgnored ? "PREF_LIST_IGNORED" : "PREF_LIST_SELECTED";
    }

    /**
     * Every phone number of the contacts, ticked when it is in the stored list.
     */
    public void loadContacts() {
        // Stored entries are matched by number alone, so a contact whose name changed on the phone
        // keeps its tick.
        ArrayList<String> stored = new ArrayList<>();
        for (ContactEntry entry : PrefsHelper.getContactList(this, listKey())) {
            stored.add(entry.number);
        }
        ArrayList<ContactEntry> contacts = new ArrayList<>();
        int selected = 0;
        // Each phone number is its own row, sorted by display name, so a contact with two numbers
        // gives two rows that are ticked separately.
        Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContactEntry entry = new ContactEntry();
                entry.name = cursor.getString(0);
                entry.number = cursor.getString(1);
                // Matching uses exact string equality, so the same number stored with different
                // spacing or prefix is not ticked.
                entry.selected = stored.contains(entry.number);
                if (entry.selected) {
                    selected++;
                }
                contacts.add(entry);
            }
            cursor.close();
        }
        adapter.setContacts(contacts);
        // The selected count comes from the same pass and is handed to the adapter separately from
        // the list.
        adapter.setSelectedCount(selected);
    }

    public void save() {
        ArrayList<ContactEntry> chosen = new ArrayList<>();
        // When the adapter holds no list, an empty list is saved and the count text reads 0.
        if (adapter.contacts != null) {
            for (ContactEntry entry : adapter.contacts) {
                if (entry.selected) {
                    chosen.add(entry);
                }
            }
        }
        PrefsHelper.saveContactList(this, listKey(), chosen);
        // The count text is the number followed by a message; for example, 3 ticked rows give "3 "
        // followed by the selected_contacts_msg string.
        PrefsHelper.putString(this, isIgnored ? "PREF_IGNORED_CONTACT_TXT" : "PREF_SELECTED_CONTACT_TXT",
                chosen.size() + " " + getString(isIgnored ? R.string.ignore_contacts_msg : R.string.selected_contacts_msg));
        SettingsFragment.contactsChanged = true;
        finish();
    }
}
