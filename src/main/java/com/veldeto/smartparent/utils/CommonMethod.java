/*
 * Wraps Toast messages, reads string values from the "testpref" preferences file and forwards the
 * network check to NetworkUtils.
 */
package com.veldeto.smartparent.utils;

import android.content.Context;
import android.widget.Toast;

import com.drarobex.notes.commons.utils.NetworkUtils;

/**
 * Small helpers shared by the Smart Parent screens: messages, the "testpref" preferences that
 * NoteListPresenterImpl writes (loggedInUserId, studentId) and the network check.
 */
public class CommonMethod {

    /**
     * The same file name that SmartParentPresenterImpl.selectUser writes studentId to.
     */
    private static final String PREFS = "testpref";

    /**
     * Toast needs a thread with a Looper, normally the main thread.
     */
    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showNoNetwork(Context context) {
        showMessage(context, "No network connection");
    }

    public static void showNoInternetMessage(Context context) {
        showMessage(context, "No internet connection");
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * Returns defaultValue when the key is missing; every preference getter here ends in this
     * call.
     */
    public static String getPreference(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static String getStringPreference(Context context, String key, String defaultValue) {
        return getPreference(context, key, defaultValue);
    }

    public static String getStringValue(Context context, String key, String defaultValue) {
        return getPreference(context, key, defaultValue);
    }
}
