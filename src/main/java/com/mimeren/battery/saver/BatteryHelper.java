/*
 * Keeps one process-wide copy of battery state, fed by the system's battery-changed broadcast, and
 * passes it to Observable observers. init must run before getInstance. startListen registers the
 * receiver and stopListen removes it. On each broadcast whose level differs from the stored one,
 * the receiver refreshes the BatteryInfo, recomputes its remaining time through BatteryTimeCounter
 * and notifies observers. getVolumn scales the level onto a 0 to 48 range, and the remaining-time
 * and saving-time estimates are derived from that value.
 */
package com.mimeren.battery.saver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.mimeren.battery.saver.mode.BatteryModeManager;
import com.task.killer.manage.SystemManager;
import com.task.killer.model.BatteryInfo;

import java.util.Observable;
import java.util.Observer;

public class BatteryHelper extends Observable {
	/*******************Member fields*********************************************/
	private static BatteryHelper sInstance;
	private final Context mContext;
	private BatteryInfo mBatteryInfo;
	private final BatteryTimeCounter mBatteryTimeCounter;
	
	/*******************Public methods********************************************/
	public static void init(Context context) {
		// Only the first call builds the instance, and the contexts of later calls are ignored.
		if (sInstance == null) {
			sInstance = new BatteryHelper(context);
		}
	}
	
	public static BatteryHelper getInstance() {
		// Throws until init has been called.
		if (sInstance == null) {
			throw new RuntimeException("You must init BatteryHelper first!");
		}
		return sInstance;
	}
	
	private BatteryHelper(Context context) {
		mContext = context;
		mBatteryTimeCounter = new BatteryTimeCounter(BatteryModeManager.getInstance(mContext));
	}
	
	public BatteryInfo getBatteryInfo() {
		// Returns null until the first level change has been received; after that, remainingTime
		// is recomputed on every call, so it stays fresh between broadcasts.
		if (mBatteryInfo != null) {
			mBatteryInfo.remainingTime = mBatteryTimeCounter.getRemainingTime(getVolumn());
		}
		return mBatteryInfo;
	}
	
	public void startListen(){
		registerBatteryReceiver();
	}
	
	public void stopListen(){
		unregisterBatteryReceiver();
	}
	
	@Override
	public void addObserver(Observer observer) {
		super.addObserver(observer);
		// A new observer gets the last known info at once, and only that observer does, instead of
		// waiting for the next level change.
		if (mBatteryInfo != null && observer != null) {
			observer.update(this, mBatteryInfo);
		}
	}
	
	private void registerBatteryReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		mContext.registerReceiver(mReceiver, intentFilter);
	}
	
	private void unregisterBatteryReceiver(){
		// Throws if the receiver is not registered, so this must follow startListen.
		mContext.unregisterReceiver(mReceiver);
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			boolean update = false;
			String action = intent.getAction();

			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				if (mBatteryInfo == null) {
					mBatteryInfo = new BatteryInfo();
				}
				
				int newLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int oldLevel = mBatteryInfo.level;
				
				// Only a level change triggers update(intent), so a broadcast with the same level,
				// such as a plug change at 80, leaves every stored field as it was.
				if(oldLevel != newLevel){
					update = true;
				}

				if (update == true) {
					mBatteryInfo.update(intent);
					mBatteryInfo.remainingTime = mBatteryTimeCounter.getRemainingTime(getVolumn());
					notifyBatteryChanged();
				}
			}

		}
	};

	private void notifyBatteryChanged() {
		// notifyObservers does nothing unless the changed flag is set first.
		setChanged();
		notifyObservers(mBatteryInfo);
	}
	
	/**
	 * Estimates the remaining time from the battery volumn and the memory usage rate.
	 * @return time in a estimation module
	 */
	private static final float MAX_TIME = 48F;
	private static final float FACTOR = (float) 1/ (float) 3; //1/3
	/**
	 * Example: level 50 and scale 100 give a volumn of 24; with a memory use rate of 0.6 this
	 * returns 24 × (1 − 0.6/3) = 19.2.
	 */
	public float getRemainingTime(){
		float rate = SystemManager.getInstance(mContext).getMemoryUsedRate();
		
		return getVolumn() * (1 - FACTOR * rate);
	}
	
	public float getSavingTime(float memorySavingRate){
		// With a volumn of 24 and a saving rate of 0.3, the result is 24 × 0.3 / 3 = 2.4.
		return getVolumn() * FACTOR * memorySavingRate;
	}
	
	/**
	 * Get battery volumn. Fake value for optimiser algorthims.
	 * @return
	 */
	public float getVolumn(){
		// Returns 0 before the first broadcast has arrived.
		if(mBatteryInfo != null){
			return mBatteryInfo.level * MAX_TIME / mBatteryInfo.scale;
		}else {
			return 0;
		}
	}

}
