package com.alteria.app.manager.cleaner;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

/** Installs apps on Robolectric's package manager, as the scans and the backup find them. */
public final class Packages {

	private Packages() {
	}

	/**
	 * With the label set as nonLocalizedLabel, loadLabel returns it without any resources. The
	 * installed flag marks the app as present.
	 */
	private static PackageInfo info(String packageName, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
		return info;
	}

	/** An app whose size answer reports the given cache size. */
	public static void installWithCache(String packageName, String label, long cacheSize) {
		// The shadow package manager answers a size query for this package with these stats.
		PackageStats stats = new PackageStats(packageName);
		stats.cacheSize = cacheSize;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addPackage(info(packageName, label), stats);
	}

	/** An app whose APK is the given file, with a launcher activity when launchable is set. */
	public static void installWithApk(String packageName, String label, File apk, int flags, boolean launchable) {
		PackageInfo info = info(packageName, label);
		info.applicationInfo.flags |= flags;
		// The backup tests compare the copied file byte for byte with the file given here.
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
		ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packageManager.installPackage(info);
		// Without a launcher filter the app is left out of the backup list, as com.example.sync
		// shows.
		if (launchable) {
			ComponentName main = new ComponentName(packageName, packageName + ".Main");
			packageManager.addActivityIfNotPresent(main);
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			packageManager.addIntentFilterForActivity(main, filter);
		}
	}
}
