/*
 * Orders cache entries by the first given sort mode only: labels A to Z ignoring case, or largest
 * cache size first.
 */
package com.alteria.app.manager.cleaner.model.adapter;

import com.alteria.app.manager.cleaner.model.CacheEntry;
import com.alteria.app.manager.cleaner.model.adapter.CacheListAdapter.SortMode;

import java.util.Comparator;

final class SortComparator implements Comparator<CacheEntry> {

	private final SortMode[] modes;

	SortComparator(SortMode[] modes) {
		this.modes = modes;
	}

	@Override
	public final int compare(CacheEntry entry1, CacheEntry entry2) {
		int res = 0;
		switch (modes[0]) {
			case APP_NAME :
				res = entry1.getLabel().compareToIgnoreCase(
						entry2.getLabel());
				break;

			case CACHE_SIZE :
				// Swapped arguments give descending order: sizes 500 and 200 compare negative, so
				// 500 comes first.
				res = Long.compare(entry2.getSize(), entry1.getSize());
				break;

		}
		return res;
	}
}
