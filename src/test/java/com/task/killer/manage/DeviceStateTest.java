/*
 * Checks two device-state reads when there is nothing to read: ApnManager reports closed when no
 * preferred APN exists, and toggling Bluetooth with no adapter leaves it reported off.
 */
package com.task.killer.manage;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class DeviceStateTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void noPreferredApnReadsAsClosed() {
        assertFalse(ApnManager.getInstance(app).isOpened());
    }

    @Test
    public void bluetoothToggleWithoutAnAdapterLeavesItOff() {
        // With Bluetooth unsupported, Robolectric returns no default adapter.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        SystemManager manager = SystemManager.getInstance(app);
        manager.toggleBluetooth();
        assertFalse(manager.isBluetoothEnable());
    }
}
