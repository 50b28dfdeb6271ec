/*
 * Response envelope pairing a ShowcaseModel payload with an error text and an ok flag; the flag is
 * parsed but has no getter.
 */
package com.drarobex.notes.ui.englishlab.dohomework.model;

import com.google.gson.annotations.SerializedName;

public class ShowCaseResponseModel {
    @SerializedName("data")
    private ShowcaseModel data;
    @SerializedName("err")
    private String err;
    @SerializedName("ok")
    private boolean ok;

    public String getErr() {
        return err;
    }

    public ShowcaseModel getData() {
        return data;
    }
}
