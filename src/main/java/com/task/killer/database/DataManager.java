/*
 * Offers typed reads and writes over the provider's three URIs: the uncheck list, the ignore list
 * and the stored wot ratings. Every call goes through the app's ContentResolver, so writes trigger
 * the provider's change notifications. One lazily made instance keeps the first Context it is
 * given. When the resolver returns no cursor, list readers return an empty list, checks return
 * false and the rating lookup returns null. buildRecommendIgnoreList empties the ignore list,
 * calls SystemManager.ignoreSystemApp, and then adds each configured default that is installed.
 */
package com.task.killer.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.TextUtils;

import com.mimeren.security.WOTReputationInfo;
import com.task.killer.database.BatterySaverProvider.IgnoreItem;
import com.task.killer.database.BatterySaverProvider.UncheckItem;
import com.task.killer.database.BatterySaverProvider.WotItem;
import com.task.killer.manage.ConfigureManager;
import com.task.killer.manage.SystemManager;
import com.task.killer.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class DataManager {

	/**
	 * Created on the first getInstance call and then reused, so later calls ignore their context
	 * argument.
	 */
	private static DataManager sInstance;

	/**
	 * Held for the life of the singleton and used to reach the content resolver and the package
	 * manager.
	 */
	private final Context mContext;

	private final String TAG = DataManager.class.getSimpleName();

	private DataManager(Context context) {
		mContext = context;
	}

	public static DataManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DataManager(context);
		}
		return sInstance;
	}

	/**
	 * Returns package names in the order the provider's query gives them; duplicate rows appear as
	 * duplicate entries.
	 */
	public List<String> getUncheckList() {
		List<String> uncheckList = new ArrayList<String>();
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = contentResolver.query(
				UncheckItem.CONTENT_URI_UNCHECK_LIST, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// The column comes from the full-row projection, which is the null passed to the
				// query above.
				String packageName = cursor.getString(cursor
						.getColumnIndex(UncheckItem.COLUMN_UNCHECK_PACKAGE_NAME));
				uncheckList.add(packageName);
			}
			cursor.close();
		}
		return uncheckList;
	}

	/**
	 * Deletes every row whose package name matches, so duplicate entries all go.
	 */
	public void deleteUncheckList(String uncheckPackageName) {
		ContentResolver contentResolver = mContext.getContentResolver();
		contentResolver.delete(UncheckItem.CONTENT_URI_UNCHECK_LIST,
				UncheckItem.COLUMN_UNCHECK_PACKAGE_NAME + "=?",
				new String[] { uncheckPackageName });
	}

	public void addUnCheckList(String uncheckPackageName) {
		ContentResolver contentResolver = mContext.getContentResolver();
		ContentValues contentValues = new ContentValues();
		contentValues.put(UncheckItem.COLUMN_UNCHECK_PACKAGE_NAME,
				uncheckPackageName);
		try {
			// Insert throws IllegalArgumentException only for an unmatched URI; the exception is
			// logged and the package is not recorded.
			contentResolver.insert(UncheckItem.CONTENT_URI_UNCHECK_LIST,
					contentValues);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "IllegalArgumentException for Unknown URL...ERROR");
		}
	}

	public boolean isPackageUncheck(String packageName) {
		boolean isUncheck = false;
		ContentResolver contentResolver = mContext.getContentResolver();
		String selection = UncheckItem.COLUMN_UNCHECK_PACKAGE_NAME + "=?";
		String[] selectionArgs = new String[] { packageName };
		Cursor cursor = contentResolver.query(
				UncheckItem.CONTENT_URI_UNCHECK_LIST, null, selection,
				selectionArgs, null);
		if (cursor != null) {
			// moveToFirst succeeding means at least one matching row exists; more rows than one do
			// not change the result.
			if (cursor.moveToFirst()) {
				isUncheck = true;
			}
			cursor.close();
		}
		return isUncheck;
	}

	/**
	 * Same existence check against the ignore table. addIgnorePackage does not check for existing
	 * rows, so buildRecommendIgnoreList calls this first.
	 */
	public boolean isPackageIgnored(String packageName) {
		boolean isIgnore = false;
		ContentResolver contentResolver = mContext.getContentResolver();
		String selection = IgnoreItem.COLUMN_IGNORE_PACKAGE_NAME + "=?";
		String[] selectionArgs = new String[] { packageName };
		Cursor cursor = contentResolver.query(
				IgnoreItem.CONTENT_URI_IGNORE_LIST, null, selection,
				selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				isIgnore = true;
			}
			cursor.close();
		}
		return isIgnore;
	}

	public List<String> getIgnoreList() {
		List<String> ignoreList = new ArrayList<String>();
		ContentResolver contentResolver = mContext.getContentResolver();

		Cursor cursor = contentResolver.query(
				IgnoreItem.CONTENT_URI_IGNORE_LIST, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String packageName = cursor.getString(cursor
						.getColumnIndex(IgnoreItem.COLUMN_IGNORE_PACKAGE_NAME));
				ignoreList.add(packageName);
			}
			cursor.close();
		}
		return ignoreList;
	}

	public void clearIgnoreList() {
		ContentResolver contentResolver = mContext.getContentResolver();
		// A null selection deletes every row in the ignore table.
		contentResolver.delete(IgnoreItem.CONTENT_URI_IGNORE_LIST, null, null);
	}

	// Only recommended packages that are actually installed are added.
	public void buildRecommendIgnoreList() {
		// Clearing first removes every earlier entry, including any the user added, before the
		// list is rebuilt.
		clearIgnoreList();
		SystemManager.ignoreSystemApp(mContext);
		PackageManager packageManager = mContext.getPackageManager();
		int ignoreCount = ConfigureManager.IGNORE_LIST.length;
		for (int i = 0; i < ignoreCount; i++) {
			String name = ConfigureManager.IGNORE_LIST[i];
			try {
				// Serves only as an installed check: a package that is not installed throws
				// NameNotFoundException, which is logged and skipped.
				packageManager.getPackageInfo(name, 0);
				if (!isPackageIgnored(name)) {
					addIgnorePackage(name);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds a row without checking for an existing one and ignores the URI the insert returns.
	 */
	public void addIgnorePackage(String packageName) {
		ContentResolver contentResolver = mContext.getContentResolver();
		ContentValues contentValues = new ContentValues();
		contentValues.put(IgnoreItem.COLUMN_IGNORE_PACKAGE_NAME, packageName);
		contentResolver
				.insert(IgnoreItem.CONTENT_URI_IGNORE_LIST, contentValues);
	}

	public void deleteIgnorePackage(String packageName) {
		ContentResolver contentResolver = mContext.getContentResolver();
		String selection = IgnoreItem.COLUMN_IGNORE_PACKAGE_NAME + "=?";
		String[] selectionArgs = new String[] { packageName };
		contentResolver.delete(IgnoreItem.CONTENT_URI_IGNORE_LIST, selection,
				selectionArgs);
	}

	/**
	 * Does nothing for an empty or null host or a null info. Otherwise it adds a new row and does
	 * not replace an earlier row for the same host.
	 */
	public void insertWotItem(String host,
			WOTReputationInfo wotReputationInfo) {
		if (!TextUtils.isEmpty(host) && wotReputationInfo != null) {
			ContentValues contentValues = new ContentValues();
			contentValues.put(WotItem.COLUMN_HOST, host);
			contentValues.put(WotItem.COLUMN_TRUST_REPUTATION,
					wotReputationInfo.getTrustReputation());
			contentValues.put(WotItem.COLUMN_TRUST_CONFIDENCE,
					wotReputationInfo.getTrustConfidence());
			contentValues.put(WotItem.COLUMN_VENDOR_RPUTATION,
					wotReputationInfo.getVendorReputation());
			contentValues.put(WotItem.COLUMN_VENDOR_CONFIDENCE,
					wotReputationInfo.getVendorConfidence());
			contentValues.put(WotItem.COLUMN_PRIVACY_REPUTATION,
					wotReputationInfo.getPrivacyReputation());
			contentValues.put(WotItem.COLUMN_PRIVACY_CONFIDENCE,
					wotReputationInfo.getPrivacyConfidence());
			contentValues.put(WotItem.COLUMN_CHILD_REPUTATION,
					wotReputationInfo.getChildReputation());
			contentValues.put(WotItem.COLUMN_CHILD_CONFIDENCE,
					wotReputationInfo.getChildConfidence());
			ContentResolver contentResolver = mContext.getContentResolver();
			contentResolver.insert(WotItem.CONTENT_URI_WOT_LIST, contentValues);
		}
	}

	// If several rows match the host, the last one wins.
	public WOTReputationInfo queryWotReputationInfoByHost(String host) {
		WOTReputationInfo wotReputationInfo = null;
		if (!TextUtils.isEmpty(host)) {
			ContentResolver contentResolver = mContext.getContentResolver();
			Cursor cursor = contentResolver.query(WotItem.CONTENT_URI_WOT_LIST,
					null, WotItem.COLUMN_HOST + "=?", new String[] { host }, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// A new object is built for each row, so earlier rows are overwritten; with no
					// matching row the method returns null.
					wotReputationInfo = new WOTReputationInfo();
					// getColumnIndexOrThrow makes a missing column raise IllegalArgumentException
					// instead of reading index -1.
					wotReputationInfo.setTrustReputation(cursor.getInt(cursor
							.getColumnIndexOrThrow(WotItem.COLUMN_TRUST_REPUTATION)));
					wotReputationInfo.setTrustConfidence(cursor.getInt(cursor
							.getColumnIndexOrThrow(WotItem.COLUMN_TRUST_CONFIDENCE)));
					wotReputationInfo.setVendorReputation(cursor.getInt(cursor
							.getColumnIndexOrThrow(WotItem.COLUMN_VENDOR_RPUTATION)));
					wotReputationInfo.setVendorConfidence(cursor.getInt(cursor
							.getColumnIndexOrThrow(WotItem.COLUMN_VENDOR_CONFIDENCE)));
					wotReputationInfo.setPrivacyReputation(cursor.getInt(cursor
							.getColumnIndexOrThrow(WotItem.COLUMN_PRIVACY_REPUTATION)));
					wotReputationInfo.setPrivacyConfidence(cursor.getInt(cursor
							.getColumnIndexOrThrow(WotItem.COLUMN_PRIVACY_CONFIDENCE)));
					wotReputationInfo.setChildReputation(cursor.getInt(cursor
							.getColumnIndexOrThrow(WotItem.COLUMN_CHILD_REPUTATION)));
					wotReputationInfo.setChildConfidence(cursor.getInt(cursor
							.getColumnIndexOrThrow(WotItem.COLUMN_CHILD_CONFIDENCE)));
				}
				cursor.close();
			}
		}
		return wotReputationInfo;
	}

}
