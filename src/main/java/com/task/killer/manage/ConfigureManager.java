/*
 * Stores the app's user settings in the default SharedPreferences and exposes a getter and setter
 * pair for each one. Every getter reads its key with a built-in default, so a key that was never
 * written reads as that default. Every setter writes one key and commits it synchronously before
 * returning. Nothing is cached in the object: each call reopens the default preferences, so a
 * value changed through one instance is seen at once through any other. The WeakReference
 * singleton only keeps the Context that the preferences are opened from.
 */
package com.task.killer.manage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.task.killer.strategy.AbstractStrategy;

import java.lang.ref.WeakReference;

public class ConfigureManager {
	/**
	 * Sentinel for an unset shake speed: getShakeSpeed returns it as 9999.0f when nothing is
	 * stored, and hasSetShakeSpeed compares against it.
	 */
	public static final int DEFAULT_SHAKE_SPEED = 9999;

	/**
	 * These strings are the stored preference keys; renaming one leaves values saved under the old
	 * key unreadable, and the getters then fall back to their defaults.
	 */
	public static final String KEY_VERSION_CODE = "versionCode";
	public static final String KEY_SECURITY_LEVEL = "securityLevel";
	public static final String KEY_AUTO_START = "autoStart";
	public static final String KEY_SHOW_NOTIFICATION = "showNotification";
	public static final String KEY_IGNORE_SERVICE_AND_FRONT_APP = "ignoreServiceFrontApp";
	public static final String KEY_FIRST_LAUNCH = "firstLaunch";
	public static final String KEY_FIRST_LOAD_DATA = "firstLoadData";

	/**
	 * Auto kill keys: an on/off flag, a repeat interval in milliseconds and a limit that
	 * setAutoKillUpperLimit keeps within 0 to 100.
	 */
	public static final String KEY_AUTO_KILL_ENABLE = "autoKillEnable";
	public static final String KEY_AUTO_KILL_INTERVAL = "autoKillInterval";
	public static final String KEY_AUTO_KILL_UPPER_LIMIT = "autoKillUpperLimit";
	
	public static final String KEY_AUTO_KILL_TOAST_ENABLE = "autoKillToastEnable";
	
	public static final String KEY_ALARM_REFRESH_MEMORY_INTERVAL = "alarmRefreshMemoryInterval";
	
	/**
	 * Shake keys: a boolean flag and a float speed whose unset value is DEFAULT_SHAKE_SPEED.
	 */
	public static final String KEY_SHAKE_SERVICE_ENABLE = "shakeEnable";
	public static final String KEY_SHAKE_SPEED = "shakeSpeed";
	
	/**
	 * The stored key text differs from the constant's name; the string, not the name, identifies
	 * the saved value.
	 */
	public static final String KEY_AVAILABLE_MEMORY = "available_memory_therold";
	
	public static final String KEY_DISABLE_MESSAGE = "disable_message";
	
	/**
	 * Battery keys; getLowBatteryWarning reads KEY_LOW_BATTERY_WARNING as either a String or an
	 * int, while the other keys here hold booleans that default to true.
	 */
	public static final String KEY_LOW_BATTERY_WARNING = "low_battery_warning";
	public static final String KEY_SHOW_LOW_BATTERY_WARNING = "show_low_battery_warning";
	public static final String KEY_SHOW_VERY_LOW_BATTERY_WARNING = "show_very_low_battery_warning";
	public static final String KEY_ENABLED = "enabled";
	public static final String KEY_SHOW_ONGOING_NOTIFICATION = "show_ongoing_notification";
	
	/**
	 * These three keys use strings wrapped in underscores; their getters default to true, false
	 * and true in that order.
	 */
	public static final String KEY_SHOW_LOW_BATTERY_TIPS = "_show_low_battery_tips_";
	public static final String KEY_USB_PLUGIN_CONNECT = "_usb_plugin_connect_";
	public static final String KEY_DOLPHINCOMPANION_RUNNING = "_dolphincompanion_running_";
	
	/**
	 * 30 minutes in milliseconds: 1000 * 60 * 30 = 1,800,000.
	 */
	private static final long MEMORY_MONITOR_AUTO_KILL_INTERVAL_DEFALUT = 1000 * 60 * 30;
	/**
	 * Default for getAutoKillUpperLimit, inside the 0 to 100 range that its setter accepts.
	 */
	private static final int MEMORY_MONITOR_UPPER_LIMIT_DEFAULT = 80;
	/**
	 * 5 minutes in milliseconds: 1000 * 60 * 5 = 300,000.
	 */
	private static final long ALARM_REFRESH_MEMORY_INTERVAL_DEFAULT = 1000 * 60 * 5;

	/**
	 * 忽略的 应用列表
	 */
	public static final String[] IGNORE_LIST = new String[] { // 忽略的服务在这里
			"com.android.inputmethod.latin", "com.android.inputmethod.pinyin",
			"com.android.alarmclock", "com.android.providers.media",
			"com.android.mms", "com.android.deskclock",
			"com.android.calendar", "com.android.voicedialer",
			"android.process.media", "com.android.providers.calendar",
			"com.android.clock", "com.android.providers.telephony",
			"com.android.heroled", "com.android.music", "com.android.vending",
			"com.android.wallpaper", "com.android.bluetooth",
			"com.google.android.inputmethod.pinyin",
			"com.google.android.providers.gmail", // Gmail
			"com.google.android.apps.gtalkservice",
			"com.google.android.googleapps",
			"com.google.process.gapps",
			"com.google.android.talk",
			"com.google.android.gm",
			"com.google.android.apps.uploader",
			"com.google.android.apps.maps:FriendService",
			"com.htc.AddProgramWidget",
			"com.htc.android.worldclock",// 世界时钟(HTC)
			"com.htc.photo.widgets",
			"com.htc.music",
			"com.htc.android.mail",// HTC-Email
			"com.htc.elroy.Weather", "com.htc.calendar", "com.htc.htctwitter",
			"com.htc.socialnetwork.accountmanager",
			"com.motorola.widgetapp.weather", // (moto)天气
			"com.motorola.android.audioeffect",
			"com.motorola.widget.apncontrol",
			"com.motorola.thumbnailservice", // 影片縮圖控制
			"com.motorola.usb",
			"com.motorola.atcmd",
			"com.motorola.android.motophoneportal.androidui",
			"com.motorola.android.vvm",
			"com.timsu.astrid",
			"com.weather.Weather", "jp.aplix.midp",
			"jp.aplix.midp.factory",
			"com.svox.pico",
			"com.tmobile.myfaves",
			"com.mclaughlin.HeroLED",
			"com.motorola.blur.contacts",
	};
	
	/**
	 * Holds the singleton weakly, so once no caller keeps a strong reference the instance can be
	 * collected and the next getInstance call builds a new one around the Context passed to it.
	 */
	private static WeakReference<ConfigureManager> sInstanceReference;
	
	/**
	 * Used only to open the default SharedPreferences; it is the Context from whichever
	 * getInstance call created this instance.
	 */
	private final Context mContext;

	/**
	 * Synchronized so that two threads that both find the reference empty cannot each store a
	 * different instance.
	 */
	public static synchronized ConfigureManager getInstance(Context context) {
		if (sInstanceReference == null || sInstanceReference.get() == null) {
			ConfigureManager instance = new ConfigureManager(context);
			sInstanceReference = new WeakReference<ConfigureManager>(instance);
			return instance;
		}
		// A fresh instance is returned through the local strong reference above; an existing one
		// through the weak reference, which relies on it not being collected since the check.
		return sInstanceReference.get();
	}

	private ConfigureManager(Context context) {
		mContext = context;
	}

	public int getVersionCode() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// Returns -1 until setVersionCode has been called once.
		int versionCode = sharedPreferences.getInt(KEY_VERSION_CODE, -1);

		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(KEY_VERSION_CODE, versionCode);
		// commit writes to disk before returning, so a read straight after this call, even through
		// another instance, sees the new value.
		editor.commit();
	}

	public int getSecurityLevel() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// Falls back to AbstractStrategy.SECURITY_LEVEL_MEDIUM, which StrategyFactory maps to
		// MediumSecurityStrategy.
		int level = sharedPreferences.getInt(KEY_SECURITY_LEVEL, AbstractStrategy.SECURITY_LEVEL_MEDIUM);

		return level;
	}

	/**
	 * The level is stored as given; a value that is not one of the three AbstractStrategy level
	 * constants makes StrategyFactory return null for the memory strategy.
	 */
	public void setSecurityLevel(int securityLevel) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(KEY_SECURITY_LEVEL, securityLevel);
		editor.commit();
	}

	public boolean isAutoStartEnable() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// Defaults to true, so auto start counts as on until the user turns it off.
		boolean enable = sharedPreferences.getBoolean(KEY_AUTO_START, true);

		return enable;
	}

	public void setAutoStartEnable(boolean enable) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(KEY_AUTO_START, enable);
		editor.commit();
	}

	public boolean isShowNotificationEnable() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		boolean enable = sharedPreferences
				.getBoolean(KEY_SHOW_NOTIFICATION, true);

		return enable;
	}

	public void setShowNotificationEnable(boolean enable) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(KEY_SHOW_NOTIFICATION, enable);
		editor.commit();
	}

	public boolean isIgnoreServiceFrontApp() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// Unlike most flags in this class, this one defaults to false.
		boolean enable = sharedPreferences.getBoolean(
				KEY_IGNORE_SERVICE_AND_FRONT_APP, false);

		return enable;
	}

	public void setIgnoreServiceFrontApp(boolean enable) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(KEY_IGNORE_SERVICE_AND_FRONT_APP, enable);
		editor.commit();
	}

	public boolean isFirstLaunch() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// Reads true until setFirstLaunch(false) is committed; nothing in this class clears the
		// flag on its own.
		boolean isFirstLaunch = sharedPreferences.getBoolean(KEY_FIRST_LAUNCH,
				true);

		return isFirstLaunch;
	}

	public void setFirstLaunch(boolean isFirstLaunch) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(KEY_FIRST_LAUNCH, isFirstLaunch);
		editor.commit();
	}

	public boolean isFirstLoadData() {
		// Like isFirstLaunch, this reads true until its setter stores false.
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		boolean isFirstLoadData = sharedPreferences.getBoolean(
				KEY_FIRST_LOAD_DATA, true);

		return isFirstLoadData;
	}

	public void setFirstLoadData(boolean isFirstLoadData) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(KEY_FIRST_LOAD_DATA, isFirstLoadData);
		editor.commit();
	}

	/**
	 * Defaults to true, so auto kill counts as enabled before the setting has ever been changed.
	 */
	public boolean isAutoKillEnable() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		boolean startMonitor = sharedPreferences.getBoolean(KEY_AUTO_KILL_ENABLE,
				true);

		return startMonitor;
	}

	public void setAutoKillEnable(boolean startMonitor) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(KEY_AUTO_KILL_ENABLE, startMonitor);
		editor.commit();
	}
	
	public int getAutoKillUpperLimit() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// Returns 80 when unset; values written through setAutoKillUpperLimit always lie within 0
		// to 100.
		int upperLimit = sharedPreferences.getInt(KEY_AUTO_KILL_UPPER_LIMIT,
				MEMORY_MONITOR_UPPER_LIMIT_DEFAULT);
		
		return upperLimit;
	}

	public void setAutoKillUpperLimit(int upperLimit) {
		// Out-of-range values are dropped with no write and no error: 101 or -1 leave the stored
		// limit as it was, while 0 and 100 are both kept.
		if(upperLimit >= 0 && upperLimit <= 100){
			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(mContext);
	
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt(KEY_AUTO_KILL_UPPER_LIMIT, upperLimit);
			editor.commit();
		}
	}

	public long getAutoKillInterval() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// Milliseconds, 1,800,000 when unset; ScheduleManager passes this value as the repeat
		// interval of the auto kill alarm.
		long monitorInterval = sharedPreferences.getLong(
				KEY_AUTO_KILL_INTERVAL,
				MEMORY_MONITOR_AUTO_KILL_INTERVAL_DEFALUT);

		return monitorInterval;
	}

	/**
	 * The interval is stored as given, zero or negative values included.
	 */
	public void setAutoKillInterval(long monitorInterval) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(KEY_AUTO_KILL_INTERVAL, monitorInterval);
		editor.commit();
	}
	
	public long getAlarmRefreshMemoryInterval() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// Milliseconds, 300,000 when unset; ScheduleManager uses it as the repeat interval of the
		// notification refresh alarm.
		long refreshInterval = sharedPreferences.getLong(
				KEY_ALARM_REFRESH_MEMORY_INTERVAL,
				ALARM_REFRESH_MEMORY_INTERVAL_DEFAULT);

		return refreshInterval;
	}

	public void setAlarmRefreshMemoryInterval(long interval) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(KEY_ALARM_REFRESH_MEMORY_INTERVAL, interval);
		editor.commit();
	}
	
	public boolean isShakeOptimizeEnable() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		boolean shakeEnable = sharedPreferences.getBoolean(KEY_SHAKE_SERVICE_ENABLE,
				false);

		return shakeEnable;
	}

	public void setShakeOptimizeEnable(boolean shakeEnable) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(KEY_SHAKE_SERVICE_ENABLE, shakeEnable);
		editor.commit();
	}
	
	public boolean isAutokillToastEnable() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		boolean autoKillToast = sharedPreferences.getBoolean(KEY_AUTO_KILL_TOAST_ENABLE,
				false);

		return autoKillToast;
	}

	public void setAutoKillToastEnable(boolean autoKillToast) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(KEY_AUTO_KILL_TOAST_ENABLE, autoKillToast);
		editor.commit();
	}
	
	public boolean hasSetShakeSpeed(){
		// The int constant is widened to float before the comparison, so a stored 9999.0f counts
		// as unset, while any other value, such as 9998.5f, counts as set.
		return (DEFAULT_SHAKE_SPEED != getShakeSpeed());
	}
	
	public float getShakeSpeed() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// getFloat takes the int constant, which Java widens to 9999.0f as the default.
		float shakeSpeed = sharedPreferences .getFloat(KEY_SHAKE_SPEED,
				DEFAULT_SHAKE_SPEED);

		return shakeSpeed;
	}

	public void setShakeSpeed(float speed) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Storing DEFAULT_SHAKE_SPEED here makes hasSetShakeSpeed report false again.
		editor.putFloat(KEY_SHAKE_SPEED, speed);
		editor.commit();
	}
	
	public boolean getDisableMessage(){
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		return sharedPreferences.getBoolean(KEY_DISABLE_MESSAGE, false);
	}
	
	public void setDisableMessage(boolean disable){
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
 
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(KEY_DISABLE_MESSAGE, disable);
		editor.commit();
	}
	
	public int getLowBatteryWarning(){
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		int value;
		// Accepts the value in either stored form. A String is parsed, so "20" gives 20. An int,
		// which is what setLowBatteryWarning writes, makes getString throw ClassCastException, and
		// the catch then reads the key with getInt. An absent key gives the String default "15",
		// which parses to 15.
		try {
			String sValue = sharedPreferences.getString(
					KEY_LOW_BATTERY_WARNING, "15");
			value = Integer.valueOf(sValue);
		} catch (Exception ex) {
			value = sharedPreferences
					.getInt(KEY_LOW_BATTERY_WARNING, 15);
		}

		return value;
	}
	
	public void setLowBatteryWarning(int value){
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Writes an int, so the next getLowBatteryWarning call reaches this value through its
		// getInt branch.
		editor.putInt(KEY_LOW_BATTERY_WARNING, value);
		editor.commit();
	}
	
	public boolean getShowLowBatteryWarning(){
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		return sharedPreferences.getBoolean(KEY_SHOW_LOW_BATTERY_WARNING, true);
	}
	
	public void setShowLowBatteryWarning(boolean value){
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(KEY_SHOW_LOW_BATTERY_WARNING, value);
		editor.commit();
	}
	
	public boolean getShowVeryLowBatteryWarning(){
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		return sharedPreferences.getBoolean(KEY_SHOW_VERY_LOW_BATTERY_WARNING, true);
	}
	
	public void setShowVeryLowBatteryWarning(boolean value){
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(KEY_SHOW_VERY_LOW_BATTERY_WARNING, value);
		editor.commit();
	}
	
	public boolean getEnabled(){
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		return sharedPreferences.getBoolean(KEY_ENABLED, true);
	}
	
	public void setEnabled(boolean value){
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(KEY_ENABLED, value);
		editor.commit();
	}
	
	public boolean getShowOngoingNotification(){
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		return sharedPreferences.getBoolean(KEY_SHOW_ONGOING_NOTIFICATION, true);
	}
	
	public void setShowOngoingNotification(boolean value){
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(KEY_SHOW_ONGOING_NOTIFICATION, value);
		editor.commit();
	}
	
	public boolean getShowAvailableMemoryWarning(){
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		return sharedPreferences.getBoolean(KEY_AVAILABLE_MEMORY, true);
	}
	
	public void setShowAvailableMemoryWarning(boolean value){
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(KEY_AVAILABLE_MEMORY, value);
		editor.commit();
	}
	
	public boolean getShowLowBatteryWarningTips(){
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		return sharedPreferences.getBoolean(KEY_SHOW_LOW_BATTERY_TIPS, true);
	}
	
	public void setShowLowBatteryWarningTips(boolean show){
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(KEY_SHOW_LOW_BATTERY_TIPS, show);
		editor.commit();
	}
	
	/**
	 * Defaults to false, so the state reads as disconnected until setUsbPowerConnectState(true) is
	 * committed.
	 */
	public boolean getUsbPowerConnectState(){
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		return sharedPreferences.getBoolean(KEY_USB_PLUGIN_CONNECT, false);
	}
	
	public void setUsbPowerConnectState(boolean show){
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(KEY_USB_PLUGIN_CONNECT, show);
		editor.commit();
	}
	
	public boolean getDolphinCompanionRunning(){
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		// Defaults to true even when the flag has never been written.
		return sharedPreferences.getBoolean(KEY_DOLPHINCOMPANION_RUNNING, true);
	}
	
	public void setDolphinCompanionRunning(boolean run){
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(KEY_DOLPHINCOMPANION_RUNNING, run);
		editor.commit();
	}
}
