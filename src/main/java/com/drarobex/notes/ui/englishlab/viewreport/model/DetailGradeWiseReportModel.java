package com.drarobex.notes.ui.englishlab.viewreport.model;

/**
 * A class (group) row of the detail report: how many students have not done the homework, when the last homework
 * was sent (epoch ms), the class's participation ("low", "average", "high") and the teacher's remark.
 */
public class DetailGradeWiseReportModel {
    private int groupId;
    private String className;
    private int homeWorkNotDoneCount;
    private long lastHomeWorkSent;
    private String participationStatus;
    private String remark;

    public int getGroupId() {
        return groupId;
    }

    public String getClassName() {
        return className;
    }

    public int getHomeWorkNotDoneCount() {
        return homeWorkNotDoneCount;
    }

    public long getLastHomeWorkSent() {
        return lastHomeWorkSent;
    }

    public String getParticipationStatus() {
        return participationStatus;
    }

    public String getRemark() {
        return remark;
    }
}
