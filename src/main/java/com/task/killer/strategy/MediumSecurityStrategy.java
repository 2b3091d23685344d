/*
 * Middle filter, used by CPUStragety for level 1. It keeps application processes with a single
 * package that pass isGoodProcess and are neither input methods nor on a protected name list. It
 * differs from the high level in two ways: the protected list is shorter, and system apps are not
 * excluded. One instance is shared through a weak reference.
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

public class MediumSecurityStrategy extends AbstractStrategy {
    private static WeakReference<MediumSecurityStrategy> sInstanceReference = null;
    /**
     * Includes this app's own package, which is readable here because field initializers run after
     * super(context).
     */
    private final String[] PROCESS_SECURITY_LEVEL_MEDIUM = new String[] { "system", "com.android.phone",
            "android.process.acore", "mobi.mgeek.TunnyBrowser", getContext().getPackageName() };

    private MediumSecurityStrategy(Context context) {
        super(context);
    }

    public static MediumSecurityStrategy getInstance(Context context) {
        if (sInstanceReference == null || sInstanceReference.get() == null) {
            MediumSecurityStrategy instance = new MediumSecurityStrategy(context);
            sInstanceReference = new WeakReference<MediumSecurityStrategy>(instance);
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
                // On Froyo or later with igrFrontApp set, importance at or below
                // IMPORTANCE_SERVICE means foreground, visible or service, and such processes are
                // skipped unless they are this app.
                if (igrFrontApp && task.getImportance() <= RunningAppProcessInfo.IMPORTANCE_SERVICE
                                && !pkgName.equals(task.getProcessName())) {
                    continue;
                }
            }
            
            String[] pkgArray = task.getPkgList();
            // Requires exactly one package named like the process; isSystemTask is not checked
            // here, so system apps can be returned.
            if (pkgArray != null && pkgArray.length == 1) {
                if (task.getProcessName().equals(pkgArray[0])) {
                    if (task.isApplication() && task.isGoodProcess()) {
                        retList.add(task);
                    }
                }
            }
        }
        
        // The caller's list is cleared, and only retList holds the kept tasks.
        appList.clear();

        return retList;
    }

    @Override
    public boolean isProcessAllowInLevel(String processName) {
        boolean levelRst = false;
        
        if (!TextUtils.isEmpty(processName)) {
            // Any name starting with the input-method prefix is refused before the list lookup,
            // and null or empty names are refused too.
            if (processName.startsWith(PROCESS_SYSTEM_INPUT_METHOD)) {
                levelRst = false;
            } else {
                if (containWithEqualsIgnoreCase(processName, PROCESS_SECURITY_LEVEL_MEDIUM)) {
                    levelRst = false;
                } else {
                    levelRst = true;
                }
            }
        }
        
        return levelRst;
    }
    
}
