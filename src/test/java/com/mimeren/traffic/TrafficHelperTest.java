/*
 * Checks that TrafficHelper turns the total receive and transmit byte counters, set through
 * ShadowTrafficStats, into bytes-per-second rates measured between consecutive calls. A counter
 * that falls gives 0.
 */
package com.mimeren.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
public class TrafficHelperTest {

    @Test
    public void ratesAreBytesPerSecondBetweenTwoCalls() throws Exception {
        ShadowTrafficStats.setTotalRxBytes(10000);
        ShadowTrafficStats.setTotalTxBytes(5000);
        long t0 = System.currentTimeMillis();
        // The first calls record the baseline of 10000 received and 5000 sent bytes with their
        // times. Their return values are ignored.
        TrafficHelper.getTotalRxRate();
        TrafficHelper.getTotalTxRate();
        long t1 = System.currentTimeMillis();

        ShadowTrafficStats.setTotalRxBytes(14000);
        ShadowTrafficStats.setTotalTxBytes(6000);
        // The pause keeps the interval well above zero milliseconds.
        Thread.sleep(300);
        long t2 = System.currentTimeMillis();
        float rx = TrafficHelper.getTotalRxRate();
        float tx = TrafficHelper.getTotalTxRate();
        long t3 = System.currentTimeMillis();
        // the helper reads the real clock: the interval lies between t2 - t1 and t3 - t0
        assertTrue("rx " + rx, rx >= 4000f * 1000 / (t3 - t0) && rx <= 4000f * 1000 / (t2 - t1));
        assertTrue("tx " + tx, tx >= 1000f * 1000 / (t3 - t0) && tx <= 1000f * 1000 / (t2 - t1));

        // a counter that went back (a reset) gives 0, not a negative rate
        ShadowTrafficStats.setTotalRxBytes(100);
        Thread.sleep(10);
        // 100 - 14000 is negative, and the rate is expected to be exactly 0.
        assertEquals(0f, TrafficHelper.getTotalRxRate(), 0f);
    }
}
