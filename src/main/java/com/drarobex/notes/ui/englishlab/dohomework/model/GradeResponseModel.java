/*
 * Response envelope holding a GradeResponse payload, an error text and an ok flag; the flag is
 * parsed but has no getter here.
 */
package com.drarobex.notes.ui.englishlab.dohomework.model;

import com.google.gson.annotations.SerializedName;

public class GradeResponseModel{
    @SerializedName("data")
    private GradeResponse data;
    @SerializedName("err")
    private String err;
    @SerializedName("ok")
    private boolean ok;

    public String getErr() {
        return err;
    }

    public GradeResponse getData() {
        return data;
    }
}
