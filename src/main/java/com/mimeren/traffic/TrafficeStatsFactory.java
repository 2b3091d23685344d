/*
 * Lazily creates and caches one ITrafficStats: native-backed on API level ECLAIR_MR1 and below,
 * platform-backed above.
 */
package com.mimeren.traffic;

import android.os.Build;

public class TrafficeStatsFactory {
	private static ITrafficStats sTrafficStats;

	public static ITrafficStats getTrafficStats() {
		if (sTrafficStats == null) {
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
				sTrafficStats = new TrafficStats7();
			} else {
				sTrafficStats = new TrafficStats8();
			}
		}

		return sTrafficStats;
	}
}
