/*
 * Strictest filter, used by CPUStragety for level 0. It keeps only application processes with a
 * single package that are not system apps, that pass isGoodProcess, and that are neither input
 * methods nor on a fixed list of protected names. One instance is shared through a weak reference.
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

public class HighSecurityStrategy extends AbstractStrategy {
    private static WeakReference<HighSecurityStrategy> sInstanceReference = null;
    /**
     * Field initializers run after super(context), so getContext is already set and this app's own
     * package is protected too; matching is case-insensitive.
     */
    private final String[] PROCESS_SECURITY_LEVEL_HIGH = new String[] { "system", "com.android.phone",
            "android.process.acore", "com.htc.android.mail", "com.motorola.android.vvm", "com.android.alarmclock",
            "com.google.android.gm", "com.google.android.apps.maps", "com.android.email", "mobi.mgeek.TunnyBrowser",
            getContext().getPackageName() };

    private HighSecurityStrategy(Context context) {
        super(context);
    }

    public static HighSecurityStrategy getInstance(Context context) {
        if (sInstanceReference == null || sInstanceReference.get() == null) {
            HighSecurityStrategy instance = new HighSecurityStrategy(context);
            sInstanceReference = new WeakReference<HighSecurityStrategy>(instance);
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

            // Importance values at or below IMPORTANCE_SERVICE are foreground, visible or service
            // processes. On Froyo or later these are skipped when igrFrontApp is set, but this
            // app's own process still passes that check.
            if (isFroyo) {
                // Skip front and service processes, except this app itself
                if (igrFrontApp && task.getImportance() <= RunningAppProcessInfo.IMPORTANCE_SERVICE
                        && !pkgName.equals(task.getProcessName())) {
                    continue;
                }
            }

            String[] pkgArray = task.getPkgList();
            // Only a process hosting exactly one package whose name equals the process name
            // qualifies, so a process such as "pkg:remote" is dropped.
            if (pkgArray != null && pkgArray.length == 1) {
                if (task.getProcessName().equals(pkgArray[0])) {
                    if (task.isApplication() && !task.isSystemTask() && task.isGoodProcess()) {
                        retList.add(task);
                    }
                }
            }
        }

        // Empties the caller's list; callers must not reuse appList afterwards.
        appList.clear();

        return retList;
    }

    @Override
    public boolean isProcessAllowInLevel(String processName) {
        boolean levelRst = false;

        // Null or empty names give false, so they are never allowed.
        if (!TextUtils.isEmpty(processName)) {
            if (processName.startsWith(PROCESS_SYSTEM_INPUT_METHOD)) {
                levelRst = false;
            } else {
                if (containWithEqualsIgnoreCase(processName, PROCESS_SECURITY_LEVEL_HIGH)) {
                    levelRst = false;
                } else {
                    levelRst = true;
                }
            }
        }

        return levelRst;
    }

}
