/*
 * Client-side proxy for the battery saver service: it starts and binds the service by action in
 * this app's package and forwards each IBatterySaverService call to the bound interface. While not
 * connected, every forwarding method skips the remote call and either does nothing or returns
 * null, 0, 0F or false. Work that needs the connection goes through request, which runs a Runnable
 * at once when connected, or otherwise queues it and binds. onServiceConnected then drains the
 * queue. The singleton keeps the first context it is given.
 */
package com.mimeren.battery.saver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.mimeren.battery.saver.mode.BatteryMode;
import com.mimeren.messages.Message;
import com.task.killer.model.BatteryInfo;
import com.task.killer.model.TaskInfo;
import com.task.killer.utils.Log;

import java.util.List;
import java.util.Vector;

public class BatterySaver implements IBatterySaverService{
    /***************************************Static finals***********************************************/
    /********************* Final define area. *****************/
	private static final String LOGTAG = BatterySaver.class.getSimpleName();
	
	/*******************Member fields*********************************************/
	private static BatterySaver sInstance;
	private IBatterySaverService mBatterySaverService;
	private Context mContext;
	/**
	 * mConnected is set and cleared together with mBatterySaverService, so it is true only while a
	 * bound interface is held.
	 */
	private boolean mConnected;
	private List<Runnable> mRequestList;
	/**
	 * Guards connect so that a binding already asked for is not requested again; only disconnect
	 * resets it.
	 */
	private boolean mCalled = false;
	
	private ServiceConnection mBatterySaverConnection = new ServiceConnection(){

		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.v(LOGTAG, "onServiceConnected");
			if(service != null){
				Log.v(LOGTAG, "onServiceConnected");
				mBatterySaverService = Stub.asInterface(service);
				// mConnected is set before executeRequest, so a queued Runnable that calls request
				// again runs inline instead of adding to the list being iterated.
				mConnected = true;
				executeRequest();				
			}		
		}

		// The system calls this when the service process goes away. mCalled stays true, so connect
		// will not bind again, and queued requests wait for this binding to reconnect.
		public void onServiceDisconnected(ComponentName name) {
			mBatterySaverService = null;
			mConnected = false;
		}
			
	};
	
	/*******************Private methods*******************************************/
	private BatterySaver(Context context){
		Log.v(LOGTAG, "create BatterySaver instance:" + this);
		mContext = context;
		mRequestList = new Vector<Runnable>();
		// Binding starts as soon as the singleton is built, but the connection callback arrives
		// later, so requests made right after getInstance are normally queued.
		connect();
	}
	
	/*******************Public methods********************************************/
	
	public static BatterySaver getInstance(Context context){
		if(sInstance == null){
			sInstance = new BatterySaver(context);
		}
		return sInstance;
	}
	
	public void connect(){
		if(!mCalled){
			mCalled = true;
			Log.v(LOGTAG, "call connect method");
			
			Intent intent = new Intent("com.mimeren.action.BATTERY_SAVER");	
			// A service intent must name its package (Android 5 and later).
			intent.setPackage(mContext.getPackageName());
			// Starting the service as well as binding it keeps the service running after
			// unbindService.
			mContext.startService(intent);
			mContext.bindService(intent, mBatterySaverConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	public void disconnect(){
		mContext.unbindService(mBatterySaverConnection);
		// unbindService calls no onServiceDisconnected: the next request binds again.
		mBatterySaverService = null;
		mConnected = false;
		mCalled = false;
	}
	
	private void executeRequest(){
		Log.v(LOGTAG, "executeRequest");
		// Runs on the thread that delivers the connection callback, in the order the requests were
		// queued.
		for(Runnable runnable : mRequestList){
			runnable.run();
		}
		mRequestList.clear();
	}
	
	/**
	 * May be block.
	 * @param runnable
	 */
	public void request(Runnable runnable){
		
		// When connected, the Runnable runs on the caller's thread, so it can block that thread
		// for as long as its remote calls take.
		if(mConnected){
			Log.v(LOGTAG, "request : " + mConnected);
			runnable.run(); 
		}else {
			Log.v(LOGTAG, "request : " + mConnected);
			mRequestList.add(runnable);
			connect();
		}
	}
	
	public boolean isConnected(){
		return mConnected;
	}

	public IBinder asBinder() {
		return null;
	}

	public List<TaskInfo> getRunningApps() throws RemoteException {
		// When not connected this returns null, so a caller cannot tell that case apart from a
		// null result from the service; the same holds for the 0, 0F and false defaults below.
		if(mConnected){
			return mBatterySaverService.getRunningApps();
		}
		
		return null;
	}

	public void killApp(TaskInfo appInfo) throws RemoteException {
		if(mConnected){
			mBatterySaverService.killApp(appInfo);
		}
	}

	public void killApps(List<TaskInfo> apps) throws RemoteException {
		if(mConnected){
			mBatterySaverService.killApps(apps);
		}
	}

	public List<String> getIgnoreAppsList() throws RemoteException {
		if(mConnected){
			return mBatterySaverService.getIgnoreAppsList();
		}
		return null;
	}

	public void removeFromIgnoreAppsList(String packageName)
			throws RemoteException {
		if(mConnected){
			mBatterySaverService.removeFromIgnoreAppsList(packageName);
		}
	}

	public void addToIgnoreAppsList(String pkgName) throws RemoteException {
		if(mConnected){
			mBatterySaverService.addToIgnoreAppsList(pkgName);
		}
	}

	public BatteryInfo getBatteryInfo() throws RemoteException {
		if(mConnected){
			return mBatterySaverService.getBatteryInfo();
		}
		return null;
	}

	public void setAutoKillTaskEnable(boolean enabled) throws RemoteException {
		if(mConnected){
			mBatterySaverService.setAutoKillTaskEnable(enabled);
		}
	}

	public long getAvailableMemory() throws RemoteException {
		if(mConnected){
			return mBatterySaverService.getAvailableMemory();
		}
		return 0;
	}
	
	public void setCallback(IBinder l) throws RemoteException{
		if(mConnected){
			mBatterySaverService.setCallback(l);
		}
	}

	public void checkApp(String packageName) throws RemoteException {
		if(mConnected){
			mBatterySaverService.checkApp(packageName);
		}	
	}

	public void uncheckApp(String packageName) throws RemoteException {
		if(mConnected){
			mBatterySaverService.uncheckApp(packageName);
		}
	}

	public List<BatteryMode> getAllBatteryModes() throws RemoteException {
		if(mConnected){
			return mBatterySaverService.getAllBatteryModes();
		}
		return null;
	}
	
	public float setCurrentBatteryMode(BatteryMode batteryMode) throws RemoteException {
		// Returns 0F without changing the mode when not connected.
		if(mConnected){
			return mBatterySaverService.setCurrentBatteryMode(batteryMode);
		}
		return 0F;
	}

	public BatteryMode getCurrentBatteryMode() throws RemoteException {
		if(mConnected){
			return mBatterySaverService.getCurrentBatteryMode();
		}
		return null;
	}

	public float optimizeBattery() throws RemoteException {
		if(mConnected){
			return mBatterySaverService.optimizeBattery();
		}
		return 0F;
	}
	
	public float firstOptimizeBattery() throws RemoteException {
		if(mConnected){
			return mBatterySaverService.firstOptimizeBattery();
		}
		return 0F;
	}
	
	
	public List<Message> getAllMessages() throws RemoteException{
		if(mConnected){
			return mBatterySaverService.getAllMessages();
		}
		return null;
	}
	
	public void updateMessage(Message newMessage) throws RemoteException{
		if(mConnected){
			mBatterySaverService.updateMessage(newMessage);
		}
	}

	public void putMessage(Message message) throws RemoteException {
		if(mConnected){
			mBatterySaverService.putMessage(message);
		}
	}
	
	public boolean hasMessage(int id) throws RemoteException{
		// Returns false when not connected, even if the message exists.
		if(mConnected){
			return mBatterySaverService.hasMessage(id);
		}
		return false;
	}
	
	public int getUnreadMessageCount() throws RemoteException{
		if (mConnected) {
			return mBatterySaverService.getUnreadMessageCount();
		}
		return 0;
	}
	
	public String differFromCurrentSettngs() throws RemoteException {
		if(mConnected){
			return mBatterySaverService.differFromCurrentSettngs();
		}
		return null;
	}

	public float getOptimizeSavingTime() throws RemoteException {
		if(mConnected){
			return mBatterySaverService.getOptimizeSavingTime();
		}
		return 0F;
	}
	
	public float getFirstOptimizeSavingTime() throws RemoteException {
		if(mConnected){
			return mBatterySaverService.getFirstOptimizeSavingTime();
		}
		return 0F;
	}

	public String firstDifference() throws RemoteException {
		if(mConnected){
			return mBatterySaverService.firstDifference();
		}
		return null;
	}

	public void deleteMessage(int id) throws RemoteException {
		if(mConnected){
			mBatterySaverService.deleteMessage(id);
		}
	}

	@Override
	public float getTotalTxRate() throws RemoteException {
		if (mConnected) {
			return mBatterySaverService.getTotalTxRate();
		}
		return 0f;
	}

	@Override
	public float getTotalRxRate() throws RemoteException {
		if (mConnected) {
			return mBatterySaverService.getTotalRxRate();
		}
		return 0f;
	}

	@Override
	public long getTotalMemory() throws RemoteException {
		if (mConnected) {
			return mBatterySaverService.getTotalMemory();
		}
		return 0l;
	}

	@Override
	public void killRunningApps() throws RemoteException {
		// A RemoteException from the service passes through to the caller, here and in every
		// forwarding method.
		if (mConnected) {
			mBatterySaverService.killRunningApps();
		}
	}
}
