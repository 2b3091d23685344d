/*
 * Keeps one process-wide manager that owns the three built-in battery modes, tracks which one is
 * current and persists that choice by name in shared preferences. Construction restores the stored
 * name and resolves it against the built-in list. When nothing matches, the current mode falls
 * back to the third built-in entry. Choosing a mode asks BatteryTimeCounter for an estimated
 * saving, applies the mode through SystemSettingsManager and ScheduleManager, then saves its name.
 * Other methods compare a mode against a fresh snapshot of the live system settings and return the
 * text produced by BatteryMode.differ.
 */
package com.mimeren.battery.saver.mode;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.mimeren.battery.saver.BatteryHelper;
import com.mimeren.battery.saver.BatteryTimeCounter;
import com.mimeren.battery.saver.R;
import com.task.killer.manage.ScheduleManager;
import com.task.killer.manage.SystemSettingsManager;

import java.util.ArrayList;
import java.util.List;

public class BatteryModeManager {

    private static final String KEY_BATTERY_MODE = "battery_mode";

    private static final String BATTERY_MODE_FILE_NAME = "battery_mode";

    private SystemSettingsManager mSystemSettingsManager = SystemSettingsManager.getInstance();
    /**
     * Created once by getInstance, so the context passed on that first call is the one kept for
     * preferences and string lookups.
     */
    private static BatteryModeManager sInstance;

    private ScheduleManager mScheduleManager;
    /**
     * Holds modes added, renamed or deleted through the public methods, but getBatteryMode and
     * getAllBatteryModes read only the built-in list.
     */
    private List<BatteryMode> mBatteryModeList;
    private BatteryTimeCounter mBatteryTimeCounter;
    /**
     * Null until a mode is restored or chosen, so read it through getCurrentBatteryMode, which
     * fills in the default.
     */
    private BatteryMode mCurrentBatteryMode;
    private Context mContext;

    private BatteryModeManager(Context context) {
        mScheduleManager = ScheduleManager.getInstance(context);
        mBatteryModeList = new ArrayList<BatteryMode>();
        mBatteryTimeCounter = new BatteryTimeCounter(this);
        mContext = context;
        // Must run after mContext is assigned, because resolving the stored name builds the
        // built-in modes, and those read strings and preferences through mContext.
        restoreMode();
    }

    public static BatteryModeManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BatteryModeManager(context);
        }
        return sInstance;
    }

    public float getOptimizeSavingTime() {
        float saveStandbyHrs = mBatteryTimeCounter.getSavingTime(
                BatteryHelper.getInstance().getVolumn(), getCurrentBatteryMode());
        return saveStandbyHrs;
    }

    /**
     * Gives the same estimate as getOptimizeSavingTime, but always for the second built-in mode
     * (index 1, the aggressive profile), whatever the current mode is.
     */
    public float getFirstOptimizeSavingTime() {
        float saveStandbyHrs = mBatteryTimeCounter.getSavingTime(
                BatteryHelper.getInstance().getVolumn(), getAllBatteryModes().get(1));
        return saveStandbyHrs;
    }

    public float setCurrentBatteryMode(BatteryMode batterMode) {
        // The estimate is computed before the mode is stored and applied.
        float saveStandbyHrs = mBatteryTimeCounter.getSavingTime(
                BatteryHelper.getInstance().getVolumn(), batterMode);

        mCurrentBatteryMode = batterMode;
        batterMode.apply(mSystemSettingsManager, mScheduleManager);
        // This has to follow the assignment above, because saveMode writes the name of the current
        // mode, not of this method's argument.
        saveMode();

        return saveStandbyHrs;
    }

    public BatteryMode getCurrentBatteryMode() {
        if (mCurrentBatteryMode == null) {
            // This is the default when nothing was restored, and index 2 is the user mode built by
            // buildUserMode.
            mCurrentBatteryMode = getAllBatteryModes().get(2);
        }
        return mCurrentBatteryMode;
    }

    public List<BatteryMode> getAllBatteryModes() {
        // Returns a new list on each call, so callers can remove or reorder entries without
        // touching the cached built-in list, though the mode objects themselves are shared.
        List<BatteryMode> allModes = new ArrayList<BatteryMode>(getBuildInModes());
        return allModes;
    }

    public void addBatteryMode(BatteryMode batteryMode) {
        mBatteryModeList.add(batteryMode);
    }

    public void deleteBatteryMode(String modeName) {
        // The current mode is never removed, and the name is saved again in either case.
        if (!getCurrentBatteryMode().getModeName().equals(modeName)) {
            int index = getBatteryModeIndex(mBatteryModeList, modeName);
            if (index >= 0) {
                mBatteryModeList.remove(index);
            }
        }
        saveMode();
    }

    public void renameBatteryMode(String oldModeName, String newModeName) {

        int index = getBatteryModeIndex(mBatteryModeList, oldModeName);
        if (index >= 0) {
            BatteryMode batteryMode = mBatteryModeList.get(index);
            batteryMode.setModeName(newModeName);

            saveMode();
        }
    }

    private int getBatteryModeIndex(List<BatteryMode> list, String modeName) {
        int i;
        // Scans from the end, so the result is the index of the last mode with that name. When
        // none match, the loop leaves i at -1.
        for (i = list.size() - 1; i >= 0; i--) {
            BatteryMode batteryMode = list.get(i);
            if (batteryMode.getModeName().equals(modeName)) {
                break;
            }
        }
        return i;
    }

    public BatteryMode getBatteryMode(String modeName) {
        List<BatteryMode> allModes = getAllBatteryModes();
        int index = getBatteryModeIndex(allModes, modeName);
        if (index >= 0) {
            return allModes.get(index);
        }
        return null;
    }

    public float optimzeBattery() {
        // Applies the current mode's settings again and returns its estimate.
        return setCurrentBatteryMode(getCurrentBatteryMode());
    }

    /**
     * Switches to the second built-in mode, the aggressive profile.
     */
    public float firstOptimizeBattery() {
        return setCurrentBatteryMode(getAllBatteryModes().get(1));
    }

    private void saveMode() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String modeName = getCurrentBatteryMode().getModeName();
        editor.putString(KEY_BATTERY_MODE, modeName);
        // commit writes synchronously, so the name is stored before the method returns.
        editor.commit();
    }

    private void restoreMode() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        // A missing key gives null, which matches none of the built-in names, so
        // mCurrentBatteryMode stays null and the default applies on first read.
        String modeName = sharedPreferences.getString(KEY_BATTERY_MODE, null);
        mCurrentBatteryMode = getBatteryMode(modeName);
    }

    private SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences(BATTERY_MODE_FILE_NAME, Context.MODE_PRIVATE);
    }

    private List<BatteryMode> mBuildInModes;

    private List<BatteryMode> getBuildInModes() {
        // Built once and cached, and the order super, normal, user fixes the indices 1 and 2 that
        // other methods rely on.
        if (mBuildInModes == null) {
            mBuildInModes = new ArrayList<BatteryMode>();

            BatteryMode superMode = buildSuperSavingMode();
            mBuildInModes.add(superMode);

            BatteryMode normalMode = buildNormalSavingMode();
            mBuildInModes.add(normalMode);

            BatteryMode userMode = buildUserMode();
            mBuildInModes.add(userMode);
        }
        return mBuildInModes;
    }

    public BatteryMode collectCurrentSettings() {
        SystemSettingsManager manager = mSystemSettingsManager;
        // The snapshot has no name and serves only for comparison.
        BatteryMode mode = new BatteryMode(null);
        mode.setAutoSyncEnabled(manager.isAutoSyncEnabled());
        mode.setBlueToothEnabled(manager.isBlueToothEnabled());
        mode.setHapticEnabled(manager.isHapticEnabled());
        // Memory clearing is copied from the current mode rather than read from the settings
        // manager, so the snapshot keeps the current mode's value.
        mode.setMemoryClearEnabled(getCurrentBatteryMode().isMemoryClearEnabled());
        mode.setScreenBrightness(manager.getScreenBrightness());
        mode.setScreenBrightnessMode(manager.getScreenBrightnessMode());
        mode.setScreenOffTimeout(manager.getScreenOffTimeout());
        mode.setVibrateEnabled(manager.isVibrateEnabled());
        mode.setWifiPolicy(manager.getWifiPolicy());
        mode.setWifiSleepPolicy(manager.getWifiSleepPolicy());
        return mode;
    }

    public String differFromCurrentSettngs() {
        BatteryMode current = collectCurrentSettings();
        BatteryMode oldMode = getCurrentBatteryMode();
        // The stored mode is compared with the live snapshot, and the returned text comes from
        // BatteryMode.differ.
        return oldMode.differ(current, mContext);
    }

    public String firstDifference() {
        // Compares the aggressive profile at index 1 with the live settings, whatever the current
        // mode is.
        return getAllBatteryModes().get(1).differ(collectCurrentSettings(), mContext);
    }

    private boolean isBuildInMode(String modeName) {
        List<BatteryMode> buildInModes = getBuildInModes();
        return getBatteryModeIndex(buildInModes, modeName) >= 0;
    }

    private BatteryMode buildSuperSavingMode() {
        BatteryMode mode = new BatteryMode(mContext
                .getString(R.string.extreme_profile));
        mode.setModeDescription(mContext
                .getString(R.string.extreme_profile_summary));
        mode.setAutoSyncEnabled(false);
        mode.setBlueToothEnabled(false);
        mode.setHapticEnabled(false);
        mode.setScreenBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        mode.setScreenBrightness(39);
        mode.setScreenOffTimeout(15000);
        mode.setVibrateEnabled(false);
        mode.setWifiPolicy(3);
        mode.setWifiSleepPolicy(0);
        mode.setMemoryClearEnabled(true);
        return mode;
    }

    /**
     * Differs from the extreme mode only in brightness (automatic mode at level 127 instead of
     * manual at 39) and screen-off timeout (30000 instead of 15000). Sync, Bluetooth, haptics,
     * vibration, both Wi-Fi values and memory clearing are the same.
     */
    private BatteryMode buildNormalSavingMode() {
        BatteryMode mode = new BatteryMode(mContext
                .getString(R.string.aggressive_profile));
        mode.setModeDescription(mContext
                .getString(R.string.aggressive_profile_summary));

        mode.setAutoSyncEnabled(false);
        mode.setBlueToothEnabled(false);
        mode.setHapticEnabled(false);
        mode.setScreenBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        mode.setScreenBrightness(127);
        mode.setScreenOffTimeout(30000);
        mode.setVibrateEnabled(false);
        mode.setWifiPolicy(3);
        mode.setWifiSleepPolicy(0);
        mode.setMemoryClearEnabled(true);
        return mode;
    }

    private BatteryMode buildUserMode() {
        BatteryMode mode = null;
        SharedPreferences preferences = getUserModePreferences();
        // A valid backup in the user_mode preferences takes priority, so the user mode keeps the
        // settings captured the first time rather than the live ones.
        if (BatteryMode.isBackupValid(preferences)) {
            mode = BatteryMode.fromPreferences(preferences);
        } else {
            // First run: snapshot the current system settings as the user's mode
            mode = new BatteryMode(mContext
                    .getString(R.string.current_profile));
            mode.setModeDescription(mContext
                    .getString(R.string.current_profile_summary));
            mode.setAutoSyncEnabled(mSystemSettingsManager.isAutoSyncEnabled());
            mode.setBlueToothEnabled(mSystemSettingsManager.isBlueToothEnabled());
            mode.setHapticEnabled(mSystemSettingsManager.isHapticEnabled());
            mode.setScreenBrightnessMode(mSystemSettingsManager
                    .getScreenBrightnessMode());
            mode.setScreenBrightness(mSystemSettingsManager.getScreenBrightness());
            mode.setScreenOffTimeout(mSystemSettingsManager.getScreenOffTimeout());
            mode.setVibrateEnabled(mSystemSettingsManager.isVibrateEnabled());
            mode.setWifiPolicy(mSystemSettingsManager.getWifiPolicy());
            mode.setWifiSleepPolicy(mSystemSettingsManager.getWifiSleepPolicy());
            // Memory clearing is off in the snapshot, unlike in both saving modes.
            mode.setMemoryClearEnabled(false);
            // Persisting here makes later runs take the backup branch above.
            mode.persist(preferences);
        }
        return mode;
    }

    private SharedPreferences getUserModePreferences() {
        return mContext.getSharedPreferences("user_mode", Context.MODE_PRIVATE);
    }
}
