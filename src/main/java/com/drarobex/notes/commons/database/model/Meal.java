package com.drarobex.notes.commons.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A meal served to a student on a date; its foods are rows of Food with the same mealId.
 */
@DatabaseTable(tableName = "meal")
public class Meal {

    @DatabaseField(generatedId = true)
    public Integer id;
    @DatabaseField
    public String date;
    @DatabaseField
    public String mealId;
    @DatabaseField
    public String studentId;
    @DatabaseField
    public String mealName;

    public String getDate() {
        return date;
    }

    public String getMealId() {
        return mealId;
    }

    public String getMealName() {
        return mealName;
    }

    public String getStudentId() {
        return studentId;
    }
}
