package com.task.killer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Looper;

import com.mimeren.stubs.ShadowMemoryActivityManager;
import com.task.killer.manage.SystemManager;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test fixture: a fresh app process and the apps that run on the device.
 */
public final class TestDevice {

    /** Installs a package; a launcher app also gets a launcher activity in its own process. */
    public static void install(String pkg, String label, int flags, boolean launcher) {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        // The process is named after the package, so running() yields package names.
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
            // Registered against the MAIN/LAUNCHER intent, so launcher queries find the app.
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
        }
    }

    /** Starts a process of the package, using pssKb of memory. */
    public static void run(String pkg, int pid, int importance, int pssKb) {
        RunningAppProcessInfo info = new RunningAppProcessInfo(pkg, pid, new String[] { pkg });
        // The uid is derived from the pid so a test can reach a process's uid: pid 201 gives uid
        // 10201.
        info.uid = 10000 + pid;
        info.importance = importance;
        // setProcesses replaces the whole list, so the current processes are copied and the new
        // one appended.
        List<RunningAppProcessInfo> all = new ArrayList<RunningAppProcessInfo>(activityManager().getRunningAppProcesses());
        all.add(info);
        shadowOf(activityManager()).setProcesses(all);
        // The shadow looks up PSS by pid.
        ShadowMemoryActivityManager.setTotalPss(pid, pssKb);
    }

    /** The process names the ActivityManager still runs. */
    public static List<String> running() {
        List<String> names = new ArrayList<String>();
        List<RunningAppProcessInfo> all = activityManager().getRunningAppProcesses();
        // Guards against a null process list.
        if (all != null) {
            for (RunningAppProcessInfo info : all) {
                names.add(info.processName);
            }
        }
        return names;
    }

    /** Reports the battery's level (of 100) and plug state, as the system's battery broadcast does. */
    public static void setBattery(int level, int plugged) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }

    /** Sets the share of the device's memory in use, as ActivityManager reports it. */
    public static void setUsedMemory(int percent) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Multiplying before dividing keeps integer division from losing the share. With 90
        // percent of 1000, availMem is 1000 × 10 / 100 = 100.
        info.availMem = SystemManager.getInstance(RuntimeEnvironment.getApplication()).getTotalMemory()
                * (100 - percent) / 100;
        shadowOf(activityManager()).setMemoryInfo(info);
    }

    public static ActivityManager activityManager() {
        return (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
    }

    /** Waits up to ten seconds for background threads to make done hold, idling the main looper. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 100 tries of 100 ms give the ten seconds; the loop stops early once done holds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            // Idling after each sleep runs callbacks that background threads posted to the main
            // thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the wait ran out.
        assertTrue(done.getAsBoolean());
    }
}
