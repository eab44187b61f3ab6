/*
 * Lists the launchable apps that are neither system apps nor updated system apps, lets the user
 * select rows, and copies each chosen app's APK into a folder on external storage named by this
 * app's app_name string. LoadAppsTask builds the list off the main thread and hands it to an
 * AppSelectionAdapter. The backup button or a row's context menu then starts a BackupTask, which
 * drives the shared progress and max fields behind the progress bar. The context menu can also
 * open or uninstall an app, and a finished uninstall refreshes the adapter through
 * onActivityResult.
 */
package com.alteria.app.manager.cleaner.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alteria.app.manager.cleaner.model.adapter.AppSelectionAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rankerstudio.appmaster.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * this activity is for application backup feature of the application 
 */
public class AppBackUpActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView appList;
	ProgressBar progressBar;
	TextView progressText;
	RelativeLayout progressLayout;
	private InterstitialAdHelper interstitialAd;

	/**
	 * onPreExecute must run before loadInstalledApps, because it sets packageManager and creates
	 * the empty apps list that the background loop appends to.
	 */
	private final class LoadAppsTask extends AsyncTask<Void, Void, Void> {

		LoadingDialog dialog;
		private List<ApplicationInfo> apps = null;

		@Override
		protected Void doInBackground(Void... params) {

			return loadInstalledApps();
		}

		@Override
		protected void onPostExecute(Void result) {
			// appAdapter is created only here, on the main thread, so it stays null until loading
			// has ended; onClick, row taps and the context menu all read it.
			appAdapter = new AppSelectionAdapter(AppBackUpActivity.this, apps);
			appAdapter.refresh();
			dialog.dismiss();
			appList.setAdapter(appAdapter);

			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * Keeps an app only if it has a launch intent and neither FLAG_SYSTEM nor
		 * FLAG_UPDATED_SYSTEM_APP is set. For example, flags with FLAG_SYSTEM set give a nonzero
		 * AND, so that app is skipped. An exception on one package is printed and the loop goes on
		 * to the next one. The method always returns null; its result is left in apps.
		 */
		private Void loadInstalledApps() {
			List<ApplicationInfo> apps_all = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
			for (ApplicationInfo app : apps_all) {
				try {
					if (packageManager.getLaunchIntentForPackage(app.packageName) != null && (app.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && (app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
						apps.add(app);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = LoadingDialog.create(AppBackUpActivity.this);
			LoadingDialog.showMessage("Loading... ");
			dialog.setCancelable(false);
			// packageManager is a field of the activity, and BackupTask reads it too, so this
			// assignment also serves later backups.
			packageManager = getPackageManager();
			apps = new ArrayList<ApplicationInfo>();

		}
	}

	/**
	 * The apps to copy come from the constructor, not from execute's arguments. failed is set when
	 * any app cannot be resolved or copied, and the loop still goes on to the rest.
	 */
	final class BackupTask extends AsyncTask<ArrayList<?>, String, Object> {

		LoadingDialog dialog;
		Context context = null;
		ArrayList<ApplicationInfo> apps = null;
		boolean failed = false;

		public BackupTask(Context context, ArrayList<ApplicationInfo> apps) {
			this.context = context;
			this.apps = apps;
		}

		@Override
		protected void onPreExecute() {
			setProgressVisible(true);
			dialog = LoadingDialog.create(AppBackUpActivity.this);
			LoadingDialog.showMessage("Prepairing.. ");
			dialog.setCancelable(false);
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(ArrayList<?>... params) {

			// count is the 1-based number of the app being copied. With three apps, the bar goes
			// to 1 of 3, then 2 of 3, then 3 of 3.
			int count = 1;
			for (ApplicationInfo p : apps) {
				// The label reaches onProgressUpdate, which puts it into the dialog's message.
				publishProgress("backup: " + p.loadLabel(packageManager));
				progress = count;
				max = apps.size();
				updateProgress();
				Intent intent = new Intent();
				intent.setPackage(p.packageName);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				// Resolves the app's launcher activity to find its APK path; info is null for a
				// package with no launcher activity, as for an app uninstalled since the list was
				// built, and that app's backup fails.
				ResolveInfo info = packageManager.resolveActivity(intent, 0);
				if (info == null) {
					failed = true;
					count++;
					continue;
				}
				// publicSourceDir is the path of the installed APK, which is the file that gets
				// copied.
				File apkFile = new File(info.activityInfo.applicationInfo.publicSourceDir);
				try {
					String appName = info.loadLabel(packageManager).toString();
					File destfolder = new File(Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.app_name));
					destfolder.mkdirs();
					// The file name is the app's label plus .apk. FileOutputStream truncates an
					// existing file, so a later backup with the same label overwrites the earlier
					// copy.
					File backupFile = new File(destfolder.getPath() + "/" + appName + ".apk");
					backupFile.createNewFile();
					InputStream in = new FileInputStream(apkFile);
					OutputStream out = null;
					try {
						out = new FileOutputStream(backupFile);

						// Copies in 1024-byte chunks until read returns -1 at the end of the APK.
						byte[] buf = new byte[1024];
						int len;
						while ((len = in.read(buf)) > 0) {
							out.write(buf, 0, len);
						}
					} finally {
						// Both files are closed whether the copy ends or fails.
						in.close();
						if (out != null)
							out.close();
					}
					System.out.println("File copied.");
				} catch (FileNotFoundException ex) {
					failed = true;
					System.out.println(ex.getMessage() + " in the specified directory.");
				} catch (IOException e) {
					failed = true;
					System.out.println(e.getMessage());
				}
				// count advances after a successful copy and after a caught file or IO error
				// alike, so the numbering stays in step with the list.
				count++;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// updateProgress reads the shared progress and max fields that doInBackground set.
			updateProgress();
			dialog.setMessage(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Object result) {
			setProgressVisible(false);
			// Success is told only when every copy ended without a file or IO error.
			Toast.makeText(AppBackUpActivity.this, failed ? "Backup Failed!!" : "Backup Sucessfully Done!!", Toast.LENGTH_SHORT).show();
			dialog.dismiss();
			// The interstitial is shown after every backup, whether it failed or not.
			interstitialAd.showAd();
			super.onPostExecute(result);
		}

	}

	private ArrayList<ApplicationInfo> selectedApps = null;
	private PackageManager packageManager = null;
	private AppSelectionAdapter appAdapter = null;
	int progress = 0, max = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup_app);
		interstitialAd = new InterstitialAdHelper(this);
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		appList = (ListView) findViewById(R.id.appList);
		progressLayout = (RelativeLayout) findViewById(R.id.progressBar);
		progressText = (TextView) findViewById(R.id.progressBarText);
		progressBar = (ProgressBar) findViewById(R.id.mainprogressBar);
		findViewById(R.id.backupBtn).setOnClickListener(this);
		LoadAppsTask loadAppsTask = new LoadAppsTask();
		loadAppsTask.execute();
		registerForContextMenu(appList);
		appList.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.backupBtn:

			ArrayList<ApplicationInfo> filteredApps = appAdapter.getSelectedApps();

			if (filteredApps.size() != 0) {
				// The loop leaves progress and max both equal to the number of selected apps, for
				// example 4 and 4. BackupTask then sets them again for each app.
				int count = 1;
				for (@SuppressWarnings("unused")
				ApplicationInfo p : filteredApps) {
					progress = count;
					max = filteredApps.size();
					updateProgress();
					count++;
				}
				// this is passed as the task's context, and filteredApps is the list that gets
				// copied.
				new BackupTask(this, filteredApps).execute();

			} else {

				Toast.makeText(AppBackUpActivity.this, "Please select an application first!", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	public final void setProgressVisible(boolean visible) {

		if (visible) {
			progressLayout.setVisibility(View.VISIBLE);

		} else {
			progressLayout.setVisibility(View.GONE);

		}
	}

	public final void updateProgress() {

		// The bar's values come from the shared fields, so callers set progress and max first.
		progressBar.setProgress(progress);
		progressBar.setMax(max);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// A row tap only flips that row's selection; getSelectedApps later reads the result.
		appAdapter.toggleSelection(position);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (interstitialAd != null) {
			interstitialAd.reloadAd();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// All three items get the view's id as their item id, so onContextItemSelected tells them
		// apart by title.
		menu.setHeaderTitle("Select The Action");
		menu.add(Menu.NONE, v.getId(), Menu.NONE, "Open");
		menu.add(Menu.NONE, v.getId(), Menu.NONE, "Backup");
		menu.add(Menu.NONE, v.getId(), Menu.NONE, "Uninstall");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// info.position is the long-pressed row, and it indexes the adapter's list.
		ApplicationInfo app_info = appAdapter.getApp(info.position);
		// Comparing against this app's own package keeps it from being opened or uninstalled from
		// its own list.
		String currPackageName = getApplicationInfo().packageName;
		if (item.getTitle() == "Open")
			if (currPackageName.equals(app_info.packageName)) {
				Toast.makeText(AppBackUpActivity.this, "Application is Already Running!", Toast.LENGTH_SHORT).show();
				return false;
			} else {
				PackageManager pm = getPackageManager();
				try {
					Intent intent = pm.getLaunchIntentForPackage(app_info.packageName);
					// A missing launch intent is turned into NameNotFoundException and caught with
					// no action, so nothing opens and true is still returned.
					if (null == intent) {
						throw new PackageManager.NameNotFoundException();

					}
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					startActivity(intent);

				} catch (PackageManager.NameNotFoundException e) {
				}
			}

		else if (item.getTitle() == "Backup") {

			// Backup from the menu copies only this row's app, whatever rows are selected.
			selectedApps = new ArrayList<ApplicationInfo>();
			selectedApps.add(app_info);
			new BackupTask(this, selectedApps).execute();

		}

		else if (item.getTitle() == "Uninstall") {
			if (currPackageName.equals(app_info.packageName)) {
				Toast.makeText(AppBackUpActivity.this, "You can not Uninstall this App from here!", Toast.LENGTH_SHORT).show();
				return false;
			} else {
				Intent intent = new Intent(Intent.ACTION_DELETE);
				intent.setData(Uri.parse("package:" + app_info.packageName));
				// Request code 1 is matched in onActivityResult so the list is refreshed after the
				// system uninstall screen returns; EXTRA_RETURN_RESULT makes it return RESULT_OK once
				// the app is removed.
				intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
				startActivityForResult(intent, 1);
			}
		} else {
			// Any other title returns false, so the selection is left for other handlers.
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);

		switch (requestCode) {
		// Code 1 is the uninstall request. The list is refreshed only on RESULT_OK, so a cancelled
		// uninstall leaves it as it is.
		case 1:
			if (resultCode == RESULT_OK) {
				appAdapter.refresh();
			}
			break;
		}
	}
}
