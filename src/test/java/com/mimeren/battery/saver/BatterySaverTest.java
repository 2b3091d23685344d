/*
 * Checks the BatterySaver singleton from start to finish under Robolectric. A request made before
 * the service is bound is held, and it runs only once the main looper is idled and the saver
 * connects. After a callback is registered, a battery change and then a stored message reach it in
 * that order. The same instance then answers the battery, message, mode and memory queries.
 */
package com.mimeren.battery.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mimeren.messages.Message;
import com.task.killer.TestDevice;
import com.task.killer.model.BatteryInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BatterySaverTest {

    @Test
    public void bindsRunsQueuedRequestsAndCallsBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final BatterySaver saver = BatterySaver.getInstance(app);
        final List<String> heard = new ArrayList<String>();
        saver.request(new Runnable() {
            @Override
            public void run() {
                heard.add("queued");
            }
        });
        // The runnable was queued, not run: the saver is not connected yet, so the list is still
        // empty.
        assertFalse(saver.isConnected());
        assertTrue(heard.isEmpty());
        // Idling the main looper lets the bind finish, and the queued request runs at that point.
        ShadowLooper.idleMainLooper();
        assertTrue(saver.isConnected());
        assertEquals("[queued]", heard.toString());

        saver.setCallback(new ICallback.Stub() {
            @Override
            public void onBatteryChanged(BatteryInfo info) {
                heard.add("battery " + info.level);
            }

            @Override
            public void onMessageChanged() {
                heard.add("message");
            }
        });
        // The battery change arrives as a broadcast that is only delivered on the next idle, so
        // the level reads 42 after that idle and not before.
        TestDevice.setBattery(42, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(42, saver.getBatteryInfo().level);
        assertTrue(saver.getBatteryInfo().remainingTime > 0);

        Message message = Message.parse("{\"messageId\":7,\"lastModified\":1,\"action\":\"notification\",\"value\":{}}");
        assertFalse(saver.hasMessage(7));
        // Storing message 7 fires onMessageChanged, so "message" lands after "battery 42" in the
        // list.
        saver.putMessage(message);
        assertTrue(saver.hasMessage(7));
        assertEquals(1, saver.getUnreadMessageCount());
        assertEquals("[queued, battery 42, message]", heard.toString());

        assertEquals(3, saver.getAllBatteryModes().size());
        assertTrue(saver.getTotalMemory() > 0);
    }
}
