/*
 * Shows a contact list with multiple selection, storing each row's selected state on its
 * ContactEntry. A separate selectedCount is changed by setSelected and reset by clearSelection,
 * setContacts and setSelectedCount. Each row gets a round letter avatar whose color comes from the
 * name plus number; avatars are built once and cached under that same key.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.app.autocallrecorder_pro.R;

import app.models.ContactEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactListAdapter extends BaseAdapter {
    /**
     * Reassigned on every getView call, so it only refers to the row bound most recently.
     */
    public ContactViewHolder holder;
    public Context context;
    public ArrayList<ContactEntry> contacts;

    public LayoutInflater inflater = null;

    public TextDrawable.IBuilder avatarGenerator;
    /**
     * Keyed by name followed by number and never cleared here, so it grows with each distinct
     * contact shown.
     */
    public Map<String, TextDrawable> avatarCache;
    /**
     * Returns the same color for the same key, so a contact keeps its avatar color across rebinds.
     */
    public ColorGenerator colorGenerator = ColorGenerator.MATERIAL;

    public int selectedCount = 0;


    public ContactListAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        avatarGenerator = TextDrawable.builder().round();
        avatarCache = new HashMap<>();
        selectedCount = 0;
    }

    /**
     * Changes only the flags; selectedCount stays as it was. It needs setContacts to have been
     * called first.
     */
    public void selectAll(boolean isSelected) {

        for (ContactEntry contact : contacts) {
            contact.selected = isSelected;
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public void clearSelection() {
        selectedCount = 0;
        for (ContactEntry contact : contacts) {
            contact.selected = false;
        }
        notifyDataSetChanged();
    }

    public void setSelected(int position, boolean selected) {
        ContactEntry contact = contacts.get(position);
        contact.selected = selected;
        // The count moves on every call whatever the previous flag was, and is then clamped to
        // 0..size. For example, selecting row 2 twice in a list of 5 gives a count of 2.
        if (selected) {
            selectedCount++;
        } else {
            selectedCount--;
        }
        if (selectedCount < 0) {
            selectedCount = 0;
        }
        if (selectedCount > contacts.size()) {
            selectedCount = contacts.size();
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the value it was given and does no bounds check.
     */
    public int setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
        return selectedCount;
    }

    public void setContacts(ArrayList<ContactEntry> contacts) {
        // Keeps the caller's list itself, so later changes the caller makes show up after the next
        // notifyDataSetChanged.
        this.contacts = contacts;
        selectedCount = 0;

        notifyDataSetChanged();
    }


    public void toggleSelected(int position) {
        ContactEntry contact = contacts.get(position);
        // Flips the stored flag and routes through setSelected, so the count and clamping apply.
        setSelected(position, !contact.selected);
    }

    @Override
    public int getCount() {
        return contacts != null ? contacts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (contacts != null) ? contacts.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_contacts_list_item, null);
            holder = new ContactViewHolder();
            holder.selectorView = convertView.findViewById(R.id.row_selector);
            holder.nameView = convertView.findViewById(R.id.appname);
            holder.numberView = convertView.findViewById(R.id.number);

            holder.photoView = convertView.findViewById(R.id.appicon);
            holder.defaultPhoto = convertView.findViewById(R.id.appIconDefault);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }
        // A failure while binding is printed and the recycled view is returned with its old
        // content.
        try {
            ContactEntry contact = contacts.get(position);
            boolean havingName = true;
            if (TextUtils.isEmpty(contact.name)) {
                holder.nameView.setVisibility(View.GONE);
                havingName = false;
            } else {
                holder.nameView.setVisibility(View.VISIBLE);
            }
            // A null name produces the text "null", though the field is hidden in that case.
            holder.nameView.setText("" + contact.name);
            holder.numberView.setText("" + contact.number);

            if (havingName) {
                holder.defaultPhoto.setVisibility(View.GONE);
            } else {
                holder.defaultPhoto.setVisibility(View.VISIBLE);
            }
            // For a name "Ann" and number "555" the key is "Ann555"; a null name gives "null555".
            if (avatarCache.containsKey(contact.name + contact.number)) {
                holder.photoView.setImageDrawable(avatarCache.get(contact.name + contact.number));
            } else {
                // The avatar shows the first letter of the name, or a space when the name is
                // empty, and its color comes from the same key as the cache.
                TextDrawable avatar = avatarGenerator.build(TextUtils.isEmpty(contact.name) ? " " : String.valueOf(contact.name.charAt(0)),
                        colorGenerator.getColor(contact.name + contact.number));
                avatarCache.put(contact.name + contact.number, avatar);
                holder.photoView.setImageDrawable(avatar);
            }


            // Selected rows show the selector strip in the accent color; unselected rows hide it
            // and make it transparent.
            if (contact.selected) {
                holder.selectorView.setVisibility(View.VISIBLE);
                holder.selectorView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
            } else {
                holder.selectorView.setVisibility(View.GONE);
                holder.selectorView.setBackgroundColor(Color.TRANSPARENT);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return convertView;
    }

    public static class ContactViewHolder {
        public View selectorView;
        public TextView nameView;
        public TextView numberView;
        public ImageView photoView;
        public ImageView defaultPhoto;

    }
}
