/*
 * Keeps one time stamp in its own private preferences file through a process-wide instance; init
 * or create must run once before getInstance returns anything but null.
 */
package com.drarobex.notes.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * When the once-in-12-hours refresh of the user's data last ran.
 */
public class DailyPrefsUtils {

    private static final String PREFS = "daily_pref";
    private static final String LAST_CHECK = "last_check_time";
    private static DailyPrefsUtils instance;
    private final SharedPreferences preferences;

    private DailyPrefsUtils(Context context) {
        // The application context is kept, so the instance does not hold on to the activity that
        // first created it.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static DailyPrefsUtils init(Context context) {
        if (instance == null) {
            instance = new DailyPrefsUtils(context);
        }
        return instance;
    }

    public static DailyPrefsUtils create(Context context) {
        return init(context);
    }

    public static DailyPrefsUtils getInstance() {
        return instance;
    }

    /**
     * 0 when the refresh never ran.
     */
    public long getLastCheckTime() {
        return preferences.getLong(LAST_CHECK, 0L);
    }

    public void setLastCheckTime(Date date) {
        // Stored as milliseconds since the epoch and written asynchronously with apply.
        preferences.edit().putLong(LAST_CHECK, date.getTime()).apply();
    }

    /**
     * Alias of getLastCheckTime; setUpdateTime likewise writes the same key.
     */
    public long getUpdateTime() {
        return getLastCheckTime();
    }

    public void setUpdateTime(Date date) {
        setLastCheckTime(date);
    }
}
