/*
 * Chooses at most three processes to kill by CPU load. filter first runs the list through the
 * High, Medium or Low strategy picked by the level given at creation. It then walks the CPU usage
 * list from SystemManager in descending order and keeps each entry whose pid matches a remaining
 * process that is not this app and not foreground or visible. One instance is shared through a
 * weak reference, so it lives only while some caller holds it.
 */
package com.task.killer.strategy;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import com.task.killer.manage.SystemManager;
import com.task.killer.model.TaskCpuItem;
import com.task.killer.model.TaskInfo;
import com.task.killer.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CPUStragety extends AbstractStrategy {
    public static final int DEFAULT_CPU_USAGE_LIMIT = 1;

    private static final int MAX_KILL_CPU_COUNT = 3;
    private final int MIN_CPU_USAGE_VALUE = 0;

    private static WeakReference<CPUStragety> sInstanceReference = null;

    private final String TAG = CPUStragety.class.getSimpleName();
    private final Comparator<TaskCpuItem> mCpuUsageComparator = new Comparator<TaskCpuItem>() {

        @Override
        public int compare(TaskCpuItem object1, TaskCpuItem object2) {
            int val1 = object1.getCpuUsage();
            int val2 = object2.getCpuUsage();

            // Sorts in descending order: the larger usage comes first, so index 0 is the busiest
            // process.
            return val1 > val2 ? -1 : (val1 < val2 ? 1 : 0);
        }

    };

    private final int mSecurityLevel;

    /**
     * The level counts only when a new instance is made; while an earlier one is still referenced,
     * it is returned with its own level and the argument is ignored.
     */
    public static CPUStragety getInstance(Context context, int securityLevel) {
        if (sInstanceReference == null || sInstanceReference.get() == null) {
            CPUStragety instance = new CPUStragety(context, securityLevel);
            sInstanceReference = new WeakReference<CPUStragety>(instance);
            return instance;
        }

        return sInstanceReference.get();
    }

    private CPUStragety(Context context, int securityLevel) {
        super(context);

        mSecurityLevel = securityLevel;
    }

    @Override
    public List<TaskInfo> filter(List<TaskInfo> appList, boolean igrFrontApp) {
        List<TaskInfo> retList = new ArrayList<TaskInfo>();

        switch (mSecurityLevel) {
        case SECURITY_LEVEL_HIGH: {
            // Each delegate clears appList after filtering, so the caller's list is empty once
            // this method returns.
            HighSecurityStrategy highStrategy = HighSecurityStrategy.getInstance(getContext());
            retList = highStrategy.filter(appList, igrFrontApp);
            break;
        }
        case SECURITY_LEVEL_MEDIUM: {
            MediumSecurityStrategy midStrategy = MediumSecurityStrategy.getInstance(getContext());
            retList = midStrategy.filter(appList, igrFrontApp);
            break;
        }
        case SECURITY_LEVEL_LOW: {
            LowSecurityStrategy strategy = LowSecurityStrategy.getInstance(getContext());
            retList = strategy.filter(appList, igrFrontApp);
            break;
        }
        // An unknown level leaves retList empty, so no process is picked.
        default:
            break;
        }

        return filterTasksInCPU(retList, MAX_KILL_CPU_COUNT);
    }

    @Override
    public boolean isProcessAllowInLevel(String processName) {
        // This strategy keeps no name list of its own; levels are checked by the delegate filter.
        return false;
    }

    private List<TaskInfo> filterTasksInCPU(List<TaskInfo> appList, int max) {
        List<TaskCpuItem> cpuUsages = SystemManager.readCPUUsageList();
        List<TaskInfo> pickList = new ArrayList<TaskInfo>();
        Collections.sort(cpuUsages, mCpuUsageComparator);

        int count = 0;
        final int totalTaskCount = cpuUsages.size();

        for (int i = 0; i < totalTaskCount; i++) {
            TaskCpuItem item = cpuUsages.get(i);
            // Stopping at the first 0% entry works because the list is sorted descending. Example:
            // with usages 7, 5, 3, 0, where the pid at 5 is not in appList, the tasks at 7 and 3
            // are picked and the walk stops at 0; unmatched entries do not count toward max.
            if (item.getCpuUsage() == MIN_CPU_USAGE_VALUE) {
                Log.d(TAG, "Sort from Large to small,so now find a MIN_CPU_USAGE_VALUE = 0%, which means we can stop search at once!");
                break;
            } else if (count >= max) {
                Log.d(TAG, "We have pick enough task for killing");
                break;
            }
            TaskInfo info = findTaskInfoByPid(appList, item.getPid());

            if (info != null) {
                Log.d(TAG, "Find one task on cpu strategy,processName = " + info.getProcessName());
                pickList.add(info);
                count++;
            }
        }

        System.gc();
        return pickList;
    }

    private TaskInfo findTaskInfoByPid(List<TaskInfo> appList, int pid) {
        final String pkgName = getContext().getPackageName();
        final int totalSize = appList.size();
        TaskInfo info = null;
        TaskInfo rstInfo = null;
        for (int i = 0; i < totalSize; i++) {
            info = appList.get(i);
            // Returns the first task with this pid that is not this app and not of foreground or
            // visible importance, or null when none matches.
            if (info.getPid() == pid
                    && !pkgName.equals(info.getProcessName())
                    && info.getImportance() != RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && info.getImportance() != RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                rstInfo = info;
                break;
            }
        }

        return rstInfo;
    }
}
