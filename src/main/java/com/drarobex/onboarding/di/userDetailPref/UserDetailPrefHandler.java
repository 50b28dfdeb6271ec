/*
 * Opens the private SharedPreferences store "UserDetails" and hands out its editor; getInstance
 * keeps the first handler it builds in a static field shared by every handler.
 */
package com.drarobex.onboarding.di.userDetailPref;

import android.content.Context;
import android.content.SharedPreferences;

public final class UserDetailPrefHandler {

    private String prefName;
    private static UserDetailPrefHandler instance = null;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Context context;

    public UserDetailPrefHandler(Context context) {
        this.context = context;

        prefName = "UserDetails";
        // A null context leaves both preferences and editor null; getEditor then retries with
        // whatever context is passed to it.
        preferences = context != null ? context.getSharedPreferences(prefName, Context.MODE_PRIVATE) : null;
        editor = preferences != null ? preferences.edit() : null;
    }

    public SharedPreferences.Editor getEditor(Context context) {
        if (editor == null) {
            editor = new UserDetailPrefHandler(context).editor;
        }
        return editor;
    }

    public UserDetailPrefHandler getInstance(Context context) {
        if (instance == null) {
            instance = new UserDetailPrefHandler(context);
        }
        return instance;
    }
}
