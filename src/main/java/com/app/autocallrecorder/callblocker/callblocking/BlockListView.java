/*
 * Shows the call-block list stored in a ContactDatabase and lets the user add, search and open
 * blocked numbers. onCreate loads every stored record into contactList and binds it to the
 * ListView through a BlockListAdapter. Adding starts from the floating button: a BlockTypeDialog
 * leads either to the contact picker, which ends in onActivityResult and an AddBlockDialog, or to
 * an EnterNumberDialog. The static fields blockStore, blockViewLayout, emptyTextLayout and
 * noContactsLayout are shared with the static helpers, so onCreate must run before any of them is
 * called. Both search fields reload contactList from the store on every keystroke and then narrow
 * it with filterList.
 */
package com.app.autocallrecorder.callblocker.callblocking;

import android.app.Activity;
import android.app.FragmentTransaction;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.app.autocallrecorder_pro.R;
import com.google.android.material.snackbar.Snackbar;

import app.common.Analytics;
import app.blocklist.BlockListAdapter;
import app.data.blocklist.ContactDatabase;
import app.core.features.callblocker.components.EnterNumberDialog;
import app.core.features.callblocker.components.ContactPickerFragment;
import app.core.features.callblocker.components.BlockHelper;
import app.core.features.callblocker.components.BlockTypeDialog;
import app.data.entity.BlockedRecord;
import app.core.features.callblocker.components.AddBlockDialog;
import app.model.ContactItem;
import com.app.dashboardnew.callblocker.callblocking.BlockListHistory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BlockListView extends AppCompatActivity {
    /**
     * Set from the picked contact row in onActivityResult and passed on to the AddBlockDialog.
     */
    public String selectedName = null;
    public String selectedNumber = null;
    // Action resumed once phone permissions are granted: 1 pick contact, 2 block-number screen, 3 enter number
    public int pendingAction;
    /**
     * Only used when pending action 2 is resumed, where blocking is switched on before the picker
     * fragment opens.
     */
    public BlockHelper settings;
    public ListView blockListView;
    /**
     * Replaced in every onCreate. It is static so that addBlockedContact and the dialogs can reach
     * the store without holding this activity.
     */
    public static ContactDatabase blockStore;
    /**
     * Rows currently backing the list. It is null until onCreate, and the search watchers and
     * addBlockedContact clear and refill it from the store.
     */
    public List<ContactItem> contactList = null;
    /**
     * Latest snapshot of the store's records. Each search keystroke replaces it through
     * setBlockedRecords.
     */
    public List<BlockedRecord> blockedRecords = null;
    /**
     * A new adapter is made whenever filterList has rows to show, so this holds the most recent
     * one.
     */
    public BlockListAdapter adapter;
    /**
     * Made visible when the add dialog for a picked contact opens. hideBlockView makes it gone
     * again.
     */
    public static LinearLayout blockViewLayout;
    public ImageView openFab, backButton;
    /**
     * Shown when the store has no entries and the query is empty.
     */
    public static RelativeLayout emptyTextLayout;
    /**
     * Shown when a non-empty query matches nothing.
     */
    public static RelativeLayout noContactsLayout;
    public EditText searchText;
    public ImageView searchButton;

    /**
     * Without READ_CONTACTS the picker is not opened here. Instead the request made under code 100
     * opens it from onRequestPermissionsResult once the user grants, so no second tap is needed.
     * With the permission, the picker lists phone data rows, and each result then carries both a
     * number and a display name.
     */
    public final void pickContact() {

        if (ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED)
        {
            requestPermissionThenRun("android.permission.READ_CONTACTS", "Allows an application to read the user's contacts data.");
        } else  //permission granted
        {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(intent, 1001);
        }
    }

    /**
     * Every request from here uses code 100, which onRequestPermissionsResult treats as the
     * contacts permission, whatever permission is passed in.
     */
    public final void requestPermissionThenRun(final String permission, String message) {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            // The explanation stays until the user taps Ok,
            // and only then is the permission requested.
            Snackbar.make(findViewById(R.id.app_icon), message, Snackbar.LENGTH_INDEFINITE).setAction("Ok", new View.OnClickListener() {
                public void onClick(View v) {
                    ActivityCompat.requestPermissions(BlockListView.this, new String[]{permission}, 100);
                }
            }).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, 100);
        }
    }

    // Request code 1: phone permissions for the pending action; 100: contacts permission
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Under code 1 the results come in request order, READ_PHONE_STATE first and CALL_PHONE
        // second, as in the re-request below. Both must be granted before the pending action runs.
        boolean firstGranted;
        boolean secondGranted = true;
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    firstGranted = true;
                } else {
                    firstGranted = false;
                }
                if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    secondGranted = false;
                }
                // A pendingAction outside 1 to 3 matches no branch, so nothing runs even when both
                // permissions are granted.
                if (firstGranted && secondGranted) {
                    int action = this.pendingAction;
                    if (action == 1) {
                        pickContact();
                    } else if (action == 2) {
                        this.settings.setBlockingEnabled(true);
                        ContactPickerFragment blockNumberFragment = new ContactPickerFragment();
                        blockNumberFragment.setup(this, contactList, blockListView);
                        // The fragment replaces the main content and is added to the back stack,
                        // so Back returns to the list instead of closing the activity.
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.content_main, blockNumberFragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    } else if (action == 3) {
                        (new EnterNumberDialog(this, blockStore, blockListView, contactList)).show();
                    }
                } else if (Build.VERSION.SDK_INT >= 23 && (BlockListView.this.shouldShowRequestPermissionRationale("android.permission.READ_PHONE_STATE") || BlockListView.this.shouldShowRequestPermissionRationale("android.permission.CALL_PHONE"))) {
                    showConfirmDialog(getResources().getString(R.string.pindi_open_permission_msg), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (Build.VERSION.SDK_INT >= 23) {
                                requestPermissions(new String[]{"android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE"}, 1);
                            }
                        }
                    });
                }
            }
        } else if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            intent.setType("vnd.android.cursor.dir/phone_v2");
            startActivityForResult(intent, 1001);
        }
    }

    /**
     * "Yes" runs the given listener. "NO" finishes the activity, so declining the permission
     * prompt leaves the block list screen.
     */
    public final void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setPositiveButton("Yes", onClickListener).setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                BlockListView.this.finish();
            }
        }).create().show();
    }


    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        System.out.println("BlockListView.onActivityRequestttcode...." + requestCode + "  " + resultCode);
        // 1001 is the request code shared by both contact pick intents.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            Cursor contactsCursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            contactsCursor.moveToFirst();
            contactsCursor.close();
            Cursor cursor = null;
            try {
                Uri data = intent.getData();
                // The returned URI points at one phone data row. "data1" is that row's number
                // column and "display_name" is the contact's name.
                cursor = getContentResolver().query(data, null, null, null, null);
                if (cursor.moveToFirst()) {
                    int numberIndex = cursor.getColumnIndex("data1");
                    int nameIndex = cursor.getColumnIndex("display_name");
                    this.selectedNumber = cursor.getString(numberIndex);
                    this.selectedName = cursor.getString(nameIndex);
                    AddBlockDialog contactBlockDialog;
                    // An empty or missing name falls back to "Unknown".
                    String displayName = this.selectedName != null && this.selectedName.length() > 0 ? this.selectedName : "Unknown";
                    contactBlockDialog = new AddBlockDialog(this, false, displayName, this.selectedNumber, this.blockListView, this.contactList);
                    // hideBlockView hides this layout again.
                    blockViewLayout.setVisibility(View.VISIBLE);
                    contactBlockDialog.show();

                } else {
                    // Shown when the picked URI yields no row. The catch below shows the same
                    // message for any exception, including a null result intent.
                    Toast.makeText(this, " Sorry!! unable to add, please enter name and numner for block this contact ", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                Toast.makeText(this, " Sorry!! unable to add, please enter name and numner for block this contact ", Toast.LENGTH_SHORT).show();
            } finally {
                // Closed in finally so the cursor is released on success, on an empty result and
                // on an exception alike.
                if (cursor != null) cursor.close();
            }
        }
    }

    /**
     * Adds a contact to the block store and the visible list. It relies on blockStore,
     * emptyTextLayout and noContactsLayout having been set in onCreate.
     */
    public static void addBlockedContact(String name, String number, ListView listView, List<ContactItem> list, Activity activity) {
        // Duplicates are detected by number.
        if (ContactDatabase.isBlocked(number, blockStore)) {
            Toast.makeText(activity, "Contact Is Already Added", Toast.LENGTH_SHORT).show();
            return;
        }
        // The entry goes into the store, and the caller's list is rebuilt from it. A fresh adapter
        // is built over that list so the new row shows at once, and rows unblocked from a search
        // result stay gone.
        Calendar now = Calendar.getInstance();
        // The added time is stored as day/month/year with a 24-hour clock and seconds, always two
        // digits per part and four for the year.
        String date = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(now.getTime());
        BlockedRecord blockedRecord = new BlockedRecord(number, name, date);
        blockStore.insertContact(blockedRecord);
        // Rebuilding from the store means the list follows the store's order and drops any search
        // filter that was in effect.
        list.clear();
        for (BlockedRecord blocked : blockStore.getAllContacts()) {
            list.add(new ContactItem(blocked.getName(), blocked.getNumber()));
        }

        System.out.println("BlockListView.onActivityResult  " + blockStore + "  " + name);

        // The empty-state views are only hidden here, never shown. With at least one stored entry,
        // both are hidden together with the new adapter.
        if (list.size() > 0) {
            listView.setAdapter(new BlockListAdapter(activity, list));
            emptyTextLayout.setVisibility(View.GONE);
            noContactsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * This static method touches the layout saved by the most recent onCreate, so it must not be
     * called before that.
     */
    public static void hideBlockView() {
        blockViewLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Views are looked up before the store is opened, and the store is opened before its records
     * are read. The "no match" and add-contact layouts start hidden.
     */
    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        setContentView(R.layout.blocker_contact_block);


        final Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setTitle(getApplicationContext().getResources().getString(R.string.block_list));
        toolbar.setTitleTextColor(Color.WHITE);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        blockListView = findViewById(R.id.block_list);
        emptyTextLayout = findViewById(R.id.emptytxt);
        noContactsLayout = findViewById(R.id.nocntcts);
        noContactsLayout.setVisibility(View.GONE);
        settings = new BlockHelper(this);
        blockStore = new ContactDatabase(this);



        blockViewLayout = findViewById(R.id.blckview);
        blockViewLayout.setVisibility(View.GONE);
        contactList = new ArrayList<>();
        blockedRecords = new ArrayList<>();
        // Replaces the empty list made just above with the store's current records.
        blockedRecords = blockStore.getAllContacts();

        searchText = findViewById(R.id.search_text);
        searchButton = findViewById(R.id.search);

        backButton = findViewById(R.id.blockback);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });


        Handler handler = new Handler();
        openFab = findViewById(R.id.openfab);
        openFab.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Type 1 goes through pickContact and its permission check. Type 2 opens the
                // number-entry dialog directly on the shared store, list view and contact list.
                // Any other type does nothing.
                BlockTypeDialog blockTypeDialog = new BlockTypeDialog(BlockListView.this, new BlockTypeDialog.OnTypeSelectedListener() {
                    @Override
                    public void onTypeSelected(int type) {
                        if (type == 1) {
                            Analytics.logEvent(view.getContext(), "Click_On_CallBlock_Type", "CallBlockTypeContact", "AN_BlocK_Contact_In_CallBlocker");
                            openContactPicker(BlockListView.this);
                        } else if (type == 2) {
                            Analytics.logEvent(view.getContext(), "Click_On_CallBlock_Type", "CallBlockTypeEnterNumber", "AN_BlocK_EnterNumber_In_CallBlocker");
                            EnterNumberDialog addNumberDialog = new EnterNumberDialog(BlockListView.this, BlockListView.getBlockStore(), BlockListView.getListView(BlockListView.this), BlockListView.getContactList(BlockListView.this));
                            addNumberDialog.show();
                        }
                    }
                });
                blockTypeDialog.show();
            }
        });

        // With an empty store, no adapter is set and the empty-text layout keeps its
        // layout-defined visibility.
        if (blockedRecords.size() > 0) {
            for (int i = 0; i < blockedRecords.size(); i++) {
                contactList.add(new ContactItem(blockedRecords.get(i).getName(), blockedRecords.get(i).getNumber()));
            }
            adapter = new BlockListAdapter(BlockListView.this, contactList);
            blockListView.setAdapter(adapter);
            emptyTextLayout.setVisibility(View.GONE);
        }


        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field clears the hint so the cursor shows on a blank field.
                searchText.setHint("");
                searchText.setCursorVisible(true);

            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                BlockListView.getContactList(BlockListView.this).clear();
                BlockListView.setBlockedRecords(BlockListView.this, BlockListView.getBlockStore().getAllContacts());
                for (int i = 0; i < BlockListView.getBlockedRecords(BlockListView.this).size(); ++i) {
                    BlockListView.getContactList(BlockListView.this).add(new ContactItem(((BlockedRecord) BlockListView.getBlockedRecords(BlockListView.this).get(i)).getName(), ((BlockedRecord) BlockListView.getBlockedRecords(BlockListView.this).get(i)).getNumber()));
                }

                int textLength = text.length();
                if (textLength <= 0) {
                    // The hint comes back once the field is emptied.
                    searchText.setHint("Search");
                }
                BlockListView.this.filterList(textLength, text.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Shows the field and hides the keyboard, then re-runs the filter on the current text
        // without reloading from the store.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setVisibility(View.VISIBLE);
                searchText.setCursorVisible(true);
                searchText.performClick();
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(BlockListView.getSearchButton(BlockListView.this).getWindowToken(), 0);
                int textLength = searchText.getText().length();
                BlockListView.this.filterList(textLength, searchText.getText().toString());

            }
        });


        blockListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is read from the adapter currently attached, which may be a filtered
                // one, so the position matches the row the user actually tapped.
                String name = ((BlockListAdapter) parent.getAdapter()).contacts.get(position).getName();
                String number = ((BlockListAdapter) parent.getAdapter()).contacts.get(position).getNumber();
                Intent historyIntent = new Intent(BlockListView.this, BlockListHistory.class);
                historyIntent.putExtra("name", name);
                historyIntent.putExtra("number", number);
                BlockListView.this.startActivity(historyIntent);

            }
        });

    }


    // Shows entries whose name or number contains the query, or the matching empty view
    public final void filterList(int textLength, String text) {
        ArrayList<ContactItem> filteredList = new ArrayList<>();
        String lowerCaseQuery = text.toLowerCase();
        for (ContactItem contact : this.contactList) {
            // An entry whose name and number are both shorter than the query cannot match it.
            if (textLength > Math.max(contact.getName().length(), contact.getNumber().length())) continue;
            if (!contact.getName().toLowerCase().contains(lowerCaseQuery) && !contact.getNumber().toLowerCase().contains(lowerCaseQuery))
                continue;
            filteredList.add(contact);
        }
        if (filteredList.size() != 0) {
            this.adapter = new BlockListAdapter(this, filteredList);
            this.blockListView.setAdapter(adapter);
            noContactsLayout.setVisibility(View.GONE);
            emptyTextLayout.setVisibility(View.GONE);

        } else if (this.contactList.size() == 0 && lowerCaseQuery.length() <= 0) {
            noContactsLayout.setVisibility(View.GONE);
            emptyTextLayout.setVisibility(View.VISIBLE);
        } else if (this.contactList.size() > 0 && lowerCaseQuery.length() <= 0) {
            this.adapter = new BlockListAdapter(this, this.contactList);
            this.blockListView.setAdapter(adapter);
            noContactsLayout.setVisibility(View.GONE);
            emptyTextLayout.setVisibility(View.GONE);

        } else if (filteredList.size() == 0 && lowerCaseQuery.length() > 0) {
            this.adapter = new BlockListAdapter(this, filteredList);
            this.blockListView.setAdapter(adapter);
            noContactsLayout.setVisibility(View.VISIBLE);
            emptyTextLayout.setVisibility(View.GONE);
        }
        else {
            noContactsLayout.setVisibility(View.VISIBLE);
            if (emptyTextLayout.getVisibility() == View.VISIBLE) {
                emptyTextLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_block, menu);

        final int searchEditId = R.id.action_search;

        SearchView searchView = (SearchView) menu.findItem(searchEditId).getActionView();

        // The SearchView's inner text field is looked up by id so its text, hint and cursor can be
        // styled for the white-on-toolbar look.
        EditText searchEditText = searchView.findViewById(com.google.android.material.R.id.search_src_text);
        searchEditText.setTextColor(Color.WHITE);
        searchEditText.setHintTextColor(getResources().getColor(R.color.white));
        searchEditText.setCursorVisible(true);

        InputMethodManager manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Asks for the keyboard on the search field as soon as the menu is built.
        manager.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

                BlockListView.getContactList(BlockListView.this).clear();
                BlockListView.setBlockedRecords(BlockListView.this, BlockListView.getBlockStore().getAllContacts());
                for (int i = 0; i < BlockListView.getBlockedRecords(BlockListView.this).size(); ++i) {
                    BlockListView.getContactList(BlockListView.this).add(new ContactItem(((BlockedRecord) BlockListView.getBlockedRecords(BlockListView.this).get(i)).getName(), ((BlockedRecord) BlockListView.getBlockedRecords(BlockListView.this).get(i)).getNumber()));
                }

                int textLength = text.length();
                if (textLength <= 0) {
                    searchEditText.setHint("Search");
                }
                BlockListView.this.filterList(textLength, text.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow closes the screen, the same as the back button in the layout.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The static accessors below give the anonymous listeners and other classes access to this
     * activity's fields through an instance argument.
     */
    public static  ContactDatabase getBlockStore()
    {return blockStore;}
   public static ListView getListView(BlockListView blockListView)
   {return blockListView.blockListView;}

    public static List getContactList(BlockListView blockListView)
    {return blockListView.contactList;}

    public static void filterContacts(BlockListView blockListView, int textLength, String s)
    {blockListView.filterList(textLength,s);}

    public static EditText getSearchText(BlockListView blockListView)
    { return blockListView.searchText; }

    public static List getBlockedRecords(BlockListView blockListView)
    {return blockListView.blockedRecords;}

    /**
     * Stores the given list as the new snapshot and returns that same list.
     */
    public static List setBlockedRecords(BlockListView blockListView, List blockedRecords)
    {
        blockListView.blockedRecords = blockedRecords;
        return blockListView.blockedRecords;
    }


    public static ImageView getSearchButton(BlockListView blockListView)
    {return blockListView.searchButton;}

    /**
     * Lets the type dialog's callback start the contact pick, including its permission check, on
     * the given activity.
     */
    public static void openContactPicker(BlockListView blockListView)
    {blockListView.pickContact();}

}
