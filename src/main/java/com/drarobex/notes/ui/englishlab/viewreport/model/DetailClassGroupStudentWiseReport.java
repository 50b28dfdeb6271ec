package com.drarobex.notes.ui.englishlab.viewreport.model;

import java.util.ArrayList;

/**
 * A student row of the class-group report: name, last submission (epoch ms, 0 = none) and whether each of the
 * last homeworks was submitted.
 */
public class DetailClassGroupStudentWiseReport {
    private String studentName;
    private long lastSubmissionDate;
    private ArrayList<Boolean> lastSubmissions;

    public String getStudentName() {
        return studentName;
    }

    public long getLastSubmissionDate() {
        return lastSubmissionDate;
    }

    public ArrayList<Boolean> getLastSubmissions() {
        return lastSubmissions;
    }
}
