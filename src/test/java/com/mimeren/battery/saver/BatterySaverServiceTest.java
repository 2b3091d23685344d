/*
 * Drives BatterySaverService through a chain of start commands in one test and checks the result
 * of each: config flags, posted notifications, started services and activities, tracking rows and
 * broadcasts. The steps depend on their order, since each starts from the state the previous one
 * left. ShadowMemoryActivityManager and TestDevice supply the memory figures.
 */
package com.mimeren.battery.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.mimeren.messages.MessageService;
import com.mimeren.messages.PushNotificationManager;
import com.mimeren.stubs.ShadowMemoryActivityManager;
import com.task.killer.TestDevice;
import com.mimeren.track.DolphinTrackDbHelper;
import com.task.killer.manage.ConfigureManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;


@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMemoryActivityManager.class)
public class BatterySaverServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The service is created once when the test instance is built; every command then runs on that
     * same instance.
     */
    private final ServiceController<BatterySaverService> service =
            Robolectric.buildService(BatterySaverService.class).create();

    private void command(int request, String... extras) {
        Intent intent = new Intent(app, BatterySaverService.class).putExtra("request_service", request);
        // Extras come as key and value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // Flags 0 and start id 1 for every command.
        service.withIntent(intent).startCommand(0, 1);
    }

    private int trackRows() {
        // Counts up to 1000 rows, and the finally block closes the cursor even if counting fails.
        Cursor cursor = DolphinTrackDbHelper.getInstance().selectAll(1000);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void eachCommandReachesItsResult() throws Exception {
        ConfigureManager cm = ConfigureManager.getInstance(app);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent started;
        // Drains services started during setup so later checks see only those started by commands.
        while (shadowOf(app).getNextStartedService() != null) {
        }

        command(BatterySaverService.SERVICE_DISABLE);
        assertFalse(cm.getEnabled());
        assertEquals(0, shadowOf(nm).size());
        assertFalse(PushNotificationManager.getMessageServiceEnabled(app));

        command(BatterySaverService.SERVICE_UPDATE_NOTIFICATION);
        // While disabled, an update request posts nothing.
        assertEquals(0, shadowOf(nm).size());

        command(BatterySaverService.SERVICE_ENABLE);
        assertTrue(cm.getEnabled());
        assertEquals(1, shadowOf(nm).size());
        assertTrue(PushNotificationManager.getMessageServiceEnabled(app));
        // Skips other started services until MessageService; if it never appears, started ends
        // null and the next assert fails.
        while ((started = shadowOf(app).getNextStartedService()) != null
                && !started.getComponent().getClassName().equals(MessageService.class.getName())) {
        }
        assertNotNull(started);
        assertEquals(MessageService.DEFAULT_DELAY, started.getLongExtra("delay", 0));

        // Clearing everything first shows that the update command alone re-posts the notification.
        nm.cancelAll();
        command(BatterySaverService.SERVICE_UPDATE_NOTIFICATION);
        assertEquals(1, shadowOf(nm).size());

        // Baseline so the three commands below can be checked by count.
        final int rows = trackRows();
        command(BatterySaverService.SERVICE_ENTER_MAIN_ACTIVITY, "type", "message");
        started = shadowOf(app).getNextStartedActivity();
        // The main activity is opened through the browser's child-activity action, with the real
        // intent in "child_intent".
        assertEquals("com.mimeren.browser.action.CHILD_ACTIVITY", started.getAction());
        assertEquals(IntentHelper.ACTION_MAIN_ACTIVITY,
                ((Intent) started.getParcelableExtra("child_intent")).getAction());
        command(BatterySaverService.SERVICE_TRACK, "category", "c", "action", "a", "label", "l");
        command(BatterySaverService.SERVICE_TRACK_ACTIVE);
        // Polls instead of asserting once, since the rows may appear only after the commands
        // return.
        TestDevice.waitFor(() -> trackRows() >= rows + 3);

        // Full memory use with auto-kill on makes the kill command run.
        TestDevice.setUsedMemory(100);
        cm.setAutoKillEnable(true);
        command(BatterySaverService.SERVICE_AUTO_KILL);
        // Waits for the REFRESH_MEMORY broadcast as proof that the kill finished.
        TestDevice.waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "action.intent.REFRESH_MEMORY".equals(i.getAction())));
    }
}
