/*
 * Holds one attendance record as a plain bean, with a getter and a setter for each field and no
 * logic. Its fields match the kmeattendance columns peopleid, sync_f, sync_ts, cdate, crte_ts,
 * updt_ts, serverid, status and capturetime. Every field is a String except syncF.
 */
package com.drarobex.notes.attendance.quartz.common.vo;

/**
 * One attendance row as the server keeps it, stored into kmeattendance by insertAttendanceList.
 */
public class AttendanceDetailsVO {
    private String peopleId;
    /**
     * An int, so a new object reads 0, which matches the sync_f column default;
     * CommonConstants.SYNCED (1) marks a row the server has acknowledged.
     */
    private int syncF;
    private String syncTs;
    private String cdate;
    private String crteTs;
    private String updtTs;
    private String serverId;
    private String status;
    private String captureTime;

    public String getPeopleId() {
        return peopleId;
    }

    public void setPeopleId(String peopleId) {
        this.peopleId = peopleId;
    }

    public int getSyncF() {
        return syncF;
    }

    public void setSyncF(int syncF) {
        this.syncF = syncF;
    }

    public String getSyncTs() {
        return syncTs;
    }

    public void setSyncTs(String syncTs) {
        this.syncTs = syncTs;
    }

    public String getCdate() {
        return cdate;
    }

    public void setCdate(String cdate) {
        this.cdate = cdate;
    }

    public String getCrteTs() {
        return crteTs;
    }

    public void setCrteTs(String crteTs) {
        this.crteTs = crteTs;
    }

    public String getUpdtTs() {
        return updtTs;
    }

    public void setUpdtTs(String updtTs) {
        this.updtTs = updtTs;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCaptureTime() {
        return captureTime;
    }

    public void setCaptureTime(String captureTime) {
        this.captureTime = captureTime;
    }
}
