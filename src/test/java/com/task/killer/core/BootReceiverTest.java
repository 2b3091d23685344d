package com.task.killer.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.task.killer.TestDevice;
import com.task.killer.manage.ConfigureManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    /** The request_service of each alarm set after the broadcast. */
    private static Set<Integer> alarmsAfter(Application app, String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        Set<Integer> requests = new HashSet<Integer>();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            requests.add(shadowOf(alarm.operation).getSavedIntent().getIntExtra("request_service", 0));
        }
        return requests;
    }

    @Test
    public void bootAndUnlockStartTheSchedulesTheSettingsAskFor() throws Exception {
        Application app = TestDevice.newProcess();
        ConfigureManager config = ConfigureManager.getInstance(app);
        config.setAutoStartEnable(false);
        assertEquals(Set.of(), alarmsAfter(app, Intent.ACTION_BOOT_COMPLETED));

        config.setAutoKillEnable(false);
        assertEquals(Set.of(2), alarmsAfter(app, Intent.ACTION_USER_PRESENT));

        config.setAutoStartEnable(true);
        config.setAutoKillEnable(true);
        assertEquals(Set.of(1, 2), alarmsAfter(app, Intent.ACTION_BOOT_COMPLETED));
    }
}
