/*
 * Persists badge state in a private SharedPreferences file: two boolean warning flags and an
 * unread message count. Every getter reopens the file through getPreferences, and every setter
 * commits synchronously. clearBadgeNum wipes the whole file, so the flags read false and the count
 * reads 0 afterwards.
 */
package com.mimeren.battery.saver.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class AppPreference {

	private static final String FILENAME = "badge_file";
	
	//battery badge
    public static final String KEY_SAVE_BATTERY_WARNING = "save_battery_warning";
    
	//memory badge
    public static final String KEY_SAVE_MEMORY_WARNING = "save_memory_warning";

	//message unread
	public static final String KEY_SAVE_MESSAGE_UNREAD = "save_message_unread";	

    private static AppPreference _instance = null;
	
	private final Context mContext;

	/**
	 * Synchronized lazy singleton. The constructor is public, so other instances can exist, but
	 * they all read and write the same file.
	 */
	public static synchronized AppPreference getInstance(Context context) {
		if (_instance == null) {
			_instance = new AppPreference(context);
		}
		return _instance;
	}
	
	public AppPreference(Context context) {
        this.mContext = context;
    }
	
    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
    }

   	public boolean getSaveBatteryWarning() {
   		return getPreferences().getBoolean(KEY_SAVE_BATTERY_WARNING, false);
   	}
   	
   	public void setSaveBatteryWarning(boolean bl) {
   		Editor editor = getPreferences().edit();
   		editor.putBoolean(KEY_SAVE_BATTERY_WARNING, bl);
   		// commit writes to disk before returning. Its boolean success result is ignored.
   		editor.commit();
   	}
   	
    public boolean getSaveMemoryWarning() {
   		return getPreferences().getBoolean(KEY_SAVE_MEMORY_WARNING, false);
   	}
   	
   	public void setSaveMemoryWarning(boolean bl) {
   		Editor editor = getPreferences().edit();
   		editor.putBoolean(KEY_SAVE_MEMORY_WARNING, bl);
   		editor.commit();
   	}   	

    //save unread message num
    public int getSaveUnreadMessageNum() {
   		// Defaults to 0 when the value was never set or after clearBadgeNum.
   		return getPreferences().getInt(KEY_SAVE_MESSAGE_UNREAD, 0);
   	}
   	
   	public void setSaveUnreadMessageNum(int num) {
   		Editor editor = getPreferences().edit();
   		editor.putInt(KEY_SAVE_MESSAGE_UNREAD, num);
   		editor.commit();
   	}   	

    public void clearBadgeNum() {
   		Editor editor = getPreferences().edit();
   		// Removes every key in the file, including both warning flags, not just the message count.
   		editor.clear();
   		editor.commit();
   	}
}
