package com.task.killer;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.mimeren.battery.saver.BatteryHelper;
import com.mimeren.battery.saver.NotificationCenter;
import com.mimeren.battery.saver.mode.BatteryModeManager;
import com.mimeren.stubs.ShadowMemoryActivityManager;
import com.task.killer.database.BatterySaverProvider;
import com.task.killer.database.DataManager;
import com.task.killer.manage.ConfigureManager;
import com.task.killer.manage.ScheduleManager;
import com.task.killer.manage.SystemManager;
import com.task.killer.manage.SystemSettingsManager;
import com.task.killer.model.TaskInfo;
import com.task.killer.strategy.CPUStragety;
import com.task.killer.strategy.HighSecurityStrategy;
import com.task.killer.strategy.LowSecurityStrategy;
import com.task.killer.strategy.MediumSecurityStrategy;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Test fixture: a fresh app process and the apps that run on the device.
 */
public final class TestDevice {

    /**
     * Robolectric keeps one class loader for many tests, so the app's singletons would keep the
     * first test's Application: clear them and start the app again, as a new process does.
     */
    public static Application newProcess() throws Exception {
        Class<?>[] singletons = { TaskManager.class, DataManager.class, SystemManager.class,
                ConfigureManager.class, ScheduleManager.class, SystemSettingsManager.class,
                HighSecurityStrategy.class, MediumSecurityStrategy.class, LowSecurityStrategy.class,
                CPUStragety.class, TaskInfo.class, BatteryHelper.class, BatteryModeManager.class,
                NotificationCenter.class };
        for (Class<?> c : singletons) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // a process installs its content providers before the Application starts
        Robolectric.setupContentProvider(BatterySaverProvider.class, BatterySaverProvider.AUTHORITIES);
        Application app = RuntimeEnvironment.getApplication();
        app.onCreate();
        return app;
    }

    /** Installs a package; a launcher app also gets a launcher activity in its own process. */
    public static void install(String pkg, String label, int flags, boolean launcher) {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.processName = pkg;
        ai.flags = flags;
        ai.nonLocalizedLabel = label;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        shadowOf(context.getPackageManager()).installPackage(pi);
        if (launcher) {
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new ActivityInfo();
            ri.activityInfo.packageName = pkg;
            ri.activityInfo.name = pkg + ".Main";
            ri.activityInfo.processName = pkg;
            ri.activityInfo.applicationInfo = ai;
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
        }
    }

    /** Starts a process of the package, using pssKb of memory. */
    public static void run(String pkg, int pid, int importance, int pssKb) {
        RunningAppProcessInfo info = new RunningAppProcessInfo(pkg, pid, new String[] { pkg });
        info.uid = 10000 + pid;
        info.importance = importance;
        List<RunningAppProcessInfo> all = new ArrayList<RunningAppProcessInfo>(activityManager().getRunningAppProcesses());
        all.add(info);
        shadowOf(activityManager()).setProcesses(all);
        ShadowMemoryActivityManager.setTotalPss(pid, pssKb);
    }

    /** The process names the ActivityManager still runs. */
    public static List<String> running() {
        List<String> names = new ArrayList<String>();
        List<RunningAppProcessInfo> all = activityManager().getRunningAppProcesses();
        if (all != null) {
            for (RunningAppProcessInfo info : all) {
                names.add(info.processName);
            }
        }
        return names;
    }

    public static ActivityManager activityManager() {
        return (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
    }
}
