/*
 * Adapts the platform's android.net.TrafficStats to ITrafficStats by forwarding every call; the
 * factory picks it above API level ECLAIR_MR1. Where the platform can't supply a counter it
 * returns UNSUPPORTED (-1), and that value is passed through.
 */
package com.mimeren.traffic;

public class TrafficStats8 implements ITrafficStats {

	@Override
	public long getMobileTxPackets() {
		return android.net.TrafficStats.getMobileTxPackets();
	}

	@Override
	public long getMobileRxPackets() {
		return android.net.TrafficStats.getMobileRxPackets();
	}

	@Override
	public long getMobileTxBytes() {
		return android.net.TrafficStats.getMobileTxBytes();
	}

	@Override
	public long getMobileRxBytes() {
		return android.net.TrafficStats.getMobileRxBytes();
	}

	@Override
	public long getTotalTxPackets() {
		return android.net.TrafficStats.getTotalTxPackets();
	}

	@Override
	public long getTotalRxPackets() {
		return android.net.TrafficStats.getTotalRxPackets();	
	}

	@Override
	public long getTotalTxBytes() {
		return android.net.TrafficStats.getTotalTxBytes();
	}
	
	@Override
	public long getTotalRxBytes() {
		return android.net.TrafficStats.getTotalRxBytes();
	}
	
	@Override
	public long getUidTxBytes(int uid) {
		// The platform counts per uid, so apps that share a uid all report the same total.
		return android.net.TrafficStats.getUidTxBytes(uid);
	}
	
	@Override
	public long getUidRxBytes(int uid) {
		return android.net.TrafficStats.getUidRxBytes(uid);
	}
	
}
