/*
 * Robolectric test that checks what application startup, which runs before the test, has done. It
 * checks that the NotificationCenter and BatteryHelper singletons exist, that one notification is
 * posted, and that MessageService and then MonitorMemoryService were started.
 */
package com.mimeren.battery.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.mimeren.battery.saver.activity.MonitorMemoryService;
import com.mimeren.messages.MessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatterySaverApplicationTest {

    @Test
    public void startUpCreatesSingletonsShowsNotificationAndStartsServices() {
        Application app = RuntimeEnvironment.getApplication();
        // getInstance throws if init never ran, so this also proves init was called.
        assertNotNull(NotificationCenter.getInstance());
        assertNotNull(BatteryHelper.getInstance());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification, the ongoing battery one being expected.
        assertEquals(1, shadowOf(nm).size());
        // getNextStartedService removes what it returns, so these two asserts also fix the start
        // order.
        assertEquals(MessageService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(MonitorMemoryService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
