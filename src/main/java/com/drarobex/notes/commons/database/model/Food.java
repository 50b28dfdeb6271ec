/*
 * Holds one food entry of the ORMLite "food" table: a meal id, a food name and a quantity-unit
 * name, an amount, a timestamp kept as a string and a student id. No field is marked id, so
 * ORMLite can insert and query these rows, but its id-based update and delete calls do not apply
 * to them.
 */
package com.drarobex.notes.commons.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "food")
public class Food {
    @DatabaseField
    public  String mealId;
    @DatabaseField
    public String foodName;
    @DatabaseField
    public String qtyName;
    /**
     * The amount, measured in the unit that qtyName names.
     */
    @DatabaseField
    public double  foodQuantity;
    @DatabaseField
    public String  timeStamp;
    @DatabaseField
    public String studentId;
    
    public String getMealId() {
		return mealId;
	}

	public void setMealId(String mealId) {
		this.mealId = mealId;
	}

	public String getQtyName() {
		return qtyName;
	}
	

	public void setQtyName(String qtyName) {
		this.qtyName = qtyName;
	}

	public String getFoodName() {
		return foodName;
	}

	public String getTimeStamp() {
		return timeStamp;
	}
	
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
	
	public void setFoodName(String foodName) {
		this.foodName = foodName;
	}

	public double getFoodQuantity() {
		return foodQuantity;
	}

	public void setFoodQuantity(double foodQuantity) {
		this.foodQuantity = foodQuantity;
	}

	

	/**
	 * ORMLite needs this no-arg constructor to build objects from rows.
	 */
	public Food(){}

	/**
	 * Sets every stored field; studentId2 goes into studentId.
	 */
	public Food(String mealId,String foodName, String qtyName, double foodQuantity,
			String timeStamp, String studentId2) {
		super();
		this.mealId=mealId;
		this.foodName = foodName;
		this.qtyName = qtyName;
		this.foodQuantity = foodQuantity;
		this.timeStamp = timeStamp;
		this.studentId = studentId2;
	}

	public String getStudentId() {
		return studentId;
	}

	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}
	
	
}
