package com.drarobex.notes.commons.login.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the password key that verifyotp returns, one per username, for the password change that
 * follows.
 */
public class PasswordPrefUtils {

    private final SharedPreferences preferences;

    public PasswordPrefUtils(Context context) {
        preferences = context.getSharedPreferences("password_pref", Context.MODE_PRIVATE);
    }

    /**
     * Null when no key was saved for this username.
     */
    public String getPasswordKey(String username) {
        return preferences.getString(username, null);
    }

    public void saveKey(String username, String key) {
        preferences.edit().putString(username, key).apply();
    }
}
