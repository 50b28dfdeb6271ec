package com.drarobex.notes.ui.englishlab.viewreport.model;

/**
 * Answer of the English lab detail report (NotesAPI.getDetailData): {"success", "message", "data"}, read with Gson.
 */
public class DetailDataModel {
    private boolean success;
    private String message;
    private DetailRespDataModel data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public DetailRespDataModel getData() {
        return data;
    }
}
