/*
 * Frees memory by killing background processes, either in a checked cycle or on a low-memory
 * signal. startAutoKillTask runs AutoKillTask, which in the background reads the auto-kill
 * setting, memory use and CPU use and returns a Reason; any reason but REASON_CONTENT_NONE starts
 * an OptimizeTask that kills the processes a strategy lists, notifies how many died and how much
 * memory changed, schedules the notice's cancellation and broadcasts a refresh. isTaskRunning
 * spans the whole cycle, from AutoKillTask's onPreExecute to the end of that cycle's OptimizeTask.
 */
package com.task.killer;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.task.killer.manage.ConfigureManager;
import com.task.killer.manage.StrategyFactory;
import com.task.killer.manage.SystemManager;
import com.task.killer.manage.TrackManager;
import com.task.killer.model.AutoKillTackItem;
import com.task.killer.model.AutoKillTackItem.Reason;
import com.task.killer.model.TaskCpuItem;
import com.task.killer.model.TaskInfo;
import com.task.killer.strategy.AbstractStrategy;
import com.task.killer.strategy.CPUStragety;
import com.task.killer.utils.Log;

import java.util.List;

public class AutoKiller {
	private final String TAG =  AutoKiller.class.getSimpleName();
	
	private static final int MSG_CANCEL_NOTIFICATION = 20;
	/**
	 * Delay in milliseconds, 10 seconds, before the auto-kill notification is cancelled.
	 */
	private static final int TIME_DELAY_CANCEL_NOTIFICATION = 10000;
	
	/**
	 * Used memory read before an OptimizeTask kills anything and compared afterwards; every
	 * OptimizeTask instance writes this one field.
	 */
	private long preUsedMemory;
	private Context mContext;	
	private boolean isTaskRunning = false;
	
	private Context getBaseContext() {
		return mContext;
	}
	
	public AutoKiller(Context context) {
		mContext = context;
	}
	
	/**
	 * AsyncTask.execute calls onPreExecute synchronously, so isTaskRunning is already true when
	 * this synchronized method returns and a repeated call starts nothing.
	 */
	public synchronized void startAutoKillTask() {
		if (!isTaskRunning){
			AutoKillTask autoKillTask = new AutoKillTask();
			autoKillTask.execute();
		}
	}
	
	private void executeOptimizeTask(Reason autoKillReason, boolean endsCycle) {
		OptimizeTask optimizeTask = new OptimizeTask(autoKillReason, endsCycle); 
		optimizeTask.execute();
	}
	
	/**
	 * This path skips the isTaskRunning check and may run alongside a running cycle, whose flag it
	 * leaves alone.
	 */
	public void onLowMemory(){
		Log.d(TAG, "onLowMemory ,start optimize task");
		executeOptimizeTask(Reason.REASON_CONTENT_MEM_LIMIT, false);
	}
	
	/**
	 * Kills processes for one Reason in the background and reports on the main thread; mEndsCycle
	 * marks a run that closes an AutoKillTask cycle.
	 */
	private class OptimizeTask extends AsyncTask<Void, Void, Integer> {
		private final Reason mAutokillReason;
		private final boolean mEndsCycle;
		
		public OptimizeTask(Reason autokillReason, boolean endsCycle){
			mAutokillReason = autokillReason;
			mEndsCycle = endsCycle;
		}
		
		@Override
		protected void onPreExecute() {
			preUsedMemory = SystemManager.getInstance(getBaseContext()).getUsedMemory();
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			int killCount = 0;			
			// The CPU limit kills the CPU strategy's whole list; no reason, the memory limit and a
			// user click use the memory strategy's list with filtering. Any other reason kills
			// nothing and returns 0.
			switch (mAutokillReason){
			case REASON_CONTENT_CPU_LIMIT: {				
				AbstractStrategy cpuStrategy  = 
						StrategyFactory.getStrategy(getBaseContext(),
								StrategyFactory.Stragety.CPU_STRATEGY);
				killCount = killTasksInCPU(cpuStrategy.getRunningApps());
				break;
			}
			
			case REASON_CONTENT_NONE:
			case REASON_CONTENT_MEM_LIMIT:
			case REASON_CONTENT_USR_CLICK: {
				AbstractStrategy memoryStrategy = 
						StrategyFactory.getStrategy(getBaseContext(), 
								StrategyFactory.Stragety.MEMORY_STRATEGY);
				killCount = killTasksInMemory(memoryStrategy.getRunningApps());					
			    break;
			}
			
			default :
				break;
			}
			return killCount;
		}

		@Override
		protected void onPostExecute(Integer terminateCount) {
			SystemManager mSysManager = SystemManager.getInstance(getBaseContext());
			ConfigureManager mConfigure = ConfigureManager.getInstance(getBaseContext());
		
			long curUsedMemory = mSysManager.getUsedMemory();	
			if (terminateCount != 0) {
				// The absolute difference is shown, so 800 before and 650 after gives 150, and so
				// would 650 before and 800 after.
				long freeMemory = Math.abs(preUsedMemory - curUsedMemory);
				mSysManager.showAutoKillNotification(terminateCount, freeMemory,
						mConfigure.isAutokillToastEnable());
			}
			if (terminateCount <= 0 ){
				Log.d(TAG,"kill count is ZERO");
			}
						
			// Queued even when nothing was killed; the handler cancels the auto-kill notification
			// 10 seconds later.
			mHandler.sendEmptyMessageDelayed(MSG_CANCEL_NOTIFICATION,
					TIME_DELAY_CANCEL_NOTIFICATION);
			
			Intent intent = new Intent("action.intent.REFRESH_MEMORY");
			mContext.sendBroadcast(intent);
			// Clearing the flag here ends the cycle that AutoKillTask started; a low-memory run
			// leaves it to that cycle.
			if (mEndsCycle) isTaskRunning = false;		
		}
		
		/**record track data of autokill record**/
		private void trackAutokillRecord(Integer terminateCount, long reducedMemory) {
			// Bundles reason, kill count, freed memory and the current time into one record, filed
			// with TrackManager under this app's package name.
			AutoKillTackItem autoKillTrackItem = new AutoKillTackItem();
			autoKillTrackItem.setReason(mAutokillReason);
			autoKillTrackItem.setKillAppCount(terminateCount);
			autoKillTrackItem.setFreeMemory(reducedMemory);
			autoKillTrackItem.setTime(System.currentTimeMillis());
			TrackManager.getInstance().recordAutoKillTrackData(mContext.getPackageName(), autoKillTrackItem);						
		}
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs AutoKiller, and
	 * that thread runs the cancellation.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CANCEL_NOTIFICATION:
				SystemManager.getInstance(getBaseContext()).cancelAutoKillNotification();
				break;
			default:
				break;
			}
		}
	};
	
	private class AutoKillTask extends AsyncTask<Void, Void, Reason> {
		@Override
		protected void onPreExecute() {
			isTaskRunning = true;		
		}
		
		@Override
		protected Reason doInBackground(Void... params) {
			SystemManager mSysManager = SystemManager.getInstance(getBaseContext());
			ConfigureManager mConfigure = ConfigureManager.getInstance(getBaseContext());

			// Stays REASON_CONTENT_NONE when auto-kill is off or neither limit is reached, which
			// makes onPostExecute end the cycle at once.
			Reason autoKillReason = Reason.REASON_CONTENT_NONE;
			boolean isAutokillEnable = mConfigure.isAutoKillEnable();
			if (isAutokillEnable) {				
				long usedmemory = mSysManager.getUsedMemory();
				long totalmemory = mSysManager.getTotalMemory();
				
				int usedPercent = 0;
				// Integer percentage: 700 used of 1000 total gives 70, and a limit of 70 then
				// picks the memory reason because the test is >=. A non-positive total leaves 0.
				if (totalmemory > 0)
					usedPercent = (int) (((usedmemory * 100) / totalmemory));
				
				int percentUpperLimit = mConfigure.getAutoKillUpperLimit();
				if ( usedPercent  >= percentUpperLimit ) {
					Log.d(TAG,"used memory is more than "+ percentUpperLimit +"%");
					autoKillReason = Reason.REASON_CONTENT_MEM_LIMIT;
					
				} else {
					// CPU use is read only when memory is under its limit, so the memory reason
					// takes priority.
					List<TaskCpuItem> cpuUsageList = SystemManager.readCPUUsageList();
					int CPUUsage = getTotalCpuUsage(cpuUsageList);
					
					if (CPUUsage > CPUStragety.DEFAULT_CPU_USAGE_LIMIT) {
						Log.d(TAG,"TotalCpuUsage is more than 1%");
						autoKillReason = Reason.REASON_CONTENT_CPU_LIMIT;
					}
				} 							
			}	
			return autoKillReason;
		}

		@Override
		protected void onPostExecute(Reason autoKillReason) {
			if (autoKillReason != Reason.REASON_CONTENT_NONE) {
				executeOptimizeTask(autoKillReason, true);
			} else {
				isTaskRunning = false;
			}
		}
	}
	
	
	/**
	 * Spares this app's own process and any process of foreground or visible importance. The count
	 * grows per kill request, not per confirmed kill; an empty list returns 0.
	 */
	private int killTasksInMemory(List<TaskInfo> taskInfoList) {
		int count = 0;
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		SystemManager systemManager = SystemManager.getInstance(getBaseContext());
		int checkSize = taskInfoList.size();
		String packageName = mContext.getPackageName();
		for (int i = 0; i < checkSize; i++) {
			TaskInfo taskInfo = taskInfoList.get(i);
			if (!packageName.equals(taskInfo.getProcessName())) {
				boolean important = taskInfo.getImportance() == RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
						taskInfo.getImportance() == RunningAppProcessInfo.IMPORTANCE_VISIBLE;
				if(!important){
						systemManager.killApp(taskInfo, activityManager);
					count ++;
				}
			}
		}
		return count;
	}
	
	/**
	 * No filtering happens here: every listed process is killed, and the count equals the list
	 * size.
	 */
	private int killTasksInCPU(List<TaskInfo> taskInfos) {
		int count = 0;
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		SystemManager systemManager = SystemManager.getInstance(getBaseContext());
		int checkSize = taskInfos.size();
		for (int i = 0; i < checkSize; i++) {
			TaskInfo taskInfo = taskInfos.get(i);
			systemManager.killApp(taskInfo, activityManager);
			count ++;
		}
		return count;
	}
	
	private int getTotalCpuUsage(List<TaskCpuItem> cpuUsageList){
		int totalCpuUsage = 0;
		
		// Holds the list's monitor while summing, so code that also locks this list can't change
		// it mid-sum; an empty list gives 0.
		synchronized(cpuUsageList){	
			int checkSize = cpuUsageList.size();
			for (int i = 0;i < checkSize ;i++){
				TaskCpuItem mCpuItem =  cpuUsageList.get(i);						
				totalCpuUsage += mCpuItem.getCpuUsage();
			}
		}
		return totalCpuUsage;
	}
}
