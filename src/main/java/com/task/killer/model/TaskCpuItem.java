/*
 * Pairs a process id with a CPU usage figure in a mutable value object; the constructor sets both
 * and the setters can change them later.
 */
package com.task.killer.model;

public class TaskCpuItem {
    private int pid = 0;
    private int cpuUsage = 0;

    public TaskCpuItem(int pid, int cpuUsage) {
        this.pid = pid;
        this.cpuUsage = cpuUsage;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getPid() {
        return pid;
    }

    public void setCpuUsage(int cpuUsage) {
        this.cpuUsage = cpuUsage;
    }

    public int getCpuUsage() {
        return cpuUsage;
    }
}
