/*
 * Sets up a device with a background app installed and running, 90% of memory used, the battery at
 * 10% unplugged and one unread message. It then opens MainActivity as a child of a plain host
 * activity through ChildHost. The memory activity manager shadow is installed for the whole class.
 * The test walks the battery, resource, message, optimisation and speed-up panels in order. Later
 * steps rely on the state the earlier clicks leave behind, so the order cannot be changed. Private
 * fields are read with ReflectionHelpers.
 */
package com.mimeren.battery.saver.extension;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mimeren.battery.saver.BatteryHelper;
import com.mimeren.battery.saver.IntentHelper;
import com.mimeren.battery.saver.R;
import com.mimeren.battery.saver.activity.MonitorMemoryService;
import com.mimeren.messages.Message;
import com.mimeren.messages.MessagesStore;
import com.mimeren.stubs.ShadowMemoryActivityManager;
import com.task.killer.TestDevice;
import com.task.killer.manage.ConfigureManager;
import com.task.killer.utils.Formater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMemoryActivityManager.class)
public class MainActivityTest {

    private MainActivity screen;

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return screen.findViewById(id).getVisibility();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    @Test
    public void showsBatteryModeMessagesAndResourcesOptimizesAndSpeedsUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestDevice.install("com.example.game", "Game", 0, true);
        TestDevice.run("com.example.game", 202, IMPORTANCE_BACKGROUND, 4096);
        TestDevice.setUsedMemory(90);
        // The memory service is created before the screen opens, so the 90% usage is already
        // known.
        Robolectric.buildService(MonitorMemoryService.class).create();
        TestDevice.setBattery(10, 0);
        MessagesStore.getInstance(app).putMessage(Message.parse("{\"messageId\":9,\"lastModified\":1,"
                + "\"action\":\"notification\",\"value\":{\"description\":\"Offer\","
                + "\"clickAction\":\"OpenURL\",\"clickValue\":{\"url\":\"http://127.0.0.1/offer\"}}}"));
        // Opened under a host activity, with the looper idled, so the screen can bind before any
        // view is read.
        screen = ChildHost.open(ChildHost.host(), MainActivity.class, IntentHelper.ACTION_MAIN_ACTIVITY);

        // battery: level, remaining time, low-battery tip and red bar; current mode
        assertEquals("10", text(R.id.battery_level_percent));
        assertEquals(Formater.formatTime(BatteryHelper.getInstance().getBatteryInfo().remainingTime),
                text(R.id.battery_remaining_time));
        View bar = screen.findViewById(R.id.battery_level);
        // The progress bar's private value equals the level, and at 10% it uses the red drawable.
        assertEquals(10, (int) ReflectionHelpers.getField(bar, "mCurrentProgress"));
        Drawable barDrawable = ReflectionHelpers.getField(bar, "mProgressDrawable");
        assertEquals(R.drawable.battery_progress_red, shadowOf(barDrawable).getCreatedFromResId());
        assertEquals(View.VISIBLE, visibility(R.id.battery_warning));
        // The mode button shows "My settings" as the current mode.
        assertEquals("My settings", text(R.id.mode_choose_button));

        // resources: memory percent and warning, receive rate
        assertEquals("90%", text(R.id.memory_usage));
        assertEquals(View.VISIBLE, visibility(R.id.resource_monitor_warning));
        assertTrue(text(R.id.occupied_bandwidth).endsWith("B/s"));

        // messages: unread count; a tapped message runs its command
        ListView messages = (ListView) screen.findViewById(R.id.message_list);
        // Adapter position 0 is a header row that holds the unread count, which is 1.
        View head = messages.getAdapter().getView(0, null, messages);
        assertEquals("1", ((TextView) head.findViewById(R.id.unread_message_count)).getText().toString());
        // Clicking position 1 with id 9 runs message 9's open-URL action. The message is then
        // removed from the store.
        messages.performItemClick(null, 1, 9);
        assertEquals("http://127.0.0.1/offer", shadowOf(screen).getNextStartedActivity().getDataString());
        assertFalse(MessagesStore.getInstance(app).hasMessage(9));

        // first launch: the panel offers the first optimisation; cancel closes it and clears the tip
        assertEquals(View.VISIBLE, visibility(R.id.difference_panel));
        assertTrue(text(R.id.diffrence_title).startsWith("First optimization extends battery life by"));
        // Cancel closes the panel, hides the battery warning and clears the tip flag. It then
        // sends a badge refresh with battery extra 0.
        click(R.id.optimize_cancel_button);
        assertEquals(View.GONE, visibility(R.id.difference_panel));
        assertEquals(View.GONE, visibility(R.id.battery_warning));
        assertFalse(ConfigureManager.getInstance(app).getShowLowBatteryWarningTips());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("com.mimeren.battery.saver.action.REFRESH_BADGENUM", badge.getAction());
        assertEquals(0, badge.getIntExtra("_key_battery_", -1));

        // settings already those of the current mode: nothing to optimise
        click(R.id.optimize_button);
        assertEquals(View.GONE, visibility(R.id.difference_panel));
        // When nothing would change, the panel stays closed and a toast says so.
        assertEquals(screen.getString(R.string.not_optimize_tips), text(R.id.toast_message));

        // brighter screen: the panel shows the current mode's difference, and yes applies that mode
        // the user mode took the device's own brightness
        int brightness = Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
        // A brightness of 255 differs from the current mode's value, so optimising now finds a
        // difference. The optimise button stays disabled while the panel is open.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        click(R.id.optimize_button);
        assertEquals(View.VISIBLE, visibility(R.id.difference_panel));
        assertTrue(text(R.id.diffrence_title).startsWith("Optimizing extends battery life by"));
        assertFalse(screen.findViewById(R.id.optimize_button).isEnabled());
        // Yes applies "My settings", which puts back the brightness read before the change.
        click(R.id.optimize_yes_button);
        assertEquals(View.GONE, visibility(R.id.difference_panel));
        assertTrue(text(R.id.toast_message).startsWith("Battery life extended by"));
        assertEquals("My settings", text(R.id.mode_choose_button));
        assertEquals(brightness, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));

        // speed up kills the running apps and tells the memory freed
        click(R.id.resource_optimize_button);
        // The background app is no longer running after the speed-up.
        assertFalse(TestDevice.running().contains("com.example.game"));
        assertEquals(screen.getString(R.string.resource_monitor_saving_success_tips,
                Formater.formatFileSize(screen, 4096000)), text(R.id.toast_message));

        // closing the screen ends its 10-second refresh loop
        Handler handler = ReflectionHelpers.getField(screen, "mHandler");
        // A pending message with code 1 keeps the refresh loop going.
        assertTrue(handler.hasMessages(1));
        // The destroy path is run by reflection and must remove that pending message.
        ReflectionHelpers.callInstanceMethod(screen, "performDestroy");
        assertFalse(handler.hasMessages(1));
    }
}
