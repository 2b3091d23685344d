/*
 * Declares the counters as static native methods backed by the "TrafficStats" library, which the
 * static block loads when the class is first initialized; System.loadLibrary throws
 * UnsatisfiedLinkError if it can't be found.
 */
package com.mimeren.traffic;

public class TrafficStats {
	public static native long getMobileTxPackets();

	public static native long getMobileRxPackets();

	public static native long getMobileTxBytes();

	public static native long getMobileRxBytes();

	public static native long getTotalTxPackets();

	public static native long getTotalRxPackets();

	public static native long getTotalTxBytes();

	public static native long getTotalRxBytes();

	public static native long getUidTxBytes(int uid);

	public static native long getUidRxBytes(int uid);
	
	static {
		System.loadLibrary("TrafficStats");
	}

}
