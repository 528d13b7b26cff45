/*
 * Lists recordings for the player screen in a RecyclerView, showing each title and highlighting
 * the row at the player's current position with the dark primary color and, while playback runs, a
 * level-meter view. The context must be the player activity, because binding reads its current
 * position and its playing state. Row taps are forwarded to the supplied listener along with the
 * row's adapter position.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.autocallrecorder_pro.R;
import com.app.dashboardnew.activity.PlayerActivity;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

import app.model.RecordingItem;

import java.util.List;

public class PlayerAdapter extends RecyclerView.Adapter<PlayerAdapter.PlayerViewHolder> {

    public ItemClickListener listener;
    public Context mContext;
    public List<RecordingItem> items;


    public static ItemClickListener getListener(PlayerAdapter adapter) {
        return adapter.listener;
    }

    public PlayerAdapter(Context context, List<RecordingItem> items, ItemClickListener listener) {
        mContext = context;
        this.items = items;
        this.listener = listener;

    }

    /**
     * Receives the adapter position of the tapped row, which can be RecyclerView.NO_POSITION while
     * the row is not bound.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public PlayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_player, parent, false);

        return new PlayerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PlayerViewHolder holder, int position) {
        RecordingItem item = items.get(position);
        holder.titleView.setText(item.getName());

        // The color and the indicator are set on both branches, so a recycled row loses an earlier
        // highlight.
        if (((PlayerActivity) mContext).currentPosition == position) {

            holder.titleView.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryDark));

            if (((PlayerActivity) mContext).isPlaying()) {
                holder.indicatorView.setVisibility(View.VISIBLE);
            } else {
                holder.indicatorView.setVisibility(View.GONE);
            }

        } else {
            holder.titleView.setTextColor(mContext.getResources().getColor(android.R.color.white));
            holder.indicatorView.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PlayerViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public VuMeterView indicatorView;

        public PlayerViewHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.recording_title);
            indicatorView = view.findViewById(R.id.indicator);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener may be null; in that case taps do nothing.
                    if (getListener(PlayerAdapter.this) != null) {
                        getListener(PlayerAdapter.this).onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }


}
