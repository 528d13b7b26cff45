/*
 * Lists the labels of the static OptionList.items array as plain one-line rows and shows the row
 * at selectedIndex in bold; a negative index bolds nothing.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.utils.OptionList;

public class OptionAdapter extends BaseAdapter {

	public int selectedIndex;

	public Context context;

	public OptionAdapter(Context ctx, int selectedIndex) {
		this.selectedIndex = selectedIndex;
		context = ctx;
	}

	@Override
	public String getItem(int position) {
		return OptionList.items[position].label;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return OptionList.items.length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Inflated without a parent, so the root of simple_list_item_1, a TextView, is
			// returned directly and cast below.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, null);
		}

		TextView textView = (TextView) convertView;

		textView.setText(getItem(position));

		// Reset to normal first, because a recycled row may still be bold from a previous
		// position.
		textView.setTypeface(null, Typeface.NORMAL);

		if (selectedIndex > -1 && position == selectedIndex) {
			textView.setTypeface(null, Typeface.BOLD);
		}

		return convertView;
	}

}
