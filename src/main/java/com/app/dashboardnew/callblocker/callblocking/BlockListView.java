/*
 * Lists the blocked numbers stored in ContactsDatabase and lets the user add, search and open
 * them. onCreate copies the stored entries into the shared contacts list shown through
 * BlockListAdapter. The add button opens a type dialog that either picks a phone contact, after
 * asking for READ_CONTACTS, or opens a number-entry dialog; a picked contact comes back in
 * onActivityResult and opens AddBlockDialog. The static database and layouts let the static
 * addBlockedContact, called with this screen's list and views, store an entry and refresh them, so
 * they must be set by onCreate first. Both search fields reload the list from the database on
 * every keystroke and filter it through applyFilter; tapping a row opens BlockListHistory for that
 * name and number.
 */
package com.app.dashboardnew.callblocker.callblocking;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.app.autocallrecorder_pro.R;
import com.google.android.material.snackbar.Snackbar;

import app.common.Analytics;
import app.blocklist.BlockListAdapter;
import app.core.features.callblocker.components.AddBlockDialog;
import app.core.features.callblocker.components.BlockHelper;
import app.core.features.callblocker.components.BlockTypeDialog;
import app.model.ContactEntry;
import app.model.ContactItem;
import app.core.features.callblocker.components.ContactPickerFragment;
import app.core.features.callblocker.components.EnterNumberDialog;
import app.database.ContactsDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BlockListView extends AppCompatActivity {

    /**
     * Static so that getDatabase and addBlockedContact can reach it without an instance; each
     * onCreate replaces it.
     */
    public static ContactsDatabase database;
    public ListView listView;
    public ImageView fabButton;

    /**
     * Used for every READ_CONTACTS request, whether made directly or from the snackbar action; the
     * grant is handled in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    /**
     * Ties the contact picker's result to onActivityResult. Both pickContact and the
     * post-permission path start the picker with it.
     */
    private static final int SELECTED_CONTACT_REQUEST_CODE = 1001;
    /**
     * Request code for the READ_PHONE_STATE and CALL_PHONE pair. Its result branch reads two grant
     * results in that order.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    public BlockListAdapter contactAdapter;
    /**
     * Read after the phone permissions are granted: 1 picks a contact, 2 opens the contact picker
     * fragment, 3 opens the number-entry dialog.
     */
    public int pendingAction;
    public String selectedNumber = null;
    public String selectedName = null;
    /**
     * Shared with the dialogs and the picker fragment. It is cleared and refilled in place rather
     * than replaced, so their references keep seeing the current entries.
     */
    public List<ContactItem> contacts = null;
    public BlockHelper helper;
    public List<ContactEntry> blockedList = null;
    /**
     * Static so addBlockedContact can hide them after adding an entry; emptyLayout is for an empty
     * database, noContactsLayout for a search with no match.
     */
    public static RelativeLayout emptyLayout, noContactsLayout;
    public EditText searchText;
    public static LinearLayout blockViewLayout;
    public ImageView searchButton;
    public ImageView backButton;

    /**
     * When the system says a rationale should be shown, the request waits for the user to tap "Ok"
     * on an indefinite snackbar. Otherwise it is made at once; both ways use the READ_CONTACTS
     * request code.
     */
    public final void requestPermissionWithRationale(final String permission, String rationale) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            // The snackbar is anchored to the app_icon view, which must exist in the current
            // layout.
            final View container = findViewById(R.id.app_icon);
            Snackbar.make(container, rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction("Ok", new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            ActivityCompat.requestPermissions(BlockListView.this,
                                    new String[]{permission},
                                    MY_PERMISSIONS_REQUEST_READ_CONTACTS);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission},
                    MY_PERMISSIONS_REQUEST_READ_CONTACTS);
        }
    }

    /**
     * Without READ_CONTACTS this only asks for it; the picker is then started from
     * onRequestPermissionsResult once the grant arrives. The picker works on phone rows, so the
     * chosen URI has number and display-name columns.
     */
    public final void pickContact() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission
                .READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissionWithRationale(Manifest.permission.READ_CONTACTS, "Allows an application to read the user's contacts data.");
        } else {
            Intent pickContactIntent = new Intent(Intent.ACTION_PICK,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(pickContactIntent, SELECTED_CONTACT_REQUEST_CODE);
        }
    }

    /**
     * Keeps contacts whose name or number contains the text, ignoring case. A contact is skipped
     * when the search text is longer than both its name and its number.
     */
    public final void applyFilter(int length, String query) {
        List<ContactItem> temp = new ArrayList<>();
        // Despite its name, this holds the lower-cased search text; matching lower-cases both name
        // and number, so "ANN" finds "Joanne".
        String lowerCaseName = query.toLowerCase();
        for (ContactItem contact : contacts) {
            // Callers pass the query's own length. With "ann" (length 3), a contact named "Jo"
            // with number "12" is skipped, because the longer of its two fields is only 2
            // characters.
            if (length <= Math.max(contact.getName().length(), contact.getNumber().length())) {
                if (contact.getName().toLowerCase().contains(lowerCaseName)
                        || contact.getNumber().toLowerCase().contains(lowerCaseName)) {
                    temp.add(contact);
                }
            }
        }
        // Any match is shown at once, and both empty-state layouts are hidden.
        if (temp.size() != 0) {
            contactAdapter = new BlockListAdapter(BlockListView.this, temp);
            listView.setAdapter(contactAdapter);
            noContactsLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        } else if (contacts.size() == 0 && lowerCaseName.length() <= 0) {
            noContactsLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else if (contacts.size() > 0 && lowerCaseName.length() <= 0) {
            contactAdapter = new BlockListAdapter(BlockListView.this, contacts);
            listView.setAdapter(contactAdapter);
            noContactsLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        } else if (temp.size() == 0 && lowerCaseName.length() > 0) {
            contactAdapter = new BlockListAdapter(BlockListView.this, temp);
            listView.setAdapter(contactAdapter);
            noContactsLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            noContactsLayout.setVisibility(View.VISIBLE);
            if (emptyLayout.getVisibility() == View.VISIBLE) {
                emptyLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * "Yes" runs the given listener, while "NO" finishes the whole activity.
     */
    public final void showPermissionDialog(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("Yes", listener)
                .setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                BlockListView.this.finish();
                            }
                        })
                .create()
                .show();
    }

    /**
     * Returns the static database, which is null until an onCreate has run.
     */
    public static ContactsDatabase getDatabase() {
        return database;
    }

    /**
     * Adds an entry only if its number is not blocked yet.
     * The stored date uses dd/MM/yyyy HH:mm:ss on a 24-hour clock.
     */
    public static void addBlockedContact(String name, String number, ListView listView, List<ContactItem> contacts, Activity activity) {

        // Duplicates are judged by number only, so the same number under another name still counts
        // as already added.
        if (!ContactsDatabase.isBlocked(number, database)) {
            // The entry goes into the database, and the list is rebuilt from it before the
            // adapter is set over it, so rows unblocked from a search result stay gone.
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat(
                    "dd/MM/yyyy HH:mm:ss");
            String formattedDate = df.format(c.getTime());
            ContactEntry entry = new ContactEntry(number, name,
                    formattedDate);
            database.addContact(entry);
            // The list is refilled from getAllContacts, so it matches the database in stored order
            // rather than keeping any earlier filter.
            contacts.clear();
            for (ContactEntry blocked : database.getAllContacts()) {
                contacts.add(new ContactItem(blocked.getName(), blocked.getNumber()));
            }
            System.out.println("BlockListView.onActivityResult  "
                    + database + "  " + name);
            // Right after a successful add the list is not empty, so the adapter is replaced and
            // both empty-state layouts are hidden.
            if (contacts.size() > 0) {
                listView.setAdapter(new BlockListAdapter(activity, contacts));
                emptyLayout.setVisibility(View.GONE);
                noContactsLayout.setVisibility(View.GONE);
            }
        } else {
            Toast.makeText(activity, "Contact Is Already Added",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("BlockListView.onActivityRequestttcode...." + requestCode + "  " + resultCode);
        switch (requestCode) {

            case SELECTED_CONTACT_REQUEST_CODE:
                // A cancelled pick returns without any message.
                if (resultCode == RESULT_OK) {
                    Uri uri = null;
                    Cursor phones = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

                    phones.moveToFirst();
                    phones.close();
                    Cursor c = null;

                    try {
                        // The URI names the chosen phone row. If data is null or the query fails,
                        // the catch below shows the same toast as an empty result.
                        uri = data.getData();
                        c = getContentResolver().query(uri, null, null, null, null);

                        // An empty cursor means no row could be read, so the user is told the
                        // contact cannot be added.
                        if (c.moveToFirst()) {

                            int phoneIdx = c.getColumnIndex(Phone.NUMBER);
                            int nameIdx = c.getColumnIndex(Phone.DISPLAY_NAME);
                            selectedNumber = c.getString(phoneIdx);
                            selectedName = c.getString(nameIdx);
                            // An empty or missing display name is passed on as "Unknown", which the
                            // history screen shows with the generic icon.
                            Dialog dlg = new AddBlockDialog(this, false, selectedName != null && selectedName.length() > 0 ? selectedName : "Unknown", selectedNumber, listView, contacts);
                            // The overlay stays visible only while the add dialog is open;
                            // dismissing the dialog hides it.
                            blockViewLayout.setVisibility(View.VISIBLE);
                            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    blockViewLayout.setVisibility(View.GONE);
                                }
                            });
                            dlg.show();
                        } else {
                            Toast.makeText(this, " Sorry!! unable to add, please enter name and numner for block this contact ", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, " Sorry!! unable to add, please enter name and numner for block this contact ", Toast.LENGTH_SHORT).show();
                    } finally {
                        // Closed in finally, so the cursor is released whether the dialog opened
                        // or an error occurred.
                        if (c != null) c.close();
                    }
                }
                break;
            default:
                break;
        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // When READ_CONTACTS is granted, the picker opens at once. Denial does nothing here.
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent contactsIntent = new Intent(Intent.ACTION_PICK,
                            ContactsContract.Contacts.CONTENT_URI);
                    // Setting the phone item type makes the picker return a phone entry, so
                    // onActivityResult can read the number and display name from it.
                    contactsIntent
                            .setType(Phone.CONTENT_TYPE);
                    startActivityForResult(
                            contactsIntent,
                            SELECTED_CONTACT_REQUEST_CODE);
                }
                break;
            case PERMISSION_REQUEST_CODE: {

                // Indexes 0 and 1 follow the order READ_PHONE_STATE, CALL_PHONE used when the
                // dialog below asks again.
                if (grantResults.length > 0) {
                    boolean readPhoneStatePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean callPhonePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (readPhoneStatePermission && callPhonePermission) {
                        if (this.pendingAction == 1) {
                            pickContact();
                        } else if (this.pendingAction == 2) {
                            // Blocking is switched on before the picker fragment opens, and the
                            // fragment gets the shared list and list view.
                            this.helper.setBlockingEnabled(true);
                            ContactPickerFragment contactPickerFragment = new ContactPickerFragment();
                            contactPickerFragment.setup(this, this.contacts, this.listView);
                            FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
                            fragTransaction.replace(R.id.content_main, contactPickerFragment);
                            // Added to the back stack so that Back returns to the block list
                            // instead of leaving the activity.
                            fragTransaction.addToBackStack(null);
                            fragTransaction.commit();
                        } else if (this.pendingAction == 3) {
                            new EnterNumberDialog(this, database,
                                    listView, contacts).show();
                        }
                    } else if (Build.VERSION.SDK_INT >= 23 && (shouldShowRequestPermissionRationale("android.permission.READ_PHONE_STATE") || shouldShowRequestPermissionRationale("android.permission.CALL_PHONE"))) {
                        showPermissionDialog(getResources().getString(R.string.pindi_open_permission_msg), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(new String[]{"android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE"}, BlockListView.PERMISSION_REQUEST_CODE);
                                }
                            }
                        });
                    }
                }

                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blocker_contact_block);

        Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setTitle(getApplicationContext().getResources().getString(R.string.block_list));
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = findViewById(R.id.block_list);
        emptyLayout = findViewById(R.id.emptytxt);
        noContactsLayout = findViewById(R.id.nocntcts);
        noContactsLayout.setVisibility(View.GONE);
        helper = new BlockHelper(this);
        // Assigned before any button can open a dialog, because the dialogs and addBlockedContact
        // read this static field.
        database = new ContactsDatabase(this);
        blockViewLayout = findViewById(R.id.blckview);
        blockViewLayout.setVisibility(View.GONE);
        contacts = new ArrayList<ContactItem>();
        blockedList = new ArrayList<ContactEntry>();
        // The list rows start from this read. The search listeners read the database again on each
        // change.
        blockedList = database.getAllContacts();

        searchText = findViewById(R.id.search_text);
        searchButton = findViewById(R.id.search);
        backButton = findViewById(R.id.blockback);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlockListView.this.finish();
            }
        });

        Handler mHandler = new Handler();

        fabButton = findViewById(R.id.openfab);
        fabButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog reports which way the user chose to add a number.
                new BlockTypeDialog(BlockListView.this,
                        new BlockTypeDialog.OnTypeSelectedListener() {
                            @Override
                            public void onTypeSelected(int whichType) {
                                // 1: pick from contacts, 2: enter a number
                                if (whichType == 1) {
                                    Analytics.logEvent(v.getContext(), "Click_On_CallBlock_Type", "CallBlockTypeContact", "AN_BlocK_Contact_In_CallBlocker");
                                    pickContact();
                                } else if (whichType == 2) {
                                    Analytics.logEvent(v.getContext(), "Click_On_CallBlock_Type",
                                            "CallBlockTypeEnterNumber",
                                            "AN_BlocK_EnterNumber_In_CallBlocker");
                                    // The entry dialog gets the same database, list view and
                                    // shared list, so it can refresh this screen after saving.
                                    new EnterNumberDialog(BlockListView.this, getDatabase(),
                                            listView, contacts).show();
                                }
                            }
                        }).show();
            }
        });
        // Only a non-empty database sets an adapter and hides the empty-list layout.
        if (blockedList.size() > 0) {
            for (int i = 0; i < blockedList.size(); i++) {
                contacts.add(new ContactItem(blockedList.get(i).getName(), blockedList.get(i).getNumber()));
            }

            contactAdapter = new BlockListAdapter(
                    BlockListView.this, contacts);
            listView.setAdapter(contactAdapter);
            emptyLayout.setVisibility(View.GONE);
        }

        // Tapping the field clears the placeholder so typing starts on a blank field.
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set the hint to empty
                searchText.setHint("");
                // Set the cursor visible
                searchText.setCursorVisible(true);

            }
        });
        searchText.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Every change reloads the full list from the database before filtering. Deleting
                // a character therefore widens the results again instead of filtering an already
                // filtered list.
                contacts.clear();
                blockedList = database.getAllContacts();

                for (int i = 0; i < blockedList.size(); i++) {
                    contacts.add(new ContactItem(blockedList.get(i).getName(), blockedList.get(i).getNumber()));
                }

                int length = s.length();

                if (length <= 0) {

                    // The placeholder comes back only when the field is emptied.
                    searchText.setHint("Search");
                }

                applyFilter(length, s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Shows the search field, hides the keyboard, and then re-applies the filter with the text
        // already typed.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                searchText.setVisibility(View.VISIBLE);
                searchText.setCursorVisible(true);
                searchText.performClick();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchButton.getWindowToken(), 0);
                int length = searchText.getText().length();
                applyFilter(length, searchText.getText().toString());
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Reads from the adapter on the list, not from contacts, so the position matches
                // the filtered rows the user sees.
                String name_ = ((BlockListAdapter) parent.getAdapter()).contacts.get(position).getName();
                String num = ((BlockListAdapter) parent.getAdapter()).contacts.get(position).getNumber();
                Intent i = new Intent(BlockListView.this, BlockListHistory.class);
                i.putExtra("name", name_);
                i.putExtra("number", num);
                BlockListView.this.startActivity(i);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_block, menu);
        MenuItem mSearchItem = menu.findItem(R.id.action_search);
        SearchView sv = (SearchView) mSearchItem.getActionView();
        // Finds the text field inside the SearchView by its support-library id so its colours can
        // be set.
        EditText searchEditText = sv.findViewById(com.google.android.material.R.id.search_src_text);
        searchEditText.setTextColor(Color.WHITE);
        searchEditText.setHintTextColor(getResources().getColor(R.color.white));
        searchEditText.setCursorVisible(true);

        InputMethodManager inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(searchEditText,
                InputMethodManager.SHOW_IMPLICIT);


        searchEditText.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                contacts.clear();
                blockedList = database.getAllContacts();

                for (int i = 0; i < blockedList.size(); i++) {
                    contacts.add(new ContactItem(blockedList.get(i).getName(), blockedList.get(i).getNumber()));

                }

                int length = s.length();

                if (length <= 0) {
                    searchEditText.setHint("Search");
                }

                applyFilter(length, s.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Returning true makes the inflated menu and its search item visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
