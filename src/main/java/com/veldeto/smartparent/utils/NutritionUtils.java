/*
 * Builds the pid and date request object, and writes the reply's meals and foods into the local
 * repositories, keyed by meal id, pid and date.
 */
package com.veldeto.smartparent.utils;

import android.content.Context;

import com.drarobex.notes.commons.database.Data.FoodsRepository;
import com.drarobex.notes.commons.database.Data.MealsRepository;
import com.drarobex.notes.commons.database.model.Food;
import com.drarobex.notes.commons.database.model.Meal;
import com.drarobex.notes.commons.utils.UoloLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the meal record request and stores the meals and foods of its answer.
 */
public class NutritionUtils {

    private static final String TAG = "NutritionUtils";

    public static JSONObject createRequest(String pid, String date) {
        JSONObject request = new JSONObject();
        try {
            request.put("pid", pid);
            request.put("date", date);
        } catch (JSONException e) {
            UoloLogger.logException(TAG, "JSONException", e);
        }
        return request;
    }

    /**
     * Answer shape: {"response":{"meals":[{"mealid","mealname","foods":[{"name","qty","qtyname"}]}]}}.
     * The foods of a meal already stored for that date are replaced.
     */
    public static void saveNutrition(JSONObject json, String pid, String date, Context context) {
        MealsRepository mealsRepository = new MealsRepository(context);
        FoodsRepository foodsRepository = new FoodsRepository(context);
        try {
            JSONArray meals = json.getJSONObject("response").getJSONArray("meals");
            for (int i = 0; i < meals.length(); i++) {
                JSONObject m = meals.getJSONObject(i);
                String mealId = m.getString("mealid");
                // A meal row is inserted once per meal id, pid and date; a later reply's meal name
                // does not replace it.
                if (!mealsRepository.mealExists(mealId, pid, date)) {
                    Meal meal = new Meal();
                    meal.mealId = mealId;
                    meal.mealName = m.getString("mealname");
                    meal.studentId = pid;
                    meal.date = date;
                    mealsRepository.insertMeal(meal);
                }
                // Deleting first makes the food list match the latest reply, so saving the same
                // reply twice leaves no duplicates.
                foodsRepository.deleteFoods(mealId, pid, date);
                JSONArray foods = m.getJSONArray("foods");
                for (int j = 0; j < foods.length(); j++) {
                    JSONObject f = foods.getJSONObject(j);
                    // A missing qtyname gives an empty string and a missing qty gives 0; name is
                    // required.
                    foodsRepository.createFood(new Food(mealId, f.getString("name"), f.optString("qtyname"),
                            f.optDouble("qty", 0), date, pid));
                }
            }
        } catch (JSONException e) {
            // A missing required key stops the whole save: earlier meals stay stored, and the
            // current meal keeps only the foods inserted before the failure.
            UoloLogger.logException(TAG, "JSONException", e);
        }
    }
}
