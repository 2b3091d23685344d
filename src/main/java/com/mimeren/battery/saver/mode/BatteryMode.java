/*
 * Holds one named set of device power settings (brightness, screen-off timeout, Bluetooth,
 * auto-sync, vibration, haptics, Wi-Fi policy and memory clearing) and moves it between several
 * forms. persist and the two fromPreferences factories store and load it in SharedPreferences,
 * writeToParcel, readFromParcel and CREATOR carry it through a Parcel, and apply and
 * applyBrightness push it onto the live system and a window. The score getters turn each setting
 * into a float where bigger means more is kept on. getKeyStrings, getValueStrings and getValue
 * form parallel label and value lists matched by position. differ builds a text listing each
 * setting where two modes disagree.
 */
package com.mimeren.battery.saver.mode;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.mimeren.battery.saver.R;
import com.task.killer.manage.ScheduleManager;
import com.task.killer.manage.SystemSettingsManager;
import com.task.killer.utils.Formater;
import com.task.killer.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class BatteryMode implements Parcelable {
    /**
     * Keys shared by persist and both fromPreferences overloads. Renaming any key string makes
     * values stored under the old key unreadable, so loads fall back to their defaults.
     * KEY_WIFI_POLICY holds the text "wifi_enabled" but stores an int policy.
     */
    public static final String KEY_MODE_NAME = "mode_name";
    public static final String KEY_MODE_DESCRIPTION = "mode_description";
    public static final String KEY_SCREEN_BRIGHTNESS = "screen_brightness";
    public static final String KEY_SCREEN_OFF_TIMEOUT = "screen_off_timeout";
    public static final String KEY_SCREEN_BRIGHTNESS_MODE = "screen_brightness_mode";
    public static final String KEY_BLUETOOTH_ENABLED = "bluetooth_enabled";
    public static final String KEY_MOBILEDATA_ENABLED = "mobiledata_enabled";
    public static final String KEY_AUTOSYNC_ENABLED = "autosync_enabled";
    public static final String KEY_VIBRATE_ENABLED = "vibrate_enabled";
    public static final String KEY_HAPTIC_ENABLED = "haptic_enabled";
    public static final String KEY_WIFI_POLICY = "wifi_enabled";
    public static final String KEY_WIFI_SLEEP_POLICY = "wifi_sleep_policy";
    /**
     * Set to true only by persist and read by isBackupValid, so it marks that a full mode has been
     * written to that preferences file.
     */
    public static final String KEY_BACKUP_VALID = "backup_valid";
    public static final String KEY_MEMORY_CLEAR_ENABLED = "memory_clear_enabled";
    
    /**
     * Divisor that turns a brightness level into the fraction used by getScreenBrightnessScore and
     * applyBrightness. For example, 128 / 255.0 gives about 0.502.
     */
    private static final float MAX_BRIGHTNESS = 255.0f;

    private String mModeName;
    private String mModeDescription;
    private int mScreenBrightness;
    private int mScreenOffTimeout;
    private int mScreenBrightnessMode;
    private boolean mBlueToothEnabled;
    private boolean mAutoSyncEnabled;
    private boolean mVibrateEnabled;
    private boolean mHapticEnabled;
    /**
     * Only the value 3 is treated specially by getWifiScore and getWifiPolicyString, and every
     * other value counts as off. mWifiSleepPolicy is consulted only when this is 3.
     */
    private int mWifiPolicy;
    private int mWifiSleepPolicy;
    private boolean mMemoryClearEnabled;
    
    /**
     * Leaves the name null and every other field at its Java default (0, false or null). The
     * static factories use it and then assign the fields directly.
     */
    protected BatteryMode() {
        this(null);
    }
    
    public BatteryMode(String modeName) {
        mModeName = modeName;
    }

    public String getModeName() {
        return mModeName;
    }

    public void setModeName(String modeName) {
        mModeName = modeName;
    }

    public String getModeDescription() {
        return mModeDescription;
    }

    public void setModeDescription(String modeDescription) {
        mModeDescription = modeDescription;
    }

    public int getScreenBrightness() {
        return mScreenBrightness;
    }

    public void setScreenBrightness(int screenBrightness) {
        mScreenBrightness = screenBrightness;
    }

    public int getScreenOffTimeout() {
        return mScreenOffTimeout;
    }

    public void setScreenOffTimeout(int screenOffTimeout) {
        mScreenOffTimeout = screenOffTimeout;
    }

    public int getScreenBrightnessMode() {
        return mScreenBrightnessMode;
    }

    public void setScreenBrightnessMode(int screenBrightnessMode) {
        mScreenBrightnessMode = screenBrightnessMode;
    }

    public boolean isBlueToothEnabled() {
        return mBlueToothEnabled;
    }

    public void setBlueToothEnabled(boolean blueToothEnabled) {
        this.mBlueToothEnabled = blueToothEnabled;
    }

    public boolean isAutoSyncEnabled() {
        return mAutoSyncEnabled;
    }

    public void setAutoSyncEnabled(boolean autoSyncEnabled) {
        this.mAutoSyncEnabled = autoSyncEnabled;
    }

    public boolean isVibrateEnabled() {
        return mVibrateEnabled;
    }

    public void setVibrateEnabled(boolean vibrateEnabled) {
        this.mVibrateEnabled = vibrateEnabled;
    }

    public boolean isHapticEnabled() {
        return mHapticEnabled;
    }

    public void setHapticEnabled(boolean hapticEnabled) {
        this.mHapticEnabled = hapticEnabled;
    }

    public int getWifiPolicy() {
        return mWifiPolicy;
    }

    public void setWifiPolicy(int wifiPolicy) {
        this.mWifiPolicy = wifiPolicy;
    }

    public int getWifiSleepPolicy() {
        return mWifiSleepPolicy;
    }

    public void setWifiSleepPolicy(int wifiSleepPolicy) {
        this.mWifiSleepPolicy = wifiSleepPolicy;
    }

    public boolean isMemoryClearEnabled() {
        return mMemoryClearEnabled;
    }

    public void setMemoryClearEnabled(boolean memoryClearEnabled) {
        this.mMemoryClearEnabled = memoryClearEnabled;
    }

    /**
     * the score represents the performance of this level of current application 
     * 
     */
    
    /**
     * bigger the better
     * @return
     */
    public float getAutoSyncScore() {
        return mAutoSyncEnabled ? 1.0F : 0.0F;
    }
    
    /**
     * bigger the better
     * @return
     */
    public float getBlueToothScore() {
        return mBlueToothEnabled ? 1.0F : 0.0F;
    }

    /**
     * bigger the better
     * @return
     */
    public float getHapticScore() {
        return mHapticEnabled ? 1.0F : 0.0F;
    }

    /**
     * bigger the better
     * @return
     */
    public float getVibrateScore() {
        return mVibrateEnabled ? 1.0F : 0.0F;
    }
    
    /**
     * bigger the better
     * @return
     */
    public float getWifiScore() {
        // Example: policy 3 with sleep policy 0 scores 0.5, policy 3 with any other sleep policy
        // scores 1, and any policy other than 3 scores 0.
        if (mWifiPolicy == 3) {
            return mWifiSleepPolicy == 0 ? 0.5F 
                    : 1;
        } else {
            return 0.0F;
        }
    }
    
    /**
     * Inverted compared with the other boolean scores: memory clearing enabled scores 0, disabled
     * scores 1.
     */
    public float getMemoeryClearScore() {
        //only when memory clear is disabled
        return mMemoryClearEnabled ? 0.0f : 1.0F;
    }
    
    /**
     * In general case, the smaller the screen Brightness, the lower the power consumption
     * bigger the better
     * @return
     */
    public float getScreenBrightnessScore() {
        // Automatic mode scores a fixed 0.3 whatever the stored level. In manual mode the level is
        // divided by 255, so 102 scores 0.4.
        return mScreenBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC ?
                0.3F : mScreenBrightness / MAX_BRIGHTNESS;
    }
    
    /**
     * In general case, the smaller the screen off of time out, the lower the power consumption
     * bigger the better, 30 minutes as max
     * @return
     */
    public float getScreenOffTimeoutScore() {
        // 1800000 is 30 minutes in milliseconds, and results above 1 are clamped. Example: 60000
        // gives about 0.033, and 3600000 gives 1.
        float result = mScreenOffTimeout / 1800000F;
        return result > 1.0F ? 1.0F : result;
    }
    
    public void update(BatteryMode mode) {
    }
    
    @Override
    public boolean equals(Object o) {
        // Equality depends only on the mode name; a null name equals only a null name. hashCode
        // is not overridden to match.
        return o == null || !(o instanceof BatteryMode) ? false : 
            TextUtils.equals(mModeName, ((BatteryMode) o).mModeName);
    }
    
    /**
     * Pushes every field to the system through the manager, one setter per setting, with the
     * brightness level set before the brightness mode. Memory clearing maps to the schedule
     * manager, so applying a mode with it disabled also stops an auto-kill schedule started by an
     * earlier mode.
     */
    public void apply(SystemSettingsManager systemSettingsManager, ScheduleManager scheduleManager) {
        systemSettingsManager.setAutoSyncEnabled(mAutoSyncEnabled);
        systemSettingsManager.setBlueToothEnabled(mBlueToothEnabled);
        systemSettingsManager.setHapticEnabled(mHapticEnabled);
        systemSettingsManager.setScreenBrightness(mScreenBrightness);
        systemSettingsManager.setScreenBrightnessMode(mScreenBrightnessMode);
        systemSettingsManager.setScreenOffTimeout(mScreenOffTimeout);
        systemSettingsManager.setVibrateEnabled(mVibrateEnabled);
        systemSettingsManager.setWifiPolicy(mWifiPolicy);
        systemSettingsManager.setWifiSleepPolicy(mWifiSleepPolicy);
        
        if (mMemoryClearEnabled) {
            scheduleManager.startAutoKillSchedule();
        } else {
            scheduleManager.stopAutoKillSchedule();
        }
    }
    
    /**
     * Changes only the given window, not the system setting. In manual mode it sets a per-window
     * override as a fraction (for example, 204 becomes 0.8). Otherwise it sets
     * BRIGHTNESS_OVERRIDE_NONE so the window follows the system. The edited attributes take effect
     * only once they are passed back through setAttributes.
     */
    public void applyBrightness(Window window) {
        WindowManager.LayoutParams lp = window.getAttributes();
        if (mScreenBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
            lp.screenBrightness = mScreenBrightness / MAX_BRIGHTNESS;
        } else {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        }
        window.setAttributes(lp);
    }
    
    /**
     * Writes all fields in one editor and uses commit, which stores the data synchronously before
     * returning. The backup flag is written in the same batch, so isBackupValid returns true
     * afterwards.
     */
    public void persist(SharedPreferences sharedPreferences) {
        sharedPreferences.edit()
        .putBoolean(KEY_BACKUP_VALID, true)
        .putString(KEY_MODE_NAME, mModeName)
        .putString(KEY_MODE_DESCRIPTION, mModeDescription)
        .putInt(KEY_SCREEN_BRIGHTNESS, mScreenBrightness)
        .putInt(KEY_SCREEN_OFF_TIMEOUT, mScreenOffTimeout)
        .putInt(KEY_SCREEN_BRIGHTNESS_MODE, mScreenBrightnessMode)
        .putBoolean(KEY_BLUETOOTH_ENABLED, mBlueToothEnabled)
        .putBoolean(KEY_AUTOSYNC_ENABLED, mAutoSyncEnabled)
        .putBoolean(KEY_VIBRATE_ENABLED, mVibrateEnabled)
        .putBoolean(KEY_HAPTIC_ENABLED, mHapticEnabled)
        .putInt(KEY_WIFI_POLICY, mWifiPolicy)
        .putInt(KEY_WIFI_SLEEP_POLICY, mWifiSleepPolicy)
        .putBoolean(KEY_MEMORY_CLEAR_ENABLED, mMemoryClearEnabled)
        .commit();
    }
    
    /**
     * Missing keys fall back to null, 0 or false. Reading an empty preferences file therefore
     * gives a mode with a null name, brightness 0, timeout 0 and every switch off.
     */
    public static BatteryMode fromPreferences(SharedPreferences sharedPreferences) {
        BatteryMode batteryMode = new BatteryMode();
        
        batteryMode.mModeName = sharedPreferences.getString(KEY_MODE_NAME, null);
        batteryMode.mModeDescription = sharedPreferences.getString(KEY_MODE_DESCRIPTION, null);
        batteryMode.mScreenBrightness = 
                sharedPreferences.getInt(KEY_SCREEN_BRIGHTNESS, 0);
        batteryMode.mScreenOffTimeout = 
                sharedPreferences.getInt(KEY_SCREEN_OFF_TIMEOUT, 0);
        batteryMode.mScreenBrightnessMode = 
                sharedPreferences.getInt(KEY_SCREEN_BRIGHTNESS_MODE, 0);
        batteryMode.mBlueToothEnabled = 
                sharedPreferences.getBoolean(KEY_BLUETOOTH_ENABLED, false);
        batteryMode.mAutoSyncEnabled = 
                sharedPreferences.getBoolean(KEY_AUTOSYNC_ENABLED, false);
        batteryMode.mHapticEnabled = 
                sharedPreferences.getBoolean(KEY_HAPTIC_ENABLED, false);
        batteryMode.mVibrateEnabled = 
                sharedPreferences.getBoolean(KEY_VIBRATE_ENABLED, false);
        batteryMode.mWifiPolicy = 
                sharedPreferences.getInt(KEY_WIFI_POLICY, 0);
        batteryMode.mWifiSleepPolicy = 
                sharedPreferences.getInt(KEY_WIFI_SLEEP_POLICY, 0);
        batteryMode.mMemoryClearEnabled = 
                sharedPreferences.getBoolean(KEY_MEMORY_CLEAR_ENABLED, false);
        
        return batteryMode;
    }
    
    /**
     * Missing keys fall back to the device's current values from the manager, so an empty file
     * yields a snapshot of the live state. Memory clearing still defaults to false, and the
     * description is not read and stays null. Java evaluates every default argument, so each
     * manager getter runs even when its key is present.
     */
    public static BatteryMode fromPreferences(SharedPreferences sharedPreferences, 
            SystemSettingsManager systemSettingsManager) {
        BatteryMode batteryMode = new BatteryMode();
        
        batteryMode.mModeName = sharedPreferences.getString(KEY_MODE_NAME, null);
        batteryMode.mScreenBrightness = 
                sharedPreferences.getInt(KEY_SCREEN_BRIGHTNESS, systemSettingsManager.getScreenBrightness());
        batteryMode.mScreenOffTimeout = 
                sharedPreferences.getInt(KEY_SCREEN_OFF_TIMEOUT, systemSettingsManager.getScreenOffTimeout());
        batteryMode.mScreenBrightnessMode = 
                sharedPreferences.getInt(KEY_SCREEN_BRIGHTNESS_MODE, systemSettingsManager.getScreenBrightnessMode());
        batteryMode.mBlueToothEnabled = 
                sharedPreferences.getBoolean(KEY_BLUETOOTH_ENABLED, systemSettingsManager.isBlueToothEnabled());
        batteryMode.mAutoSyncEnabled = 
                sharedPreferences.getBoolean(KEY_AUTOSYNC_ENABLED, systemSettingsManager.isAutoSyncEnabled());
        batteryMode.mHapticEnabled = 
                sharedPreferences.getBoolean(KEY_HAPTIC_ENABLED, systemSettingsManager.isHapticEnabled());
        batteryMode.mVibrateEnabled = 
                sharedPreferences.getBoolean(KEY_VIBRATE_ENABLED, systemSettingsManager.isVibrateEnabled());
        batteryMode.mWifiPolicy = 
                sharedPreferences.getInt(KEY_WIFI_POLICY, systemSettingsManager.getWifiPolicy());
        batteryMode.mWifiSleepPolicy = 
                sharedPreferences.getInt(KEY_WIFI_SLEEP_POLICY, systemSettingsManager.getWifiSleepPolicy());
        batteryMode.mMemoryClearEnabled = 
                sharedPreferences.getBoolean(KEY_MEMORY_CLEAR_ENABLED, false);
        
        return batteryMode;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match readFromParcel exactly, because a Parcel is read back by
        // position. Booleans are written as 1 or 0 ints.
        dest.writeString(mModeName);
        dest.writeString(mModeDescription);
        dest.writeInt(mScreenBrightness);
        dest.writeInt(mScreenOffTimeout);
        dest.writeInt(mScreenBrightnessMode);
        dest.writeInt(mBlueToothEnabled ? 1 : 0);
        dest.writeInt(mAutoSyncEnabled ? 1 : 0);
        dest.writeInt(mVibrateEnabled ? 1 : 0);
        dest.writeInt(mHapticEnabled ? 1 : 0);
        dest.writeInt(mWifiPolicy);
        dest.writeInt(mWifiSleepPolicy);
        dest.writeInt(mMemoryClearEnabled ? 1 : 0);
    }
    
    /**
     * Reads the fields in the same order writeToParcel wrote them. CREATOR delegates here.
     */
    public static BatteryMode readFromParcel(Parcel source) {
        BatteryMode batteryMode = new BatteryMode();
        
        batteryMode.mModeName = source.readString();
        batteryMode.mModeDescription = source.readString();
        batteryMode.mScreenBrightness = source.readInt();
        batteryMode.mScreenOffTimeout = source.readInt();
        batteryMode.mScreenBrightnessMode = source.readInt();
        // Only the exact value 1 reads as true, and any other int becomes false.
        batteryMode.mBlueToothEnabled = source.readInt() == 1;
        batteryMode.mAutoSyncEnabled = source.readInt() == 1;
        batteryMode.mVibrateEnabled = source.readInt() == 1;
        batteryMode.mHapticEnabled = source.readInt() == 1;
        batteryMode.mWifiPolicy = source.readInt();
        batteryMode.mWifiSleepPolicy = source.readInt();
        batteryMode.mMemoryClearEnabled = source.readInt() == 1;
        
        return batteryMode;
    }
    
    public static final Parcelable.Creator<BatteryMode> CREATOR = new Parcelable.Creator<BatteryMode>(){
        @Override
        public BatteryMode createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public BatteryMode[] newArray(int size) {
            return new BatteryMode[size];
        }
    };

    /**
     * The order of this list must match getValueStrings, since getValue pairs a label with its
     * value by index. The Wi-Fi sleep policy has no entry of its own.
     */
    public static List<String> getKeyStrings(Context context) {
        List<String> list = new ArrayList<String>();
        list.add(context.getString(R.string.key_screen_brightness));
        list.add(context.getString(R.string.key_screen_off_timeout));
        list.add(context.getString(R.string.key_wifi_enabled));
        list.add(context.getString(R.string.key_bluetooth_enabled));
        list.add(context.getString(R.string.key_autosync_enabled));
        list.add(context.getString(R.string.key_vibrate_enabled));
        list.add(context.getString(R.string.key_haptic_enabled));
        list.add(context.getString(R.string.key_memory_clear_enabled));
        return list;
    }
    
    /**
     * Each entry is formatted for display: brightness as "auto" or a percentage, the timeout
     * through Formater.formatSeconds, Wi-Fi through getWifiPolicyString, and each switch as the on
     * or off resource string.
     */
    public List<String> getValueStrings(Context context) {
        List<String> list = new ArrayList<String>();
        list.add(getScreenBrightnessString(context, mScreenBrightness, mScreenBrightnessMode));
        list.add(Formater.formatSeconds(mScreenOffTimeout));
        list.add(getWifiPolicyString(context, mWifiPolicy));
        list.add(getBooleanString(context, mBlueToothEnabled));
        list.add(getBooleanString(context, mAutoSyncEnabled));
        list.add(getBooleanString(context, mVibrateEnabled));
        list.add(getBooleanString(context, mHapticEnabled));
        list.add(getBooleanString(context, mMemoryClearEnabled));
        return list;
    }
    
    /**
     * Rebuilds both lists on every call and matches the key with equals, so the key must be the
     * same text as the resource label. An unknown key returns null.
     */
    public String getValue(Context context, String key) {
        List<String> keys = getKeyStrings(context);
        int index = keys.indexOf(key);
        return index < 0 ? null : getValueStrings(context).get(index);
    }
    
    /**
     * Automatic mode gives the "auto" resource string. Otherwise the level uses integer division,
     * so 200 * 100 / 255 gives 78, shown as "78%".
     */
    private String getScreenBrightnessString(Context context, int brightness, int mode) {
        return mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC ? 
                context.getString(R.string.value_auto) :
                    new StringBuilder(String.valueOf(mScreenBrightness * 100 / 255)).append("%").toString();
    }
    
    private String getBooleanString(Context context, boolean enabled) {
        return enabled ? context.getString(R.string.value_on) :
                context.getString(R.string.value_off);
    }
    
    private String getWifiPolicyString(Context context, int wifiPolicy) {
        String result;
        
        // Policy 3 shows the sleep-turning-off string when the sleep policy is 0 and the on string
        // otherwise. Any other policy shows off.
        if (wifiPolicy == 3) {
            Log.d("BatterMode", "getWifiPolicyString ==>" + mWifiSleepPolicy);
            result = mWifiSleepPolicy == 0 ?
                    context.getString(R.string.value_sleep_turning_off) :
                        context.getString(R.string.value_on);
        } else {
            result =  context.getString(R.string.value_off);
        }
        
        return result;
    }
    
    /**
     * Returns false when persist has never written to these preferences.
     */
    public static boolean isBackupValid(SharedPreferences preferences) {
        return preferences.getBoolean(KEY_BACKUP_VALID, false);
    }
    
    /**
     * Compares this mode with toActivate field by field. For each setting that differs it appends
     * a line "-<label> will be <value>" or "-<label> will be turned <value>", with the value taken
     * from this object and lowercased. A change in either the brightness mode or the brightness
     * level produces the brightness line. When nothing differs, the result is an empty string.
     */
    public String differ(BatteryMode toActivate, Context context) {
        StringBuilder sb = new StringBuilder();
        final String WILL_BE = " " + context.getString(R.string.will_be) + " ";
        final String WILL_BE_TURNED = " " + context.getString(R.string.will_be_turned) + " ";
        
        if (mScreenBrightnessMode != toActivate.mScreenBrightnessMode ||
                mScreenBrightness != toActivate.mScreenBrightness) {
            sb.append("-")
            .append(context.getString(R.string.key_screen_brightness))
            .append(WILL_BE)
            .append(getScreenBrightnessString(context, mScreenBrightness, mScreenBrightnessMode).toLowerCase())
            .append("\n");
        }
        if (mScreenOffTimeout != toActivate.mScreenOffTimeout) {
            sb.append("-")
            .append(context.getString(R.string.key_screen_off_timeout))
            .append(WILL_BE)
            .append(Formater.formatSeconds(mScreenOffTimeout))
            .append("\n");
        }
        // A change only in the wifi sleep policy with an equal wifi policy produces no line at all.
        if (mWifiPolicy != toActivate.mWifiPolicy) {
            sb.append("-")
            .append(context.getString(R.string.key_wifi_enabled))
            .append(WILL_BE)
            .append(getWifiPolicyString(context, mWifiPolicy).toLowerCase())
            .append("\n");
        }
        if (mBlueToothEnabled != toActivate.mBlueToothEnabled) {
            sb.append("-")
            .append(context.getString(R.string.key_bluetooth_enabled))
            .append(WILL_BE_TURNED)
            .append(getBooleanString(context, mBlueToothEnabled).toLowerCase())
            .append("\n");
        }
        if (mAutoSyncEnabled != toActivate.mAutoSyncEnabled) {
            sb.append("-")
            .append(context.getString(R.string.key_autosync_enabled))
            .append(WILL_BE_TURNED)
            .append(getBooleanString(context, mAutoSyncEnabled).toLowerCase())
            .append("\n");
        }
        if (mVibrateEnabled != toActivate.mVibrateEnabled) {
            sb.append("-")
            .append(context.getString(R.string.key_vibrate_enabled))
            .append(WILL_BE_TURNED)
            .append(getBooleanString(context, mVibrateEnabled).toLowerCase())
            .append("\n");
        }
        if (mHapticEnabled != toActivate.mHapticEnabled) {
            sb.append("-")
            .append(context.getString(R.string.key_haptic_enabled))
            .append(WILL_BE_TURNED)
            .append(getBooleanString(context, mHapticEnabled).toLowerCase())
            .append("\n");
        }
        if (mMemoryClearEnabled != toActivate.mMemoryClearEnabled) {
            sb.append("-")
            .append(context.getString(R.string.key_memory_clear_enabled))
            .append(WILL_BE_TURNED)
            .append(getBooleanString(context, mMemoryClearEnabled).toLowerCase())
            .append("\n");
        }
        
        // Removes the final newline so the lines are joined without a trailing break. For example,
        // two differing settings give two lines separated by a single newline.
        int length = sb.length();
        if (length > 0) {
            sb.deleteCharAt(length - 1);
        }
        
        return sb.toString();
    }
}
