/*
 * Stores text by key in the private "quick_note_input_pref" preferences through a shared instance;
 * create must run before getInstance returns non-null.
 */
package com.drarobex.notes.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class QuickNoteInputUtils {
    private SharedPreferences preferences;
    private static QuickNoteInputUtils instance;

    public static QuickNoteInputUtils getInstance() {
        return instance;
    }

    /**
     * Each call replaces the shared instance.
     */
    public static QuickNoteInputUtils create(Context context) {
        instance = new QuickNoteInputUtils(context);
        return instance;
    }

    private QuickNoteInputUtils(Context context) {
        preferences = context.getSharedPreferences("quick_note_input_pref", Context.MODE_PRIVATE);
    }

    public String getInput(String key) {
        // A missing key gives an empty string.
        return preferences.getString(key, "");
    }

    public void saveInput(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously before returning.
        editor.commit();
    }
}
