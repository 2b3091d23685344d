/*
 * Switches APNs on and off by rewriting their apn column through the telephony carriers content
 * provider. closeApn and openApn both start from getAllApn, which reads the rows flagged current =
 * 1, and toggle PREFIX on each value: closing prepends it and opening strips it. isOpened looks
 * only at the preferred APN row and treats a prefixed value as closed.
 */
package com.task.killer.manage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.task.killer.model.ApnInfo;

import java.util.ArrayList;
import java.util.List;

public class ApnManager {
	/**
	 * Marker that closes an APN; for example "internet" is stored as "000000-internet", and
	 * openApn restores "internet" by cutting off PREFIX.length(), which is 7 characters.
	 */
	private static final String PREFIX = "000000-";
	private static final Uri APN_LIST_URI = Uri.parse("content://telephony/carriers");
	private static final Uri CURRENT_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	/**
	 * Column order here must match the *_INDEX constants below, because the cursors are read by
	 * position.
	 */
	private static final String[] PROJECTION = new String[] {
		"_id", // 0
		"name", // 1
		"apn", // 2
		"type", // 3
	};
	private static final int ID_INDEX = 0;
	private static final int NAME_INDEX = 1;
	private static final int APN_INDEX = 2;
	private static final int TYPE_INDEX = 3;
	
	private ContentResolver mContentResolver;
	private static ApnManager sInstance;
	
	/**
	 * Only the first call creates the instance, so later calls ignore their Context and keep using
	 * the first one's resolver.
	 */
	public static ApnManager getInstance(Context context){
		if (sInstance == null){
			sInstance = new ApnManager(context);
		}
		return sInstance;
	}
	
	private ApnManager(Context context){
		mContentResolver = context.getContentResolver();
	}
	
	/**
	 * 获取当前APN
	 * @return
	 */
	public ApnInfo getCurrentApn(){
		ApnInfo apnInfo = null;
		Cursor cur = mContentResolver.query(CURRENT_APN_URI, PROJECTION, null, null, null);
		if (cur != null){
			try{
				if (cur.moveToFirst()){
					apnInfo = new ApnInfo();
					apnInfo.id = cur.getInt(ID_INDEX);
					apnInfo.name = cur.getString(NAME_INDEX);
					apnInfo.apn = cur.getString(APN_INDEX);
					apnInfo.type = cur.getString(TYPE_INDEX);
				}
			}finally{
				cur.close();
			}
		}
		return apnInfo;
	}
	
	/**
	 * APN是否打开
	 * @return
	 */
	public boolean isOpened(){
		ApnInfo current = getCurrentApn();
		// No preferred APN (no SIM or no APN set up) reads as closed.
		return current != null && !current.apn.startsWith(PREFIX);
	}
	
	/**
	 * 打开APN
	 */
	public void openApn(){
		List<ApnInfo> apns = getAllApn();
		for (ApnInfo apn : apns) {
			if (apn.apn.startsWith(PREFIX)){
				ContentValues cv = new ContentValues();
				cv.put("apn", apn.apn.substring(PREFIX.length()));
				mContentResolver.update(APN_LIST_URI, cv, "_id = " + apn.id, null);
			}
		}
	}
	
	/**
	 * 关闭APN
	 */
	public void closeApn(){
		List<ApnInfo> apns = getAllApn();
		for (ApnInfo apn : apns) {
			// Skipping rows that already have the prefix stops it from stacking, as in
			// "000000-000000-internet", when closeApn runs twice.
			if (!apn.apn.startsWith(PREFIX)){
				ContentValues cv = new ContentValues();
				cv.put("apn", PREFIX + apn.apn);
				mContentResolver.update(APN_LIST_URI, cv, "_id = " + apn.id, null);
			}
		}
	}
	
	/**
	 * 获取所有APN
	 * @return
	 */
	private List<ApnInfo> getAllApn(){
		List<ApnInfo> apns = new ArrayList<ApnInfo>();
		String where = "current = 1";
		Cursor cur = mContentResolver.query(APN_LIST_URI, PROJECTION, where, null, null);
		if (cur != null){
			try{
				// For an empty cursor isAfterLast is true at once, so the method returns an empty
				// list rather than null.
				cur.moveToFirst();
				while(cur.isAfterLast() == false) {
					ApnInfo apn = new ApnInfo();
					apn.id = cur.getInt(ID_INDEX);
					apn.name = cur.getString(NAME_INDEX);
					apn.apn = cur.getString(APN_INDEX);
					apn.type = cur.getString(TYPE_INDEX);
					apns.add(apn);
					cur.moveToNext();
				}
			}finally{
				cur.close();
			}
		}
		return apns;
	}
}
