package com.alteria.app.manager.cleaner.model.adapter;

import android.os.AsyncTask;

import com.alteria.app.manager.cleaner.model.CacheEntry;
import com.alteria.app.manager.cleaner.model.adapter.CacheListAdapter.SortMode;

import java.util.ArrayList;
import java.util.Collections;

final class SortTask extends AsyncTask<SortMode, Void, Void> {

	final CacheListAdapter adapter;

	SortTask(CacheListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	protected final Void doInBackground(SortMode... params) {
		// Sorts adapter.items in place off the main thread; the views read only the copy that
		// onPostExecute publishes.
		Collections.sort(this.adapter.items, new SortComparator(params));
		return null;
	}

	@Override
	protected final void onPostExecute(Void res) {
		// Runs on the main thread, so the list's content changes and redraws with the new order
		// there.
		this.adapter.sortedItems = new ArrayList<CacheEntry>(
				this.adapter.items);
		this.adapter.notifyDataSetChanged();
	}
}
