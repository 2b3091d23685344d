/*
 * Adapts the native TrafficStats class to ITrafficStats by forwarding each call unchanged. The
 * factory picks it on API level ECLAIR_MR1 and below, and the first forwarded call triggers
 * loading of the native library.
 */
package com.mimeren.traffic;

public class TrafficStats7 implements ITrafficStats {

	@Override
	public long getMobileTxPackets() {
		return TrafficStats.getMobileTxPackets();
	}

	@Override
	public long getMobileRxPackets() {
		return TrafficStats.getMobileRxPackets();
	}

	@Override
	public long getMobileTxBytes() {
		return TrafficStats.getMobileTxBytes();
	}

	@Override
	public long getMobileRxBytes() {
		return TrafficStats.getMobileRxBytes();
	}

	@Override
	public long getTotalTxPackets() {
		return TrafficStats.getTotalTxPackets();
	}

	@Override
	public long getTotalRxPackets() {
		return TrafficStats.getTotalRxPackets();
	}

	/**
	 * Values pass through exactly as the native code returns them; TrafficHelper reports a drop
	 * between two readings as a zero rate.
	 */
	@Override
	public long getTotalTxBytes() {
		return TrafficStats.getTotalTxBytes();
	}
	
	@Override 
	public long getTotalRxBytes() {
		return TrafficStats.getTotalRxBytes();
	}
	
	@Override
	public long getUidTxBytes(int uid) {
		return TrafficStats.getUidTxBytes(uid);
	}
	
	@Override
	public long getUidRxBytes(int uid) {
		return TrafficStats.getUidRxBytes(uid);
	}
	
}
