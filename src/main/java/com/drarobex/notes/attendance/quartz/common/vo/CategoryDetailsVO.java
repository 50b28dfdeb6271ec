/*
 * Holds one row of the category table as a plain bean with a getter and setter per column (except
 * crte_ts).
 */
package com.drarobex.notes.attendance.quartz.common.vo;

/**
 * A people category (catgCode, name, isDeleted) from the master data.
 */
public class CategoryDetailsVO {
    private String catgCode;
    private String name;
    /**
     * Kept as a String to match the TEXT isDeleted column of the category table, unlike the
     * INTEGER isDeleted of kmepeoplemaster.
     */
    private String isDeleted;

    public String getCatgCode() {
        return catgCode;
    }

    public void setCatgCode(String catgCode) {
        this.catgCode = catgCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }
}
