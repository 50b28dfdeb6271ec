package com.drarobex.notes.ui.englishlab.viewreport.model;

import java.util.ArrayList;

/**
 * Answer of the English lab division summary (NotesAPI.getDivSummaryData): {"ok", "err", "data"}, read with Gson.
 * data: the grades the division has, when the report was last updated, and the showcase's top students of the
 * school and across India.
 */
public class DivSummaryRespModel {

    private boolean ok;
    private String err;
    private SummaryData data;

    public boolean isOk() {
        return ok;
    }

    public String getErr() {
        return err;
    }

    public SummaryData getSummaryData() {
        return data;
    }

    public static class SummaryData {
        private ArrayList<Integer> grades;
        private String lastUpdated;
        private ArrayList<ShowCaseTopStudents> schoolTopStudents;
        private ArrayList<ShowCaseTopStudents> indiaTopStudents;

        public ArrayList<Integer> getGrades() {
            return grades;
        }

        public String getLastUpdated() {
            return lastUpdated;
        }

        public ArrayList<ShowCaseTopStudents> getSchoolTopStudents() {
            return schoolTopStudents;
        }

        public ArrayList<ShowCaseTopStudents> getIndiaTopStudents() {
            return indiaTopStudents;
        }
    }
}
