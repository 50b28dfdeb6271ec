/*
 * Tracks the highest app version and data version passed to it in the private
 * "update_preferences", together with a user response code and its time. Each save method returns
 * true only the first time it sees a version higher than both the built-in constant and the stored
 * value, so a caller can act once per new version.
 */
package com.drarobex.notes.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarobex.notes.commons.utils.UoloLogger;

import java.util.Date;

public class UpdateAppUtils {
    private Context context;
    private SharedPreferences preferences;
    private static UpdateAppUtils instance;

    public static UpdateAppUtils init(Context ctx) {
        instance = new UpdateAppUtils(ctx);
        return instance;
    }

    /**
     * Null until init runs, and each init replaces it.
     */
    public static UpdateAppUtils getInstance() {
        return instance;
    }

    public boolean saveVersion(int version) {


        // The incoming version must be strictly above this constant and above the stored value:
        // with 2190 saved, 2195 is stored and returns true, a second 2195 returns false, and 2185
        // itself never passes.
        int currentversion = 2185;


        UoloLogger.info("UpdateAppUtils", "currentversion: "+currentversion);

        if (currentversion < version) {
            //please update the app


            int versionLastSaved = preferences.getInt("version", 0);

            UoloLogger.info("UpdateAppUtils", "saved version: "+versionLastSaved);



            if (version > versionLastSaved) {


                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("version", version);
                // Storing a new version resets the saved response and its time to 0, so a response
                // recorded against an older version is dropped.
                editor.putInt("user_response", 0);
                editor.putLong("response_time", 0);
                editor.commit();

                return true;
            }
        }
        return false;
    }


    //save data version
    public boolean saveDataVersion(int version) {


        // Applies the same two checks as saveVersion, against the separate "version_data" key, but
        // leaves the response fields untouched.
        int currentversion = 2185;


        UoloLogger.info("UpdateAppUtils", "currentversion: "+currentversion);

        if (currentversion < version) {
            //please update the app


            int versionLastSaved = preferences.getInt("version_data", 0);

            UoloLogger.info("UpdateAppUtils", "saved version: "+versionLastSaved);



            if (version > versionLastSaved) {


                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("version_data", version);
                editor.commit();

                return true;
            }
        }
        return false;
    }

    public int getDataVersion()
    {
        int versionLastSaved = preferences.getInt("version_data", 0);
        return versionLastSaved;
    }

    public int getVersion()
    {
        int versionLastSaved = preferences.getInt("version", 0);
        return versionLastSaved;
    }

    public long getResponseTime() {
        return preferences.getLong("response_time", 0);
    }

    public int getUserResponse() {
        return preferences.getInt("user_response", 0);
    }

    public boolean saveUserResponse(int userResponse, Date responseTime) {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("user_response", userResponse);
        // Stored as milliseconds since the epoch; the method always returns true.
        editor.putLong("response_time", responseTime.getTime());
        editor.commit();

        return true;
    }


    public UpdateAppUtils(Context ctx) {
        context = ctx;
        preferences = context.getSharedPreferences("update_preferences", Context.MODE_PRIVATE);
    }
}
