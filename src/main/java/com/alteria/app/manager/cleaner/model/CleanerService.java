package com.alteria.app.manager.cleaner.model;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.Toast;

import com.alteria.app.manager.cleaner.cache.CacheCleaner;
import com.rankerstudio.appmaster.R;

import java.util.List;

public class CleanerService extends Service
		implements
			CacheCleaner.CleanerListener {

	private CacheCleaner engine;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		engine = new CacheCleaner(getPackageManager());
		engine.setListener(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		engine.startScan();
		// START_STICKY asks the system to restart the service after it is killed. Every start
		// command runs a new scan.
		return START_STICKY;
	}

	@Override
	public final void onScanStarted(int max) {
	}

	@Override
	public final void onScanProgress(int progress, int max) {
	}

	@Override
	public final void onScanFinished(List<CacheEntry> items) {
		// Cleans only when the scan found some cache; with a total of zero there is nothing to
		// clean, so the service stops at once.
		if (engine.getTotalSize() > 0)
			engine.startClean();
		else
			stopSelf();
	}

	@Override
	public final void onCleanStarted() {
	}

	@Override
	public final void onCleanFinished(long freedSpace) {
		String message = getString(R.string.cleaned,
				Formatter.formatShortFileSize(this, freedSpace));
		Log.d("CleanerService", message);
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();

		// Stops the service 5000 ms after the toast, on the looper of the thread that called
		// onCleanFinished.
		new Handler().postDelayed(new Runnable() {

			@Override
			public final void run() {
				stopSelf();
			}
		}, 5000);
	}
}
