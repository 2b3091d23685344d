/*
 * Builds the list of running processes that a kill strategy works on, and leaves to subclasses the
 * choice of which ones to keep. getRunningApps reads the running processes through ActivityManager
 * and drops those on the user's ignore list. It wraps each remaining process in a TaskInfo with
 * its memory use and checked state, then hands the list to the subclass filter. Subclasses also
 * share the case-insensitive name lookup and the input-method prefix used by their own level
 * checks.
 */
package com.task.killer.strategy;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;

import com.task.killer.database.DataManager;
import com.task.killer.manage.ConfigureManager;
import com.task.killer.model.TaskInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractStrategy {
    /**
     * Level codes 0 to 2 that CPUStragety switches on to pick the High, Medium or Low strategy;
     * any other value makes it pick nothing.
     */
    public static final int SECURITY_LEVEL_HIGH = 0;
    public static final int SECURITY_LEVEL_MEDIUM = 1;
    public static final int SECURITY_LEVEL_LOW = 2;
    
    /**
     * A prefix rather than a full name: the High and Medium level checks use startsWith, so any
     * process whose name begins with it is refused.
     */
    public final String PROCESS_SYSTEM_INPUT_METHOD = "com.android.inputmethod";
    
    private final Context mContext;

    public AbstractStrategy(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
    
    public List<TaskInfo> getRunningApps() {
        Context context = getContext();
        boolean ignoreServiceFrontApp = ConfigureManager.getInstance(context).isIgnoreServiceFrontApp();
        return filter(getAllTaskInfo(true), ignoreServiceFrontApp);
    }

    public List<TaskInfo> getAllTaskInfo(boolean loadMem) {
        List<TaskInfo> resultList = new ArrayList<TaskInfo>();

        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> apps = activityManager.getRunningAppProcesses();
        int appSize = apps.size();

        // for user settings
        DataManager dm = DataManager.getInstance(getContext());
        // Processes on the ignore list never appear in the result; those on the uncheck list still
        // appear but start unchecked, matched against the name TaskInfo reports.
        List<String> unCheckList = dm.getUncheckList();
        List<String> ignoreList = dm.getIgnoreList();

        for (int i = 0; i < appSize; i++) {
            RunningAppProcessInfo info = apps.get(i);

            // filtered the user's selection ignore tasks
            if (ignoreList.contains(info.processName)) {
                continue;
            }

            TaskInfo task = formatTaskInfo(activityManager, info, loadMem);
            task.setCheck(!unCheckList.contains(task.getProcessName()));
            
            resultList.add(task);
        }

        return resultList;
    }

    private TaskInfo formatTaskInfo(ActivityManager activityManager, RunningAppProcessInfo info, boolean loadMem) {

        TaskInfo rst = new TaskInfo(getContext(), info.processName);
        rst.setImportance(info.importance);
        rst.setPid(info.pid);
        rst.setUid(info.uid);
        rst.setPkgList(info.pkgList);
        if (loadMem) {
            // Memory is queried one pid at a time, and the PSS total is multiplied by 1000 before
            // it is stored, so 2048 becomes 2,048,000.
            Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(new int[] { info.pid });
            if (memoryInfo.length > 0) {
                rst.setMemoryUsage(memoryInfo[0].getTotalPss() * 1000);
            }
        }

        return rst;
    }
    
    public abstract List<TaskInfo> filter(List<TaskInfo> appList, boolean igrFrontApp);

    public abstract boolean isProcessAllowInLevel(String processName);
    
    /**
     * Linear, case-insensitive match, so "SYSTEM" matches "system"; an empty array gives false,
     * and prcsName must not be null once the array has entries.
     */
    public boolean containWithEqualsIgnoreCase(String prcsName, String[] array) {
        boolean ret = false;
        for (int i = 0; i < array.length; i++) {
            if (prcsName.equalsIgnoreCase(array[i])) {
                ret = true;
                break;
            }
        }
        return ret;
    }
    
    /**
     * A null ApplicationInfo counts as not a system process; otherwise the FLAG_SYSTEM bit alone
     * decides.
     */
    public static boolean isSystemProcess(ApplicationInfo applicationInfo) {
        if (applicationInfo != null) {
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                return true;
        }

        return false;
    }
}
