/*
 * Gson wrapper for the "gradeList" array; getGradeList returns null when that key is absent.
 */
package com.drarobex.notes.ui.englishlab.dohomework.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GradeResponse {
    @SerializedName("gradeList")
    private List<GradeModel> gradeList;

    public List<GradeModel> getGradeList() {
        return gradeList;
    }
}
