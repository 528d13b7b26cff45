/*
 * Feeds a ListView with rows for call records and recordings, plus a second view type whose rows
 * are emptied ad containers. replaceItems loads a new list, resets the per-row selection array to
 * the same length and reads how many leading rows get the new marker. getView picks a layout by
 * each item's type, reuses a RecordViewHolder kept in the view's tag, and hands the row to
 * bindItem. A call record is bound at once when its image is loaded; otherwise ImageLoader gets
 * the holder and later calls bindRecord, which rebinds whatever item now sits at the holder's
 * position.
 */
package app.ui.adapters;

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

import com.app.autocallrecorder.AppApplication;
import com.app.autocallrecorder_pro.R;

import app.common.Analytics;
import app.dialogs.AppBaseActivity;
import app.drive.DriveBackupFragment;
import app.settings.AppState;
import app.interfaces.ImageBindable;
import app.model.CallRecord;
import app.utils.CallUtils;
import app.utils.ImageLoader;
import app.utils.ImageTarget;
import app.utils.PrefsHelper;
import app.ads.FullScreenAdLoader;
import app.model.ListItem;
import app.model.RecordingItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Selection state lives in selection, indexed by list position. It is rebuilt with all entries
 * false whenever the item list changes, so its length matches items after each replaceItems or
 * removeItem call.
 */
public class CallRecordAdapter extends BaseAdapter {
    /**
     * Owning screen, passed on to every holder and used for its activity, its resources and the
     * DriveBackupFragment check.
     */
    public final AppState fragment;
    public final Activity activity;
    /**
     * When true, replaceItems sets dividerPosition to 0, so no row gets the new-item marker.
     */
    public final boolean isNotificationMode;
    public List<ListItem> items = new ArrayList<>();
    public boolean[] selection;
    public boolean selectionMode = false;
    /**
     * Rows whose position is below this value show newIndicator. It stays -1 until replaceItems
     * runs, which hides the marker on every row; a stored count of 3 marks rows 0, 1 and 2.
     */
    public int dividerPosition = -1;
    public final LayoutInflater inflater;

    public CallRecordAdapter(AppState fragment, boolean isNotificationMode) {
        super();
        this.fragment = fragment;
        activity = fragment.getActivity();

        // The inflater comes from the fragment's activity, so the fragment must already be
        // attached when the adapter is built.
        inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.isNotificationMode = isNotificationMode;
    }

    /**
     * Binds the same way as bindCallRecordViews; the holder's bindRecord calls it once an image
     * load has finished.
     */
    public static void bindCallRecord(RecordViewHolder holder, CallRecord record) {
        bindCallRecordViews(holder, record);
    }

    /**
     * Fills every view of a call row from the record and tags the number area and the favourite
     * button with it, which onClick reads back to learn which record was tapped. Most views have
     * their visibility set on both branches because a recycled row keeps whatever the previous
     * record left.
     */
    public static void bindCallRecordViews(RecordViewHolder holder, CallRecord record) {

        holder.numberLayout.setTag(record);
        holder.favButton.setTag(record);

        // The edit icon follows CallUtils.isEditEnabled here; the fragment check below can hide it
        // again.
        if (CallUtils.isEditEnabled()) {
            holder.numberLayout.findViewById(R.id.iv_edit).setVisibility(View.VISIBLE);
        } else {
            holder.numberLayout.findViewById(R.id.iv_edit).setVisibility(View.GONE);
        }

        // The favourite background changes only while the fragment has an activity, because the
        // drawable is read from its resources; when detached, the row keeps its old background.
        if (record.isFavorite && RecordViewHolder.getFragment(holder).getActivity() != null) {
            holder.favButton.setBackground(RecordViewHolder.getFragment(holder).getActivity().getResources().getDrawable(R.drawable.favorite_press_new));
        } else if (!(record.isFavorite) && RecordViewHolder.getFragment(holder).getActivity() != null) {
            holder.favButton.setBackground(RecordViewHolder.getFragment(holder).getActivity().getResources().getDrawable(R.drawable.favorate_new));
        }
        if (RecordViewHolder.getFragment(holder) != null) {
            // Drive backup lists hide both the favourite and the edit controls; other screens show
            // favourite and repeat the edit rule from above.
            if (RecordViewHolder.getFragment(holder) instanceof DriveBackupFragment) {
                holder.favButton.setVisibility(View.GONE);
                holder.numberLayout.findViewById(R.id.iv_edit).setVisibility(View.GONE);
            } else {
                holder.favButton.setVisibility(View.VISIBLE);
                holder.numberLayout.findViewById(R.id.iv_edit).setVisibility(CallUtils.isEditEnabled() ? View.VISIBLE : View.GONE);

            }
        }

        // An empty or null duration hides the field and clears its icon. Otherwise the icon shows
        // call direction and the text is wrapped in brackets; a duration of 02:15 on an incoming
        // call shows " (02:15)" with the received-call icon.
        if (TextUtils.isEmpty(record.duration)) {
            holder.duration.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.duration.setVisibility(View.GONE);
        } else {
            int incomingOutgoingDrawable = record.isIncoming ? R.drawable.ic_communication_call_received : R.drawable.ic_communication_call_made;
            holder.duration.setCompoundDrawablesWithIntrinsicBounds(0, 0, incomingOutgoingDrawable, 0);
            holder.duration.setText(" (" + record.duration + ")");
            holder.duration.setVisibility(View.VISIBLE);
        }


        holder.location.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(record.location)) {
            holder.location.setVisibility(View.GONE);
        } else {
            holder.location.setVisibility(View.VISIBLE);
            holder.location.setText(record.location);
        }

        // A contact name replaces the number, so exactly one of appName and number is visible;
        // isAppNameExist then decides the default icon below.
        boolean isAppNameExist = false;
        if (TextUtils.isEmpty(record.name)) {
            holder.appName.setVisibility(View.GONE);
            holder.number.setVisibility(View.VISIBLE);
            isAppNameExist = false;
        } else {
            holder.appName.setVisibility(View.VISIBLE);
            holder.number.setVisibility(View.GONE);
            isAppNameExist = true;

        }
        // Appending an empty string turns a null field into the text "null" rather than passing
        // null to setText.
        holder.appName.setText(record.name + "");
        holder.number.setText(record.number + "");
        holder.dateTime.setText(record.dateTime + "");
        holder.time.setText(record.time + "");
        // The timer image is set first as a fallback, and a photo, if present, replaces it.
        holder.appIconDefault.setImageResource(
                R.drawable.ic_image_timer_auto);

        // With a photo, appIconDefault shows it. Without one, appIconDefault is hidden for named
        // contacts and shown for bare numbers, and appIcon gets the record's icon drawable.
        if (record.photo != null) {
            holder.appIconDefault.setVisibility(View.VISIBLE);
            holder.appIconDefault.setImageBitmap(record.photo);
        } else {
            if (isAppNameExist) {
                holder.appIconDefault.setVisibility(View.GONE);
            } else {
                holder.appIconDefault.setVisibility(View.VISIBLE);
            }
            holder.appIcon.setImageDrawable(record.icon);
        }
    }

    /**
     * Binds a plain recording. Favourite, edit, location and number are always hidden, the name
     * shows only when non-empty, and date and time both come from the recording's timestamp. The
     * view is needed only as a context for formatting the duration.
     */
    public static void bindRecordingItem(RecordViewHolder holder, RecordingItem recording, View view) {
        holder.numberLayout.setTag(recording);
        holder.favButton.setTag(recording);
        holder.numberLayout.findViewById(R.id.iv_edit).setVisibility(View.GONE);
        holder.favButton.setVisibility(View.GONE);


        // A duration of zero or less hides the field; otherwise it is formatted by
        // AppApplication.formatDuration and shown without a direction icon.
        if (recording.getDuration() <= 0) {
            holder.duration.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.duration.setVisibility(View.GONE);
        } else {
            holder.duration.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.duration.setText(" (" + AppApplication.formatDuration(view.getContext(), recording.getDuration()) + ")");
            holder.duration.setVisibility(View.VISIBLE);
        }

        holder.location.setVisibility(View.GONE);
        if (TextUtils.isEmpty(recording.getName())) {
            holder.appName.setVisibility(View.GONE);
        } else {
            holder.appName.setVisibility(View.VISIBLE);
        }
        holder.appName.setText(recording.getName() + "");
        holder.number.setVisibility(View.GONE);

        holder.dateTime.setText(CallUtils.formatDate(new Date(recording.getTimestamp())) + "");
        holder.time.setText(CallUtils.formatTime(new Date(recording.getTimestamp())) + "");


        // Both icons are forced visible with fixed audio images, which undoes any icon state a
        // recycled call row left behind.
        holder.appIconDefault.setVisibility(View.VISIBLE);
        holder.appIcon.setVisibility(View.VISIBLE);
        holder.appIconDefault.setImageResource(
                R.drawable.audio_new);
        holder.appIcon.setImageResource(R.drawable.audio_default_icon_bg);
    }

    public void setSelectionMode(boolean mode) {
        this.selectionMode = mode;
    }

    /**
     * Sets every selection entry to the same value. selection stays null until replaceItems or
     * removeItem has run once.
     */
    public void selectAll(boolean selected) {
        Arrays.fill(selection, selected);
        notifyDataSetChanged();
    }

    public List<ListItem> getItems() {
        return items;
    }

    /**
     * Binds a row by item class and handles only items of type 0. For a call record whose image is
     * not loaded yet, ImageLoader takes the holder and binds it later, while newIndicator and the
     * selection marker are set right away in both cases. selection[position] is read only in
     * selection mode, so the array must cover the position.
     */
    public final void bindItem(RecordViewHolder holder, ListItem abstractItem, int position, View view) {
        if (abstractItem instanceof CallRecord) {
            CallRecord record = (CallRecord) abstractItem;
            if (record.getType() == 0) {
                if (record.imageLoaded) {
                    bindCallRecordViews(holder, record);
                } else {
                    // Deferred path: the loader later calls bindRecord on this holder, which
                    // rereads the item at the holder's current position.
                    ImageLoader.getInstance(activity).load(holder, record);
                }

                // With dividerPosition 2, rows 0 and 1 show the marker and every row from 2 onward
                // hides it.
                holder.newIndicator.setVisibility((position < dividerPosition) ? View.VISIBLE : View.GONE);
                if (selectionMode) {
                    holder.rowSelector.setVisibility(View.VISIBLE);
                    // The selector's selected state mirrors the selection array; outside selection
                    // mode it is cleared and hidden, so a recycled row does not keep a stale tick.
                    holder.rowSelector.setSelected(selection[position]);
                } else {
                    holder.rowSelector.setSelected(false);
                    holder.rowSelector.setVisibility(View.GONE);
                }
            }
        } else if (abstractItem instanceof ListItem) {
            RecordingItem recording = (RecordingItem) abstractItem;
            if (recording.getType() == 0) {
                if (recording != null) {

                    // Recording rows get the same new-marker and selector handling as call rows.
                    bindRecordingItem(holder, recording, view);
                    holder.newIndicator
                            .setVisibility((position < dividerPosition) ? View.VISIBLE : View.GONE);
                    if (selectionMode) {
                        holder.rowSelector.setVisibility(View.VISIBLE);
                        holder.rowSelector.setSelected(selection[position]);
                    } else {
                        holder.rowSelector.setSelected(false);
                        holder.rowSelector.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Removing an item shifts the later positions, so the selection array is rebuilt at the new
     * size with every entry cleared rather than kept.
     */
    public void removeItem(int position) {
        items.remove(position);

        selection = new boolean[items.size()];
        notifyDataSetChanged();
    }

    public void replaceItems(List<ListItem> newItems) {
        // The new-row count comes from a stored preference that defaults to 0, except in
        // notification mode, where it is always 0.
        dividerPosition = !isNotificationMode ? PrefsHelper.getInt(activity, "PREF_NOTICICATION_COUNT", 0) : 0;
        items.clear();
        items.addAll(newItems);
        // selection is sized only after prepareList has run, so its length matches the list as
        // prepareList leaves it.
        FullScreenAdLoader.getInstance().prepareList(items);
        selection = new boolean[items.size()];
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (items != null && items.size() > 0 &&
                position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }


    @Override
    public int getViewTypeCount() {
        // getItemViewType returns each item's own type, which must stay 0 or 1 to fit this count;
        // 0 means a record row, and getView treats any other type as an ad row.
        return 2;
    }


    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        View view = convertView;
        RecordViewHolder holder = null;

        switch (type) {
            case 0:

                // A new row stores its holder in the view's tag, so later calls reuse it without
                // looking up the views again.
                if (view == null) {
                    view = inflater.inflate(
                            R.layout.view_call_record_list_item, null);
                    holder = new RecordViewHolder(view, fragment, this);
                    view.setTag(holder);
                } else {
                    if (view.getTag() != null) {
                        holder = (RecordViewHolder) view.getTag();
                    }
                }

                // bail out if something is wrong
                if (holder == null) {
                    return view;
                }

                // The holder records its position before binding, so a later asynchronous
                // bindRecord looks up the right item.
                holder.setPosition(position);
                bindItem(holder, items.get(position), position, view);
                break;


            default:

                LinearLayout adsContainer;
                // Ad rows keep their container as the view tag. Any children left from earlier use
                // are removed, so the row is returned with an empty container.
                if (convertView == null) {
                    view = inflater.inflate(R.layout.view_ads, null);
                    adsContainer = view.findViewById(R.id.adsbanner);
                    view.setTag(adsContainer);
                } else {
                    adsContainer = (LinearLayout) view.getTag();
                }

                if (adsContainer.getChildCount() > 0) {
                    adsContainer.removeAllViews();
                }
                break;
        }

        return view;

    }

    /**
     * Caches a row's views and listens for clicks on the favourite button and, when editing is on,
     * on the number area. As ImageBindable it holds its image target weakly and is rebound through
     * bindRecord.
     */
    public static class RecordViewHolder implements ImageBindable, View.OnClickListener {
        public final AppState fragment;
        public final CallRecordAdapter adapter;
        public LinearLayout numberLayout;
        public TextView appName;
        public View rowSelector;
        public TextView number;
        public ImageView appIcon;
        public ImageView appIconDefault;
        public TextView dateTime, time, location, duration, playButton;
        public ImageView favButton;
        public View newIndicator;
        /**
         * Held weakly, so the holder does not keep the loader's target reachable.
         */
        public WeakReference<ImageTarget> imageTarget;
        /**
         * Row position set by getView; bindRecord uses it to fetch the current item.
         */
        public int position;

        public RecordViewHolder(View convertView, AppState fragment, CallRecordAdapter adapter) {
            this.fragment = fragment;
            this.adapter = adapter;
            numberLayout = convertView.findViewById(R.id.ll_number);
            appName = convertView.findViewById(R.id.appname);
            rowSelector = convertView.findViewById(R.id.row_selector);
            number = convertView.findViewById(R.id.number);
            appIcon = convertView.findViewById(R.id.appicon);
            appIconDefault = convertView
                    .findViewById(R.id.appIconDefault);
            dateTime = convertView.findViewById(R.id.datatime);
            // The time view is found by the Material library's time id rather than by an app id.
            time = convertView.findViewById(com.google.android.material.R.id.time);
            location = convertView.findViewById(R.id.tv_location);
            duration = convertView.findViewById(R.id.tv_duration);
            playButton = convertView.findViewById(R.id.txt_play);
            newIndicator = convertView.findViewById(R.id.new_id);


            favButton = convertView.findViewById(R.id.fav);
            favButton.setOnClickListener(this);

            // Number taps are wired only if editing is enabled when the holder is built;
            // bindCallRecordViews later toggles the icon but never the listener.
            if (CallUtils.isEditEnabled()) {
                numberLayout.setOnClickListener(this);
                numberLayout.findViewById(R.id.iv_edit).setVisibility(View.VISIBLE);

            } else {
                numberLayout.findViewById(R.id.iv_edit).setVisibility(View.GONE);

            }


            // In a drive backup list the play label reads as download, and the favourite and edit
            // controls are hidden.
            boolean isDriveBackup = fragment instanceof DriveBackupFragment;
            if (isDriveBackup) {
                playButton.setText(playButton.getResources().getString(R.string.download));
                favButton.setVisibility(View.GONE);
                favButton.setVisibility(View.GONE);
                numberLayout.findViewById(R.id.iv_edit).setVisibility(View.GONE);
            }

        }

        public static AppState getFragment(RecordViewHolder holder) {
            return holder.fragment;
        }

        @Override
        public void setImageTarget(WeakReference<ImageTarget> target) {
            imageTarget = target;
        }

        @Override
        public void bindRecord(CallRecord record) {
            Object object = adapter.getItem(position);
            if (object != null && object instanceof CallRecord) {
                CallRecord item = (CallRecord) object;
                if (item.getType() == 0) {
                    bindCallRecord(this, item);
                }
            }

        }

        @Override
        public WeakReference<ImageTarget> getImageTarget() {
            return imageTarget;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Tells the two targets apart by view id and reads the record from the tag set during
            // binding; rows bound to a RecordingItem do nothing because their tag is not a
            // CallRecord. The context is cast to AppBaseActivity, so the row must be shown in such
            // an activity.
            if (view.getId() == numberLayout.getId()) {

                Object object = numberLayout.getTag();
                if (object instanceof CallRecord) {

                    CallRecord data = (CallRecord) object;
                    ((AppBaseActivity) view.getContext()).onNumberClicked(data, fragment);
                }

            } else if (view.getId() == favButton.getId()) {
                Object object = favButton.getTag();
                if (object instanceof CallRecord) {

                    CallRecord data = (CallRecord) object;
                    // Toggles the favourite flag. The event is logged first, and
                    // CallUtils.setFavorite then decides the outcome: only on success does the
                    // background change, and on failure a message is shown and the icon is left as
                    // it was.
                    if (data.isFavorite) {

                        Analytics.logEvent(view.getContext(), "Recording_Fragments_Fovrite", "FavoriteButtonNotSelected", "AN_Favorite_Button_not_Selected");

                        if (CallUtils.setFavorite(data, false)) {
                            favButton.setBackground(fragment.getResources().getDrawable(R.drawable.favorate_new));

                        } else {
                            ((AppBaseActivity) view.getContext()).showMessage(view, view.getContext().getResources().getString(R.string.failed_fav_rename));

                        }

                    } else {
                        Analytics.logEvent(view.getContext(), "Recording_Fragments_Fovrite", "FavoriteButtonSelected", "AN_Favorite_Button_Selected");

                        // Adding a favourite also shows a confirmation message; removing one does
                        // not.
                        if (CallUtils.setFavorite(data, true)) {
                            favButton.setBackground(fragment.getResources().getDrawable(R.drawable.favorite_press_new));
                            ((AppBaseActivity) view.getContext()).showMessage(view, view.getContext().getResources().getString(R.string.add_fav));

                        } else {
                            ((AppBaseActivity) view.getContext()).showMessage(view, view.getContext().getResources().getString(R.string.failed_fav_rename));

                        }
                    }

                }
            }
        }
    }
}
