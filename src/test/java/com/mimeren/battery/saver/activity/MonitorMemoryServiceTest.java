/*
 * Starts MonitorMemoryService with 50% of memory used and asks for memory info by broadcast. It
 * reads the answers back from the MainActivity.ACTION_RECEIVE_MEMORY_INFO broadcasts. At 50% there
 * is no warning. After the usage rises to 90%, a further ask sets the saved memory warning and
 * sends a broadcast whose memory extra is 1.
 */
package com.mimeren.battery.saver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.mimeren.battery.saver.extension.MainActivity;
import com.task.killer.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MonitorMemoryServiceTest {

    @Test
    public void answersAsksWithTheUsedPercentAndWarnsWhenHigh() {
        Application app = RuntimeEnvironment.getApplication();
        TestDevice.setUsedMemory(50);
        Robolectric.buildService(MonitorMemoryService.class).create();
        // Creating the service and idling yields a first answer. With the explicit ask that
        // follows, two answers are expected, and the second carries 50.
        ShadowLooper.idleMainLooper();

        app.sendBroadcast(new Intent(MonitorMemoryService.ACTION_ASK_MEMORY_INFO).putExtra("_key_if_ready_", true));
        ShadowLooper.idleMainLooper();
        List<Long> answers = new ArrayList<Long>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (MainActivity.ACTION_RECEIVE_MEMORY_INFO.equals(i.getAction())) {
                // The -1 default would show up for an answer that lacks the extra.
                answers.add(i.getLongExtra("_key_cpu_memory", -1));
            }
        }
        assertEquals(2, answers.size());
        assertEquals(50, answers.get(1).longValue());
        assertFalse(AppPreference.getInstance(app).getSaveMemoryWarning());

        TestDevice.setUsedMemory(90);
        app.sendBroadcast(new Intent(MonitorMemoryService.ACTION_ASK_MEMORY_INFO));
        ShadowLooper.idleMainLooper();
        assertTrue(AppPreference.getInstance(app).getSaveMemoryWarning());
        boolean badge = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // The broadcast list holds everything sent so far, so any broadcast with memory extra
            // 1 counts.
            badge |= i.getIntExtra("_key_memory_", 0) == 1;
        }
        assertTrue(badge);
    }
}
