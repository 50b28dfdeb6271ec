/*
 * Keeps a user rating and the time it was given in the private "rate_preferences", shared through
 * a static instance that init sets.
 */
package com.drarobex.notes.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class RateAppUtils {
    private Context context;
    private SharedPreferences preferences;
    private static RateAppUtils instance;

    public static RateAppUtils init(Context ctx) {
        instance = new RateAppUtils(ctx);
        return instance;
    }

    public static RateAppUtils getInstance() {
        // Null until init has been called; each init replaces it.
        return instance;
    }

    public int getUserRating() {
        return preferences.getInt("user_rating", 0);
    }

    public long getResponseTime() {
        // Milliseconds since the epoch, taken from Date.getTime, or 0 if no rating was saved.
        return preferences.getLong("response_time", 0);
    }

    public void saveRating(int rating, Date responseTime) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("user_rating", rating);
        editor.putLong("response_time", responseTime.getTime());
        editor.commit();
    }

    public void clear() {
        SharedPreferences.Editor editor = preferences.edit();
        // Removes every key in this preferences file, so both getters return 0 again.
        editor.clear();
        editor.commit();
    }

    public RateAppUtils(Context ctx) {
        context = ctx;
        preferences = context.getSharedPreferences("rate_preferences", Context.MODE_PRIVATE);
    }
}
