/*
 * Feeds a ListView with call-record rows and ad rows, picking the layout in getView from each
 * record's type: 0 gives a record row and any other type gives an emptied ad container. Record
 * rows reuse a RecordViewHolder kept in the view's tag. When the record's image is already loaded,
 * the row is bound at once; otherwise the holder goes to ImageLoader as an ImageBindable, and its
 * bindRecord re-reads the record at the position that getView last set. A selection array runs
 * parallel to the record list, and a leading count of rows shows a "new" badge. The holder also
 * handles taps on the favorite icon and, when editing is allowed, on the number area.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.autocallrecorder_pro.R;

import app.common.Analytics;
import app.dialogs.AppBaseActivity;
import app.fragments.BaseFragment2;
import app.interfaces.ImageBindable;
import app.model.CallRecord;
import app.utils.CallUtils;
import app.utils.ImageLoader;
import app.utils.ImageTarget;
import app.utils.PrefsHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CallRecordAdapter extends BaseAdapter {

    /**
     * Caches one record row's views. It is the click listener for the favorite icon and, when
     * CallUtils.isEditable() is true, for the number area; the CallRecord those clicks act on
     * comes from the view tags that bindRecord writes.
     */
    public static class RecordViewHolder implements ImageBindable, View.OnClickListener {

        public TextView appName;

        public TextView dateTime;

        public TextView time;

        public TextView number;

        public TextView duration;

        public TextView location;
        public LinearLayout numberLayout;

        public ImageView defaultIcon, appIcon, favorite;
        public View newBadge;

        public View selector;


        /**
         * Set through setImageTarget; because the reference is weak, holding it here does not keep
         * the target from being collected.
         */
        public WeakReference<ImageTarget> imageTarget;
        public final CallRecordAdapter adapter;
        public final BaseFragment2 fragment;

        public RecordViewHolder(View view, BaseFragment2 fragment, CallRecordAdapter adapter) {
            this.fragment = fragment;
            this.adapter = adapter;

            numberLayout = view.findViewById(R.id.ll_number);
            appName = view.findViewById(R.id.appname);
            selector = view.findViewById(R.id.row_selector);
            number = view.findViewById(R.id.number);
            appIcon = view.findViewById(R.id.appicon);
            defaultIcon = view.findViewById(R.id.appIconDefault);
            dateTime = view.findViewById(R.id.datatime);
            // This id comes from the Material library's R class rather than the app's, so the row
            // layout must use that id for this lookup to find the view.
            time = view.findViewById(com.google.android.material.R.id.time);
            location = view.findViewById(R.id.tv_location);
            duration = view.findViewById(R.id.tv_duration);
            newBadge = view.findViewById(R.id.tv_new);
            favorite = view.findViewById(R.id.fav);
            favorite.setOnClickListener(this);
            // The number area becomes clickable and shows its edit icon only in editable mode;
            // otherwise the icon is hidden and taps on the area are not handled here.
            if (CallUtils.isEditable()) {
                numberLayout.setOnClickListener(this);
                numberLayout.findViewById(R.id.iv_edit).setVisibility(View.VISIBLE);
            } else {
                numberLayout.findViewById(R.id.iv_edit).setVisibility(View.GONE);
            }

        }

        public static BaseFragment2 getFragment(RecordViewHolder holder) {
            return holder.fragment;
        }


        @Override
        public void setImageTarget(WeakReference<ImageTarget> imageTarget) {
            this.imageTarget = imageTarget;
        }



        @Override
        public void bindRecord(CallRecord entry) {
            // The record comes from the adapter at the holder's current position, not from the
            // argument. A holder recycled for another row therefore binds that row's record, and
            // only records of type 0 are bound.
            Object object = adapter.getItem(position);
            if (object instanceof CallRecord) {
                CallRecord callRecord = (CallRecord) object;
                // type 0 is a call record row
                if (callRecord.getType() == 0) {
                    CallRecordAdapter.bindItem(this, callRecord);

                }
            }
        }

        @Override
        public WeakReference<ImageTarget> getImageTarget() {
            return imageTarget;
        }

        /**
         * Written by getView before the row is bound or handed to ImageLoader; bindRecord reads
         * it.
         */
        public int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The tag is written only by bindRecord, so a tap on a row that was never bound finds
            // no CallRecord and does nothing.
            if (v.getId() == numberLayout.getId()) { // Edit
                Object object = numberLayout.getTag();
                if (object instanceof CallRecord) {
                    CallRecord callRecord = (CallRecord) object;
                    ((AppBaseActivity) v.getContext()).openRecordDetails(callRecord, fragment);
                }
            } else if (v.getId() == favorite.getId()) {  // set Favorite
                Object object = favorite.getTag();
                if (object instanceof CallRecord) {
                    CallRecord callRecord = (CallRecord) object;
                    // An existing favorite is cleared and a non-favorite is set. In either case
                    // the icon changes only when CallUtils.updateFavorite returns true; a false
                    // result leaves the icon and shows the failure snackbar.
                    if (callRecord.isFavorite) {
                        Analytics.sendEvent(v.getContext(), "Recording_Fragments_Fovrite", "FavoriteButtonNotSelected", "AN_Favorite_Button_not_Selected");
                        if (CallUtils.updateFavorite(callRecord, false)) {
                            favorite.setBackground(fragment.getResources().getDrawable(R.drawable.favorate));
                        } else {
                            ((AppBaseActivity) v.getContext()).showSnackbar(v, v.getContext().getResources().getString(R.string.failed_fav_rename));
                        }


                    } else {
                        Analytics.sendEvent(v.getContext(), "Recording_Fragments_Fovrite", "FavoriteButtonSelected", "AN_Favorite_Button_Selected");

                        if (CallUtils.updateFavorite(callRecord, true)) {
                            favorite.setBackground(fragment.getResources().getDrawable(R.drawable.favorite_press));
                            ((AppBaseActivity) v.getContext()).showSnackbar(v, v.getContext().getResources().getString(R.string.add_fav));
                        } else {
                            ((AppBaseActivity) v.getContext()).showSnackbar(v, v.getContext().getResources().getString(R.string.failed_fav_rename));
                        }


                    }
                }

            }
        }

    }

    public final BaseFragment2 fragment;
    public final LayoutInflater inflater;
    public final Activity activity;
    public final boolean isNotice;
    /**
     * Owned by the adapter. setRecords copies the elements in, so later changes to the caller's
     * list do not show up here.
     */
    public List<CallRecord> records = new ArrayList();

    /**
     * Same length as records after setRecords or removeRecord, and read by position in getView; it
     * stays null until setRecords is first called.
     */
    public boolean[] selection;
    public boolean selectionMode = false;

    public CallRecordAdapter(BaseFragment2 fragment, boolean isNotice) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();

        // Reads the fragment's activity at construction, so the fragment must be attached when the
        // adapter is built.
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isNotice = isNotice;

    }


    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void selectAll(boolean isSelected) {
        // Needs a prior setRecords call so that the array exists.
        Arrays.fill(selection, isSelected);
        notifyDataSetChanged();
    }

    public List<CallRecord> getRecords() {
        return records;
    }

    public void removeRecord(int position) {
        records.remove(position);
        // The selection array is replaced with an all-false array of the new size, so earlier
        // selections are cleared rather than shifted.
        this.selection = new boolean[records.size()];
        notifyDataSetChanged();
    }

    /**
     * Rows with a position below this value show the "new" badge. It is -1 until setRecords runs,
     * which hides the badge on every row.
     */
    public int newCountBadge = -1;

    public void setRecords(List<CallRecord> records) {
        // Notice mode always uses 0, so no badges appear. Otherwise the stored count is used: with
        // a stored value of 3, rows 0, 1 and 2 show the badge.
        this.newCountBadge = isNotice ? 0 : PrefsHelper.getInt(activity, "PREF_NOTICICATION_COUNT", 0);
        this.records.clear();
        this.records.addAll(records);
        this.selection = new boolean[this.records.size()];
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires each getItemViewType result to lie in 0..1, so any record type must be
        // 0 (record row) or 1 (ad row).
        return 2;
    }

    @Override
    public int getCount() {
        return records != null ? records.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.records != null ? this.records.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when records are removed or replaced.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return records.get(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        // any type other than 0 is an ad row
        if (type != 0) {
            // An ad row's tag holds its banner container rather than a holder, and any children
            // are removed so a recycled ad row starts out empty.
            LinearLayout adsLayout;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_ads, null);
                adsLayout = convertView.findViewById(R.id.adsbanner);

                convertView.setTag(adsLayout);
            } else {
                adsLayout = (LinearLayout) convertView.getTag();
            }
            // remove all previously added views
            if (adsLayout.getChildCount() > 0) {
                adsLayout.removeAllViews();
            }

        } else {
            RecordViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_call_record_list_item, null);
                holder = new RecordViewHolder(convertView, this.fragment, this);
                convertView.setTag(holder);
            } else {
                if (convertView.getTag() != null)
                    holder = (RecordViewHolder) convertView.getTag();
            }
            // A reused view with no tag is returned as it is, without binding.
            if (holder == null) {
                return convertView;
            }
            holder.setPosition(position);
            // Any exception during binding is printed and the row is returned partly bound.
            try {
                CallRecord record = records.get(position);
                if (record.getType() == 0) {

                    // With imageLoaded true the row binds at once; otherwise ImageLoader receives
                    // the holder and record.
                    if (record.imageLoaded) {
                        bindRecord(holder, record);
                    } else {
                        ImageLoader.with(activity).load(holder, record);
                    }

                    // Badge and selector state are set on both paths, even when the text is bound
                    // later by the image loader.
                    holder.newBadge.setVisibility(position < newCountBadge ? View.VISIBLE : View.GONE);
                    if (selectionMode) {
                        holder.selector.setVisibility(View.VISIBLE);
                        holder.selector.setSelected(selection[position]);
                    } else {
                        holder.selector.setSelected(false);
                        holder.selector.setVisibility(View.GONE);
                    }


                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }
        return convertView;
    }


    /**
     * Binds only through bindRecord.
     */
    public static void bindItem(final RecordViewHolder holder, CallRecord entry) {
        bindRecord(holder, entry);
    }

    public static void bindRecord(RecordViewHolder holder, final CallRecord entry) {
        // The tags are written first so that the click handlers in RecordViewHolder act on this
        // record.
        holder.numberLayout.setTag(entry);
        holder.favorite.setTag(entry);
        if (entry.isFavorite) {
            holder.favorite.setBackground(RecordViewHolder.getFragment(holder).getResources().getDrawable(R.drawable.favorite_press));
        } else {
            holder.favorite.setBackground(RecordViewHolder.getFragment(holder).getResources().getDrawable(R.drawable.favorate));
        }
        // An empty duration hides the field and clears its drawable. Otherwise a right-hand arrow
        // marks the direction: received for incoming calls, made for all others.
        if (TextUtils.isEmpty(entry.duration)) {
            holder.duration.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.duration.setVisibility(View.GONE);
        } else {
            holder.duration.setCompoundDrawablesWithIntrinsicBounds(0, 0, entry.isIncoming ? R.drawable.ic_communication_call_received : R.drawable.ic_communication_call_made, 0);
            holder.duration.setText("" + entry.duration);
            holder.duration.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(entry.location)) {
            holder.location.setVisibility(View.GONE);
        } else {
            holder.location.setVisibility(View.VISIBLE);
            holder.location.setText(entry.location);
        }
        // Records whether a name is shown; when there is no photo, this decides whether the
        // default icon appears.
        boolean havingName = true;
        if (TextUtils.isEmpty(entry.name)) {
            holder.appName.setVisibility(View.GONE);
            havingName = false;
        } else {
            holder.appName.setVisibility(View.VISIBLE);
        }

        // The text is set even when the field is hidden; a null name becomes the text "null"
        // through string concatenation.
        holder.appName.setText("" + entry.name);

        holder.number.setText("" + entry.number);
        holder.dateTime.setText("" + entry.dateTime);
        holder.time.setText("" + entry.time);
        // The default icon is reset to the timer image first, so a recycled row never keeps a
        // previous contact's photo.
        holder.defaultIcon.setImageResource(R.drawable.ic_image_timer_auto);
        // A photo is shown in the default icon. Without a photo, the default icon shows only for
        // nameless records, and appIcon takes entry.icon; appIcon is left unchanged when a photo
        // exists.
        if (entry.photo != null) {
            holder.defaultIcon.setVisibility(View.VISIBLE);
            holder.defaultIcon.setImageBitmap(entry.photo);
        } else {
            if (havingName) {
                holder.defaultIcon.setVisibility(View.GONE);
            } else {
                holder.defaultIcon.setVisibility(View.VISIBLE);
            }
            holder.appIcon.setImageDrawable(entry.icon);

        }
    }
}
