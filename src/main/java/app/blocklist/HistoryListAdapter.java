/*
 * Shows a list of HistoryEntry items as rows that display only their timestamp text. Rows are
 * reused through a view holder kept in each row's tag.
 */
package app.blocklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.autocallrecorder_pro.R;

import app.model.HistoryEntry;

import java.util.List;

public class HistoryListAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public List<HistoryEntry> history;

    public HistoryListAdapter(Context context, List<HistoryEntry> history) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.history = history;
    }

    @Override
    public int getCount() {
        return history.size();
    }

    /**
     * Returns the position rather than the entry; the entries are read from the history list.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }


    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        System.out.println("BlockListHistoryAdaptor.getView"+view);
        HistoryViewHolder holder;
        // Inflates and wires the holder only for a new row. A recycled row already carries its
        // holder in the tag.
        if(view == null) {
            holder = new HistoryViewHolder();
            view = inflater.inflate(R.layout.blocker_block_unblock_history_items, viewGroup, false);
            holder.timeView = view.findViewById(R.id.stamptime);
            view.setTag(holder);
        }
        else
            holder = (HistoryViewHolder) view.getTag();

        // The timestamp is shown exactly as stored, with no formatting here.
        String stamp = this.history.get(i).getTimestamp();
        holder.timeView.setText(stamp);

        return view;
    }

    public static class HistoryViewHolder {
        public TextView timeView;
    }
}
