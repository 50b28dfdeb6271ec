package com.drarobex.notes.attendance.quartz.common.vo;

/**
 * An operation window: start and end time (HH:mm) and the sync frequency in seconds.
 */
public class OperationSettingsData {
    private String startTime;
    private String endTime;
    private long frequency;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public long getFrequency() {
        return frequency;
    }

    public void setFrequency(long frequency) {
        this.frequency = frequency;
    }
}
