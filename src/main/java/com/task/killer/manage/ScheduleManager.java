/*
 * Starts and stops two repeating AlarmManager alarms that send requests to BatterySaverService,
 * one tagged SERVICE_UPDATE_NOTIFICATION and one tagged SERVICE_AUTO_KILL. Each start method reads
 * its repeat interval from ConfigureManager when it is called, so a changed interval takes effect
 * only on the next start call. Each stop method rebuilds the matching PendingIntent, with the same
 * request code and intent, so that its cancel targets the alarm its start set.
 */
package com.task.killer.manage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.mimeren.battery.saver.BatterySaverService;

import java.lang.ref.WeakReference;

public class ScheduleManager {
	private static WeakReference<ScheduleManager> sInstanceReference;
	private final Context mContext;

	/**
	 * 刷新内存Notifications 延迟时延
	 */
	private final long TRIGGER_AT_TIME = 1000;
	
	/**
	 * 自动杀程序 延迟时延
	 */
	private final long AUTO_KILL_TRIGGER_AT_TIME = 1000;

	public static synchronized ScheduleManager getInstance(Context context) {
		if (sInstanceReference == null || sInstanceReference.get() == null) {
			ScheduleManager instance = new ScheduleManager(context);
			sInstanceReference = new WeakReference<ScheduleManager>(instance);
			return instance;
		}
		return sInstanceReference.get();
	}

	private ScheduleManager(Context context) {
		mContext = context;
	}
	
	public void startNotificationSchedule(){
		ConfigureManager configureManager = ConfigureManager.getInstance(mContext);
		long interval = configureManager.getAlarmRefreshMemoryInterval();
		
		AlarmManager mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		PendingIntent mOperation = generateNotificationPendingIntent();
		// With ELAPSED_REALTIME the first trigger time of 1000 ms after boot has already passed,
		// so the first request goes out at once and then repeats every interval, 300,000 ms by
		// default; this alarm type does not wake a sleeping device.
		mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, TRIGGER_AT_TIME, interval, mOperation);
	}
	
	public void stopNotificationSchedule(){
		AlarmManager mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		mAlarmManager.cancel(generateNotificationPendingIntent());
		
		SystemManager systemManager = SystemManager.getInstance(mContext);
		systemManager.cancelMemoryNotification();
	}
	
	public void startAutoKillSchedule(){
		ConfigureManager configureManager = ConfigureManager.getInstance(mContext);
		long interval = configureManager.getAutoKillInterval();
		
		AlarmManager mAutokillAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		PendingIntent mAutokillOperation = generateAutoKillPendingIntent();
		// Same timing as the notification alarm, repeating every getAutoKillInterval milliseconds,
		// which is 1,800,000 by default.
		mAutokillAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, AUTO_KILL_TRIGGER_AT_TIME, interval, mAutokillOperation);
	}
	
	public void stopAutoKillSchedule(){
		AlarmManager mAutokillAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		mAutokillAlarmManager.cancel(generateAutoKillPendingIntent());
	}
	
	private PendingIntent generateAutoKillPendingIntent(){
		Intent autokillIntent = new Intent(mContext, BatterySaverService.class);
		autokillIntent.putExtra("request_service", BatterySaverService.SERVICE_AUTO_KILL);
		// Request code 2000 keeps this PendingIntent apart from the notification one, which
		// targets the same service and differs only in extras, and PendingIntent matching ignores
		// extras.
		PendingIntent mAutokillOperation = PendingIntent.getService(
				mContext, 2000, autokillIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		
		return mAutokillOperation;
	}
	
	private PendingIntent generateNotificationPendingIntent(){
		Intent notificationIntent = new Intent(mContext, BatterySaverService.class);
		notificationIntent.putExtra("request_service", BatterySaverService.SERVICE_UPDATE_NOTIFICATION);
		// Request code 1000; FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same
		// code and intent before this one is created.
		PendingIntent mOperation = PendingIntent.getService(
				mContext, 1000, notificationIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		
		return mOperation;
	}

}
