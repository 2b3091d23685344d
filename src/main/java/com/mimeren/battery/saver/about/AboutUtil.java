/*
 * Checks whether the browser package named by PACKAGE_NAME is installed and new enough to host
 * add-ons, and stores the result in mVersion as one of three status codes. The private constructor
 * runs that check once, so the status reflects the moment of the first getInstance call unless
 * isBrowserInstalled is called again. Other helpers send the user to the market listing, build an
 * intent that opens a URL in that browser, and scan running tasks for it. A Handler shows a toast
 * when the market intent cannot be started.
 */
package com.mimeren.battery.saver.about;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mimeren.battery.saver.R;

import java.util.List;

public class AboutUtil {

	private static final String TAG = AboutUtil.class.getSimpleName();

	/**
	 * Holds the Activity passed on the first call; later calls return the same instance and ignore
	 * their argument.
	 */
	private static AboutUtil _instance = null;
	
	public static final String ADDON_ABOUT_INTENT_KEY = "addon_version";
	public static final String PACKAGE_NAME = "mobi.mgeek.TunnyBrowser";
	public static final String TUNNYBROWSER_CLASS = PACKAGE_NAME + ".BrowserActivity";
	
	//Only need version >= 120 supports addon and matchs the addon version
	private static final int ADDON_NEED_LOWEST_VERSION_NUM = 120;

	/**
	 * Possible values of mVersion. It starts at RETURN_DOWNLOAD until isBrowserInstalled runs.
	 */
	public static final int RETURN_DOWNLOAD = 0;
	public static final int RETURN_UPDATE = 1;
	public static final int RETURN_SUCCESS = 2;

	private int mVersion = RETURN_DOWNLOAD;
	private boolean ifUpdateOrDownload = false;

	private final Activity mContext;

	/**
	 * Market link to the Dolphin Browser, built from its package name
	 */
	public static final String DOWNLOAD_MARKET_URL ="market://details?id=" + PACKAGE_NAME;

	/**
	 * True for any status other than RETURN_SUCCESS. The result is also cached in
	 * ifUpdateOrDownload.
	 */
	public boolean ifNeedUpdateOrDownload() {
		if (mVersion == RETURN_DOWNLOAD || mVersion == RETURN_UPDATE) {
			ifUpdateOrDownload = true;
		} else {
			ifUpdateOrDownload = false;
		}
		return ifUpdateOrDownload;
	}
	
	public boolean ifUpdateCurrentDolphinBrowser() {
		return mVersion == RETURN_UPDATE;
	}
	
	public static AboutUtil getInstance(Activity context) {
		if (_instance == null) {
			_instance = new AboutUtil(context);
		}
		return _instance;
	}
	
	private AboutUtil(Activity context) {
		mContext = context;
		isBrowserInstalled(context);
	}

	/**
	 * A missing package throws NameNotFoundException, which maps to RETURN_DOWNLOAD. An installed
	 * versionCode of 120 or more gives RETURN_SUCCESS, and for example 119 gives RETURN_UPDATE.
	 */
	public void isBrowserInstalled(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pckginfo = pm.getPackageInfo(PACKAGE_NAME, 0);
			if (pckginfo.versionCode >= ADDON_NEED_LOWEST_VERSION_NUM)
				mVersion = RETURN_SUCCESS;
			else
				mVersion = RETURN_UPDATE;
		} catch (PackageManager.NameNotFoundException e) {
			mVersion = RETURN_DOWNLOAD;
		}
	}

	//show toast
	private static final int SHOW_NOINSTALL_MARKET_TIPS = 1;
	/**
	 * Built with the no-argument Handler constructor, so it uses the looper of the thread that
	 * created this instance.
	 */
	private final Handler myToastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_NOINSTALL_MARKET_TIPS:
				Toast.makeText(mContext, mContext.getString(R.string.market_notinstall_tip),
						Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Any exception from startActivity, such as no app handling the market scheme, is turned into
	 * a toast message instead of being thrown.
	 */
	public void downloadTunnyBrowser() {
		try{	
	        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
	        marketIntent.setData(android.net.Uri.parse(DOWNLOAD_MARKET_URL));
	        mContext.startActivity(marketIntent);
		}catch (Exception e) {
        	myToastHandler.sendEmptyMessage(SHOW_NOINSTALL_MARKET_TIPS);
		}		
	}


	public static Intent getOpenUrlbyDolphinBrowserIntent(String url) {
		Intent intentDolphinBrowser = new Intent();
		// An explicit component targets the browser activity directly rather than letting the
		// system choose a handler.
		intentDolphinBrowser.setClassName(PACKAGE_NAME, TUNNYBROWSER_CLASS);
		intentDolphinBrowser.setAction(Intent.ACTION_VIEW);
		intentDolphinBrowser.setData(Uri.parse(url));
		// NEW_TASK lets the intent start from a non-Activity context, and REORDER_TO_FRONT brings
		// an existing instance of the activity forward.
		intentDolphinBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		return intentDolphinBrowser;
	}

	public static boolean isDolphinBrowserRunning(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 100 tasks are inspected. The method returns true as soon as any task's
		// top activity belongs to the browser package.
		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo task : taskList) {
			if (task.topActivity.getPackageName().equals(PACKAGE_NAME)) {
				return true;
			}
		}
		return false;
	}
}
