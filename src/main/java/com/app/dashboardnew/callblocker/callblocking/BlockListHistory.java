/*
 * Shows the block history of one number and a picture for it. onCreate reads "name" and "number"
 * from the launching intent, loads the history rows for that number from ContactsDatabase and
 * turns each row's date into one list entry. It then shows the row count and picks the picture: a
 * contact photo, the name's initials, or a generic icon. To find a photo, it resolves the number
 * to a contact id through lookupContactId and checks it with getContactPhotoUri.
 */
package com.app.dashboardnew.callblocker.callblocking;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.app.autocallrecorder.views.CircleImageView;
import com.app.autocallrecorder_pro.R;

import app.blocklist.HistoryListAdapter;
import app.model.ContactEntry;
import app.model.HistoryEntry;
import app.database.ContactsDatabase;

import java.util.ArrayList;
import java.util.List;

/******************************************************************************
 * Shows the block history of a single number, with the contact's photo or
 * initials and the number of recorded entries.
 *****************************************************************************/

public class BlockListHistory extends AppCompatActivity {
    /**
     * Created in onCreate and used there only to read the history rows for the number.
     */
    public ContactsDatabase database;
    public TextView nameText, numberText, initialsText,
            noDataText, countText;
    public ListView blockList;
    public HistoryListAdapter historyAdapter;
    public ImageView backButton;
    public CircleImageView photoImage;
    /**
     * Built from records, one entry per record, in the same order, and handed to
     * HistoryListAdapter.
     */
    public List<HistoryEntry> historyItems = null;
    public List<ContactEntry> records = null;

    /**
     * Result of lookupContactId for the shown number; 0 when no contact matched or the lookup
     * failed.
     */
    public long contactId;

    /**
     * Queries the Data table only to learn whether the contact has a row of the photo MIME type;
     * the cursor's content is never read. Returns the contact's photo sub-URI when at least one
     * such row exists, and null when the cursor is null or empty or the query throws.
     */
    public static Uri getContactPhotoUri(Context context, String number, long contactId) {
        Uri photoUri = null;
        try {
            Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    null, ContactsContract.Data.CONTACT_ID + "=" + contactId
                            + " AND " + ContactsContract.Data.MIMETYPE + "='"
                            + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);

            if (cursor == null) {
                return null;
            }
            // The cursor is closed on both branches before the method either goes on or returns.
            if (cursor.moveToFirst()) {
                cursor.close();
            } else {
                cursor.close();
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        return photoUri;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blocker_block_unblock_history);
        Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setTitle(getApplicationContext().getResources().getString(R.string.block_deatils));
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        database = new ContactsDatabase(this);
        photoImage = findViewById(R.id.immagviewuser);
        initialsText = findViewById(R.id.immagNameknown);
        countText = findViewById(R.id.blockcount);
        nameText = findViewById(R.id.block_name);
        numberText = findViewById(R.id.block_number);
        blockList = findViewById(R.id.block_list);
        backButton = findViewById(R.id.blockback);
        noDataText = findViewById(R.id.nodata);
        // Hidden until the database returns no rows for the number.
        noDataText.setVisibility(View.GONE);

        Intent i = getIntent();
        String name = i.getStringExtra("name");
        String number = i.getStringExtra("number");

        // Going back from this button starts the block list again and then finishes this screen,
        // so the list is rebuilt from the database.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(BlockListHistory.this, BlockListView.class);
                startActivity(i);
                BlockListHistory.this.finish();
            }
        });

        historyItems = new ArrayList<HistoryEntry>();
        records = new ArrayList<ContactEntry>();
        // Every count on this screen comes from this result: the list rows, the empty text and the
        // number in brackets.
        records = database.getHistoryFor(number);

        System.out.println("BlockListHistory.onCreate...." + records.size());
        if (records.size() > 0) {
            for (int j = 0; j < records.size(); j++) {
                // Each record's date is turned into text with toString and becomes one row of the
                // history list.
                HistoryEntry historyItem = new HistoryEntry(
                        records.get(j).getDate().toString());
                historyItems.add(historyItem);
            }

            historyAdapter = new HistoryListAdapter(BlockListHistory.this, historyItems);

            blockList.setAdapter(historyAdapter);
        } else {

            noDataText.setVisibility(View.VISIBLE);
        }

        String blockCount = String.valueOf(records.size());

        nameText.setText(name);
        numberText.setText(number);
        // With 3 records the count reads "(3)"; with none it is blank, and the no-data text is
        // shown instead.
        if (records.size() > 0) {
            countText.setText("(" + blockCount + ")");
        } else {
            countText.setText("");
        }
        contactId = lookupContactId(number);
        Uri photoUri = getContactPhotoUri(this, number, contactId);
        if (photoUri != null) {
            initialsText.setVisibility(View.GONE);
            photoImage.setImageURI(photoUri);
            photoImage.setVisibility(View.VISIBLE);
            // setImageURI can leave the view without a drawable when the URI cannot be loaded, so
            // initials are used as a fallback even though a URI was found.
            if (photoImage.getDrawable() == null) {
                setAvatarInitials(name);
            }
        } else {
            setAvatarInitials(name);
        }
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

    /**
     * "Unknown", in any case, shows the generic icon. Any other name shows initials, and the photo
     * view is hidden. The name must not be null and must hold at least one non-space character,
     * since charAt(0) runs on the first word.
     */
    public void setAvatarInitials(String tvData) {
        if (!tvData.equalsIgnoreCase("Unknown")) {
            photoImage.setVisibility(View.GONE);
            // Runs of spaces are collapsed and the ends trimmed so that split(" ") yields no empty
            // words; for example "  john   ronald smith " becomes the words john, ronald, smith.
            tvData = tvData.replaceAll("( +)", " ");
            tvData = tvData.trim();

            String[] result = tvData.split(" ");

            // initials of at most the first two words
            String initials = null;
            // Takes the first character of at most two words, so "john ronald smith" gives "jr",
            // upper-cased below to "JR", and "alice" gives "A".
            for (int i = 0; i < (result.length > 2 ? 2 : result.length); i++) {
                if (initials == null) {
                    initials = String.valueOf(result[i].charAt(0));
                } else {
                    initials = initials + result[i].charAt(0);
                }
            }
            initialsText.setText(initials.toUpperCase());
            initialsText.setVisibility(View.VISIBLE);
        } else {
            initialsText.setVisibility(View.GONE);
            // The generic icon for unnamed numbers replaces whatever photo was set before.
            photoImage.setImageDrawable(getResources().getDrawable(R.drawable.blocker_ic_cloud_login_blockunblock));
            photoImage.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Looks up the contact id for a number through PhoneLookup, or 0 when no contact has it.
     */
    public long lookupContactId(String number) {
        long contactId = 0;
        try {
            // Encoding keeps the number as a single path segment of the PhoneLookup filter URI.
            String encodedPhoneNumber = Uri.encode(number);
            Cursor cursor = this.getContentResolver().query(
                    Uri.withAppendedPath(
                            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                            encodedPhoneNumber), new String[]{
                            ContactsContract.PhoneLookup.DISPLAY_NAME,
                            ContactsContract.PhoneLookup._ID}, null, null,
                    null);
            // If several contacts share the number, the loop keeps the _ID of the last row.
            while (cursor.moveToNext()) {
                contactId = cursor
                        .getLong(cursor
                                .getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            }
            cursor.close();
        } catch (Exception e) {

        }

        // Also 0 when the query or cursor throws, because the exception is caught and ignored
        // above.
        return contactId;
    }


}
