/*
 * Shows blocked contacts in a ListView, backed by a caller-supplied list of ContactItem and its
 * own ContactsDatabase. For each row, getView looks up the device contact id for the number and
 * checks whether that contact has a photo row. It then shows either the photo or, through
 * bindAvatar, initials or a generic icon. Tapping a row's unblock icon opens a confirmation
 * dialog. Its Yes button deletes the number from the database and then removes the row from the
 * shared list, which removeItem mutates in place.
 */
package app.blocklist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.autocallrecorder.views.CircleImageView;
import com.app.autocallrecorder_pro.R;

import app.database.ContactsDatabase;
import app.model.ContactEntry;
import app.model.ContactItem;

import java.util.List;

public class BlockListAdapter extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    public List<ContactItem> contacts;
    public ContactsDatabase database;
    /**
     * Overwritten on every getView call, so it only reflects the row bound most recently.
     */
    public long lastContactId = 0;

    public BlockListAdapter(Context context, List<ContactItem> contacts) {
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.contacts = contacts;
        this.context = context;
        database = new ContactsDatabase(context);
    }

    /**
     * Returns null when the Data query finds no photo-type row for the contact id, when the query
     * returns a null cursor, or on any exception. Otherwise it returns the contact's photo
     * directory uri, built only from the contact id.
     */
    public static Uri getContactPhotoUri(Context context, String number, long contactId) {

        try {
            Cursor cur = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    null,
                    ContactsContract.Data.CONTACT_ID
                            + "="
                            + contactId
                            + " AND "
                            + ContactsContract.Data.MIMETYPE
                            + "='"
                            + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                            + "'", null, null);
            if (cur != null) {
                if (!cur.moveToFirst()) {
                    cur.close();
                    return null; // no photo
                }
            } else {
                return null; // error in cursor process
            }
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The uri is built without reading the photo bytes, which is why getView checks afterwards
        // whether a drawable was actually produced.
        return Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }

    /**
     * Resolves a number to a device contact id through the PhoneLookup filter uri. If several
     * contacts match, the loop keeps the id of the last row. It returns 0 when nothing matches or
     * when any exception is thrown, including a null cursor.
     */
    public long lookupContactId(String phoneNumber) {
        long contactId = 0; // no contact has the number
        ContentResolver contentResolver = context.getContentResolver();
        try {
            // Encoding keeps characters such as + or # from being read as uri syntax when the
            // number is appended as a path segment.
            String encodedNumber = Uri.encode(phoneNumber);
            String[] projection = new String[]{
                    PhoneLookup.DISPLAY_NAME,
                    PhoneLookup._ID
            };

            Uri contactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, encodedNumber);
            Cursor c = contentResolver.query(contactUri, projection, null, null, null);

            while (c.moveToNext()) {
                contactId = c.getLong(c.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            }
            c.close();
        } catch (Exception ex) {
        }
        return contactId;
    }

    /**
     * For a name other than "Unknown" (any case), shows at most two uppercase initials and hides
     * the photo view. For example, "  john   smith doe " becomes "john smith doe" and then "JS".
     * For "Unknown", it hides the initials and shows the generic drawable.
     */
    public void bindAvatar(int position, BlockViewHolder vh) {
        String value = null;

        if (!contacts.get(position).getName().equalsIgnoreCase("Unknown")) {
            vh.avatarView.setVisibility(View.GONE);
            String fullName = contacts.get(position).getName();
            // Collapsing runs of spaces before splitting keeps empty words out of the array, so
            // each charAt(0) reads a real letter.
            fullName = fullName.replaceAll("( +)", " ").trim();
            String names[] = fullName.split(" ");
            // initials of at most the first two words
            for (int i = 0; i < (names.length > 2 ? 2 : names.length); i++) {
                if (value == null) {
                    value = String.valueOf(names[i].charAt(0));
                } else {
                    value = value + names[i].charAt(0);
                }
            }
            value = value.toUpperCase();
            vh.initialsView.setText(value);
            vh.initialsView.setVisibility(View.VISIBLE);

        } else {
            vh.initialsView.setVisibility(View.GONE);
            vh.avatarView.setImageDrawable(context.getResources().getDrawable(R.drawable.blocker_ic_cloud_login_blockunblock));
            vh.avatarView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The context must be an Activity that has an emptytxt view. That view is shown once the last
     * row is removed.
     */
    public void removeItem(int pos) {
        contacts.remove(pos);
        if (contacts.size() == 0) {
            ((Activity) context).findViewById(R.id.emptytxt).setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    /**
     * On Yes, the stored entry is found with the same lookup used for blocking and then deleted by
     * the entry's stored number. The row deleted is therefore the one the lookup matched, after
     * which the list row at the captured position is removed.
     */
    public void confirmUnblock(final Activity activity, String name, final String number, final int position) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(activity);
        alertbox.setTitle(activity.getResources().getString(R.string.unblock_title));
        alertbox.setMessage(activity.getResources().getString(R.string.unblock_msg));
        alertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                if (arg0 != null) {
                    ContactEntry entry = database.findContact(number);
                    database.removeContact(entry.getPhoneNumber());
                    removeItem(position);
                    arg0.dismiss();
                }
            }
        });
        alertbox.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (arg0 != null) {
                    arg0.dismiss();
                }
            }
        });
        alertbox.create().show();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }


    /**
     * Returns the position itself rather than the ContactItem; code that needs the item reads the
     * contacts list directly, as the click listener does.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }


    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * A recycled row reuses the holder stored in its tag. Both contact lookups run on every bind,
     * on the calling thread.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final BlockViewHolder holder;
        if (view == null) {
            holder = new BlockViewHolder();
            view = inflater.inflate(R.layout.blocker_blocklist_items, parent, false);
            holder.numberView = view.findViewById(R.id.block_number);
            holder.nameView = view.findViewById(R.id.block_name);
            holder.avatarView = view.findViewById(R.id.immagviewuser);
            holder.initialsView = view.findViewById(R.id.immagNameknown);
            view.setTag(holder);
        } else holder = (BlockViewHolder) view.getTag();


        lastContactId = lookupContactId(contacts.get(position).getNumber());
        Uri contactPhotoUri = getContactPhotoUri(context, contacts.get(position).getNumber(), lastContactId);
        System.out.println("uri in track details" + contacts.get(position).getNumber() + " " + contactPhotoUri + " " + lastContactId);
        if (contactPhotoUri != null) {
            holder.initialsView.setVisibility(View.GONE);
            holder.avatarView.setImageURI(contactPhotoUri);
            holder.avatarView.setVisibility(View.VISIBLE);
            // setImageURI can leave no drawable when the photo cannot be loaded, so the row falls
            // back to initials or the icon.
            if (holder.avatarView.getDrawable() == null) {
                bindAvatar(position, holder);

            }


            System.out.println("uri in track details comming.." + holder.avatarView.getDrawable());
        } else {
            System.out.println("uri in track details.." + contacts.get(position).getName().equalsIgnoreCase("Unknown") + "   " + contacts.get(position).getNumber());

            bindAvatar(position, holder);
        }

        holder.numberView.setText(contacts.get(position).getNumber());
        holder.nameView.setText(contacts.get(position).getName());

        // The listener is replaced on every bind so a recycled row refers to its current position
        // instead of the one it was first built for.
        ImageView img = view.findViewById(R.id.Unblock);
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmUnblock((Activity) getContext(BlockListAdapter.this), ((ContactItem) getContacts(BlockListAdapter.this).get(position)).getName(), ((ContactItem) getContacts(BlockListAdapter.this).get(position)).getNumber(), position);

            }
        });


        return view;
    }

    /**
     * Static accessors through which the anonymous click listener reaches the adapter's context
     * and list.
     */
    public static Context getContext(BlockListAdapter blockListAdapter) {
        return blockListAdapter.context;
    }

    public static List getContacts(BlockListAdapter blockListAdapter) {
        return blockListAdapter.contacts;
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    public static class BlockViewHolder {
        public TextView nameView;
        public TextView numberView;
        public CircleImageView avatarView;
        public TextView initialsView;
    }
}
