package com.mimeren.battery.saver;

import com.task.killer.model.BatteryInfo;

interface ICallback {
    void onBatteryChanged(in BatteryInfo info);
    void onMessageChanged();
}
