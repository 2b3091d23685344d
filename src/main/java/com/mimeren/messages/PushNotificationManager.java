package com.mimeren.messages;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Holds the time of the last received message in the "c2dm" preferences file. init must be called
 * before the first getInstance.
 */
public class PushNotificationManager {
	
	private static final String PREF_LAST_MESSAGE_TIME = "last_message_time";
	private static final String PREF_LAST_MESSAGE_ID = "last_message_id";
	
	private final Context mContext;
	private final SharedPreferences mPreferences;
	private long mLastMessageTime = 0;
	private String mLastMessageId;
	
	private static PushNotificationManager sInstance;
	private static Context sContext;
	
	public static void init(Context context) {
		sContext = context;
	}
	
	public static PushNotificationManager getInstance() {
		// When an instance already exists, a null sContext is fine; the check only matters before
		// the first creation.
		if (null == sContext && null == sInstance) {
			throw new IllegalStateException(
				"PushNotificationManager::init() "
				+ "needs to be called before "
				+ "PushNotificationManager::getInstance()");
		}
		
		if (null == sInstance) {
			sInstance = new PushNotificationManager(sContext);
			// The context is dropped once the instance is built; later init calls have no effect
			// on it.
			sContext = null;
		}		
		return sInstance;
	}
	
	private PushNotificationManager(Context context) {
		mContext = context;
		final String file = "c2dm";
		SharedPreferences preferences = context.getSharedPreferences(
				file, Context.MODE_PRIVATE);
		mLastMessageTime = preferences.getLong(PREF_LAST_MESSAGE_TIME, 0);
		mLastMessageId = preferences.getString(PREF_LAST_MESSAGE_ID, null);
		mPreferences = preferences;
	}
	
	/**
	 * The service is asked to wait DEFAULT_DELAY, thirty seconds, before it checks.
	 */
	public static void start(Context context) {
        Intent servicerIntent = new Intent(context, MessageService.class);
        servicerIntent.putExtra(MessageService.EXTRA_DELAY, MessageService.DEFAULT_DELAY);
        context.startService(servicerIntent);
	}
	
	public static void stop(Context context) {
		context.stopService(new Intent(context, MessageService.class));
	}
	
	public static void setMessageServiceEnabled(Context context, boolean enabled) {
	    PackageManager pm = context.getPackageManager();
	    ComponentName componentName = new ComponentName(context, MessageService.class);
	    // DONT_KILL_APP keeps the process alive while the component state changes.
	    pm.setComponentEnabledSetting(componentName,
	            enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
	            PackageManager.DONT_KILL_APP);
	}
	
	public static boolean getMessageServiceEnabled(Context context) {
	    ComponentName componentName = new ComponentName(context, MessageService.class);
	    // The default state counts as enabled, so only an explicit disable returns false.
	    return context.getPackageManager().getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
	}
	
	long getLastMessageTime() {
		return mLastMessageTime;
	}
	
	void setLastMessageTime(long time) {
		mLastMessageTime = time;
		// commit writes synchronously and is called from the check thread.
		mPreferences.edit().putLong(PREF_LAST_MESSAGE_TIME, time).commit();
	}
	
	String getLastMessageId() {
		return mLastMessageId;
	}
	
	void setLastMessageId(String lastMessageId) {
		mLastMessageId = lastMessageId;
		mPreferences.edit().putString(
			PREF_LAST_MESSAGE_ID, lastMessageId).commit();
	}
}
