package com.alteria.app.manager.cleaner.cache;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Handler;
import android.os.Looper;

import com.alteria.app.manager.cleaner.model.CacheEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans the installed apps' cache sizes and asks the system to free them. The listener is always
 * called on the main thread.
 */
public final class CacheCleaner {

	/**
	 * Every callback is posted to or run on the main looper. Scan callbacks are start, one
	 * progress per package, then finished once.
	 */
	public interface CleanerListener {
		void onScanStarted(int max);

		void onScanProgress(int progress, int max);

		void onScanFinished(List<CacheEntry> results);

		void onCleanStarted();

		void onCleanFinished(long freed);
	}

	private final PackageManager packageManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private CleanerListener listener;
	private boolean scanning = false;
	private boolean cleaning = false;
	private long totalSize = 0;
	/**
	 * Counts size answers for the current scan only. It is reset on each start, so a scan finishes
	 * after exactly max answers.
	 */
	private int answered = 0;

	public CacheCleaner(PackageManager packageManager) {
		this.packageManager = packageManager;
	}

	public final void setListener(CleanerListener listener) {
		this.listener = listener;
	}

	public final boolean isScanning() {
		return scanning;
	}

	public final boolean isCleaning() {
		return cleaning;
	}

	public final long getTotalSize() {
		return totalSize;
	}

	/**
	 * The listener must be set before this call, since it is called without a null check.
	 */
	public final void startScan() {
		scanning = true;
		answered = 0;
		final List<PackageInfo> packages = packageManager.getInstalledPackages(0);
		final List<CacheEntry> entries = new ArrayList<CacheEntry>();
		final int max = packages.size();
		listener.onScanStarted(max);
		// With no packages no answer would ever arrive, so the scan finishes at once with an empty
		// list.
		if (max == 0) {
			finishScan(entries);
			return;
		}
		for (final PackageInfo info : packages) {
			// The answer comes on a binder thread, so it is handed to the main thread first.
			packageManager.getPackageSizeInfo(info.packageName, new IPackageStatsObserver.Stub() {

				@Override
				public void onGetStatsCompleted(final PackageStats stats, final boolean succeeded) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							// A failed answer or an empty cache adds no entry but still counts
							// toward max.
							if (succeeded && stats.cacheSize > 0)
								entries.add(new CacheEntry(info.packageName,
										info.applicationInfo.loadLabel(packageManager).toString(),
										info.applicationInfo.loadIcon(packageManager), stats.cacheSize));
							// Progress counts every answer, found cache or not.
							answered++;
							listener.onScanProgress(answered, max);
							if (answered == max)
								finishScan(entries);
						}
					});
				}
			});
		}
	}

	/**
	 * The total is the sum of the found cache sizes, e.g. 2048 + 8192 = 10240. Later cleans report
	 * this figure.
	 */
	private void finishScan(List<CacheEntry> entries) {
		long total = 0;
		for (CacheEntry entry : entries)
			total += entry.getSize();
		totalSize = total;
		scanning = false;
		listener.onScanFinished(entries);
	}

	/**
	 * Asks the system to free all app caches. Its observer is not waited on: the freed size is the
	 * total that the last scan found.
	 */
	public final void startClean() {
		cleaning = true;
		listener.onCleanStarted();
		// Asking for the largest possible amount makes the system free every cache it can.
		packageManager.freeStorageAndNotify(Long.MAX_VALUE, null);
		// Posting the finish lets onCleanStarted reach the listener before onCleanFinished, and
		// never within the same call.
		handler.post(new Runnable() {

			@Override
			public void run() {
				long freed = totalSize;
				// After the reset, a second clean without a new scan reports 0 freed.
				totalSize = 0;
				cleaning = false;
				listener.onCleanFinished(freed);
			}
		});
	}
}
