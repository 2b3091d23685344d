/*
 * Restarts the app's scheduled tasks after boot or unlock. After boot it first requires the
 * auto-start setting, then starts the notification schedule and the auto-kill schedule, each only
 * if its own setting is on. On user present it skips the auto-start check and applies the same two
 * settings.
 */
package com.task.killer.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.task.killer.manage.ConfigureManager;
import com.task.killer.manage.ScheduleManager;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		ConfigureManager confManager = ConfigureManager.getInstance(context);
		ScheduleManager scheduleManager = ScheduleManager.getInstance(context);
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			if (confManager.isAutoStartEnable()) {
				if (confManager.isShowNotificationEnable()) {
					scheduleManager.startNotificationSchedule();
				}
				if (confManager.isAutoKillEnable()) {
					scheduleManager.startAutoKillSchedule();
				}
			}
		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			if (confManager.isShowNotificationEnable()) {
				scheduleManager.startNotificationSchedule();
			}
			if (confManager.isAutoKillEnable()) {
				scheduleManager.startAutoKillSchedule();
			}
		}
	}

}
