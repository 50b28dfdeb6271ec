package com.drarobex.notes.ui.englishlab.viewreport.model;

import java.util.ArrayList;

/**
 * One page of the detail report: the class rows of the page, the page size and how many rows there are in all.
 */
public class DetailRespDataModel {
    private int totalCount;
    private int pageSize;
    private ArrayList<DetailGradeWiseReportModel> gradeWiseReports;

    public int getTotalCount() {
        return totalCount;
    }

    public int getPageSize() {
        return pageSize;
    }

    public ArrayList<DetailGradeWiseReportModel> getGradeWiseReports() {
        return gradeWiseReports;
    }
}
