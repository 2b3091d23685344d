/*
 * Reads and writes device settings (screen brightness and its mode, screen timeout, Wi-Fi sleep
 * policy and state, Bluetooth, mobile data, master sync, ringer vibrate and haptic feedback)
 * through one process-wide instance. init must run before getInstance; the constructor captures
 * WifiManager, the Bluetooth adapter, AudioManager, ApnManager and the ContentResolver once, and
 * every method uses those handles. The Settings readers return 0 when a setting does not exist.
 */
package com.task.killer.manage;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.task.killer.utils.Log;

public class SystemSettingsManager {
    /**
     * Ids for setWifiSleepPolicy and setWifiPolicy; they are not the platform's own sleep-policy
     * values.
     */
    public static final int WIFI_ON = 0;
    public static final int WIFI_OFF = 1;
    public static final int WIFI_SLEEP_TURNING_OFF = 2;
    private static final String LOGTAG = SystemSettingsManager.class
            .getSimpleName();
    private static SystemSettingsManager sInstance;

    /**
     * Only the first call builds the instance; later calls and their contexts are ignored.
     */
    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new SystemSettingsManager(context);
        }
    }

    /**
     * Throws until init has been called.
     */
    public static SystemSettingsManager getInstance() {
        if (sInstance == null) {
            throw new RuntimeException("You must init SystemSettingsManager first!");
        }
        return sInstance;
    }

    private SystemSettingsManager(Context context) {
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // May be null on devices without Bluetooth; the Bluetooth methods check for that.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        mApnManager = ApnManager.getInstance(context);
        mContentResolver = context.getContentResolver();
    }
    
    /**
     * Raw brightness value, 0 if the setting is missing.
     */
    public int getScreenBrightness() {
        int screenBrightness = 0;
        try {
            screenBrightness = Settings.System.getInt(mContentResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return screenBrightness;
    }
    
    public void setScreenBrightness(int screenBrightness) {
        Settings.System.putInt(mContentResolver, Settings.System.SCREEN_BRIGHTNESS, screenBrightness);
        Log.v(LOGTAG, "setScreenBrightness:" + screenBrightness);
    }
    
    public int getScreenBrightnessMode() {
        int screenBrightnessMode = 0;
        try {
            screenBrightnessMode = Settings.System.getInt(mContentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return screenBrightnessMode;
    }
    
    public void setScreenBrightnessMode(int mode) {
        Settings.System.putInt(mContentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
        Log.v(LOGTAG, "setScreenBrightnessMode:" + mode);
    }
    
    /**
     * Timeout value as stored, 0 if missing.
     */
    public int getScreenOffTimeout() {
        int screenOffTimeout = 0;
        try {
            screenOffTimeout = Settings.System.getInt(mContentResolver, Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return screenOffTimeout;
    }
    
    public void setScreenOffTimeout(int timeout) {
        Settings.System.putInt(mContentResolver, Settings.System.SCREEN_OFF_TIMEOUT, timeout);
        Log.v(LOGTAG, "setScreenOffTimeout:" + timeout);
    }
    
    /**
     * Maps the ids onto platform policies: WIFI_ON gives default, WIFI_SLEEP_TURNING_OFF gives
     * never and WIFI_OFF gives never-while-plugged. Any other value writes nothing.
     */
    public void setWifiSleepPolicy(int policy) {
        switch (policy) {
        case WIFI_ON: {
            Settings.System.putInt(mContentResolver, Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
            break;
        }
        case WIFI_SLEEP_TURNING_OFF: {
            Settings.System.putInt(mContentResolver, Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_NEVER);
            break;
        }
        case WIFI_OFF: {
            Settings.System.putInt(mContentResolver, Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_NEVER_WHILE_PLUGGED);
            break;
        }
        default:
            break;
        }

    }
    
    /**
     * Returns the stored platform policy, not the ids used by setWifiSleepPolicy.
     */
    public int getWifiSleepPolicy() {
        int policy = 0;
        try {
            policy = Settings.System.getInt(mContentResolver, Settings.System.WIFI_SLEEP_POLICY);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return policy;
    }
    
    private WifiManager mWifiManager;
    
    // 1 turns wifi off, 3 turns it on
    public void setWifiPolicy(int policy) {
        // Any other value leaves Wi-Fi as it is, but the value is still logged.
        switch (policy) {
        case WIFI_OFF: {
            mWifiManager.setWifiEnabled(false);
            break;
        }
        case 3: {
            mWifiManager.setWifiEnabled(true);
            break;
        }

        default:
            break;
        }
        Log.v(LOGTAG, "setWifiEnabled:" + policy);
    }
    
    /**
     * Returns only WIFI_OFF or 3, the same values setWifiPolicy accepts, so a read value can be
     * written back.
     */
    public int getWifiPolicy() {
        int result = WIFI_OFF;
        if(mWifiManager.isWifiEnabled()) {
            result = 3;
        }
        return result;
    }
    
    private BluetoothAdapter mBluetoothAdapter;
    
    /**
     * Without an adapter this reports false.
     */
    public boolean isBlueToothEnabled() {
        if(mBluetoothAdapter != null) {
            return mBluetoothAdapter.isEnabled();
        }
        return false;
    }
    
    /**
     * Without an adapter nothing changes, though the request is still logged.
     */
    public void setBlueToothEnabled(boolean enabled) {
        if(mBluetoothAdapter != null) {
            if(enabled) {
                mBluetoothAdapter.enable();
            } else {
                mBluetoothAdapter.disable();
            }
        }
        Log.v(LOGTAG, "setBlueToothEnabled:" + enabled);
    }
    
    private ApnManager mApnManager;
    
    /**
     * Delegates to ApnManager, which decides what counts as open.
     */
    public boolean isMobileDataEnabled() {
        return mApnManager.isOpened();
    }
    
    public void setMobileDataEnabled(boolean enabled) {
        if(enabled) {
            mApnManager.openApn();
        } else {
            mApnManager.closeApn();
        }
        Log.v(LOGTAG, "setMobileDataEnabled:" + enabled);
    }
    
    public boolean isAutoSyncEnabled() {
        return ContentResolver.getMasterSyncAutomatically();
    }
    
    /**
     * Sets the device-wide master switch for all accounts.
     */
    public void setAutoSyncEnabled(boolean enabled) {
        ContentResolver.setMasterSyncAutomatically(enabled);
        Log.v(LOGTAG, "setAutoSyncEnabled:" + enabled);
    }
    
    private ContentResolver mContentResolver;
    
    private AudioManager mAudioManager;
    
    /**
     * True only in vibrate mode; silent and normal both report false.
     */
    public boolean isVibrateEnabled() {
        Log.v(LOGTAG, "isVibrateEnabled: ==>" + mAudioManager.getRingerMode());
        if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            return true;
        } else {
            return false;
        }        
    }

    /**
     * Turning vibrate off sets normal mode.
     */
    public void setVibrateEnabled(boolean enabled) {
        if(enabled) {
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        } else {
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
        Log.v(LOGTAG, "setVibrateEnabled: " + enabled);
        Log.v(LOGTAG, "RingerMode: " + mAudioManager.getRingerMode());
    }
    
    public boolean isHapticEnabled() {
        // A missing setting defaults to 0, which reads as disabled.
        return Settings.System.getInt(mContentResolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0;
    }
    
    public void setHapticEnabled(boolean enabled) {
        // Stored as 1 or 0, which isHapticEnabled reads back as true or false.
        Settings.System.putInt(mContentResolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, enabled ? 1 : 0);
        Log.v(LOGTAG, "setHapticEnabled:" + enabled);
    }

}
