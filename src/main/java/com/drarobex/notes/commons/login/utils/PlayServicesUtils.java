package com.drarobex.notes.commons.login.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Date;

/**
 * Play Services check and the stored push registration id. A stored id is valid only for the app
 * version that registered it.
 */
public class PlayServicesUtils {

    private static final String PREFS = "gcm_pref";
    private static final String REG_ID = "registration_id";
    private static final String REG_VERSION = "app_version";
    private static final String REG_DATE = "registration_date";
    private static final String LAST_VERSION = "last_app_version";

    /**
     * 1 when Play Services is usable, 0 when it is missing or out of date but the user can fix
     * that, -1 when this device cannot have it.
     */
    public static int checkPlayServices(Context context) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int resultCode = availability.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (availability.isUserResolvableError(resultCode)) {
                return 0;
            }
            return -1;
        }
        return 1;
    }

    /**
     * Empty when no id is stored or the app was updated since it was stored.
     */
    public static String getRegistrationId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String registrationId = prefs.getString(REG_ID, "");
        if (registrationId.isEmpty()) {
            return "";
        }
        if (prefs.getInt(REG_VERSION, Integer.MIN_VALUE) != getAppVersion(context)) {
            return "";
        }
        return registrationId;
    }

    public static void storeRegistrationId(Context context, String registrationId, Date date) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(REG_ID, registrationId)
                .putInt(REG_VERSION, getAppVersion(context))
                .putLong(REG_DATE, date.getTime())
                .apply();
    }

    /**
     * True once after each update: the first call after an install or update records the version,
     * and only a recorded older version counts as an update.
     */
    public static boolean isAppUpdated(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int current = getAppVersion(context);
        int last = prefs.getInt(LAST_VERSION, Integer.MIN_VALUE);
        if (last == current) {
            return false;
        }
        prefs.edit().putInt(LAST_VERSION, current).apply();
        return last != Integer.MIN_VALUE;
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
