/*
 * Exercises the auto-kill path. ScheduleManager sets a repeating alarm whose saved intent starts
 * BatterySaverService. The service, run with memory use set through TestDevice, closes background
 * apps, posts notification 1020 and broadcasts a memory refresh. setUp installs two launcher apps,
 * running mail in the background and the player as visible, and runs AsyncTasks inline so their
 * results are ready once the main looper idles. onLowMemory kills even under the usage limit;
 * usage below the limit or a disabled setting kills nothing.
 */
package com.task.killer;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.mimeren.battery.saver.BatterySaverService;
import com.mimeren.stubs.ShadowMemoryActivityManager;
import com.task.killer.manage.ConfigureManager;
import com.task.killer.manage.ScheduleManager;
import com.task.killer.manage.SystemManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMemoryActivityManager.class)
public class AutoKillerTest {
    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // AsyncTask work runs on the calling thread, so no background executor has to be waited
        // for.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestDevice.install("com.example.mail", "Mail", 0, true);
        TestDevice.install("com.example.player", "Player", 0, true);
        // pid 201, 2048 KB of memory. Background importance makes mail the one app the kill may
        // close.
        TestDevice.run("com.example.mail", 201, IMPORTANCE_BACKGROUND, 2048);
        TestDevice.run("com.example.player", 202, IMPORTANCE_VISIBLE, 1024);
    }

    /** Starts the auto-kill schedule and runs what its alarm starts. */
    private void runScheduledAutoKill() {
        ScheduleManager.getInstance(app).startAutoKillSchedule();
        // getNextScheduledAlarm removes the alarm it returns. The service is then started with the
        // intent its PendingIntent holds, as the alarm would start it.
        Intent intent = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        Robolectric.buildService(BatterySaverService.class, intent).create().startCommand(0, 1);
        // Runs the work the service posted, such as the notification and the broadcast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification autoKillNotification() {
        // Returns null while no notification with id 1020 has been posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1020);
    }

    @Test
    public void scheduleSetsAndCancelsTheRepeatingAlarm() {
        ScheduleManager.getInstance(app).startAutoKillSchedule();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(ConfigureManager.getInstance(app).getAutoKillInterval(), alarm.interval);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(BatterySaverService.class.getName(), intent.getComponent().getClassName());
        // The auto-kill alarm carries request_service 1.
        assertEquals(1, intent.getIntExtra("request_service", 0));

        ScheduleManager.getInstance(app).stopAutoKillSchedule();
        // After stopping, no alarm is left to peek at.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void runOverTheLimitKillsBackgroundAppsAndReports() {
        // 90 percent used, above the limit according to the test name.
        TestDevice.setUsedMemory(90);
        runScheduledAutoKill();

        // The app's own process is listed first. The background mail process is gone and the
        // visible player survives.
        assertEquals(Arrays.asList(app.getPackageName(), "com.example.player"), TestDevice.running());
        assertTrue(autoKillNotification().tickerText.toString().contains(": 1 apps closed"));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The memory-refresh broadcast is the last one sent.
        assertEquals("action.intent.REFRESH_MEMORY", broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void lowMemoryKillsBackgroundAppsEvenUnderTheLimit() {
        TestDevice.setUsedMemory(10);
        // Calls onLowMemory directly, bypassing the alarm, with only 10 percent of memory used.
        Robolectric.buildService(BatterySaverService.class).create().get().onLowMemory();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(app.getPackageName(), "com.example.player"), TestDevice.running());
        assertTrue(autoKillNotification().tickerText.toString().contains(": 1 apps closed"));
    }

    @Test
    public void usedMemoryRateIsTheUsedShare() {
        TestDevice.setUsedMemory(90);
        // setUsedMemory sets availMem to a tenth of getTotalMemory(), for example 100 of 1000, so
        // the used share is 0.9 within 0.01.
        assertEquals(0.9f, SystemManager.getInstance(app).getMemoryUsedRate(), 0.01f);
    }

    @Test
    public void runBelowTheLimitOrDisabledKillsNothing() {
        TestDevice.setUsedMemory(10);
        // The first run is under the limit.
        runScheduledAutoKill();
        TestDevice.setUsedMemory(90);
        ConfigureManager.getInstance(app).setAutoKillEnable(false);
        // The second run is over the limit but with auto-kill disabled.
        runScheduledAutoKill();

        // Three processes remain: the app's own, mail and player. No notification was posted at
        // all.
        assertEquals(3, TestDevice.running().size());
        assertNull(autoKillNotification());
    }
}
