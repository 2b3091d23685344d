/*
 * Robolectric tests of BatteryModeManager on a device with known settings. The first test sets
 * brightness, timeout, haptics, sync, Bluetooth, Wi-Fi, ringer and battery level, then applies the
 * first built-in mode. It checks each setting the mode writes, the auto-kill alarm, the saved mode
 * name, the difference texts and a longer battery estimate. It then applies the third mode and
 * checks that auto kill stops. The second test covers a rename before any mode is chosen and the
 * equality of a mode with no name.
 */
package com.mimeren.battery.saver.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import com.mimeren.battery.saver.BatteryHelper;
import com.task.killer.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BatteryModeManagerTest {

    @Test
    public void applyingAModeWritesTheSettingsAndFollowsThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a phone set for full use that rings normally, its battery at half
        ContentResolver resolver = app.getContentResolver();
        // Brightness mode 0 is manual, so the brightness value set next is the one in effect.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 255);
        // 1800000 ms is a 30-minute screen timeout.
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 1800000);
        Settings.System.putInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
        ContentResolver.setMasterSyncAutomatically(true);
        BluetoothAdapter.getDefaultAdapter().enable();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Sets the battery level to 50; idling the main looper lets the posted battery change be
        // handled before the remaining time is read.
        TestDevice.setBattery(50, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Baseline estimate, compared at the end with the estimate after the saving mode is
        // applied.
        float remainingBefore = BatteryHelper.getInstance().getBatteryInfo().remainingTime;

        BatteryModeManager manager = BatteryModeManager.getInstance(app);
        List<String> names = new ArrayList<String>();
        // Mode names in list order; index 0 is the mode applied below.
        for (BatteryMode mode : manager.getAllBatteryModes()) {
            names.add(mode.getModeName());
        }
        assertEquals(Arrays.asList("Extreme saving", "Normal saving", "My settings"), names);

        // Only the sign of the returned value is checked: it must be positive.
        float saving = manager.setCurrentBatteryMode(manager.getAllBatteryModes().get(0));

        assertTrue(saving > 0);
        // Extreme saving writes brightness 39, a 15000 ms (15 s) timeout and haptics off, and
        // turns sync and Bluetooth off. Wi-Fi ends up on and the ringer stays normal.
        assertEquals(39, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(15000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED));
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(wifi.isWifiEnabled());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The mode also schedules the auto-kill alarm, recognised by request_service 1 in its
        // intent.
        assertEquals(1, shadowOf(shadowOf(alarmManager).peekNextScheduledAlarm().operation)
                .getSavedIntent().getIntExtra("request_service", 0));
        // The chosen mode is saved by name under the key battery_mode in the battery_mode
        // preferences file.
        assertEquals("Extreme saving", app.getSharedPreferences("battery_mode", 0).getString("battery_mode", null));
        // Empty because the settings now match the applied mode; firstDifference still returns its
        // own two-line text about auto brightness and a 30 s timeout.
        assertEquals("", manager.differFromCurrentSettngs());
        assertEquals("-Screen brightness will be auto\n-Screen timeout will be 30s", manager.firstDifference());
        assertTrue(BatteryHelper.getInstance().getBatteryInfo().remainingTime > remainingBefore);

        // the snapshot of this phone, taken at the start, keeps it ringing and stops auto-kill
        manager.setCurrentBatteryMode(manager.getAllBatteryModes().get(2));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // A null result means no alarm is left scheduled at all.
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
    }

    @Test
    public void aRenameBeforeAnyModeIsChosenSavesTheDefaultAndANamelessModeMatchesNoOther() {
        Application app = RuntimeEnvironment.getApplication();
        BatteryModeManager manager = BatteryModeManager.getInstance(app);
        manager.addBatteryMode(new BatteryMode("Trip"));
        manager.renameBatteryMode("Trip", "Holiday");
        // The rename saved the default mode name, My settings, even though no mode had been
        // chosen.
        assertEquals("My settings", app.getSharedPreferences("battery_mode", 0).getString("battery_mode", null));
        // equals with a mode whose name is null returns false rather than matching the current
        // mode or throwing.
        assertFalse(new BatteryMode(null).equals(manager.getCurrentBatteryMode()));
    }
}
