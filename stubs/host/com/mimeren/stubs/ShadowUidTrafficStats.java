package com.mimeren.stubs;

import android.net.TrafficStats;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device's per-uid traffic counters, which Robolectric answers with -1 (not
 * supported): the bytes a uid has received grow, from the moment it is set, at the rate set for
 * it. Use it with {@code @Config(shadows = ShadowUidTrafficStats.class)}.
 */
@Implements(TrafficStats.class)
public class ShadowUidTrafficStats extends ShadowTrafficStats {

	/** uid to { bytes per second, start in ns } */
	private static final Map<Integer, long[]> sRxByUid = new HashMap<Integer, long[]>();

	/**
	 * From now on the uid receives this many bytes a second.
	 */
	public static void setUidRxRate(int uid, long bytesPerSecond) {
		synchronized (sRxByUid) {
			sRxByUid.put(uid, new long[] { bytesPerSecond, System.nanoTime() });
		}
	}

	/**
	 * The bytes received since the rate was set; -1 for a uid that has none.
	 */
	@Implementation
	protected static long getUidRxBytes(int uid) {
		synchronized (sRxByUid) {
			long[] rx = sRxByUid.get(uid);
			if (rx == null) {
				return -1;
			}
			// Rate-derived, not real traffic: 2000/s over 1.5 s gives 3000.
			return rx[0] * ((System.nanoTime() - rx[1]) / 1000000L) / 1000L;
		}
	}
}
