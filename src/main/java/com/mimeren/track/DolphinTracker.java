/*
 * Builds analytics events as parameter maps and hands them to a TrackMonitor keyed by track type,
 * and maps each type to its upload URL. It is a process singleton: init stores the context, base
 * URL, interval and queue. The first getInstance call runs lazyInit, which reads the display size
 * and app identity, sets up the track database and starts the monitor. Events are dropped until
 * the monitor has started, and again after stop, since getInstance does not restart the monitor
 * once initialized.
 */
package com.mimeren.track;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.task.killer.utils.AndroidHelper;
import com.task.killer.utils.Log;

import java.util.HashMap;
import java.util.Locale;

public class DolphinTracker {

	private final static String TAG = DolphinTracker.class.getSimpleName();
	public final static String TRACK_URL_CN = "https://cn.stats.example/";
	public final static String TRACK_URL_EN = "https://en.stats.example/";
	
	private static final String TRACKER_PATH_WEBZINES = "track/webzines.gif";
	private static final String TRACKER_PATH_PVS = "track/pvs.gif";
	public  static final String TRACKER_PATH_DVS = "track/dvs.gif";
	
	public  static final String WEBZINE_TRACK = "webzine";
	public  static final String BROWSER_TRACK = "browser";
	public  static final String DEVICE_TRACK = "device";
	private static final int INTERVAL_NOT_SET = -1;
	
	private static DolphinTracker sInstance;
	
	private Context mContext;
	private String mAndroidId;
	private String mTrackUrl;
	private String mDeviceWidth;
	private String mDeviceHeight;
	private boolean mTrackerStarted = false;
	private int mInterval = INTERVAL_NOT_SET;
	private String mProductName = "PhoneWebzine";
	private String mProductVersion = "unknown";
	private String mVersionCode;
	private TrackMonitor mTrackMonitor;
	private boolean mInitialized;
	
	/**
	 * Nothing is read from the device here; that waits for lazyInit.
	 */
	private DolphinTracker(Context context, String trackBaseUrl, int inteval, TaskQueue queue) {
		mContext = context;
		mTrackUrl = trackBaseUrl;
		mInterval = inteval;
		mTrackMonitor = new TrackMonitor(queue);
	}
	
	public static void init(Context context, String trackBaseUrl, int inteval, TaskQueue queue){
		// Later init calls are ignored, so the first context, URL, interval and queue stay in use.
		if(sInstance == null){
			sInstance = new DolphinTracker(context, trackBaseUrl, inteval, queue);
		}
	}
	
	public static boolean initialized(){
		// Requires init to have been called first, since sInstance is dereferenced directly.
		return sInstance.mInitialized;
	}
	
	public static DolphinTracker getInstance(){
		if(!sInstance.mInitialized){
			sInstance.lazyInit();
		}
		return sInstance;
	}
	
	public void lazyInit() {
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);     
        Display display = wm.getDefaultDisplay(); 
        mDeviceWidth = String.valueOf(display.getWidth());
        mDeviceHeight = String.valueOf(display.getHeight());
		
		AndroidHelper ah = AndroidHelper.getInstance();
		mAndroidId = ah.getAndroidIdHash();
		mProductName = ah.getPackageName();
		mProductVersion = ah.getVersionName();
		mVersionCode = String.valueOf(ah.getVersionCode());
		
		// The database helper is set up before start(), so it exists by the time the monitor runs.
		DolphinTrackDbHelper.init(mContext);

		start();
		// Set last, so if any step above throws, the next getInstance call retries lazyInit.
		mInitialized = true;
		
	}	
	
	private void start(){
		if(!mTrackerStarted){
			mTrackMonitor.start();
			mTrackerStarted = true;
		}
	}

	public void stop(){
		if(mTrackerStarted){
			try {
				mTrackMonitor.stop();
				// Cleared only when the monitor stops without throwing; on failure the warning is
				// logged and the tracker still counts as started.
				mTrackerStarted = false;
			} catch (Exception e) {
				Log.w(TAG, e);
			}
			
		}
	}

	public void trackEvent(String category, String action, String label, String value,String type) {
		// Returns silently until lazyInit has started the monitor, and after a successful stop.
		if(!mTrackerStarted) return;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cat", category);
		params.put("act", action);
		params.put("label", label);
		params.put("val", value);
		appendMetadata(params);
		mTrackMonitor.put(type,params);
	}
	
	public void trackActivateEvent(String clientGuid, boolean isNewUser) {
		if(!mTrackerStarted) return;
		
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cg", clientGuid);
		params.put("did", mAndroidId);
		params.put("pn", mProductName);
		params.put("avn", mProductVersion);
		// inu is 1 for a first activation and 0 otherwise.
		if(isNewUser){
			params.put("inu", String.valueOf(1));
		}else{
			params.put("inu", String.valueOf(0));
		}
		params.put("vn", mVersionCode);
		params.put("pt", String.valueOf(tm
				.getPhoneType()));
		params.put("pro", Build.PRODUCT);
		params.put("ve", Build.VERSION.RELEASE);
		params.put("bo", Build.BOARD);
		//device width
		params.put("w", mDeviceWidth);
		//device height
		params.put("h", mDeviceHeight);
		params.put("br", Build.BRAND);
		params.put("cou", tm.getNetworkCountryIso());
		params.put("pnt", String
				.valueOf(tm.getNetworkType()));
		//mobile model
		params.put("mo", Build.MODEL);

		params.put("car", tm.getNetworkOperator());
		// Epoch milliseconds at the time of the call.
		params.put("t", String.valueOf(System.currentTimeMillis()));

		params.put("l", Locale.getDefault().toString());
		mTrackMonitor.put(DEVICE_TRACK,params);
	}
	
	public String getUri(String type) {
		StringBuilder builder = new StringBuilder();
		builder.append(mTrackUrl);
		// An unknown type gets the base URL with no path. browser and webzine match ignoring case,
		// so "Browser" gives base + track/pvs.gif, while device must match exactly.
		if(BROWSER_TRACK.equalsIgnoreCase(type)){
			builder.append(TRACKER_PATH_PVS);
		}else if(WEBZINE_TRACK.equalsIgnoreCase(type)){
			builder.append(TRACKER_PATH_WEBZINES);
		}else if(DEVICE_TRACK.equals(type)){
			builder.append(TRACKER_PATH_DVS);
		}
		return builder.toString();
	}
	
	// interval is stored in seconds, returned in milliseconds
	public int getInterval() {
		// A stored 30 returns 30000, and the unset value -1 becomes -1000.
		return mInterval * 1000;
	}
	
	private void appendMetadata(HashMap<String, String> params){
		// None of these keys is also used by trackEvent (cat, act, label, val), so the event
		// fields survive. A null android id is sent as an empty string, while width and height
		// stay null until lazyInit has run.
		params.put("t", String.valueOf(System.currentTimeMillis()));
		params.put("m", Build.MODEL);
		params.put("u", mAndroidId == null ? "" : mAndroidId);
		params.put("l", Locale.getDefault().toString());
	    params.put("w", mDeviceWidth);
		params.put("h", mDeviceHeight);
		params.put("p",mProductName);
		params.put("v", mProductVersion);
		
	}

}
