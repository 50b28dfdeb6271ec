package com.drarobex.notes.commons.database.model;

/**
 * One food of a meal as shown: its name, quantity and the unit the quantity counts (cup, plate...).
 */
public class Nutrition {

    private String name;
    private double qnty;
    private String qntyName;

    public Nutrition(String name, double qnty, String qntyName) {
        this.name = name;
        this.qnty = qnty;
        this.qntyName = qntyName;
    }

    public String getName() {
        return name;
    }

    public double getQnty() {
        return qnty;
    }

    public String getQntyName() {
        return qntyName;
    }
}
