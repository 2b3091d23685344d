/*
 * Application entry point that starts analytics in every process and runs the full startup only in
 * the process named after the package. getCurrentProcessName matches this pid against the running
 * processes. createOwnProcess then initialises the shared helpers in order, starts battery
 * listening and the notification when the feature is enabled, and always starts
 * MonitorMemoryService. The tracker is held in a static field that getTracker returns.
 */
package com.mimeren.battery.saver;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.mimeren.battery.saver.activity.MonitorMemoryService;
import com.mimeren.messages.MessageService;
import com.mimeren.messages.PushNotificationManager;
import com.mimeren.track.DeviceTracker;
import com.mimeren.track.Tracker;
import com.mimeren.traffic.TrafficHelper;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.task.killer.TaskManager;
import com.task.killer.manage.ConfigureManager;
import com.task.killer.manage.SystemSettingsManager;
import com.task.killer.utils.AndroidHelper;
import com.task.killer.utils.Log;

import java.util.List;

public class BatterySaverApplication extends Application {
	private static final String LOGTAG = BatterySaverApplication.class.getSimpleName();
	private static final String GOOGLE_TRACKER_ID = "UA-XXXXXXXX-X";
	
	private static GoogleAnalyticsTracker mGoogleAnalyticsTracker; 
	
	public static GoogleAnalyticsTracker getTracker(){
        return mGoogleAnalyticsTracker;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		String processName = getCurrentProcessName();				
		String ownPkgName = getPackageName();
		
		Log.setFilterLevel(Integer.MAX_VALUE);
		
		initGA();
		
		Log.d(LOGTAG,"************Application begin**************************");
				
		// A process whose name differs from the package, or an empty name when no match is found,
		// takes the other branch, which does nothing.
		if(ownPkgName.equals(processName)){
			createOwnProcess();
		}else {
			createBrowserProcess();
		}		
	}
	
	private void initGA(){
		try {
			// The static field makes the tracker start at most once per process; any exception is
			// printed and swallowed so that startup continues.
			if(mGoogleAnalyticsTracker == null){
				mGoogleAnalyticsTracker = GoogleAnalyticsTracker.getInstance();  
				mGoogleAnalyticsTracker.start(GOOGLE_TRACKER_ID,this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void createOwnProcess(){	
		Log.v(LOGTAG, "onCreate:" + this);
		
		// These init calls must come before the getInstance calls below, because
		// BatteryHelper.getInstance throws if init has not run.
		AndroidHelper.init(this);
		TaskManager.init(this);
		NotificationCenter.init(this);
		SystemSettingsManager.init(this);
		BatteryHelper.init(this);

		//Start tracking traffic.
		TrafficHelper.getTotalRxRate();
		
		// message service
		PushNotificationManager.init(this);
	    
		// The server address comes from the track.server.url system property when it is set, and
		// otherwise from the built-in default.
		Tracker.init(this, System.getProperty("track.server.url", "https://tracker.example/"), 180);
		
		//Start track
		DeviceTracker.track(this);
	    
	    	    
	    ConfigureManager cm = ConfigureManager.getInstance(this);
	    // Listening and the notification start only when the feature is enabled; MessageService
	    // also needs messages not to be disabled.
	    if (cm.getEnabled()) {
	        BatteryHelper.getInstance().startListen();
	        NotificationCenter.getInstance().showBatteryNotification();
	        
	        if (!cm.getDisableMessage()) {
	        	startService(new Intent(this, MessageService.class));
			}
	    }
	    
		// Started whether or not the feature is enabled.
		startService(new Intent(this, MonitorMemoryService.class));

	}
	
	private void createBrowserProcess(){
		 
	}
	
	private String getCurrentProcessName(){
		// Stays empty if no running process has this pid.
		String processName = "";
		ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> raps = am.getRunningAppProcesses();
		int pid = android.os.Process.myPid();
		
		for(ActivityManager.RunningAppProcessInfo rap : raps){
			if(rap.pid == pid){
				processName = rap.processName;
				break;
			}
		}
		
		return processName;
	}
}
