package com.drarobex.notes.ui.englishlab.viewreport.model;

/**
 * Answer of the English lab division summary (NotesAPI.getDivSummaryData): {"ok", "err", ...}, read with Gson.
 */
public class DivSummaryRespModel {

    private boolean ok;
    private String err;

    public boolean isOk() {
        return ok;
    }

    public String getErr() {
        return err;
    }
}
