/*
 * Background service that hands bound clients a BatterySaverStub and carries out one-off commands
 * sent through startService. onStartCommand reads the int extra KEY_REQUEST_SERVICE and dispatches
 * on it: auto-kill, notification refresh, enable, disable, opening the battery saver tab, or event
 * and device tracking. Enable and disable flip the stored flag in ConfigureManager and start or
 * stop battery listening, push messages and the notification together. Low-memory callbacks are
 * passed to a new AutoKiller.
 */
package com.mimeren.battery.saver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.mimeren.messages.PushNotificationManager;
import com.mimeren.track.DeviceTracker;
import com.mimeren.track.Tracker;
import com.task.killer.AutoKiller;
import com.task.killer.manage.ConfigureManager;
import com.task.killer.utils.Log;

public class BatterySaverService extends Service {
	private static final String LOGTAG = BatterySaverService.class.getSimpleName();
	public static final String KEY_REQUEST_SERVICE = "request_service";
	public static final String KEY_MESSAGE_ID = "mesasge_id";
    public static final String KEY_TYPE = "type";
    public static final String KEY_TRACK_CATEGORY = "category";
    public static final String KEY_TRACK_ACTION = "action";
    public static final String KEY_TRACK_LABEL = "label";
       
	public static final int SERVICE_AUTO_KILL = 0x1; //start auto kill task service
	public static final int SERVICE_UPDATE_NOTIFICATION = 0x2;
	public static final int SERVICE_ENTER_MAIN_ACTIVITY = 0x3;
	public static final int SERVICE_ENABLE = 0x4;
	public static final int SERVICE_DISABLE = 0x5;
	public static final int SERVICE_TRACK = 0x6;
	public static final int SERVICE_TRACK_ACTIVE = 0x7;
	
	private IBinder mBinder;

	@Override
	public void onCreate() {
		Log.v(LOGTAG, "onCreate");
		super.onCreate();
		// Built once per service instance with the application context, and the same binder is
		// returned from every onBind.
		mBinder = new BatterySaverStub(getApplicationContext());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, which the system may pass on a restart, runs no command.
		if(intent != null){
			// A missing extra reads as 0, which matches no case and falls through to default.
			int serviceType = intent.getIntExtra(KEY_REQUEST_SERVICE, 0);
			switch (serviceType) {
			case SERVICE_AUTO_KILL:
				new AutoKiller(getBaseContext()).startAutoKillTask();
				break;
			case SERVICE_UPDATE_NOTIFICATION:
				NotificationCenter.getInstance().updateBatteryNotification();
				break;
			case SERVICE_ENABLE:
				callEnable(getBaseContext());
				break;
			case SERVICE_DISABLE:
				callDisable(getBaseContext());
				break;
			case SERVICE_ENTER_MAIN_ACTIVITY:
				String nType = intent.getStringExtra(KEY_TYPE);
				// Defaults to 0 when absent, and it is tracked only for the message type.
				int messageId = intent.getIntExtra(KEY_MESSAGE_ID, 0);
				
				if("message".equals(nType)){
					Tracker.DefaultTracker.trackEvent("dcmessage", "statusclick", String.valueOf(messageId));
				}
				
				NotificationCenter.getInstance().updateBatteryNotification();
				IntentHelper.openBatterySaverTab(getBaseContext(), "notification_bar");
				break;
			case SERVICE_TRACK:{
				String category = intent.getStringExtra(KEY_TRACK_CATEGORY);
				String action = intent.getStringExtra(KEY_TRACK_ACTION);
				String label = intent.getStringExtra(KEY_TRACK_LABEL);
				// Extras missing from the intent reach trackEvent as null.
				Tracker.DefaultTracker.trackEvent(category, action, label);
				}break;
			case SERVICE_TRACK_ACTIVE:{
				DeviceTracker.track(getApplicationContext());
				}break;
			default:
				break;
			}						
		}

		// Returns the default start mode of Service.
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void callEnable(Context context) {
		ConfigureManager cm = ConfigureManager.getInstance(context);
		// Checking the flag first makes repeated enable calls do nothing and keeps startListen and
		// stopListen paired, since unregistering a receiver that is not registered throws.
		if (!cm.getEnabled()) {
			cm.setEnabled(true);
			// BatteryHelper.getInstance throws unless BatteryHelper.init has run in this process.
			BatteryHelper batteryHelper = BatteryHelper.getInstance();
			NotificationCenter nc = NotificationCenter.getInstance();
			
			batteryHelper.startListen();
			// The message service is marked enabled even when messages are disabled; push starts
			// only when they are not.
			PushNotificationManager.setMessageServiceEnabled(context, true);
			if (!cm.getDisableMessage()) {
				PushNotificationManager.start(context);
			}
			nc.showBatteryNotification();			
		}
	}

	private void callDisable(Context context) {
		ConfigureManager cm = ConfigureManager.getInstance(context);
		// Acts only when the feature is enabled, mirroring callEnable.
		if (cm.getEnabled()) {
			cm.setEnabled(false);
			BatteryHelper batteryHelper = BatteryHelper.getInstance();
			NotificationCenter nc = NotificationCenter.getInstance();
			
			batteryHelper.stopListen();
			PushNotificationManager.setMessageServiceEnabled(context, false);
			nc.cancelNotification();						
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// A fresh AutoKiller is built for each callback, as for SERVICE_AUTO_KILL.
		new AutoKiller(getBaseContext()).onLowMemory();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.v(LOGTAG, "onBind");
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.v(LOGTAG, "onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		Log.v(LOGTAG, "onDestroy");
		super.onDestroy();
	}
	
}
