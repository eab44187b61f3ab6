/*
 * Backs a list of installed apps with a check box on each row, showing each app's label, icon and
 * the size of its public source file. getView binds rows from apps by position. toggleSelection
 * flips a row's check state, keeps checkedCount in step and redraws the list. getSelectedApps then
 * collects the apps at checked positions, in list order.
 */
package com.alteria.app.manager.cleaner.model.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.format.Formatter;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.rankerstudio.appmaster.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class AppSelectionAdapter extends BaseAdapter {





	private LayoutInflater inflater;
	private PackageManager packageManager = null;
	
	Context context;
	
	private List<ApplicationInfo> apps = null;
	/**
	 * Check state is keyed by list position, not by app. checkedCount stays in step only through
	 * toggleSelection.
	 */
	public SparseBooleanArray checkedItems = null;
	public int checkedCount = 0;
	private String lastLabel = null;

	private View rowView = null;

	@Override
	public final Object getItem(int position) {
		return getApp(position);
	}

	public AppSelectionAdapter(Context context, List<ApplicationInfo> apps) {
		this.context = context;
		this.apps = apps;
		this.inflater = LayoutInflater.from(context);
		packageManager = context.getPackageManager();

		// The capacity hint calls getCount(), so apps must be assigned before this line; a null or
		// empty list gives a hint of zero.
		checkedItems = new SparseBooleanArray(getCount());

	}

	@Override
	public final View getView(final int position, View convertView,
			ViewGroup parent) {
		
		// Only a null convertView inflates a new row and builds its ViewHolder; a recycled row
		// reuses the holder in its tag. Either way the row is kept in rowView, which getView
		// returns.
		if (convertView == null) {
			ViewHolder vh = new ViewHolder();

			rowView = inflater.inflate(R.layout.custom_row, null);

			vh.nameView = (TextView) rowView.findViewById(R.id.backup_appName);
			vh.sizeView = (TextView) rowView.findViewById(R.id.backup_appSize);
			vh.iconView = (ImageView) rowView.findViewById(R.id.backup_appIcon);
			vh.checkBox = (CheckBox) rowView.findViewById(R.id.appCheckBox);
			// The check box tag holds the app at this row's current position; the else branch
			// retags a recycled row so it does not keep the previous app.
			vh.checkBox.setTag(apps.get(position));
			
			rowView.setTag(vh);

		} else {


			rowView = convertView;
			((ViewHolder) rowView.getTag()).checkBox.setTag(apps.get(position));
		}

		ApplicationInfo item = apps.get(position);
		ViewHolder vh = (ViewHolder) rowView.getTag();
		// Check state is restored from checkedItems on every bind, since a recycled row may still
		// show another position's check.
		vh.checkBox.setChecked(checkedItems.get(position, false));

		if (item != null) {
			lastLabel = (String) item.loadLabel(packageManager);
			// Labels over 20 characters are cut to their first 20 plus "...", so a 25-character
			// label shows as 23 characters.
			if (lastLabel.length() > 20)
				vh.nameView
						.setText(lastLabel.substring(0, 20) + "...");
			else
				vh.nameView.setText(item.loadLabel(packageManager));

			// The size shown is the length of the file at publicSourceDir. If the lookup fails,
			// the stack trace is printed and the size view is cleared, so a recycled row shows no
			// other app's size.
			try { 
				File file = new File(context.getPackageManager()
						.getApplicationInfo(item.packageName, 0).publicSourceDir);

				long length = file.length();
				vh.sizeView.setText(Formatter.formatShortFileSize(context,length));
				
				
			} catch (Exception e) {
				e.printStackTrace();
				vh.sizeView.setText("");
			}
			
			vh.iconView.setImageDrawable(item.loadIcon(packageManager));
		}

		return rowView;
	}

	private static final class ViewHolder {
		TextView nameView;
		TextView sizeView;
		ImageView iconView;
		CheckBox checkBox;

	}

	@Override
	public final int getCount() {
		return (apps != null) ? apps.size() : 0;

	}

	public final ApplicationInfo getApp(int index) {
		return (apps != null) ? apps.get(index) : null;
	}

	@Override
	public final long getItemId(int index) {
		return index;
	}

	public final void toggleSelection(int position) {
		// A position never toggled reads as unchecked, so its first toggle stores true and adds
		// one to checkedCount.
		boolean isChecked = !checkedItems.get(position, false);
		checkedItems.put(position, isChecked);
		if (isChecked) {
			checkedCount++;
		} else
			checkedCount--;
		notifyDataSetChanged();
		Log.i("CHECK", "sparcebooleanArraySize" + checkedItems.size());

	}

	public final ArrayList<ApplicationInfo> getSelectedApps() {
		ArrayList<ApplicationInfo> checkedItem = new ArrayList<ApplicationInfo>();
		// Walks positions in order, so the result keeps list order; positions never toggled read
		// as false.
		for (int i = 0; i < apps.size(); i++) {
			if (checkedItems.get(i)) {
				checkedItem.add(apps.get(i));
			}
		}
		Log.i("checkedItem", "checkedItem " + checkedItem.size());
		return checkedItem;

	}

	public final void refresh() {
		notifyDataSetChanged();

	}

}
