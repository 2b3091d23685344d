/*
 * Computes the used-memory percent from SystemManager and broadcasts it under MainActivity's
 * receive action. This runs when an ACTION_ASK_MEMORY_INFO broadcast arrives and on a handler loop
 * that repeats at the configured interval. Both the receiver and the loop start in onCreate and
 * are removed in onDestroy. When usage reaches MainActivity's threshold and the memory warning
 * setting is on, the service also stores the warning and broadcasts a badge refresh.
 */
package com.mimeren.battery.saver.activity;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import com.mimeren.battery.saver.extension.MainActivity;
import com.task.killer.manage.ConfigureManager;
import com.task.killer.manage.SystemManager;

/**
 * Sends the used-memory percent to MainActivity: on each ask, and again at the memory refresh
 * interval while it runs. High usage sets the memory badge.
 */
public class MonitorMemoryService extends Service {
	public static final String ACTION_ASK_MEMORY_INFO = "com.mimeren.battery.saver.activity.ASK.MEMORYINFO";

	/**
	 * Created with the service, so the loop runs on the thread that creates the service.
	 */
	private final Handler mHandler = new Handler();

	private final Runnable mRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			sendMemoryInfo();
			// The interval is read again on each round, so a changed setting applies from the next
			// round.
			mHandler.postDelayed(this, ConfigureManager.getInstance(MonitorMemoryService.this)
					.getAlarmRefreshMemoryInterval());
		}
	};

	private final BroadcastReceiver mAskReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			sendMemoryInfo();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(mAskReceiver, new IntentFilter(ACTION_ASK_MEMORY_INFO));
		mHandler.post(mRefreshRunnable);
	}

	@Override
	public void onDestroy() {
		// The loop is stopped before the receiver goes, so no further rounds post after destroy.
		mHandler.removeCallbacks(mRefreshRunnable);
		unregisterReceiver(mAskReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; the service only runs when started.
		return null;
	}

	private void sendMemoryInfo() {
		SystemManager systemManager = SystemManager.getInstance(this);
		long totalMem = systemManager.getTotalMemory();
		// A total of zero or less skips the round, which also avoids dividing by zero.
		if (totalMem <= 0) {
			return;
		}
		// Multiplying before dividing keeps integer precision: a total of 2000 with 500 available
		// gives 100*1500/2000 = 75.
		long usagePercent = 100 * (totalMem - systemManager.getAvailableMemory()) / totalMem;

		if (usagePercent >= MainActivity.AVAILABLE_CPU_MEMORY_THEROLD
				&& ConfigureManager.getInstance(this).getShowAvailableMemoryWarning()) {
			AppPreference.getInstance(this).setSaveMemoryWarning(true);
			Intent badge = new Intent("com.mimeren.battery.saver.action.REFRESH_BADGENUM");
			badge.putExtra("_key_memory_", 1);
			sendBroadcast(badge);
		}

		Intent intent = new Intent(MainActivity.ACTION_RECEIVE_MEMORY_INFO);
		// Sent as a long extra.
		intent.putExtra("_key_cpu_memory", usagePercent);
		sendBroadcast(intent);
	}
}
