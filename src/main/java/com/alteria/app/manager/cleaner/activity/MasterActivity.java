/*
 * Lists app cache entries and cleans them, acting as the CacheCleaner's listener. Scan callbacks
 * move a progress bar and then fill a CacheListAdapter sorted by cache size. Clean callbacks show
 * a Cleaning message, empty the list and report the bytes freed. onResume starts a scan while no
 * scan has finished yet, and it brings the progress bar and dialog in line with what the cleaner
 * is doing.
 */
package com.alteria.app.manager.cleaner.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alteria.app.manager.cleaner.cache.CacheCleaner;
import com.alteria.app.manager.cleaner.model.CacheEntry;
import com.alteria.app.manager.cleaner.model.adapter.CacheListAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rankerstudio.appmaster.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans and cleans application caches and shows the storage usage.
 */
public class MasterActivity extends Activity implements View.OnClickListener, CacheCleaner.CleanerListener {

	private TextView cachesText;
	private TextView storageText;
	private LinearLayout storageStatus;
	private CacheCleaner cleaner = null;
	private LoadingDialog dialog;
	private TextView emptyText;
	private ProgressBar progressBar;
	private ListView listView;
	private CacheListAdapter adapter = null;
	private InterstitialAdHelper interstitialAd;
	private View progressView;
	TextView progressText;
	/**
	 * Stays false until the first onScanFinished. Until then, onResume starts a scan whenever the
	 * cleaner is not already scanning.
	 */
	private boolean scanned = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_master);
		interstitialAd = new InterstitialAdHelper(this);
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		dialog = LoadingDialog.create(MasterActivity.this);
		cachesText = (TextView) findViewById(R.id.TotalCaches);
		storageText = (TextView) findViewById(R.id.TotalStorageText);
		emptyText = (TextView) findViewById(android.R.id.empty);
		adapter = new CacheListAdapter(MasterActivity.this);
	
		listView = (ListView) findViewById(android.R.id.list);
		listView.setEmptyView(findViewById(android.R.id.empty));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);

		storageStatus = (LinearLayout) findViewById(R.id.storageStatus);

		progressView = findViewById(R.id.progressBar);
		progressText = (TextView) findViewById(R.id.progressBarText);
		progressBar = (ProgressBar) findViewById(R.id.mainprogressBar);
		cleaner = new CacheCleaner(getPackageManager());
		cleaner.setListener(this);
		findViewById(R.id.ic_clean_btn).setOnClickListener(this);
		findViewById(R.id.ic_referesh_btn).setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Sizes are block counts times block size on the data partition. For example, 1,000,000 blocks
	 * of 4096 bytes give 4,096,000,000 bytes, which formatShortFileSize turns into short text. The
	 * cache total comes from the cleaner's last scan.
	 */
	private void updateStorageInfo() {
		// Total Storage
		StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
		long totalBlocks = stat.getBlockCount();
		long blockSize = stat.getBlockSize();
		long totalSize = totalBlocks * blockSize;

		// Available Storage
		long availableBlocks = stat.getAvailableBlocks();
		long availSize = availableBlocks * blockSize;

		String storageTotal = Formatter.formatShortFileSize(this, totalSize);
		String storageFree = Formatter.formatShortFileSize(this, availSize);
		String cachesTotal = Formatter.formatShortFileSize(this, cleaner.getTotalSize());

		storageText.setText("Storage : " + storageFree + " / " + storageTotal);
		cachesText.setText("Total : " + cachesTotal);
	}

	private boolean isProgressVisible() {
		return progressView.getVisibility() == View.VISIBLE;
	}

	private void setProgressVisible(boolean visible) {

		if (visible) {
			progressView.setVisibility(View.VISIBLE);

		} else {
			progressView.setVisibility(View.GONE);

		}
	}

	private void updateProgress(int progress, int max) {
		progressBar.setProgress(progress);
		progressBar.setMax(max);
		// The scanning string is filled with the current and total counts, for example 3 and 20.
		progressText.setText(getString(R.string.scanning, progress, max));
	}

	@Override
	public final void onScanStarted(int max) {
		// Resetting to 0 before the bar is shown keeps a value from an earlier scan from
		// appearing.
		updateProgress(0, max);
		setProgressVisible(true);
	}

	@Override
	public final void onScanProgress(int progress, int max) {

		updateProgress(progress, max);
	}

	@Override
	public final void onScanFinished(List<CacheEntry> results) {
		// Results are shown sorted by cache size. storageStatus, hidden when a scan is started
		// from onClick, appears again here.
		adapter.setData(results, CacheListAdapter.SortMode.CACHE_SIZE);
		updateStorageInfo();
		setProgressVisible(false);
		if (!scanned)
			scanned = true;
		storageStatus.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onCleanStarted() {
		// Scan progress is hidden first, and the message is skipped while the activity is
		// finishing.
		if (isProgressVisible())
			setProgressVisible(false);
		if (!isFinishing())
			LoadingDialog.showMessage("Cleaning..");
	}

	@Override
	public final void onCleanFinished(long freed) {
		// The list is emptied rather than rescanned, since the entries were just cleaned.
		adapter.setData(new ArrayList<CacheEntry>(), CacheListAdapter.SortMode.CACHE_SIZE);
		updateStorageInfo();
		if (dialog.isShowing())
			dialog.dismiss();
		// The ad is shown before the toast, after every clean.
		interstitialAd.showAd();
		String message = getString(R.string.cleaned, Formatter.formatShortFileSize(this, freed));

		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ic_clean_btn:
			// Cleaning starts only when the cleaner is idle and the last scan found cache. A total
			// of 0 makes the button do nothing.
			if (!cleaner.isScanning() && !cleaner.isCleaning() && cleaner.getTotalSize() > 0) {
				cleaner.startClean();
			}
			break;
		case R.id.ic_referesh_btn:
			if (!cleaner.isScanning() && !cleaner.isCleaning()) {
				cleaner.startScan();
				// Storage info stays hidden until onScanFinished shows it with the new totals.
				storageStatus.setVisibility(View.GONE);
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateStorageInfo();

		// Brings the progress bar in line with the cleaner, which may have changed state while
		// this screen was paused.
		if (cleaner.isScanning() && !isProgressVisible()) {
			setProgressVisible(true);
		} else if (!cleaner.isScanning() && isProgressVisible()) {
			setProgressVisible(false);
		}

		if (cleaner.isCleaning() && !dialog.isShowing())
			LoadingDialog.showMessage("Cleaning..");

		if (!cleaner.isScanning() && !scanned)
			cleaner.startScan();

		if (interstitialAd != null)
			interstitialAd.reloadAd();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


}
