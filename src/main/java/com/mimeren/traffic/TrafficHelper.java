/*
 * Turns cumulative traffic counters into rates. Each rate getter keeps its own last byte count and
 * timestamp in static fields seeded at class initialization, so its first call measures from class
 * load and each later call measures from that same getter's previous call; calling one getter
 * never moves another's baseline. getRxRate instead samples every task's uid counter, waits about
 * half a second and stores each task's receive rate on the task itself.
 */
package com.mimeren.traffic;

import com.task.killer.model.TaskInfo;

import java.util.ArrayList;
import java.util.List;

public class TrafficHelper {
	/**
	 * Static initializers run in textual order, and every field below reads from this one, so it
	 * must stay first.
	 */
	private static ITrafficStats sTrafficStats = TrafficeStatsFactory
			.getTrafficStats();

	private static long sTotalTxBytes = sTrafficStats.getTotalTxBytes();
	private static long sTotalRxBytes = sTrafficStats.getTotalRxBytes();

	private static long sMobileTxBytes = sTrafficStats.getMobileTxBytes();
	private static long sMobileRxBytes = sTrafficStats.getMobileRxBytes();

	private static long sTimeTotalTx = System.currentTimeMillis();
	private static long sTimeTotalRx = System.currentTimeMillis();

	private static long sTimeMobileTx = System.currentTimeMillis();
	private static long sTimeMobileRx = System.currentTimeMillis();

	public static float getTotalTxRate() {
		// bytes per second sent on all networks since the previous call
		long lastBytes = sTotalTxBytes;
		long lastTime = sTimeTotalTx;
		sTotalTxBytes = sTrafficStats.getTotalTxBytes();
		sTimeTotalTx = System.currentTimeMillis();

		long intervalTime = sTimeTotalTx - lastTime;
		// Bytes times 1000 over elapsed milliseconds gives bytes per second: 250,000 new bytes
		// over 2,000 ms gives 125,000. A counter that went backwards gives a negative rate, which
		// is reported as 0.
		float uploadRate = (sTotalTxBytes - lastBytes) * 1000;
		uploadRate /= intervalTime;
		if (uploadRate < 0) {
			uploadRate = 0;
		}
		return uploadRate;
	}

	public static float getTotalRxRate() {
		// bytes per second received on all networks since the previous call
		long lastBytes = sTotalRxBytes;
		long lastTime = sTimeTotalRx;
		sTotalRxBytes = sTrafficStats.getTotalRxBytes();
		sTimeTotalRx = System.currentTimeMillis();

		long intervalTime = sTimeTotalRx - lastTime;
		float downloadRate = (sTotalRxBytes - lastBytes) * 1000;
		downloadRate /= intervalTime;
		if (downloadRate < 0) {
			downloadRate = 0;
		}
		return downloadRate;
	}

	public static float getMobileTxRate() {
		// bytes per second sent on the mobile network since the previous call
		long lastBytes = sMobileTxBytes;
		long lastTime = sTimeMobileTx;
		sMobileTxBytes = sTrafficStats.getMobileTxBytes();
		sTimeMobileTx = System.currentTimeMillis();

		long intervalTime = sTimeMobileTx - lastTime;
		float uploadRate = (sMobileTxBytes - lastBytes) * 1000;
		uploadRate /= intervalTime;
		if (uploadRate < 0) {
			uploadRate = 0;
		}
		return uploadRate;
	}

	public static float getMobileRxRate() {
		// bytes per second received on the mobile network since the previous call
		long lastBytes = sMobileRxBytes;
		long lastTime = sTimeMobileRx;
		sMobileRxBytes = sTrafficStats.getMobileRxBytes();
		sTimeMobileRx = System.currentTimeMillis();

		long intervalTime = sTimeMobileRx - lastTime;
		float downloadRate = (sMobileRxBytes - lastBytes) * 1000;
		downloadRate /= intervalTime;
		if (downloadRate < 0) {
			downloadRate = 0;
		}
		return downloadRate;
	}

	public static long getUidTxBytes(int uid) {
		return sTrafficStats.getUidTxBytes(uid);
	}

	public static long getUidRxBytes(int uid) {
		return sTrafficStats.getUidRxBytes(uid);
	}
	
	/**
	 * Blocks the calling thread for about 500 ms. The starting counts are stored by position, so
	 * both passes rely on the list keeping its order and size. Example: a uid that went from
	 * 10,000 to 15,000 bytes gets 5,000 × 1000 / 500 = 10,000 bytes per second.
	 */
	public static void getRxRate(List<TaskInfo> taskInfos) {
		int taskCount = taskInfos.size();
		List<Long> lastRxBytesList = new ArrayList<Long>(taskCount);
		for (TaskInfo taskInfo : taskInfos ) {
			lastRxBytesList.add(getUidRxBytes(taskInfo.getUid()));
		}
		long sleepTime = 500;
		// Waiting on a private object that nothing notifies acts as a timed sleep; the
		// synchronized block exists only because wait requires holding the monitor.
		Object lock = new Object();
		synchronized(lock) {
			try {
				lock.wait(sleepTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			for (int pos = 0; pos < taskCount; pos++) {
				TaskInfo taskInfo = taskInfos.get(pos);
				long rxBytes = lastRxBytesList.get(pos) ;
				float rxRate = 1000 * (getUidRxBytes(taskInfo.getUid()) - rxBytes);
				rxRate /= sleepTime;
				if (rxRate < 0) {
					rxRate = 0;
				}
				taskInfo.setRxRate(rxRate);
			} 
		}	
	}
}
