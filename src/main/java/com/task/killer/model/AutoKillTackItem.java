/*
 * Records one auto-kill event (why it happened, when, how many apps were killed and the free
 * memory) and formats it as one dash-separated text line for the track files.
 */
package com.task.killer.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AutoKillTackItem {

    public enum Reason {
        REASON_CONTENT_NONE,
        REASON_CONTENT_CPU_LIMIT,
        REASON_CONTENT_MEM_LIMIT,
        REASON_CONTENT_USR_CLICK,
    }

    private long time;
    private long freeMemory;
    private int killAppCount;
    private Reason reason;
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss,yyyy/MM/dd");

    public void setReason(Reason reason) {
        this.reason = reason;
    }

    public void setKillAppCount(int killAppCount) {
        this.killAppCount = killAppCount;
    }

    public int getKillAppCount() {
        return this.killAppCount;
    }

    public void setFreeMemory(long freeMemory) {
        this.freeMemory = freeMemory;
    }

    public long getFreeMemory() {
        return this.freeMemory;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return this.time;
    }

    @Override
    public String toString() {
        // Gives lines such as REASON_CONTENT_MEM_LIMIT-<HH:mm:ss,yyyy/MM/dd>-3-1024-1024: the
        // reason, the time, the kill count, then free memory, which is appended twice.
        return new StringBuilder().append(reason)
                .append("-").append(dateFormat.format(new Date(getTime())))
                .append("-").append(getKillAppCount())
                .append("-").append(getFreeMemory())
                .append("-").append(getFreeMemory())
                .append("\n").toString();
    }

    /**
     * Ignores its argument and returns null, so the caller gets one null entry per line.
     */
    public static AutoKillTackItem parseMemTrackItem(String oneLine) {

        return null;
    }
}
