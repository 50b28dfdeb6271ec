/*
 * Stores flags for first-time-use hints in a private preferences file named ftue_pref, through one
 * shared instance that init creates.
 */
package com.drarobex.notes.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * First-time-use hints already shown, kept in their own preferences file. init must run before
 * getInstance gives anything but null.
 */
public class FTUEPrefUtils {

    private static final String PREFS = "ftue_pref";
    private static FTUEPrefUtils instance;
    private final SharedPreferences preferences;

    private FTUEPrefUtils(Context context) {
        // The application context is used, so the shared instance never holds on to an activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call creates the instance; later calls return it and ignore their context.
     */
    public static FTUEPrefUtils init(Context context) {
        if (instance == null) {
            instance = new FTUEPrefUtils(context);
        }
        return instance;
    }

    public static FTUEPrefUtils getInstance() {
        return instance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply writes to disk in the background, but reads through this object see the new value
        // at once.
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
