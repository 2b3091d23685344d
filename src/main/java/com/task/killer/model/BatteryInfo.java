/*
 * Holds a battery snapshot taken from a battery-status broadcast Intent and passes it between
 * components as a Parcelable. update copies the extras and uses 0, false or null for any extra
 * that is missing. remainingTime is not set there and keeps its earlier value. writeToParcel and
 * readFromParcel must handle the fields in the same order, with the boolean stored as an int.
 */
package com.task.killer.model;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public class BatteryInfo implements Parcelable {

    public int     health;
    public int     level;
    public int     scale;
    public int     plugged;
    public boolean present;
    public int     status;
    public String  technology;
    public int     temperature;
    public int     voltage;
    public float   remainingTime;

    /**
     * Every field except remainingTime is overwritten on each call, so a missing extra resets its
     * field to the default rather than keeping the last value.
     */
    public void update(Intent intent) {
        level       = intent.getIntExtra("level", 0);
        health      = intent.getIntExtra("health", 0);
        scale       = intent.getIntExtra("scale", 0);
        plugged     = intent.getIntExtra("plugged", 0);
        present     = intent.getBooleanExtra("present", false);
        status      = intent.getIntExtra("status", 0);
        technology  = intent.getStringExtra("technology");
        temperature = intent.getIntExtra("temperature", 0);
        voltage     = intent.getIntExtra("voltage", 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(health);
        dest.writeInt(level);
        dest.writeInt(scale);
        dest.writeInt(plugged);
        // The boolean is stored as 1 or 0; readFromParcel treats any nonzero int as true.
        dest.writeInt(present ? 1 : 0);
        dest.writeInt(status);
        dest.writeString(technology);
        dest.writeInt(temperature);
        dest.writeInt(voltage);
        dest.writeFloat(remainingTime);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<BatteryInfo> CREATOR = new Parcelable.Creator<BatteryInfo>() {
        public BatteryInfo createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        public BatteryInfo[] newArray(int size) {
            return new BatteryInfo[size];
        }
    };

    /**
     * Parcel values are read by position, so this order must match writeToParcel exactly; swapping
     * two reads would shift every field after them.
     */
    private static BatteryInfo readFromParcel(Parcel source) {
        BatteryInfo batteryInfo = new BatteryInfo();
        batteryInfo.health      = source.readInt();
        batteryInfo.level       = source.readInt();
        batteryInfo.scale       = source.readInt();
        batteryInfo.plugged     = source.readInt();
        batteryInfo.present     = (source.readInt() == 0 ? false : true);
        batteryInfo.status      = source.readInt();
        batteryInfo.technology  = source.readString();
        batteryInfo.temperature = source.readInt();
        batteryInfo.voltage     = source.readInt();
        batteryInfo.remainingTime = source.readFloat();
        return batteryInfo;
    }
}
