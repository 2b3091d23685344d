/*
 * Loosest filter, used by CPUStragety for level 2. It keeps any process with a package that is not
 * on a short protected list. Unlike the other two levels, it does not refuse input methods and
 * does not check isApplication, isSystemTask or isGoodProcess. Each kept task is renamed to its
 * first package, and one instance is shared through a weak reference.
 */
package com.task.killer.strategy;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.text.TextUtils;

import com.task.killer.manage.SystemManager;
import com.task.killer.model.TaskInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LowSecurityStrategy extends AbstractStrategy {
    private static WeakReference<LowSecurityStrategy> sInstanceReference = null;
    private final String[] PROCESS_SECURITY_LEVEL_LOW = new String[] { "system", "com.android.phone",
            "android.process.acore", "mobi.mgeek.TunnyBrowser", getContext().getPackageName() };

    private LowSecurityStrategy(Context context) {
        super(context);
    }

    public static LowSecurityStrategy getInstance(Context context) {
        if (sInstanceReference == null || sInstanceReference.get() == null) {
            LowSecurityStrategy instance = new LowSecurityStrategy(context);
            sInstanceReference = new WeakReference<LowSecurityStrategy>(instance);
            return instance;
        }

        return sInstanceReference.get();
    }

    @Override
    public List<TaskInfo> filter(List<TaskInfo> appList, boolean igrFrontApp) {
        List<TaskInfo> retList = new ArrayList<TaskInfo>();
        
        final int appSize = appList.size();
        TaskInfo task = null;
        final String pkgName = getContext().getPackageName();
        final boolean isFroyo = SystemManager.isFroyoOrLater();
        
        for (int i = 0; i < appSize; i++) {
            task = appList.get(i);
            if (TextUtils.isEmpty(task.getProcessName())) {
                continue;
            }
            if (!isProcessAllowInLevel(task.getProcessName())) {
                continue;
            }
            
            if (isFroyo) {
                // Same front-app rule as the other levels: on Froyo or later with igrFrontApp set,
                // foreground, visible and service processes are skipped, except this app.
                if (igrFrontApp && task.getImportance() <= RunningAppProcessInfo.IMPORTANCE_SERVICE
                                && !pkgName.equals(task.getProcessName())) {
                    continue;
                }
            }
            
            String[] pkgArray = task.getPkgList();
            // Multi-package processes pass too. The shared TaskInfo is renamed in place to its
            // first package, so a process "pkg:remote" with package list ["pkg"] is returned as
            // "pkg".
            if (pkgArray != null && pkgArray.length >= 1) {
                task.setProcessName(pkgArray[0]);
                retList.add(task);
            }
        }
        
        // Empties the caller's list after the kept tasks are copied out.
        appList.clear();
        
        return retList;
    }

    @Override
    public boolean isProcessAllowInLevel(String processName) {
        boolean levelRst = false;

        if (!TextUtils.isEmpty(processName)) {
            // Only an exact, case-insensitive match against the list blocks a name; null or empty
            // names are never allowed.
            if (containWithEqualsIgnoreCase(processName, PROCESS_SECURITY_LEVEL_LOW)) {
                levelRst = false;
            } else {
                levelRst = true;
            }
        }

        return levelRst;
    }

}
