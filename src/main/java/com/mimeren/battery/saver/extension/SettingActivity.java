/*
 * Preference screen for the task-killing options: the ignore list, ignoring front-app services,
 * and automatic killing with an upper limit and an interval. onCreate loads the preference XML and
 * wires listeners for the ignore and auto-kill entries, and onResume reloads their states from
 * ConfigureManager every time the screen returns. Clicks and list changes write straight back to
 * ConfigureManager and start or stop ScheduleManager schedules. The ignore-service flag read at
 * resume is remembered, so leaving with Back reports RESULT_OK only when that flag ended up
 * different.
 */
package com.mimeren.battery.saver.extension;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.mimeren.battery.saver.R;
import com.task.killer.IgnoreListActivity;
import com.task.killer.manage.ConfigureManager;
import com.task.killer.manage.ScheduleManager;

public class SettingActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
	private CheckBoxPreference autoStartPref;
	private CheckBoxPreference showNotificationPref;
	private CheckBoxPreference ignoreServicePref;
	private CheckBoxPreference mAutoKillEnablePref;
	private CheckBoxPreference mAutoKillToastPref;
	private ListPreference mAutoKillUpperLimit;
	private ListPreference mAutoKillFrequencyPref;
	private CheckBoxPreference mShakeOptimizePref;
	private Preference mShakeSpeedPref;
	
        protected int mBatteryLevel;
        
	/**
	 * Ignore-service flag read at the last onResume; onBackPressed compares it with mCurFlag, the
	 * value after the latest click.
	 */
	private boolean mOriginalFlag = false;
	private boolean mCurFlag = false;
	private final String TAG = SettingActivity.class.getSimpleName();
	private final int USR_OPEN_AUTO_OPTIMIZE = 1; 
	private final int USR_OPEN_SHAKE_OPTIMIZE = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting_preference);
		initContentView();
	}
	
	
	@Override
	protected void onResume() {
		// Settings are reloaded on every resume, not only at creation, before super.onResume runs.
		initPrefs();
		super.onResume();
	}
	
	
	private void initPrefs() {		
        initIgnoreListPref();
		initAutoKillPref();
	}


	/**
	 * Looks up only the ignore and auto-kill entries that initPrefs later fills, so it has to run
	 * in onCreate before the first onResume.
	 */
	private void initContentView() {
		initIgnorePrefCategory();
		initAutoKillPrefCategory();
	}
	
	
	private void initShakeOptimizePref(){
		ConfigureManager configureManager = ConfigureManager.getInstance(getBaseContext());
		mShakeOptimizePref.setChecked(configureManager.isShakeOptimizeEnable());
	}
	
	
	private void initStartUpPref() {
		autoStartPref.setChecked(ConfigureManager.getInstance(getBaseContext())
				.isAutoStartEnable());	
	}
	
	
	private void initViewPref(){
		showNotificationPref.setChecked(
				ConfigureManager.getInstance(getBaseContext())
						.isShowNotificationEnable());
	}
	
	
	private void initIgnoreListPref(){
                // Both flags are reset to the stored value, so a change counts only relative to
                // the latest resume.
                mOriginalFlag = ConfigureManager.getInstance(getBaseContext())
                        .isIgnoreServiceFrontApp();
            mCurFlag = mOriginalFlag;
		ignoreServicePref.setChecked(mOriginalFlag);
	}
	
	
	private void initAutoKillPref() {
		ConfigureManager manager = ConfigureManager.getInstance(getBaseContext());

		boolean enableAutoKill = manager.isAutoKillEnable();
		mAutoKillEnablePref.setChecked(enableAutoKill);
		// The upper-limit and interval lists are enabled only while auto kill is on.
		mAutoKillUpperLimit.setEnabled(enableAutoKill);
		// ListPreference values are strings, so the stored integer is turned into text to match an
		// entry value.
		mAutoKillUpperLimit.setValue(
				String.valueOf(manager.getAutoKillUpperLimit()));
		mAutoKillFrequencyPref.setEnabled(enableAutoKill);
		// interval is stored in milliseconds, the list shows minutes
		mAutoKillFrequencyPref.setValue(
				String.valueOf(
				(((manager.getAutoKillInterval()/60)/1000))));
	}
	
	
	
	private void initStartupPrefCategory() {
		autoStartPref = (CheckBoxPreference)findPreference(
				getString(R.string.pref_key_auto_start));
		autoStartPref.setOnPreferenceClickListener(this);
	}

	private void initNotificationPrefCategory() {
		showNotificationPref = (CheckBoxPreference)findPreference(
				getString(R.string.pref_key_show_notification));
		showNotificationPref.setOnPreferenceClickListener(this);
	}
	/**
	 * The ignore-list entry opens IgnoreListActivity through its intent, so it needs no click
	 * listener.
	 */
	private void initIgnorePrefCategory(){
		PreferenceScreen ignoreListPref = (PreferenceScreen)findPreference(getString(R.string.pref_key_ignore_list));
		Intent intent = new Intent(this, IgnoreListActivity.class);
		ignoreListPref.setIntent(intent);
		
		ignoreServicePref = (CheckBoxPreference)findPreference(getString(R.string.pref_key_ignore_service));
		ignoreServicePref.setOnPreferenceClickListener(this);
	}
	
	private void initAutoKillPrefCategory() {
		mAutoKillEnablePref = (CheckBoxPreference)findPreference(
				getString(R.string.pref_key_enable_auto_kill));
		mAutoKillEnablePref.setOnPreferenceClickListener(this);
		
		mAutoKillUpperLimit = (ListPreference)findPreference(
				getString(R.string.pref_key_auto_kill_upper));
		mAutoKillUpperLimit.setOnPreferenceChangeListener(this);
		
		mAutoKillFrequencyPref = (ListPreference)findPreference(
				getString(R.string.pref_key_auto_kill_frequency));
		mAutoKillFrequencyPref.setOnPreferenceChangeListener(this);
	}
	
	
	private void initShakeOptimizeCategory(){
		mShakeOptimizePref = (CheckBoxPreference)findPreference(
				getString(R.string.pref_key_shake_optimize));
		mShakeOptimizePref.setOnPreferenceClickListener(this);
		
		mShakeSpeedPref = findPreference(
				getString(R.string.pref_key_shake_speed));
		mShakeSpeedPref.setOnPreferenceClickListener(this);
	}
	
	@Override
	public void onBackPressed(){
		// For example, a flag resumed as false and checked once gives RESULT_OK; checking it back
		// to false gives RESULT_CANCELED.
		if(mCurFlag != mOriginalFlag){
			setResult(RESULT_OK);
		}else {
			setResult(RESULT_CANCELED);
		}
		super.onBackPressed();
	}
	

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		// Both list entries need decimal-integer values, since Integer.parseInt throws
		// NumberFormatException otherwise.
		if (key.equals(getString(R.string.pref_key_auto_kill_upper))) {
			String percentVlaue = (String)newValue;			
			ConfigureManager.getInstance(getBaseContext())
							.setAutoKillUpperLimit(
									Integer.parseInt(percentVlaue));
		} else if (key.equals(
				getString(R.string.pref_key_auto_kill_frequency))) {
			String value = (String)newValue;
			// Minutes become milliseconds: an entry of 15 is stored as 15 * 60 * 1000 = 900000.
			ConfigureManager.getInstance(getBaseContext())
					 .setAutoKillInterval(Integer.parseInt(value)* 
									 60 * 1000);
			// The schedule is started after the new interval is stored, whether or not auto kill
			// is currently enabled.
			ScheduleManager.getInstance(getBaseContext())
			.startAutoKillSchedule();	
		} 
		
		// Returning true lets the ListPreference save and show the chosen value.
		return true;
	}
	

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		// A CheckBoxPreference toggles its state before calling this listener, so isChecked()
		// already returns the new value in every branch below.
		if (key.equals(getString(R.string.pref_key_auto_start))) {
		        ConfigureManager.getInstance(getBaseContext())
		        .setAutoStartEnable(autoStartPref.isChecked());
		} else if (key.equals(getString(R.string.pref_key_show_notification))) {
			ConfigureManager.getInstance(getBaseContext())
							.setShowNotificationEnable(
									showNotificationPref.isChecked());
			if (showNotificationPref.isChecked()) {
				ScheduleManager.getInstance(getBaseContext())
							   .startNotificationSchedule();
			} else {
				ScheduleManager.getInstance(getBaseContext())
							   .stopNotificationSchedule();
			}
		} else if (key.equals(getString(R.string.pref_key_ignore_service))){
			// mCurFlag follows each toggle so onBackPressed can compare it with the resumed value.
			mCurFlag = ignoreServicePref.isChecked();
			ConfigureManager.getInstance(getBaseContext()).setIgnoreServiceFrontApp(mCurFlag);
		} else if (key.equals(getString(R.string.pref_key_enable_auto_kill))) {
			// Every click on the enable checkbox reaches handlerOptimize, so checking it starts auto
			// kill and clearing it stops it.
			handlerOptimize(USR_OPEN_AUTO_OPTIMIZE);
		} else if (key.equals(
				getString(R.string.pref_key_enable_auto_kill_toast))) {
			boolean enable = mAutoKillToastPref.isChecked();
			ConfigureManager.getInstance(getBaseContext())
				.setAutoKillToastEnable(enable);
		}else if(key.equals(getString(R.string.pref_key_shake_optimize))){
			if(mShakeOptimizePref.isChecked()){
				handlerOptimize(USR_OPEN_SHAKE_OPTIMIZE);
			}			
		}else if(key.equals(getString(R.string.pref_key_shake_speed))){
			
		}
		// Returning true marks the click as handled.
		return true;
	}
	
	/**
	 * Chooses the work for a user action code; USR_OPEN_AUTO_OPTIMIZE runs
	 * normalClickAutoOptimizeCheckBox.
	 */
	private void handlerOptimize(int usrAction){
			switch(usrAction){
				case USR_OPEN_AUTO_OPTIMIZE:{
					normalClickAutoOptimizeCheckBox();
				}
				break;				
				
				default:
				break;
			}
	}
	
	/**
	 * Stores the checkbox state, enables or disables the two dependent lists to match, then starts
	 * or stops the auto-kill schedule.
	 */
	private void normalClickAutoOptimizeCheckBox(){
		boolean enable = mAutoKillEnablePref.isChecked();
		ConfigureManager.getInstance(getBaseContext())
		.setAutoKillEnable(enable);
		mAutoKillUpperLimit.setEnabled(enable);
		mAutoKillFrequencyPref.setEnabled(enable);
		if (enable) {
			ScheduleManager.getInstance(getBaseContext())
			.startAutoKillSchedule();
		} else {
			ScheduleManager.getInstance(getBaseContext())
			.stopAutoKillSchedule();
		}
	}
}
