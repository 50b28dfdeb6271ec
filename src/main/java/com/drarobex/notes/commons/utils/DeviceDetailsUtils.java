package com.drarobex.notes.commons.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.drarobex.notes.App;

import java.util.UUID;

/**
 * Facts about the device sent to the server with the log-in and support requests.
 */
public class DeviceDetailsUtils {

    private static final String PREFS = "device_details";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * The Android id of the device.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The Android id, or, where the device has none, an id made once and kept in the app's prefs.
     */
    public static String getDeviceIdWithFallback(Context context) {
        String deviceId = getDeviceId(context);
        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_DEVICE_ID, null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_DEVICE_ID, deviceId).apply();
            }
        }
        return deviceId;
    }

    /**
     * The first Google account on the device, or "" when there is none or it can't be read.
     */
    public static String getAccountEmail(Context context) {
        try {
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            if (accounts.length > 0) {
                return accounts[0].name;
            }
        } catch (SecurityException e) {
            UoloLogger.logException("DeviceDetailsUtils", "SecurityException", e);
        }
        return "";
    }

    public static String getMailId(Context context) {
        return getAccountEmail(context);
    }

    public static String getAppVersion() {
        Context context = App.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.DEVICE;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }
}
