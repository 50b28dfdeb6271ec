/*
 * Showcase payload parsed by Gson: the list of selected submissions plus the string under the
 * "sToken" key, which getSToken returns as-is.
 */
package com.drarobex.notes.ui.englishlab.dohomework.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShowcaseModel {
    @SerializedName("selectedSubmissions")
    private List<SelectedSubmission> selectedSubmissions;
    @SerializedName("sToken")
    private String sToken;

    public List<SelectedSubmission> getSelectedSubmissions() {
        return selectedSubmissions;
    }

    public String getSToken() {
        return sToken;
    }
}
