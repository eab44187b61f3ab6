package com.alteria.app.manager.cleaner;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;

import org.robolectric.RuntimeEnvironment;

/** Installs apps on Robolectric's package manager, as the scans and the backup find them. */
public final class Packages {

	private Packages() {
	}

	public static PackageInfo info(String packageName, String label) {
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
		PackageStats stats = new PackageStats(packageName);
		stats.cacheSize = cacheSize;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addPackage(info(packageName, label), stats);
	}
}
