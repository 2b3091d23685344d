/*
 * Builds, once per process, an identity for this app install: a lowercase hex MD5 of the device's
 * secure ANDROID_ID, or of a random UUID kept in default shared preferences when that id is empty,
 * plus the package name and version code and name. init must run before getInstance, which throws
 * otherwise, and later init calls keep the first instance and its context. The constructor fills
 * the package name, then the id hash, then the version fields.
 */
package com.task.killer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

public class AndroidHelper {
	private static final String KEY_ANDROID_UUID = "key_uuid";
	
	private static AndroidHelper sInstance;
	
	private String mAndroidIdHash;
	private int mVersionCode;
	private String mVersionName;
	private String mPackageName;
	
	public static void init(Context context){
		if(sInstance == null){
			sInstance = new AndroidHelper(context);
		}
	}
	
	public static AndroidHelper getInstance(){
		if(sInstance == null){
			throw new RuntimeException("You must init AndroidIdHelper first!");
		}
		return sInstance;
	}
	
	public String getAndroidIdHash() {
		return mAndroidIdHash;
	}

	public int getVersionCode() {
		return mVersionCode;
	}

	public String getVersionName() {
		return mVersionName;
	}

	public String getPackageName(){
		return mPackageName;
	}
	
	private AndroidHelper(Context context){
		
		mPackageName = context.getPackageName();
		initAndroidIdHash(context);
		
		PackageInfo packageInfo = getPackageInfo(context);
		initVersion(packageInfo);
	}
	
	/**
	 * The emptiness check always passes during construction, because the field starts out null.
	 */
	private void initAndroidIdHash(Context context){
		if(TextUtils.isEmpty(mAndroidIdHash)){
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	        if (TextUtils.isEmpty(androidId)) {
	        	// Fall back to a locally generated id kept in preferences
	        	androidId = getAndroidUuid(context);
	        }
	        String hash = SecurityUtil.md5Hash(androidId);
	        mAndroidIdHash = hash;
		}
	}
	
	/**
	 * The first call writes a new UUID with a synchronous commit, so later runs read the same
	 * value back and the fallback hash stays the same for as long as that preference entry exists.
	 */
	private String getAndroidUuid(Context context){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String uuid = preferences.getString(KEY_ANDROID_UUID, "");
		if(TextUtils.isEmpty(uuid)){
			uuid = SecurityUtil.generateGUID();
			preferences.edit().putString(KEY_ANDROID_UUID, uuid).commit();
		}
		return uuid;
	}
	
	/**
	 * Returns null when the lookup throws NameNotFoundException. GET_PROVIDERS also fills in
	 * provider details, but only the version fields are read.
	 */
	private PackageInfo getPackageInfo(Context context){
		PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(e);
        }
        return packageInfo;
	}
	
	private void initVersion(PackageInfo packageInfo){
		mVersionCode = packageInfo.versionCode;
        mVersionName = packageInfo.versionName;
	}
	
}
