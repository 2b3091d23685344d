package com.mimeren.battery.saver;

import com.mimeren.battery.saver.mode.BatteryMode;
import com.mimeren.messages.Message;
import com.task.killer.model.BatteryInfo;
import com.task.killer.model.TaskInfo;

interface IBatterySaverService {
    List<TaskInfo> getRunningApps();
    void killApp(in TaskInfo appInfo);
    void killApps(in List<TaskInfo> apps);
    List<String> getIgnoreAppsList();
    void removeFromIgnoreAppsList(String packageName);
    void addToIgnoreAppsList(String pkgName);
    BatteryInfo getBatteryInfo();
    void setAutoKillTaskEnable(boolean enabled);
    long getAvailableMemory();
    void setCallback(IBinder l);
    void checkApp(String packageName);
    void uncheckApp(String packageName);
    List<BatteryMode> getAllBatteryModes();
    float setCurrentBatteryMode(in BatteryMode batteryMode);
    BatteryMode getCurrentBatteryMode();
    float optimizeBattery();
    float firstOptimizeBattery();
    List<Message> getAllMessages();
    void updateMessage(in Message newMessage);
    void putMessage(in Message message);
    boolean hasMessage(int id);
    int getUnreadMessageCount();
    String differFromCurrentSettngs();
    float getOptimizeSavingTime();
    float getFirstOptimizeSavingTime();
    String firstDifference();
    void deleteMessage(int id);
    float getTotalTxRate();
    float getTotalRxRate();
    long getTotalMemory();
    void killRunningApps();
}
