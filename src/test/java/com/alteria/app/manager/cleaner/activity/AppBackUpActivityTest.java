/*
 * Robolectric tests for AppBackUpActivity that install five fake apps through Packages, each with
 * a temporary APK of known bytes, then drive the activity's list, backup button and long-press
 * menu. AsyncTask work runs inline and the main looper is idled after each action, so every
 * assertion sees finished work. Results are read from the rows shown, the APK copies in a folder
 * named after the app under external storage, started intents and the latest toast.
 */
package com.alteria.app.manager.cleaner.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.ListView;
import android.widget.TextView;

import com.alteria.app.manager.cleaner.Packages;
import com.rankerstudio.appmaster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppBackUpActivityTest {

	/**
	 * Positions of the entries in the long-press menu dialog, as passed to clickOnItem.
	 */
	private static final int OPEN = 0, BACKUP = 1, UNINSTALL = 2;

	private AppBackUpActivity activity;
	private ListView list;
	private File notesApk;
	private File mapsApk;

	@Before
	public void installAppsAndStart() throws IOException {
		// Runs AsyncTask work inline on the calling thread, so the list load and the backups
		// finish within the looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		notesApk = apk("notes", 3000);
		mapsApk = apk("maps", 500);
		Packages.installWithApk("com.example.notes", "Notes", notesApk, 0, true);
		Packages.installWithApk("com.example.maps", "Maps", mapsApk, 0, true);
		// Camera is a system app and Sync has no launcher activity; the listing test expects
		// neither to appear.
		Packages.installWithApk("com.example.camera", "Camera", apk("camera", 10), ApplicationInfo.FLAG_SYSTEM, true);
		Packages.installWithApk("com.example.sync", "Sync", apk("sync", 10), 0, false);
		Packages.installWithApk("com.example.long", "A Label Longer Than Twenty", apk("long", 10), 0, true);
		activity = Robolectric.buildActivity(AppBackUpActivity.class).setup().get();
		idle();
		list = (ListView) activity.findViewById(R.id.appList);
		shadowOf(list).populateItems();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static File apk(String name, int size) throws IOException {
		File file = File.createTempFile(name, ".apk");
		byte[] bytes = new byte[size];
		// Fills the file with bytes that depend on the index and the name's length, so a copy can
		// be matched to its source; for "notes" byte 0 is 5 and byte 1 is 36.
		for (int i = 0; i < size; i++)
			bytes[i] = (byte) (i * 31 + name.length());
		Files.write(file.toPath(), bytes);
		return file;
	}

	/**
	 * Returns the row index of the package's ApplicationInfo, or -1 when the list does not show
	 * it.
	 */
	private int position(String packageName) {
		for (int i = 0; i < list.getCount(); i++)
			if (((ApplicationInfo) list.getItemAtPosition(i)).packageName.equals(packageName))
				return i;
		return -1;
	}

	private File backupFolder() {
		return new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name));
	}

	/**
	 * Compares byte for byte; the copy is named by the app's label plus ".apk", not by its package
	 * name.
	 */
	private void assertBackedUp(File apk, String label) throws IOException {
		assertArrayEquals(Files.readAllBytes(apk.toPath()),
				Files.readAllBytes(new File(backupFolder(), label + ".apk").toPath()));
	}

	/** Long-presses the app's row and picks the menu item, as a person would. */
	private void chooseFromMenu(String packageName, int item) {
		shadowOf(list).populateItems();
		list.showContextMenuForChild(list.getChildAt(position(packageName)));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	@Test
	public void listsLaunchableUserAppsWithLongLabelsCut() {
		assertEquals(-1, position("com.example.camera"));
		assertEquals(-1, position("com.example.sync"));
		// The expected name keeps the first twenty characters of the 26-character label and adds
		// "...".
		TextView name = (TextView) list.getChildAt(position("com.example.long")).findViewById(R.id.backup_appName);
		assertEquals("A Label Longer Than ...", name.getText().toString());
		TextView size = (TextView) list.getChildAt(position("com.example.notes")).findViewById(R.id.backup_appSize);
		assertEquals(Formatter.formatShortFileSize(activity, 3000), size.getText().toString());
	}

	@Test
	public void backupCopiesTheSelectedApks() throws IOException {
		shadowOf(list).performItemClick(position("com.example.notes"));
		shadowOf(list).performItemClick(position("com.example.maps"));
		shadowOf(list).performItemClick(position("com.example.long"));
		// A second click on the same row deselects it, so only Notes and Maps are copied, which
		// the count of two files checks.
		shadowOf(list).performItemClick(position("com.example.long"));

		activity.findViewById(R.id.backupBtn).performClick();
		idle();

		assertBackedUp(notesApk, "Notes");
		assertBackedUp(mapsApk, "Maps");
		assertEquals(2, backupFolder().list().length);
		assertEquals("Backup Sucessfully Done!!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backupOfAMissingOrUninstalledAppIsNotToldAsDone() {
		// Both selected apps become impossible to back up after the list is shown: one APK file is
		// gone and the other package is uninstalled.
		notesApk.delete();
		shadowOf(activity.getPackageManager()).deletePackage("com.example.maps");
		shadowOf(list).performItemClick(position("com.example.notes"));
		shadowOf(list).performItemClick(position("com.example.maps"));

		activity.findViewById(R.id.backupBtn).performClick();
		idle();

		assertEquals("Backup Failed!!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backupWithNothingSelectedCopiesNothing() {
		activity.findViewById(R.id.backupBtn).performClick();
		idle();

		assertEquals("Please select an application first!", ShadowToast.getTextOfLatestToast());
		assertFalse(backupFolder().exists());
	}

	@Test
	public void menuBacksUpOneAppAndStartsUninstall() throws IOException {
		chooseFromMenu("com.example.maps", BACKUP);
		assertBackedUp(mapsApk, "Maps");
		assertEquals(1, backupFolder().list().length);

		chooseFromMenu("com.example.notes", UNINSTALL);
		// Uninstall goes through startActivityForResult, so it is read from the for-result queue.
		Intent uninstall = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.notes", uninstall.getDataString());
	}

	@Test
	public void menuOpensOtherAppsButNotItself() {
		chooseFromMenu("com.example.notes", OPEN);
		// OPEN starts an activity of the chosen package; reading it here also takes it off the
		// queue checked below.
		assertEquals("com.example.notes", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

		// The activity's own package must be in the list for these menu choices to find a row.
		chooseFromMenu(activity.getPackageName(), OPEN);
		assertEquals("Application is Already Running!", ShadowToast.getTextOfLatestToast());
		chooseFromMenu(activity.getPackageName(), UNINSTALL);
		// Null shows that neither the self-open nor the self-uninstall started anything after the
		// Notes launch was taken.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("You can not Uninstall this App from here!", ShadowToast.getTextOfLatestToast());
	}
}
