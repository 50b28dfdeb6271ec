/*
 * Holds one Gson-mapped payment method: its name, an image location, a convenience charge kept as
 * a string, and an untyped instrument list.
 */
package com.drarobex.notes.paymentgateway.paymentdetail;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

class PaymentMethodModel {
    @SerializedName("instrument")
    private ArrayList<Object> instrument;
    @SerializedName("name")
    private String name;
    @SerializedName("image")
    private String image;
    @SerializedName("convenienceCharge")
    private String convenienceCharge;
    private boolean selected;

    public String getConvenienceCharge() {
        return convenienceCharge;
    }

    public String getImage() {
        return image;
    }

    public ArrayList<Object> getInstrument() {
        return instrument;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
