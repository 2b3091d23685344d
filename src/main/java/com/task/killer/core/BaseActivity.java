/*
 * Abstract base for the app's activities. Each instance records itself in a shared static list
 * when created and removes itself when destroyed, which lets quitAllActivies finish every live one
 * and then end the process. While alive, each instance listens for the refresh-memory broadcast
 * and passes it to the subclass's onMemoryRefresh. Static helpers read this package's label and
 * open its store page.
 */
package com.task.killer.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.task.killer.utils.Log;

import java.util.ArrayList;

public abstract class BaseActivity extends Activity {

	/**
	 * Shared by every subclass. addInstances creates it on first use and quitAllActivies sets it
	 * back to null, so each access checks for null first.
	 */
	private static ArrayList<Activity> sInstances;

	/**
	 * Registered in onCreate and unregistered in onDestroy; it ignores any action other than the
	 * refresh-memory one.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BaseIntent.ACTION_REFRESH_MEMORY.equals(action)) {
				onMemoryRefresh();
			}
		}
	};

	private final String TAG = BaseActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(null);
		addInstances(this);
		registerBroadcastReceiver();
	}

	private void addInstances(Activity activity) {
		if (sInstances == null) {
			sInstances = new ArrayList<Activity>();
		}
		sInstances.add(activity);
	}

	/**
	 * Runs on the main thread for each refresh-memory broadcast received between onCreate and
	 * onDestroy.
	 */
	public abstract void onMemoryRefresh();

	public int getVersionCode() {
		PackageManager packageManager = getPackageManager();
		String packageName = getPackageName();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName,
					0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// A return of -1 means the package lookup failed, so callers must treat it as an
			// unknown version rather than a real code.
			return -1;
		} finally {
			System.gc();
		}
	}

	public String getVersionName() {
		PackageManager packageManager = getPackageManager();
		String packageName = getPackageName();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName,
					0);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		} finally {
			System.gc();
		}
	}

	private void registerBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BaseIntent.ACTION_REFRESH_MEMORY);
		registerReceiver(receiver, filter);
	}

	public static void openRatingPage(Context context) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The market scheme asks an installed store app to show this package's page. If
			// nothing handles it, startActivity throws ActivityNotFoundException, which is only
			// logged.
			intent.setData(Uri.parse("market://details?id="
					+ context.getPackageName()));
			// NEW_TASK lets callers pass a context that is not an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
	}

	public static String getAppName(Context context) {
		// This stays the empty string when the package lookup fails.
		String appName = "";
		PackageManager packageManager = context.getPackageManager();
		try {
			String packageName = context.getPackageName();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(packageName, 0);
			appName = (String) applicationInfo.loadLabel(packageManager);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
		return appName;
	}

	@Override
	protected void onDestroy() {
		// Unregistering first keeps onMemoryRefresh from reaching an activity that is being torn
		// down.
		unregisterReceiver(receiver);
		removeThisInstance();
		System.gc();
		super.onDestroy();
	}

	public void removeThisInstance() {
		if (sInstances != null) {
			int index = sInstances.indexOf(this);
			Log.d(TAG, "Index of this activity:" + index);
			// Removal is by the position that indexOf found.
			sInstances.remove(index);
		}
	}

	public static void quitAllActivies() {
		if (sInstances != null) {
			int size = sInstances.size();
			if (size > 0) {
				// The size is read once before the loop, and finish does not change the list here,
				// so each recorded activity is finished once.
				for (int i = 0; i < size; i++) {
					Activity activity = sInstances.get(i);
					activity.finish();
				}
				sInstances.clear();
			}
			// With the list null, any onDestroy that still runs skips the removal in
			// removeThisInstance.
			sInstances = null;
			// Ends the whole app process right after finishing the activities.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

}
