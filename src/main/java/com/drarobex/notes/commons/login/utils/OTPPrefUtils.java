package com.drarobex.notes.commons.login.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the OTP key that requestotp returns, one per username, until the OTP is verified with it.
 */
public class OTPPrefUtils {

    private final SharedPreferences preferences;

    public OTPPrefUtils(Context context) {
        preferences = context.getSharedPreferences("otp_pref", Context.MODE_PRIVATE);
    }

    /**
     * Null when no key was saved for this username.
     */
    public String getOtpKey(String username) {
        return preferences.getString(username, null);
    }

    public void saveKey(String username, String key) {
        preferences.edit().putString(username, key).apply();
    }
}
