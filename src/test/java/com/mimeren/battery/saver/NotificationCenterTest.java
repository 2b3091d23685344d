/*
 * Drives NotificationCenter through simulated battery levels and reads what Robolectric's
 * NotificationManager shadow holds. The text helper inflates a notification's RemoteViews into a
 * throwaway FrameLayout to read one TextView. The level helper sets the battery and idles the main
 * looper so the change is handled before any assertion. One test follows the ongoing battery
 * notification and the low-battery warning through 80, 15, 14 and 13 percent. The other checks the
 * tap intent of a message notification.
 */
package com.mimeren.battery.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mimeren.battery.saver.activity.AppPreference;
import com.task.killer.TestDevice;
import com.task.killer.manage.ConfigureManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private String text(Notification notification, int id) {
        // The content view is a RemoteViews, so it must be applied to a real parent before its ids
        // can be looked up.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void level(int level, int plugged) {
        TestDevice.setBattery(level, plugged);
        // Without this idle the battery broadcast would still be queued and the notifications
        // would not have changed yet.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void batteryNotificationFollowsTheLevelAndWarnsWhenLow() {
        ConfigureManager cm = ConfigureManager.getInstance(app);
        // At 80% with plugged 1 there is just the ongoing notification, and ConfigureManager
        // records the USB power as connected.
        level(80, 1);
        Notification ongoing = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("80%", text(ongoing, R.id.battery_percent_text));
        assertTrue(text(ongoing, R.id.NotifyTitleTextView).startsWith("Remaining: "));
        assertTrue(cm.getUsbPowerConnectState());
        assertEquals(1, shadowOf(nm).size());

        // The tip flag is cleared first so the drop to 15% unplugged can be seen setting it again,
        // together with a second notification and the saved battery-warning flag.
        cm.setShowLowBatteryWarningTips(false);
        level(15, 0);
        assertEquals(2, shadowOf(nm).size());
        assertTrue(cm.getShowLowBatteryWarningTips());
        assertTrue(!cm.getUsbPowerConnectState());
        assertTrue(AppPreference.getInstance(app).getSaveBatteryWarning());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The most recent broadcast is the badge refresh, and its battery extra of 1 marks the
        // pending warning.
        Intent badge = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.mimeren.battery.saver.action.REFRESH_BADGENUM", badge.getAction());
        assertEquals(1, badge.getIntExtra("_key_battery_", 0));

        // Still low: no second warning.
        AppPreference.getInstance(app).setSaveBatteryWarning(false);
        // The saved flag was cleared just above and stays false at 14%, which shows this level did
        // not raise the warning again. Only the ongoing percent text moves.
        level(14, 0);
        assertTrue(!AppPreference.getInstance(app).getSaveBatteryWarning());
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Only ongoing notifications that have a content view are checked, so the warning
            // notification is skipped.
            if (n.contentView != null && (n.flags & Notification.FLAG_ONGOING_EVENT) != 0) {
                assertEquals("14%", text(n, R.id.battery_percent_text));
            }
        }

        // Once the notifications are cancelled, a further level change posts only one again.
        NotificationCenter.getInstance().cancelNotification();
        level(13, 0);
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void messageNotificationOpensTheMainActivityThroughTheService() {
        NotificationCenter.getInstance().showMessageNotification(5, "Hello", "world");
        Notification message = null;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // The message notification is the one without FLAG_ONGOING_EVENT. The ongoing battery
            // notification is also posted, which is why the count is 2.
            if ((n.flags & Notification.FLAG_ONGOING_EVENT) == 0) {
                message = n;
            }
        }
        assertEquals("Hello", text(message, R.id.message_text));
        // The shadow returns the Intent the PendingIntent wraps. It carries
        // SERVICE_ENTER_MAIN_ACTIVITY, type "message" and the id 5 under the key "mesasge_id".
        Intent tap = shadowOf(message.contentIntent).getSavedIntent();
        assertEquals(BatterySaverService.SERVICE_ENTER_MAIN_ACTIVITY, tap.getIntExtra("request_service", 0));
        assertEquals("message", tap.getStringExtra("type"));
        assertEquals(5, tap.getIntExtra("mesasge_id", 0));
        assertEquals(2, shadowOf(nm).size());
    }
}
