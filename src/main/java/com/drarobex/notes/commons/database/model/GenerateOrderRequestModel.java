/*
 * Gson request body for an order: three monetary amounts as doubles, a collection id and a
 * currency string. Each @SerializedName pins the JSON key to the field name, so renaming a field
 * keeps the wire format. Unset doubles serialize as 0.0, while unset strings stay null and Gson
 * leaves them out by default.
 */
package com.drarobex.notes.commons.database.model;

import com.google.gson.annotations.SerializedName;

public class GenerateOrderRequestModel {

    @SerializedName("amount")
    private double amount;
    @SerializedName("amountToSchool")
    private double amountToSchool;
    @SerializedName("collectionId")
    private String collectionId;
    @SerializedName("convenienceCharges")
    private double convenienceCharges;
    @SerializedName("currency")
    private String currency;

    public double getAmount() {
        return amount;
    }

    public double getAmountToSchool() {
        return amountToSchool;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public double getConvenienceCharges() {
        return convenienceCharges;
    }

    public String getCurrency() {
        return currency;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setAmountToSchool(double amountToSchool) {
        this.amountToSchool = amountToSchool;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public void setConvenienceCharges(double convenienceCharges) {
        this.convenienceCharges = convenienceCharges;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
