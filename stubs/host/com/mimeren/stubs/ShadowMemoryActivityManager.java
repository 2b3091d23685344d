package com.mimeren.stubs;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Android host's ActivityManager where Robolectric has none: the memory of each
 * running process (getProcessMemoryInfo), and the end of a package's processes when it is killed.
 * Robolectric's ShadowActivityManager still gives the process list, the memory info and the kill
 * record. Use it with {@code @Config(shadows = ShadowMemoryActivityManager.class)}.
 */
@Implements(ActivityManager.class)
public class ShadowMemoryActivityManager extends ShadowActivityManager {

	private static final Map<Integer, Integer> sTotalPssByPid = new HashMap<Integer, Integer>();

	/**
	 * Sets the total PSS, in kB, that the host reports for the process with this pid.
	 */
	public static void setTotalPss(int pid, int totalPssKb) {
		synchronized (sTotalPssByPid) {
			sTotalPssByPid.put(pid, totalPssKb);
		}
	}

	/**
	 * One Debug.MemoryInfo per pid, in order; a pid with no value set reports 0 kB.
	 */
	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
		synchronized (sTotalPssByPid) {
			for (int i = 0; i < pids.length; i++) {
				Integer pss = sTotalPssByPid.get(pids[i]);
				infos[i] = new Debug.MemoryInfo();
				infos[i].otherPss = pss == null ? 0 : pss;
			}
		}
		return infos;
	}

	/**
	 * Records the kill as Robolectric does, then ends every running process of the package.
	 */
	@Implementation
	protected void killBackgroundProcesses(String packageName) {
		super.killBackgroundProcesses(packageName);
		List<RunningAppProcessInfo> running = getRunningAppProcesses();
		if (running == null) {
			return;
		}
		List<RunningAppProcessInfo> left = new ArrayList<RunningAppProcessInfo>();
		for (RunningAppProcessInfo info : running) {
			boolean inPackage = packageName.equals(info.processName)
					|| (info.pkgList != null && Arrays.asList(info.pkgList).contains(packageName));
			if (!inPackage) {
				left.add(info);
			}
		}
		setProcesses(left);
	}
}
