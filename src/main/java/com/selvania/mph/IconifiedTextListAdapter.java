/*
 * Backs the file list with two lists: mAllItems holds the whole listing and mItems what is shown;
 * they are the same object until a filter result replaces mItems. Rows come from mItems, while
 * filtering always starts from mAllItems, so a shorter prefix widens the list again. setListItems
 * points both back at a new listing.
 */
package com.selvania.mph;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * List adapter of the file browser. The text filter keeps the entries whose name starts with
 * the typed text, ignoring case.
 */
public class IconifiedTextListAdapter extends BaseAdapter implements Filterable {
	private Context mContext;
	private List<IconifiedText> mAllItems = new ArrayList<IconifiedText>();
	private List<IconifiedText> mItems = mAllItems;
	private Filter mFilter;

	public IconifiedTextListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * A new list shows unfiltered; the list view filters it again when more text is typed.
	 */
	public void setListItems(List<IconifiedText> items, boolean filterEnabled) {
		// The list is kept, not copied, so both fields share the caller's list and any earlier
		// filter result is dropped.
		mAllItems = items;
		mItems = items;
		notifyDataSetChanged();
	}

	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions in the shown list, so they change when the filter narrows it.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row keeps its old views; icon, text and highlight are all reset below.
		if (row == null) {
			row = LayoutInflater.from(mContext).inflate(R.layout.file_list_item, parent, false);
		}
		IconifiedText item = mItems.get(position);
		((ImageView) row.findViewById(R.id.file_list_icon)).setImageDrawable(item.getIcon());
		((TextView) row.findViewById(R.id.file_list_text)).setText(item.getText());
		// Entries chosen in multi-select mode are shown on a highlighted row.
		row.setActivated(item.isSelected());
		return row;
	}

	public Filter getFilter() {
		if (mFilter == null) {
			// Built once and reused; performFiltering runs on the Filter's worker thread and
			// publishResults on the UI thread, so only the latter replaces mItems.
			mFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence prefix) {
					List<IconifiedText> all = mAllItems;
					List<IconifiedText> found = new ArrayList<IconifiedText>();
					// A null prefix becomes "", which every name starts with, so clearing the text
					// shows all; "do" keeps "Docs" and "download.pdf".
					String start = prefix == null ? "" : prefix.toString().toLowerCase(Locale.getDefault());
					for (IconifiedText item : all) {
						if (item.getText().toLowerCase(Locale.getDefault()).startsWith(start)) {
							found.add(item);
						}
					}
					FilterResults results = new FilterResults();
					results.values = found;
					results.count = found.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence prefix, FilterResults results) {
					mItems = (List<IconifiedText>) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return mFilter;
	}
}
