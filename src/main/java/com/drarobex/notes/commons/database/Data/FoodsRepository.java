/*
 * Records Food rows, keyed by Integer id, and answers lookups by combinations of meal id, student
 * id, timestamp and food name, each matched by exact equality on its column. The constructor
 * builds a DatabaseManager, a helper and a DAO inside one try block, and every later method uses
 * that DAO. SQLExceptions are logged and turned into 0, false, an empty list or a no-op, and
 * createFoodTable clears the table and closes the database.
 */
package com.drarobex.notes.commons.database.Data;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.drarobex.notes.commons.database.model.Food;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FoodsRepository {

    private DatabaseManager databaseManager;
    private DatabaseHelper databaseHelper;
    private Dao<Food,Integer> foodDao;

    public FoodsRepository(Context context) {
        // All three assignments share one try, so a failure leaves foodDao null, and possibly
        // databaseHelper too.
        try {
            databaseManager = new DatabaseManager();
            databaseHelper = databaseManager.getDatabaseHelper(context);
            foodDao = databaseHelper.getFoodDao();
        } catch (SQLException e) { UoloLogger.logException("FoodRepository", "SQLException", e); }
    }

    public int createFood(Food food) {
        int foodInt = 0;
        try {
            foodInt = foodDao.create(food);
        } catch (SQLException e) { UoloLogger.logException("FoodRepository", "SQLException", e); }
        return foodInt;
    }

    /**
     * Returns true only when a row matches all four values. The list is loaded just to test
     * whether it is empty, and false also covers a logged query failure.
     */
    public boolean hasFoodForMeal(String foodName, String timestamp, String studentId, String mealId) {
        List<Food> meal = new ArrayList<>();
        QueryBuilder<Food,Integer> qb  = foodDao.queryBuilder();
        try {
            qb.where().eq("timeStamp", timestamp).and()
                    .eq("foodName", foodName).and()
                    .eq("studentId", studentId).and().eq("mealId",mealId);
            PreparedQuery<Food> pq = qb.prepare();
            meal = foodDao.query(pq);
            if (!meal.isEmpty()) {
                return true;
            }
        } catch (SQLException e) { UoloLogger.logException("FoodRepository", "SQLException", e); }
        return false;
    }

    /**
     * Performs the same check on timestamp and student only, so any food recorded at that time
     * counts.
     */
    public boolean hasFoodAtTime(String timestamp, String studentId) {
        List<Food> foods = new ArrayList<>();
        QueryBuilder<Food,Integer> qb  = foodDao.queryBuilder();
        try {
            qb.where().eq("timeStamp", timestamp).and()
                    .eq("studentId", studentId);
            PreparedQuery<Food> pq = qb.prepare();
            foods = foodDao.query(pq);
            if (!foods.isEmpty()) { return true; }
        } catch (SQLException e) { UoloLogger.logException("FoodRepository", "SQLException", e); }
        return false;
    }

    public List<Food> getFoods(String mealId, String studentId, String timeStamp){
        // The list starts empty, so a failed query returns an empty list rather than null.
        List<Food> foods = new ArrayList<>();
        QueryBuilder<Food,Integer> qb  = foodDao.queryBuilder();
        try {
            qb.where().eq("mealId", mealId).and()
                    .eq("studentId", studentId).and()
                    .eq("timeStamp", timeStamp);
            PreparedQuery<Food> pq = qb.prepare();
            foods = foodDao.query(pq);
        } catch (SQLException e) { UoloLogger.logException("FoodRepository", "SQLException", e); }
        return foods;
    }

    /**
     * Deletes every row that matches all three values in one statement. Failures are only logged,
     * and the caller gets no result to check.
     */
    public void deleteFoods(String mealId, String studentId, String timeStamp){
        DeleteBuilder<Food,Integer> db  = foodDao.deleteBuilder();
        try {
            db.where().eq("mealId", mealId).and()
                    .eq("studentId", studentId).and()
                    .eq("timeStamp", timeStamp);
            db.delete();
        } catch (SQLException e) { UoloLogger.logException("FoodRepository", "SQLException", e); }
    }

    public boolean createFoodTable(){
        // Clears the Food table and closes the database only if the clear succeeded.
        boolean result = databaseHelper.clearTable(Food.class);
        if(result){ databaseManager.closeDatabase(); }
        return result;
    }

}
