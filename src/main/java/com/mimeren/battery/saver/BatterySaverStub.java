/*
 * Exposes the battery saver's operations to other processes as an AIDL binder service. Each call
 * is forwarded to a shared manager singleton: tasks, the ignore and uncheck lists, the schedule,
 * battery modes, messages, memory and traffic. The stub adds little logic of its own. Its one
 * piece of shared state is the single remote callback. setCallback installs or clears that
 * callback and at the same time attaches or detaches two observers that push battery and message
 * changes to it.
 */
package com.mimeren.battery.saver;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.mimeren.battery.saver.mode.BatteryMode;
import com.mimeren.battery.saver.mode.BatteryModeManager;
import com.mimeren.messages.Message;
import com.mimeren.messages.MessagesStore;
import com.mimeren.traffic.TrafficHelper;
import com.task.killer.TaskManager;
import com.task.killer.database.DataManager;
import com.task.killer.manage.ScheduleManager;
import com.task.killer.manage.SystemManager;
import com.task.killer.model.BatteryInfo;
import com.task.killer.model.TaskInfo;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class BatterySaverStub extends IBatterySaverService.Stub {
    private DataManager mDataManager;
    private TaskManager mTaskManager;
    private ScheduleManager mScheduleManager;
    private BatteryHelper mBatteryHelper;
    private SystemManager mSystemManager;
    private BatteryModeManager mBatteryModeManager;
    
    private MessagesStore mMessagesStore;
    private NotificationCenter mNotificationCenter;

    private ICallback mCallback;
    
    private Context mContext;

    /**
     * Relays BatteryHelper notifications to the client. The cast requires BatteryHelper to pass a
     * BatteryInfo as the notification argument, otherwise it throws ClassCastException.
     */
    private Observer mBatteryListener = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            // Read once: setCallback may clear the field on a binder thread meanwhile.
            ICallback callback = mCallback;
            if (callback != null) {
                try {
                    callback.onBatteryChanged((BatteryInfo) data);
                } catch (RemoteException e) {
                    // A RemoteException, such as when the client process has died, is only logged.
                    // The observer stays registered until setCallback receives null.
                    e.printStackTrace();
                }
            }
        }
    };
    
    /**
     * Sends only a bare signal, so the client has to call getAllMessages or getUnreadMessageCount
     * to learn what changed.
     */
    private Observer mMessageListener= new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            ICallback callback = mCallback;
            if (callback != null) {
                try {
                    callback.onMessageChanged();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Only obtains the shared singletons. No observer is attached until setCallback receives a
     * non-null binder, so no callback can fire before that.
     */
    public BatterySaverStub(Context context) {
        mTaskManager = TaskManager.getInstance();
        mDataManager = DataManager.getInstance(context);
        mScheduleManager = ScheduleManager.getInstance(context);
        mBatteryHelper = BatteryHelper.getInstance();
        mBatteryModeManager = BatteryModeManager.getInstance(context);
        mMessagesStore = MessagesStore.getInstance(context);
        mNotificationCenter = NotificationCenter.getInstance();
        mSystemManager = SystemManager.getInstance(context);
        mContext = context;
    }

    @Override
    public List<TaskInfo> getRunningApps() throws RemoteException {
        return mTaskManager.getRunningApps();
    }

    @Override
    public void killApp(TaskInfo taskInfo) throws RemoteException {
        mTaskManager.killApp(taskInfo);
    }

    @Override
    public void killApps(List<TaskInfo> taskInfos) throws RemoteException {
        mTaskManager.killApps(taskInfos);
    }

    @Override
    public List<String> getIgnoreAppsList() throws RemoteException {
        return mDataManager.getIgnoreList();
    }

    @Override
    public void removeFromIgnoreAppsList(String packageName) throws RemoteException {
        mDataManager.deleteIgnorePackage(packageName);
    }

    @Override
    public void addToIgnoreAppsList(String packageName) throws RemoteException {
        // The check keeps the ignore list free of duplicates, so adding the same package twice
        // stores it once.
        if (!mDataManager.isPackageIgnored(packageName)) {
            mDataManager.addIgnorePackage(packageName);
        }
    }

    @Override
    public BatteryInfo getBatteryInfo() throws RemoteException {
        return mBatteryHelper.getBatteryInfo();
    }
    
    @Override
    public long getAvailableMemory() throws RemoteException {
        return mSystemManager.getAvailableMemory();
    }

    @Override
    public long getTotalMemory() throws RemoteException {
        return mSystemManager.getTotalMemory();
    }

    @Override
    public void setCallback(IBinder binder) throws RemoteException {
        // Only one client callback is held. A second non-null binder replaces the first, and a
        // null binder detaches both observers, so notifications stop altogether.
        if (binder == null) {
            // Cleared before the observers are detached, so a notification already in progress
            // reads null and skips the remote call.
            mCallback = null;
            mBatteryHelper.deleteObserver(mBatteryListener);
            mMessagesStore.deleteObserver(mMessageListener);
        } else {
            mCallback = ICallback.Stub.asInterface(binder);
            // java.util.Observable ignores an observer that is already registered, so repeated
            // non-null calls do not produce duplicate notifications.
            mBatteryHelper.addObserver(mBatteryListener);
            mMessagesStore.addObserver(mMessageListener);
        }
    }

    @Override
    public void checkApp(String packageName) throws RemoteException {
        // Checking an app is done by removing it from the uncheck list. uncheckApp is the inverse
        // and adds the package to that list.
        mDataManager.deleteUncheckList(packageName);
        
    }

    @Override
    public void uncheckApp(String packageName) throws RemoteException {
         mDataManager.addUnCheckList(packageName);
    }

    @Override
    public void setAutoKillTaskEnable(boolean enabled) throws RemoteException {
        // true starts the auto-kill schedule and false stops it. The stub keeps no flag of its own
        // for this setting.
        if (enabled) {
            mScheduleManager.startAutoKillSchedule();
        } else {
            mScheduleManager.stopAutoKillSchedule();
        }
    }

    @Override
    public float setCurrentBatteryMode(BatteryMode batteryMode) throws RemoteException {
        return mBatteryModeManager.setCurrentBatteryMode(batteryMode);
    }

    @Override
    public List<BatteryMode> getAllBatteryModes() throws RemoteException {
        return mBatteryModeManager.getAllBatteryModes();
    }

    @Override
    public BatteryMode getCurrentBatteryMode() throws RemoteException {
        return mBatteryModeManager.getCurrentBatteryMode();
    }

    @Override
    public float optimizeBattery() throws RemoteException {
        return mBatteryModeManager.optimzeBattery();
    }

    @Override
    public float firstOptimizeBattery() throws RemoteException{
        return mBatteryModeManager.firstOptimizeBattery();
    }

    @Override
    public List<Message> getAllMessages() throws RemoteException {
        return mMessagesStore.getAllMessages();
    }

    @Override
    public void updateMessage(Message newMessage) throws RemoteException {
        mMessagesStore.updateMessage(newMessage);
        
    }

    @Override
    public void putMessage(Message message) throws RemoteException {
        mMessagesStore.putMessage(message);
    }

    @Override
    public boolean hasMessage(int messageId) throws RemoteException {
        return mMessagesStore.hasMessage(messageId);
    }


    @Override
    public int getUnreadMessageCount() throws RemoteException {
        return mMessagesStore.getUnreadMessageCount();
    }

    @Override
    public String differFromCurrentSettngs() throws RemoteException {
        return mBatteryModeManager.differFromCurrentSettngs();
    }

    @Override
    public float getOptimizeSavingTime() throws RemoteException {
        return mBatteryModeManager.getOptimizeSavingTime();
    }

    @Override
    public float getFirstOptimizeSavingTime() throws RemoteException {
        return mBatteryModeManager.getFirstOptimizeSavingTime();
    }

    @Override
    public String firstDifference() throws RemoteException {
       return mBatteryModeManager.firstDifference();
    }

    @Override
    public void deleteMessage(int id) throws RemoteException {
        mMessagesStore.deleteMessage(id);
    }

    @Override
    public float getTotalTxRate() throws RemoteException {
        // The traffic rates come from static TrafficHelper methods, so the constructor needs no
        // setup for them.
        return TrafficHelper.getTotalTxRate();
    }

    @Override
    public float getTotalRxRate() throws RemoteException {
        return TrafficHelper.getTotalRxRate();
    }

    @Override
    public void killRunningApps() throws RemoteException {
        // Takes no list, unlike killApps; which apps are killed is decided inside TaskManager.
        mTaskManager.killRunningApps();
    }
}
