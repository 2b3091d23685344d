/*
 * Abstracts packet and byte counters for the mobile network, all networks and single uids behind
 * one interface.
 */
package com.mimeren.traffic;

public interface ITrafficStats {
	long getMobileTxPackets();

	long getMobileRxPackets();

	long getMobileTxBytes();

	long getMobileRxBytes();

	long getTotalTxPackets();

	long getTotalRxPackets();

	long getTotalTxBytes();

	long getTotalRxBytes();

	long getUidTxBytes(int uid);

	long getUidRxBytes(int uid);

}
