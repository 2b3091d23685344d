/*
 * Reports an activation event on each call of track, passing Tracker.DefaultTracker a device GUID
 * and whether this is the first call ever on this install. The tracked flag and the GUID are both
 * kept in the private "installation" preferences, and the GUID is also cached in a static field.
 */
package com.mimeren.track;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceTracker {
	
	private static final String TRACK_FILE_NAME = "installation";
	private static final String KEY_TRACKED = "tracked";
	private static final String KEY_GUID = "guid";
	private static String sGuid;
	
	public static void track(Context context) {
		boolean isNewUser = true;
		//interface for dvs track 
		boolean tracked = hasTracked(context);
		// The flag is committed before reporting, so only the first call after install sends
		// isNewUser true, even if that report is later lost.
		if(!tracked){
			setTracked(context,true);
		}else{
			isNewUser = false;
		}
		Tracker.DefaultTracker.trackActivateEvent(getGuid(context), isNewUser); 
	}
	
	private static boolean hasTracked(Context context){
		return getSharedPreference(context).getBoolean(KEY_TRACKED, false);
	}
	
	private static void setTracked(Context context,boolean tracked){
		SharedPreferences sp = getSharedPreference(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(KEY_TRACKED, tracked);
		editor.commit();
	}
	
	private static String getGuid(Context context){
		// The static cache avoids a preferences read on each call after the first.
		if(TextUtils.isEmpty(sGuid)){
			sGuid = getSharedPreference(context).getString(KEY_GUID, null);
		}
		
		// Generated only when neither the cache nor the preferences hold one, and committed
		// synchronously so later calls and restarts reuse the same id.
		if(TextUtils.isEmpty(sGuid)){
			sGuid = UUID.randomUUID().toString();
			getSharedPreference(context).edit().putString(KEY_GUID, sGuid).commit();
		}
		return sGuid;
	}
	
	private static SharedPreferences getSharedPreference(Context context){
		return context.getSharedPreferences(TRACK_FILE_NAME, Context.MODE_PRIVATE);
	}
	

}
