/*
 * Shows cache entries as rows of icon, label and formatted size, and opens the system app details
 * screen for a clicked row. setData stores the new list and starts a SortTask, which sorts it off
 * the main thread, then publishes a copy as sortedItems and redraws. Until that copy arrives, rows
 * still show the previous sortedItems.
 */
package com.alteria.app.manager.cleaner.model.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alteria.app.manager.cleaner.model.CacheEntry;
import com.rankerstudio.appmaster.R;

import java.util.ArrayList;
import java.util.List;

public final class CacheListAdapter extends BaseAdapter
		implements
			AdapterView.OnItemClickListener {

	public enum SortMode {
		APP_NAME, CACHE_SIZE
	}

	private Context context;
	/**
	 * items is the list passed to setData(). Views read only sortedItems, which SortTask replaces
	 * with a sorted copy.
	 */
	List<CacheEntry> items;
	List<CacheEntry> sortedItems;

	@Override
	public final Object getItem(int position) {
		return getEntry(position);
	}

	public CacheListAdapter(Context context) {
		this.context = context;

		this.items = new ArrayList<CacheEntry>();
		this.sortedItems = new ArrayList<CacheEntry>();
	}

	@Override
	public final int getCount() {
		return sortedItems.size();
	}

	private CacheEntry getEntry(int position) {
		return sortedItems.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final boolean hasStableIds() {
		// Ids are positions and a new sort reorders rows, so ids are declared unstable.
		return false;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.list_item, parent, false);
		}
		// A holder is built whenever the row has no tag, whether it was just inflated or recycled
		// without one.
		RowHolder rowHolder = (RowHolder) convertView.getTag();
		if (rowHolder == null) {
			rowHolder = new RowHolder();
			rowHolder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
			rowHolder.nameView = (TextView) convertView.findViewById(R.id.app_name);
			rowHolder.sizeView = (TextView) convertView.findViewById(R.id.app_size);
			convertView.setTag(rowHolder);
		}
		CacheEntry entry = getEntry(position);
		rowHolder.icon.setImageDrawable(entry.getIcon());
		rowHolder.nameView.setText(entry.getLabel());
		rowHolder.sizeView.setText(Formatter.formatShortFileSize(
				this.context, entry.getSize()));
		// The row keeps its package name so onItemClick can find the app from the clicked view
		// alone, without the position.
		rowHolder.packageName = entry.getName();
		return convertView;
	}

	private final class RowHolder {
		ImageView icon;
		TextView nameView;
		TextView sizeView;
		String packageName;
	}

	public final void setData(List<CacheEntry> items, SortMode mode) {
		this.items = items;
		new SortTask(this).execute(mode);
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int pos,
			long id) {
		RowHolder holder = (RowHolder) view.getTag();
		// A view with no holder or no package name is ignored.
		if (holder != null && holder.packageName != null) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			// The data URI is "package:" followed by the package name, which tells the settings
			// screen which app to show.
			intent.setData(Uri.parse("package:" + holder.packageName));
			this.context.startActivity(intent);
		}
	}
}
