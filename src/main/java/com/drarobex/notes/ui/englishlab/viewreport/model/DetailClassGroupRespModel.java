package com.drarobex.notes.ui.englishlab.viewreport.model;

import java.util.ArrayList;

/**
 * Answer of the class-group report (NotesAPI.getDetailClassGroupData): {"success", "message", "data"}, read with
 * Gson. data: the students of the class with their submissions.
 */
public class DetailClassGroupRespModel {
    private boolean success;
    private String message;
    private ArrayList<DetailClassGroupStudentWiseReport> data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<DetailClassGroupStudentWiseReport> getData() {
        return data;
    }
}
