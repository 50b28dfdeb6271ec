/*
 * Holds one grade entry parsed by Gson; only grade and name have getters, so classGroupName and
 * classGroupId are parsed but not readable from outside.
 */
package com.drarobex.notes.ui.englishlab.dohomework.model;

import com.google.gson.annotations.SerializedName;

public class GradeModel {
    @SerializedName("grade")
    private String grade;
    @SerializedName("name")
    private String name;

    @SerializedName("classGroupName")
    private String classGroupName;
    @SerializedName("classGroupId")
    private String classGroupId;

    public String getGrade() {
        return grade;
    }

    public String getName() {
        return name;
    }
}
