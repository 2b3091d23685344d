/*
 * Offers the app's task operations through one shared instance: init must run before getInstance,
 * which otherwise throws a RuntimeException, and later init calls keep the first context. Running
 * apps come from the memory strategy and then get their receive rates filled in, and the kill
 * methods hand each task to SystemManager.
 */
package com.task.killer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.mimeren.battery.saver.BatteryHelper;
import com.mimeren.traffic.TrafficHelper;
import com.task.killer.core.BaseActivity;
import com.task.killer.manage.ScheduleManager;
import com.task.killer.manage.StrategyFactory;
import com.task.killer.manage.SystemManager;
import com.task.killer.model.TaskInfo;
import com.task.killer.strategy.AbstractStrategy;

import java.util.List;

public class TaskManager
{
	private static TaskManager sInstance;
	
	private Context mContext;

	public static void init(Context context)
	{
		if (sInstance == null)
		{
			sInstance = new TaskManager(context);
		}
	}

	public static TaskManager getInstance()
	{
		if (sInstance == null)
		{
			throw new RuntimeException("You must init TaskKillerManager first!");
		}
		return sInstance;
	}

	private TaskManager(Context context)
	{
		mContext = context;
	}

	/**
	 * 获取正在运行的App
	 */
	public List<TaskInfo> getRunningApps()
	{
		AbstractStrategy memoryStrategy  = 
				StrategyFactory.getStrategy(mContext,
						StrategyFactory.Stragety.MEMORY_STRATEGY);
		List<TaskInfo> taskInfos = memoryStrategy.getRunningApps();
		// Blocks about 500 ms while per-uid traffic is sampled, so this call and killRunningApps
		// are both slow.
		TrafficHelper.getRxRate(taskInfos);
		return taskInfos;
	}

	/**
	 * 杀死正在运行的App
	 */
	public void killRunningApps()
	{
		killApps(getRunningApps());
	}

	/**
	 * 杀死传入的App
	 */
	public void killApp(TaskInfo taskInfo)
	{
		SystemManager.getInstance(mContext).killApp(taskInfo);
	}


	/**
	 * 杀死传入的所有App
	 */
	public void killApps(List<TaskInfo> taskInfos)
	{
		for (TaskInfo taskInfo : taskInfos)
		{
		    SystemManager.getInstance(mContext).killApp(taskInfo);
		}
	}

	/**
	 * 退出：停止通知计划和各后台服务，并结束所有Activity。
	 */
	public void quit()
	{
		ScheduleManager manager = ScheduleManager.getInstance(mContext);
		manager.stopNotificationSchedule();

		Intent intent = new Intent(mContext, AutoKiller.class);
		mContext.stopService(intent);
		
		Intent batteryIntent = new Intent(mContext, BatteryHelper.class);
		mContext.stopService(batteryIntent);
		
		BaseActivity.quitAllActivies();
	}
	
	/**
	 * state is one of PackageManager's COMPONENT_ENABLED_STATE_* values; the ComponentName is
	 * built from this app's context, so className must name one of this app's own components.
	 * DONT_KILL_APP applies the change without stopping the app.
	 */
	public void setCommponentEnabled(String className, int state) {
		PackageManager pkgManager = mContext.getPackageManager();
		ComponentName componentName = new ComponentName(mContext, className);
		int enableState = pkgManager.getComponentEnabledSetting(componentName);
		pkgManager.setComponentEnabledSetting(componentName, state, PackageManager.DONT_KILL_APP);
	}

}
