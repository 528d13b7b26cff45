/*
 * Backs a RecyclerView list of call records. The adapter keeps its own copy of the records and
 * creates either a full row holder or an empty placeholder, depending on each record's view type.
 * A row is bound at once when its record's image is loaded, and through ImageLoader otherwise. Row
 * height is computed once from the parent's measured height and applied to every row holder
 * through applyHeight. Tapping a row looks up the record at its current adapter position and opens
 * CallPlayerActivity with it.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.app.autocallrecorder.activities.CallPlayerActivity;
import com.app.autocallrecorder_pro.R;

import app.interfaces.ImageBindable;
import app.model.CallRecord;
import app.utils.ImageLoader;
import app.utils.ImageTarget;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CallListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private static CallRecord itemAt(CallListAdapter adapter, int position) {
        return adapter.getItem(position);
    }

    public LayoutInflater inflater;

    /**
     * The constructor and replaceItems copy records into this list, so changes to the caller's
     * list are not seen until replaceItems is called again.
     */
    public List<CallRecord> items = new ArrayList<>();

    /**
     * Shared row height in pixels; -1 means not computed yet, and onCreateViewHolder recomputes it
     * while it stays at or below zero.
     */
    public int itemHeight = -1;

    public CallListAdapter(List<CallRecord> items)
    {
        this.items.clear();
        this.items.addAll(items);
    }

    public final CallRecord getItem(int position)
    {
        return items.get(position);
    }

    public void replaceItems(List<CallRecord> items)
    {
        this.items.clear();
        this.items.addAll(items);
        // A full refresh, since the old and new lists are not compared.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        return items.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Placeholder holders for view type 1 have nothing to bind.
        if(!(holder instanceof CallViewHolder))
            return;

        CallViewHolder callViewHolder = (CallViewHolder) holder;
        callViewHolder.applyHeight(itemHeight);

        CallRecord item = items.get(position);

        // Clears a recycled holder first so the previous record's text and image don't show while
        // the image is still loading.
        callViewHolder.resetViews();

        if(item.imageLoaded)
        {
            callViewHolder.bindRecord(item);
        }
        else
        {
            Context context = callViewHolder.root.getContext();
            // Records without a loaded image go to ImageLoader together with the holder, which
            // implements ImageBindable, instead of being bound here.
            ImageLoader.getInstance(context).load(callViewHolder, item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        // View type 1 comes from CallRecord.getViewType and gets an empty LinearLayout instead of
        // the row layout.
        if(viewType == 1) {
            return new PlaceholderViewHolder(new LinearLayout(viewGroup.getContext()));
        }

        if(inflater==null)
            inflater = LayoutInflater.from(viewGroup.getContext());

        View root = inflater.inflate(R.layout.view_dash_board_list_item, viewGroup, false);

        if(itemHeight <= 0) {
            Resources resources = viewGroup.getResources();

            // One third of the parent's measured height minus twice the item spacing. For example,
            // 1500 px with 24 px spacing gives 500 - 48 = 452 px. An unmeasured parent (height 0)
            // yields a negative value, so the next creation tries again.
            itemHeight = (viewGroup.getMeasuredHeight() / 3) - (resources.getDimensionPixelSize(R.dimen.dashboard_item_spacing)*2);

        }

        return new CallViewHolder(this, root);
    }

    public static class CallViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ImageBindable {

        public final CallListAdapter adapter;

        public View root;
        public ImageView contactImage;
        public TextView infoText;
        public TextView dateText;

        public WeakReference<ImageTarget> imageTarget;

        public CallViewHolder(CallListAdapter adapter, View itemView)
        {
            super(itemView);

            this.adapter = adapter;
            this.root = itemView;

            contactImage = root.findViewById(R.id.iv_contact);
            infoText = root.findViewById(R.id.tv_contact_info);
            dateText = root.findViewById(R.id.tv_date);

            root.setOnClickListener(this);
        }

        @Override
        public void setImageTarget(WeakReference<ImageTarget> target) {
            imageTarget = target;
        }

        @Override
        public void bindRecord(CallRecord record) {

            // Shows the contact name, falling back to the phone number when the name is empty.
            String infoStr = TextUtils.isEmpty(record.name) ? "".concat(record.number) : "".concat(record.name);

            infoText.setText(infoStr);

            // Joins the date and the time with a spaced vertical bar between them.
            String dateString = "".concat(record.dateTime).concat("  |  ").concat(record.time);

            dateText.setText(dateString);

            // Incoming calls get the received-call icon and all others the made-call icon, drawn
            // at the right end of the date text.
            Drawable callTypeDrawable = AppCompatResources.getDrawable(dateText.getContext(), record.isIncoming ? R.drawable.ic_call_received : R.drawable.ic_call_made);
            dateText.setCompoundDrawablesWithIntrinsicBounds(null, null, callTypeDrawable, null);

            // Background and bitmap are both cleared first so a recycled view never keeps the
            // previous contact's picture. A named contact without a photo ends up showing only its
            // avatar background.
            setBackgroundCompat(null);
            contactImage.setImageBitmap(null);

            if( record.photo != null )
            {
                contactImage.setImageBitmap( record.photo );
            }
            else
            {
                setBackgroundCompat( record.avatarBackground );

                if( TextUtils.isEmpty(record.name) )
                {
                    contactImage.setImageResource(R.drawable.ic_image_timer_auto);
                }
            }
        }

        @Override
        public WeakReference<ImageTarget> getImageTarget() {
            return imageTarget;
        }

        public void resetViews()
        {
            contactImage.setImageResource(R.drawable.ic_image_timer_auto);
            infoText.setText("");
            dateText.setText("");
        }

        @SuppressWarnings("deprecation")
        public final void setBackgroundCompat(Drawable drawable) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                contactImage.setBackground(drawable);
            } else {
                contactImage.setBackgroundDrawable(drawable);
            }
        }

        public void applyHeight(int itemHeight)
        {
            root.getLayoutParams().height = itemHeight;
            // The contact image is a square three quarters of the row height; for example, 452
            // gives 339 px.
            int imageHeight = (itemHeight * 3) / 4;
            contactImage.getLayoutParams().height = imageHeight;
            contactImage.getLayoutParams().width = imageHeight;
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // NO_POSITION means the holder is no longer tied to an item, so the click is ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            CallRecord record = CallListAdapter.itemAt(adapter, position);

            Intent openCallPlayerIntent = new Intent(view.getContext(), CallPlayerActivity.class);
            // The activity receives the record under call_data and its list position under pos.
            openCallPlayerIntent.putExtra("call_data", record);
            openCallPlayerIntent.putExtra("pos", position);
            view.getContext().startActivity(openCallPlayerIntent);
        }
    }

    public static class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        public PlaceholderViewHolder(View itemView) {
            super(itemView);
        }
    }

}
