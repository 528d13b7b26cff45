/*
 * Shows every phone-number row of the contacts provider, sorted by display name, in a plain white
 * list built in code. A tap reads that row back from the same cursor and passes its name and
 * number to BlockHelper.addBlockedContact, together with the block-list screen's list and contacts
 * given through setup. It then pops the back stack.
 */
package app.core.features.callblocker.components;

import android.app.Activity;
import android.app.Fragment;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import app.model.ContactItem;

import java.util.List;

/**
 * Lists the phone's contacts with a number; a tap blocks that contact and goes back to the list.
 */
public class ContactPickerFragment extends Fragment {
    public Activity activity;
    public List<ContactItem> contacts;
    public ListView blockList;

    /**
     * Must be called before the view is created, because onCreateView uses activity to build the
     * list and to query the contacts.
     */
    public void setup(Activity activity, List<ContactItem> contacts, ListView blockList) {
        this.activity = activity;
        this.contacts = contacts;
        this.blockList = blockList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(activity);
        list.setBackgroundColor(Color.WHITE);
        final Cursor cursor = activity.getContentResolver().query(Phone.CONTENT_URI, null, null, null, Phone.DISPLAY_NAME);
        list.setAdapter(new SimpleCursorAdapter(activity, android.R.layout.simple_list_item_2, cursor,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, new int[]{android.R.id.text1, android.R.id.text2}, 0));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The adapter shows the cursor's rows in order, so the tapped position is the row to
            // read. A blank display name is stored as "Unknown".
            cursor.moveToPosition(position);
            String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
            BlockHelper.addBlockedContact(activity, TextUtils.isEmpty(name) ? "Unknown" : name,
                    cursor.getString(cursor.getColumnIndex(Phone.NUMBER)), blockList, contacts);
            getFragmentManager().popBackStack();
        });
        return list;
    }
}
