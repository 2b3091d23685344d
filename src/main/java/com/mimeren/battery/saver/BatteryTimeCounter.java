package com.mimeren.battery.saver;

import com.mimeren.battery.saver.mode.BatteryMode;
import com.mimeren.battery.saver.mode.BatteryModeManager;

/**
 * This class is responsible for estimate battery saving time and remaining
 * battery time.
 * 
 */
public class BatteryTimeCounter {
	
	/**
	 * The eight factors sum to 1.0, so if each per-setting score lies in 0..1 the total score also
	 * lies in 0..1.
	 */
	private static final float FACTOR_WIFI  = 0.15f;
	private static final float FACTOR_BLUETOOTH = 0.1f;
	private static final float FACTOR_AUTO_SYNC = 0.1f;
	private static final float FACTOR_MEMORY_CLEAR = 0.1f;
	
	
	private static final float FACTOR_HAPTIC = 0.05f;
	private static final float FACTOR_VIBRATE = 0.05f;
	private static final float FACTOR_SCREEN_BRIGHTNESS = 0.25f;
	private static final float FACTOR_SCREEN_OFF_TIME_OUT = 0.2f;
	
	private static final float FACTOR_GLOBAL = 0.5f;
	
	private BatteryModeManager mBatteryModeManager;
	
	public BatteryTimeCounter(BatteryModeManager batteryModeManager) {
		mBatteryModeManager = batteryModeManager;
	}
			
	
	/**
	 * This method is responsible for estimate the saving time when change from
	 * current battery mode to <code>newMode</code>.
	 * @param batteryVolumn the battery capacity.
	 * @param newMode the new battery mode to be set.
	 * @return the estimated saving time. It is never negative; a new mode that
	 *  would consume the battery quicker yields 0.
	 */
	public float getSavingTime(float batteryVolumn, BatteryMode newMode) {
		
		// The current mode is rebuilt from the live device settings on every call, not taken from
		// the stored selected mode.
		BatteryMode currentMode = mBatteryModeManager.collectCurrentSettings();
		
		// A positive diff means the new mode scores lower, so it should draw less power.
		float diff = getScore(currentMode) - getScore(newMode);
		
		// Example: volume 600, current score 0.8, new score 0.3 gives 0.5 * 600 * 0.5 = 150.
		float time = FACTOR_GLOBAL * batteryVolumn * diff;
		if (time < 0) {//saving time could not be negative, because the
							//remaining battery is from the "CURRENT" battery
							//settings. So returning negative value can not
							//indicate the current battery capacity is larger.
			time = 0;
		}
		
		return time;
	}
	
	
	/**
	 * This method is responsible for estimate the remaining battery time under
	 * the current settings setting.
	 * @param batteryVolumn the battery capacity.
	 * @return the estimated remaining time.
	 */
	public float getRemainingTime(float batteryVolumn) {
		
		BatteryMode currentMode = mBatteryModeManager.collectCurrentSettings();
		
		// With the score in 0..1 this ratio stays between 0.5 and 1; e.g. score 0.6 gives 1 - 0.3
		// = 0.7, so volume 600 yields 420.
		float timeCostOnMaxCapacity = (1 - FACTOR_GLOBAL * getScore(currentMode));
		
		return timeCostOnMaxCapacity * batteryVolumn;
	}
	
	
	/**
	 * the method calculate a score for a BatteryMode. The higher the score is,
	 * the more power the device would comsumed under this settings. 
	 * @param batteryMode the mode to analyze
	 * @return the result score.
	 */
	private float getScore(BatteryMode batteryMode) {
		float score = 0;
		
		score += batteryMode.getAutoSyncScore() * FACTOR_AUTO_SYNC;
		score += batteryMode.getBlueToothScore() * FACTOR_BLUETOOTH;
		score += batteryMode.getHapticScore() * FACTOR_HAPTIC;
		score += batteryMode.getMemoeryClearScore() * FACTOR_MEMORY_CLEAR;
		score += batteryMode.getScreenBrightnessScore() * FACTOR_SCREEN_BRIGHTNESS;
		score += batteryMode.getScreenOffTimeoutScore() * FACTOR_SCREEN_OFF_TIME_OUT;
		score += batteryMode.getVibrateScore() * FACTOR_VIBRATE;
		score += batteryMode.getWifiScore() * FACTOR_WIFI;
		
		return score;
	}
}
