/*
 * Reads device memory and CPU load and toggles radios, sync and brightness for the task killer's
 * screens, and it posts or cancels its notifications. Instance methods share one context and a
 * lazily fetched NotificationManager; the pure calculations and the CPU and system-app scans are
 * static. Memory figures combine the total read from /proc/meminfo with the available amount
 * reported by ActivityManager. CPU usage comes from parsing one run of the top command into
 * TaskCpuItem objects.
 */
package com.task.killer.manage;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.mimeren.battery.saver.BatterySaverService;
import com.mimeren.battery.saver.NotificationCenter;
import com.mimeren.battery.saver.R;
import com.mimeren.battery.saver.extension.TaskManagerActivity;
import com.task.killer.TaskManager;
import com.task.killer.core.BaseActivity;
import com.task.killer.database.DataManager;
import com.task.killer.model.TaskCpuItem;
import com.task.killer.model.TaskInfo;
import com.task.killer.utils.Formater;
import com.task.killer.utils.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SystemManager {
	/**
	 * Log tag; it is the simple class name.
	 */
	private static final String TAG = SystemManager.class.getSimpleName();
	/**
	 * Held weakly, so the singleton can be collected once no caller keeps it; the next getInstance
	 * call then builds a new one.
	 */
	private static WeakReference<SystemManager> sInstanceReference;

	/**
	 * Shared by cancelMemoryNotification; no method in this class posts under this id.
	 */
	private static final int MEMORY_NOTIFICATION_ID = 1010;
	/**
	 * Pairs showAutoKillNotification with cancelAutoKillNotification, so a new result replaces the
	 * previous one instead of stacking.
	 */
	private static final int AUTOKILL_NOTIFICATION_ID = 1020;

	/**
	 * Lazily cached SDK level shared by the three version checks; null until the first check runs.
	 */
	private static Integer SDK_INT;
	private final Context mContext;
	private NotificationManager mNotificationManager;
	/**
	 * Formats the hour and minute of an auto-kill run for the notification title and ticker, for
	 * example 14:05.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
    /**
     * Launcher broadcast action that asks the home screen to add a shortcut.
     */
    private final String SHORTCUT_INSTALL = "com.android.launcher.action.INSTALL_SHORTCUT";
    /**
     * The shortcut opens TaskManagerActivity inside this app's own package.
     */
    private final String OUR_CLASS_NAME = TaskManagerActivity.class.getName();
    /**
     * Extra sent as false so the launcher is asked not to add a second copy of the shortcut.
     */
    private final String SHORTCUT_KEY_DUPLICATE = "duplicate";

	/**
	 * Synchronized, so two threads cannot both build an instance. The context passed on the first
	 * call, or after collection, is kept for the instance's lifetime; later calls ignore their
	 * argument while the instance lives.
	 */
	public static synchronized SystemManager getInstance(Context context) {
		if (sInstanceReference == null || sInstanceReference.get() == null) {
			final SystemManager systemManager = new SystemManager(context);
			sInstanceReference = new WeakReference<SystemManager>(systemManager);
			return systemManager;
		}
		return sInstanceReference.get();
	}

	private SystemManager(Context context) {
		mContext = context;
	}

	/**
	 * Asks ActivityManager for a fresh MemoryInfo on each call, so the value is in bytes and
	 * reflects the moment of the call.
	 */
	public long getAvailableMemory() {
		final ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		return memoryInfo.availMem;
	}

	/**
	 * Returns the used fraction from 0 to 1. Example: 200 MB available of 800 MB total gives 1 -
	 * 0.25 = 0.75. If the total could not be read (0), it returns 0 instead of dividing by zero.
	 */
	public float getMemoryUsedRate() {
		float availableMemory = getAvailableMemory();
		float totalMemory = getTotalMemory();
		return totalMemory > 0 ? 1 - availableMemory / totalMemory : 0;
	}

	/**
	 * Both counts are ignored; it only asks NotificationCenter to show its battery notification.
	 */
	public void showMemoryNotification(int appCount, int killedAppCount) {
        NotificationCenter.getInstance().showBatteryNotification();
    }

	/**
	 * Returns true on API level 8 and above.
	 */
	public static boolean isFroyoOrLater() {
		if (SDK_INT == null) {
			SDK_INT = Build.VERSION.SDK_INT;
		}
		return SDK_INT.intValue() >= Build.VERSION_CODES.FROYO;
	}

	/**
	 * Returns true on API level 9 and above.
	 */
	public static boolean isGingerbreadOrlater() {
		if (SDK_INT == null) {
			SDK_INT = Build.VERSION.SDK_INT;
		}
		return SDK_INT.intValue() >= Build.VERSION_CODES.GINGERBREAD;
	}

    /**
     * Returns true on API level 11 and above.
     */
    public static boolean isHoneyOrlater() {
        if (SDK_INT == null) {
            SDK_INT = Build.VERSION.SDK_INT;
        }
        return SDK_INT.intValue() >= Build.VERSION_CODES.HONEYCOMB;
    }

	public void cancelMemoryNotification() {
		ensureNotificationManager();
		mNotificationManager.cancel(MEMORY_NOTIFICATION_ID);
	}

	/**
	 * Adds to the ignore list each installed package that is flagged as a system app and is
	 * persistent.
	 */
	public static void ignoreSystemApp(Context context) {
		// The flags value is handed to PackageManager unchanged.
		List<PackageInfo> packageInfos = context.getPackageManager()
				.getInstalledPackages(12608);
		DataManager dataManager = DataManager.getInstance(context);
		int size = packageInfos.size();
		for (int i = 0; i < size; i++) {
			PackageInfo packageInfo = packageInfos.get(i);
			// All three conditions must hold, and applicationInfo is checked for null first because
			// the flag tests dereference it.
			if (packageInfo.applicationInfo != null
					&& (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM
					&& TaskInfo.isPersistentApp(packageInfo)) {
				// The process name, not the package name, is the key stored in the ignore list;
				// the lookup first keeps the list free of duplicates.
				final String pkgName = packageInfo.applicationInfo.processName;
				if (dataManager.isPackageIgnored(pkgName) == false) {
					dataManager.addIgnorePackage(pkgName);
				}
			}
		}
	}

	/**
	 * Convenience overload that looks up ActivityManager itself.
	 */
	public void killATK() {
		final ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		killATK(activityManager);
	}

	/**
	 * Cancels the memory notification first so it does not outlive the app. From API level 8 the
	 * app quits through TaskManager; on older levels it asks ActivityManager to restart its own
	 * package.
	 */
	public void killATK(final ActivityManager am) {
		cancelMemoryNotification();
		final String packageName = mContext.getPackageName();
		if (isFroyoOrLater()) {
			TaskManager.getInstance().quit();
		} else {
			am.restartPackage(packageName);
		}
	}

	/**
	 * Passes the task's process name, not its package name, to restartPackage.
	 */
	public void killApp(TaskInfo taskInfo, ActivityManager am) {
		am.restartPackage(taskInfo.getProcessName());

	}

	public void killApp(TaskInfo taskInfo) {
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		killApp(taskInfo, activityManager);
	}

	/**
	 * Human-readable available memory, formatted by Formater.formatFileSize.
	 */
	public String getAvailableMemoryText() {
		return Formater.formatFileSize(mContext, getAvailableMemory());
	}

	/**
	 * Total minus available, in bytes; if the total read fails it becomes 0 minus the available
	 * amount.
	 */
	public long getUsedMemory() {
		return getTotalMemory() - getAvailableMemory();
	}

	public String getUsedMemoryText() {
		return Formater.formatFileSize(mContext, getUsedMemory());
	}

	/**
	 * Reads only the first line of /proc/meminfo and returns its kB value in bytes. Returns 0 when
	 * the file cannot be read, the line is empty or the second field is not all digits.
	 */
	public long getTotalMemory() {
		long totalMemFromBytes = 0;

		try {
			/**
			 * The file looks like this:
			 * <p>
			 * MemTotal: 445520 kB<br>
			 * MemFree: 65696 kB<br>
			 * Buffers: 24852 kB<br>
			 * Cached: 91544 kB
			 * </p>
			 */

			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
			String str_mem = bufferedReader.readLine();
			/**
			 * only get integer of the string
			 */
			if (TextUtils.isEmpty(str_mem) == false) {
				// Example: "MemTotal:   445520 kB" splits into "MemTotal:", "445520" and "kB", so
				// the second field is the number.
				final String[] strings = str_mem.split("\\s+");
				if (TextUtils.isDigitsOnly(strings[1]) == true) {
					// from kb to byte
					totalMemFromBytes = Long.valueOf(strings[1]) * 1024;
				}
			}
			bufferedReader.close();
			fileReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs whether or not the read succeeded.
			System.gc();
		}
		return totalMemFromBytes;
	}

	public String getTotalMemoryText() {
		return Formater.formatFileSize(mContext, getTotalMemory());
	}

	/**
	 * Base figure for the music estimate at 100% battery; the other estimates scale it by their
	 * rate.
	 */
	private static final float BASE_MUSIC_BATTERY = 10;

	private static final float PHONE_TIME_RATE = 0.6f;
	private static final float NET_TIME_RATE = 0.4f;
	private static final float VIDEO_TIME_RATE = 0.5f;

	/**
	 * It is guessed number, based on the remaining battery percentage.
	 */
	public static float getRemainingTimeOnMusic(int remainingBatteryPercent) {
		return (float) (remainingBatteryPercent * BASE_MUSIC_BATTERY / 100d);
	}

	public static float getRemaintingTimeOnPhone(int remainingBatteryPercent) {
		return getRemainingTimeOnMusic(remainingBatteryPercent)
				* PHONE_TIME_RATE;
	}

	public static float getRemaintingTimeOnNet(int remainingBatteryPercent) {
		return getRemainingTimeOnMusic(remainingBatteryPercent)
				* NET_TIME_RATE;
	}

	public static float getRemaintingTimeOnVideo(int remainingBatteryPercent) {
		return getRemainingTimeOnMusic(remainingBatteryPercent)
				* VIDEO_TIME_RATE;
	}

	/**
	 * set the wifi status
	 */
	public void toggleWifi() {
		// Reads the current state and sets the opposite; without a WifiManager nothing happens.
		WifiManager wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			boolean flag = wifiManager.isWifiEnabled();
			wifiManager.setWifiEnabled(!flag);
		}
	}

	/**
	 * Devices without a Bluetooth adapter report false.
	 */
	public boolean isBluetoothEnable() {
		BluetoothAdapter localBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (localBluetoothAdapter != null) {
			return localBluetoothAdapter.isEnabled();
		}
		return false;
	}

	/**
	 * No-op when the device has no adapter.
	 */
	public void enableBluetooth() {
		BluetoothAdapter localBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (localBluetoothAdapter != null) {
			localBluetoothAdapter.enable();
		}
	}

	public void disableBluetooth() {
		BluetoothAdapter localBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (localBluetoothAdapter != null) {
			localBluetoothAdapter.disable();
		}
	}

	/**
	 * Reads the state once and flips it through the enable or disable helpers.
	 */
	public void toggleBluetooth() {
		boolean enable = isBluetoothEnable();
		if (enable) {
			disableBluetooth();
		} else {
			enableBluetooth();
		}
	}

	public boolean isGPSEnable() {
		// The setting holds the allowed provider names, so GPS counts as on when that list
		// contains "gps"; a missing setting counts as off.
		String gpsString = Settings.Secure.getString(mContext.getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		Log.v("GPS", gpsString);
		if (gpsString != null) {
			return gpsString.contains("gps");
		} else {
			return false;
		}
	}

	public boolean isNeedJumpToGPSSettingActivity() {
		// Always true, so callers always take the settings-screen route.
		return true; 
	}

	public void jumpToGPSSettingActivity() {
		Intent gpsIntent = new Intent(
				Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// Needed because mContext may not be an Activity, and starting an activity from any other
		// context requires a new task.
		gpsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(gpsIntent);
	}

	/**
	 * Toggles GPS through the settings app widget provider.
	 */
	@SuppressWarnings("deprecation")
	public void toggleGPS() {
		// Targets the settings app's widget provider by explicit class name; the category and data
		// URI are passed as they stand.
		Intent gpsIntent = new Intent();
		gpsIntent
				.setClassName("com.android.settings",
						"com.android.settings.widget.SettingsAppWidgetProvider");
		gpsIntent.addCategory("android.intent.category.ALTERNATIVE");
		gpsIntent.setData(Uri.parse("custom:3"));
		try {
			// Wraps the intent in a broadcast PendingIntent and sends it right away; a cancelled
			// intent is only logged.
			PendingIntent.getBroadcast(mContext, 0, gpsIntent, 0).send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
	}

	/**
	 * 是否自动同步
	 * @return
	 */
	public boolean isAutoSyncEnable() {
		// Reads the device-wide master sync switch, not the switch of any single account.
		boolean isAutoSync = ContentResolver.getMasterSyncAutomatically();
		return isAutoSync;
	}

	/**
	 * 开启自动同步功能
	 */
	public void enableAutoSync() {
		ContentResolver.setMasterSyncAutomatically(true);
	}

	/**
	 * 停止自动同步功能
	 */
	public void disableAutoSync() {
		ContentResolver.setMasterSyncAutomatically(false);
	}

	/**
	 * 用户设置 自动同步 功能
	 */
	public void toggleAutoSync() {
		boolean isAutoSync = isAutoSyncEnable();
		// Flips the master switch based on the value read just before.
		ContentResolver.setMasterSyncAutomatically(!isAutoSync);
	}

	/**
	 * 是否自动背光
	 * @return
	 */
	public boolean isAutoBrightness() {
		// Stays false if the mode setting is missing.
		boolean automicBrightness = false;
		try {
			automicBrightness = Settings.System.getInt(
					mContext.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
		return automicBrightness;
	}

	/**
	 * 设置当前屏幕亮度值 0-255
	 * @param activity
	 * @param value
	 */
	public void setBrightness(Activity activity, int value) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Maps 0-255 onto the window's 0-1 scale, so 128 gives about 0.502. Only this activity's
		// window changes; the system setting does not.
		lp.screenBrightness = Float.valueOf(value) * (1f / 255f);
		activity.getWindow().setAttributes(lp);
	}
	/**
	 * 保存系统亮度值 0-255
	 * @param value
	 */
	public void saveBrightness(int value) {
		ContentResolver resolver = mContext.getContentResolver();
		Uri uri = android.provider.Settings.System
				.getUriFor("screen_brightness");
		android.provider.Settings.System.putInt(resolver, "screen_brightness",
				value);
		// Notifies observers of the brightness URI so they pick up the new value.
		resolver.notifyChange(uri, null);
	}
	/**
	 * 设置当前为自动亮度
	 */
	public void startAutoBrightness() {
		ContentResolver resolver = mContext.getContentResolver();
		android.provider.Settings.System.putInt(resolver,
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		Uri uri = android.provider.Settings.System
				.getUriFor("screen_brightness");
		// Observers of the brightness value URI are notified, not observers of the mode URI.
		resolver.notifyChange(uri, null);
	}
	/**
	 * 设置当前为手动亮度
	 */
	public void stopAutoBrightness() {
		ContentResolver resolver = mContext.getContentResolver();
		android.provider.Settings.System
				.putInt(resolver,
						Settings.System.SCREEN_BRIGHTNESS_MODE,
						Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		Uri uri = android.provider.Settings.System
				.getUriFor("screen_brightness");
		// As in startAutoBrightness, the brightness value URI is notified after the mode changes.
		resolver.notifyChange(uri, null);
	}
	/**
	 * get the now screen brightness
	 * @return the now screen brightness
	 */
	public int getScreenBrightness() {
		// Returned as 0 when reading fails.
		int nowBrightnessValue = 0;
		try {
			nowBrightnessValue = android.provider.Settings.System.getInt(
					mContext.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
		return nowBrightnessValue;
	}

	/**
	 * just wrapper
	 * @param mode
	 */
	public void setBrightnessMode(int mode) {
		android.provider.Settings.System.putInt(mContext.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
	}

	/**
	 * just wrapper
	 * @return
	 */
	public int getBrightnessMode() {
		// Falls back to automatic when the mode setting does not exist.
		int mode=Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		try {
			mode = android.provider.Settings.System.getInt(
					mContext.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Settings.SettingNotFoundException e) {
		} finally{
			System.gc();
		}
		return mode;
	}

	/**
	 * Builds a MAIN intent for this app's TaskManagerActivity and sends it in an install-shortcut
	 * broadcast with the app icon and the name from BaseActivity.getAppName.
	 */
	public void createShorcut() {
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        Log.d(TAG, "Short cut class name:" + OUR_CLASS_NAME);
        launchIntent.setComponent(new ComponentName(mContext
                .getPackageName(), OUR_CLASS_NAME));

        Intent shortcut = new Intent(SHORTCUT_INSTALL);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
        shortcut.putExtra(SHORTCUT_KEY_DUPLICATE, false);
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
                .fromContext(mContext, R.drawable.icon);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, BaseActivity
                .getAppName(mContext));

        mContext.sendBroadcast(shortcut);
    }

	/**
	 * 假如Manager为空则重现实例化notificationmanager
	 */
	private void ensureNotificationManager() {
		// Fetched on first use and kept; every notify and cancel in this class goes through here
		// first.
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

	}

	/**
	 * @param appCount 杀了多少进程
	 * @param reducedMemory 释放的内存
	 * @param showToast 是否显示Toast
	 */
	public void showAutoKillNotification(int appCount, long reducedMemory,
			boolean showToast) {
		// Builds one auto-cancel notification with a custom layout; tapping it starts
		// BatterySaverService. The title carries the time, and the summary and ticker carry the
		// count and freed memory formatted by Formater.
		ensureNotificationManager();
		
		RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.notification_auto_kill);
		
		final Notification notification = new Notification();
		notification.icon = R.drawable.icon;
		notification.when = System.currentTimeMillis();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.ledARGB = Color.BLUE;
		final String timeText = dateFormat.format(new Date(System
				.currentTimeMillis()));
		final String title = mContext.getString(R.string.auto_kill_result_title,
				timeText);
		final String memoryText = Formater.formatFileSize(mContext,
				reducedMemory);
		final String contentText = mContext.getString(
				R.string.auto_kill_result_summary, appCount, memoryText);
		notification.tickerText = mContext.getString(R.string.auto_kill_ticker,
				timeText, appCount, memoryText);
		
		final Intent intent = new Intent(mContext, BatterySaverService.class);
		final PendingIntent contentIntent = PendingIntent.getService(mContext, 0,
				intent, 0);
		
		// Called before contentView is replaced below, so the content intent it sets stays while
		// its default layout is dropped.
		notification.setLatestEventInfo(mContext, "", mContext
				.getText(R.string.notification_text), contentIntent);
		
		notification.contentView = remoteViews;
		remoteViews.setImageViewResource(R.id.NotifyImageView, R.drawable.icon);
		remoteViews.setTextViewText(R.id.NotifyAutoKillTitleTextView, title);
		remoteViews.setTextViewText(R.id.AutoOptimizeResultTextView, contentText);
		try {
			// Any failure to post is swallowed, so the optional toast still follows.
			mNotificationManager.notify(AUTOKILL_NOTIFICATION_ID, notification);
		} catch (Exception e) {
			
		} finally {
			System.gc();
		}
		if (showToast) {
			// The toast repeats the count and freed memory through ToastManager.
			ToastManager.getInstance(mContext).show(
					mContext.getString(R.string.optimize_result,
							appCount, memoryText), Toast.LENGTH_LONG);
		}


	}

	public void cancelAutoKillNotification() {
		ensureNotificationManager();
		mNotificationManager.cancel(AUTOKILL_NOTIFICATION_ID);
	}

	/**
	 * Runs top once (see the flags comment) and returns one TaskCpuItem per parsable process line,
	 * or an empty list when the command or its parsing fails.
	 */
	public static List<TaskCpuItem> readCPUUsageList() {
		List<TaskCpuItem> taskCpuItems = new ArrayList<TaskCpuItem>();
		Process process = null;
		try {
			Runtime runtime = Runtime.getRuntime();
			/**
			 * -m 100 show 100 processes -n 1 refresh 1 times -d 1 refresh
			 * interval 1 seconds
			 */
			process = runtime
							.exec("top -m 100 -n 1 -d 1");
			final InputStream inputStream = process.getInputStream();
			final BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));
			final StringBuilder stringBuilder = new StringBuilder();
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				stringBuilder.append(line);
				stringBuilder.append("\n"); //$NON-NLS-1$
			}
			bufferedReader.close();
			inputStream.close();
			final String string = stringBuilder.toString();
			if (TextUtils.isEmpty(string) == false) {
				final String[] strings = string.split("\n");
				if (strings != null) {
					for (int i = 0; i < strings.length; i++) {
						final String[] elements = strings[i]
								.replaceAll("\\s{1,}", " ").trim().split(" ");
						// Only rows with exactly nine fields and a numeric first field count as
						// process rows; headers and summary lines are skipped.
						if (elements.length == 9
								&& TextUtils.isEmpty(elements[0]) == false
								&& TextUtils.isDigitsOnly(elements[0])) {
							final String pid = elements[0];
							String cpuUsage = elements[1];
							cpuUsage = cpuUsage.replace("%", "");
							// A CPU field such as "5%" becomes 5 and is kept; a value with a
							// decimal point fails the digits test and the row is skipped.
							if (TextUtils.isDigitsOnly(cpuUsage)) {
								if (TextUtils.isDigitsOnly(pid)) {
									Log.d(TAG, "pid=" + pid + ";cpuUsage=" + cpuUsage);
									TaskCpuItem taskCpuItem = new TaskCpuItem(
											Integer.valueOf(pid),
											Integer.valueOf(cpuUsage));
									taskCpuItems.add(taskCpuItem);
								}
							}
						}

					}
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			// Ends top if it still runs and closes its output and error streams.
			if (process != null) {
				process.destroy();
			}
			System.gc();
		}
		return taskCpuItems;
	}
	
}
