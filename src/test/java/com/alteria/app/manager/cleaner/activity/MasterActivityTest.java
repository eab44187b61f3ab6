/*
 * Robolectric tests for MasterActivity, the screen that scans app caches and cleans them. Each
 * test installs apps with chosen cache sizes through Packages, starts the activity and idles the
 * main looper, which runs the size answers that CacheCleaner posts there and so finishes the scan.
 * Assertions read the adapter's CacheEntry items, the total and progress texts, view visibility,
 * the latest toast and started intents.
 */
package com.alteria.app.manager.cleaner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alteria.app.manager.cleaner.Packages;
import com.alteria.app.manager.cleaner.model.CacheEntry;
import com.rankerstudio.appmaster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MasterActivityTest {

	@Before
	public void runSortsAtOnce() {
		// Any AsyncTask the activity starts runs inline, so it finishes within the looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static MasterActivity start() {
		MasterActivity activity = Robolectric.buildActivity(MasterActivity.class).setup().get();
		// Starting the activity begins a scan whose answers are posted to the main looper; idling
		// runs them, so the scan is done on return.
		idle();
		return activity;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> listed(MasterActivity activity) {
		ListAdapter adapter = ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			names.add(((CacheEntry) adapter.getItem(i)).getName());
		return names;
	}

	private static String text(MasterActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void firstResumeListsAppsWithCacheLargestFirst() {
		Packages.installWithCache("com.example.small", "Small", 2048);
		Packages.installWithCache("com.example.none", "None", 0);
		Packages.installWithCache("com.example.big", "Big", 8192);
		MasterActivity activity = start();

		// None has a zero cache size and is left out; Big (8192) comes before Small (2048).
		assertEquals(List.of("com.example.big", "com.example.small"), listed(activity));
		// The total is 8192 + 2048 = 10240 bytes.
		assertEquals("Total : " + Formatter.formatShortFileSize(activity, 10240),
				text(activity, R.id.TotalCaches));
		// Every installed package is counted, not just the three added, since progress advances
		// once per answer, found cache or not.
		int max = activity.getPackageManager().getInstalledPackages(0).size();
		assertEquals(activity.getString(R.string.scanning, max, max), text(activity, R.id.progressBarText));
		assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.storageStatus).getVisibility());
	}

	@Test
	public void refreshScansAgain() {
		Packages.installWithCache("com.example.small", "Small", 2048);
		MasterActivity activity = start();
		Packages.installWithCache("com.example.big", "Big", 8192);

		activity.findViewById(R.id.ic_referesh_btn).performClick();
		// Right after the click the scan's answers are still queued, so the status view stays
		// hidden until the idle.
		assertEquals(View.GONE, activity.findViewById(R.id.storageStatus).getVisibility());
		idle();

		assertEquals(List.of("com.example.big", "com.example.small"), listed(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.storageStatus).getVisibility());
	}

	@Test
	public void cleanEmptiesTheListAndToastsTheFreedSize() {
		Packages.installWithCache("com.example.small", "Small", 2048);
		Packages.installWithCache("com.example.big", "Big", 8192);
		MasterActivity activity = start();

		// Clean reports the size the last scan found, 10240 bytes, rather than a measured one, and
		// the total then becomes 0.
		activity.findViewById(R.id.ic_clean_btn).performClick();
		idle();

		assertEquals(List.of(), listed(activity));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(activity.getString(R.string.cleaned, Formatter.formatShortFileSize(activity, 10240)),
				ShadowToast.getTextOfLatestToast());
		assertEquals("Total : " + Formatter.formatShortFileSize(activity, 0), text(activity, R.id.TotalCaches));
	}

	@Test
	public void cleanDoesNothingWithoutCacheOrDuringAScan() {
		Packages.installWithCache("com.example.none", "None", 0);
		MasterActivity activity = start();
		activity.findViewById(R.id.ic_clean_btn).performClick();
		idle();
		// The scan found no cache, so cleaning is skipped and no toast appears.
		assertNull(ShadowToast.getTextOfLatestToast());

		Packages.installWithCache("com.example.big", "Big", 8192);
		activity.findViewById(R.id.ic_referesh_btn).performClick();
		// The scan's answers are still pending on the main looper.
		activity.findViewById(R.id.ic_clean_btn).performClick();
		idle();
		// The clean click came while scanning, so it was ignored even though Big's cache is found
		// once the answers run.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("com.example.big"), listed(activity));
	}

	@Test
	public void tapOnARowOpensThatAppsDetails() {
		Packages.installWithCache("com.example.small", "Small", 2048);
		Packages.installWithCache("com.example.big", "Big", 8192);
		MasterActivity activity = start();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		shadowOf(list).populateItems();

		// Row 1 is Small, since Big's larger cache puts it first.
		shadowOf(list).performItemClick(1);

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
		assertEquals("package:com.example.small", intent.getDataString());
	}
}
