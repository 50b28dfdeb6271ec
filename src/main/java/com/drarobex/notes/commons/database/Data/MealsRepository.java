/*
 * Stores meal records and answers lookups built from meal id, student id and date values, using
 * ORMLite query builders over a DAO from the shared helper. insertMeal adds rows. mealExists
 * checks whether one meal is recorded for a student on a date, and getMeals lists a student's
 * meals for a date. SQL errors are logged and turned into 0, false, or whatever list the method
 * held at that point.
 */
package com.drarobex.notes.commons.database.Data;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.drarobex.notes.commons.database.model.Meal;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MealsRepository {
    private DatabaseHelper databaseHelper;
    private DatabaseManager databaseManager;

    private Dao<Meal, Integer> mealDao;

    public MealsRepository(Context context) {
        try {
            databaseManager = new DatabaseManager();
            databaseHelper = databaseManager.getHelper(context);
            mealDao = databaseHelper.getMealDao();
        } catch (SQLException e) {
            UoloLogger.logException("MealsRepository", "SQLException", e);
        }
    }

    public int insertMeal(Meal meal) {
        int result = 0;

        try {
            result = mealDao.create(meal);
        } catch (SQLException e) {
            UoloLogger.logException("MealsRepository", "SQLException", e);
        }

        return result;
    }

    /**
     * Returns true only when at least one row matches all three columns at once; no match and a
     * failed query both give false.
     */
    public boolean mealExists(String mealId, String studentId, String date) {
        List<Meal> list = new ArrayList<>();

        QueryBuilder<Meal, Integer> queryBuilder = mealDao.queryBuilder();

        try {
            queryBuilder.where()
                    .eq("mealId", mealId)
                    .and()
                    .eq("studentId", studentId)
                    .and()
                    .eq("date", date);

            PreparedQuery<Meal> preparedQuery = queryBuilder.prepare();
            list = mealDao.query(preparedQuery);

            if (!list.isEmpty()) {
                return true;
            }
        } catch (SQLException e) {
            UoloLogger.logException("MealsRepository", "SQLException", e);
        }

        return false;
    }

    /**
     * Returns null, not an empty list, when nothing matches, so callers must check for null. If
     * the query throws, the empty list created below is returned instead.
     */
    public List<Meal> getMeals(int studentId, String date) {
        List<Meal> list = new ArrayList<>();

        QueryBuilder<Meal, Integer> queryBuilder = mealDao.queryBuilder();

        try {
            queryBuilder.where()
                    .eq("studentId", studentId)
                    .and()
                    .eq("date", date);

            PreparedQuery<Meal> preparedQuery = queryBuilder.prepare();
            list = mealDao.query(preparedQuery);

            if (list.isEmpty()) {
                list = null;
            }

        } catch (SQLException e) {
            UoloLogger.logException("MealsRepository", "SQLException", e);
        }

        return list;
    }

    public boolean clearTable() {
        // clearDatabase is called only after the helper reports that the meal table was cleared.
        boolean cleared = databaseHelper.clearTable(Meal.class);
        if (cleared) {
            databaseManager.clearDatabase();
        }
        return cleared;
    }
}
