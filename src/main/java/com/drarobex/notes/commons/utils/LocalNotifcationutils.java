/*
 * Stores server-sent local-notification settings in the preferences from NoteUtils.getPrefs and
 * answers on/off questions from them. saveNotificationSettings copies each listed JSON value as a
 * string and derives eodtime from the alarm list. The readers compare those strings, chiefly
 * notessetting and notessettingsvalue, with the user's own choice under local_notes_user_setting.
 * setUserNotificationEnabled writes that choice and, when switching off, removes both snooze keys.
 * Every read falls back to a default while nothing has been saved yet.
 */
package com.drarobex.notes.commons.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarobex.notes.commons.database.model.NoteUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotifcationutils {
    static String TAG = "LocalNotificationUtils";

    public static void saveNotificationSettings(JSONObject json, Context context) {

        // Every put goes into one editor that is committed only at the end. A missing key or a
        // wrong type throws before the commit, so the catch leaves all stored settings as they
        // were.
        try {
            UoloLogger.debug(TAG, json.toString());

            SharedPreferences prefs = NoteUtils.getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();

            putStringFromJson(editor, json, "notifymsg");
            putStringFromJson(editor, json, "eodmsg");
            putStringFromJson(editor, json, "timegap");
            putStringFromJson(editor, json, "notessetting");
            putStringFromJson(editor, json, "localnotifyswitch");
            putStringFromJson(editor, json, "notessettingsvalue");
            putStringFromJson(editor, json, "snoozetimes");
            // alarmtimes holds an array; Android's org.json getString coerces it to its JSON text.
            // The same array is read again below to derive eodtime.
            putStringFromJson(editor, json, "alarmtimes");
            putStringFromJson(editor, json, "firenotif");
            putStringFromJson(editor, json, "clicknotif");
            putStringFromJson(editor, json, "cancelnotif");

            // getJSONArray throws if alarmtimes is not an array, which, like any other failure
            // here, drops the whole save.
            JSONArray jarray = json.getJSONArray("alarmtimes");
            putFirstEnabledTime(jarray, editor, "eodtime", "iseod");

            editor.commit();

        } catch (Exception e) {
            UoloLogger.debug(TAG, "got parse exception from json data sent by server:" + "StackTrace" + e.toString());
        }
    }


    /**
     * Saves the value under the same key it has in the JSON, coerced to text, so 30 is stored as
     * "30". getString throws JSONException when the key is absent, and the caller lets that end
     * the save.
     */
    public static void putStringFromJson(SharedPreferences.Editor editor, JSONObject json, String key) throws JSONException {
        JSONObject obj = json;

        String val = obj.getString(key).toString();
        editor.putString(key, val);
        UoloLogger.debug(TAG, "saving prefs..key:" + key + "value:" + val);
    }


    /**
     * Walks the alarm entries in order and stores, under eodTime, the minutes since midnight of
     * the first entry whose isEod flag is true, e.g. hour "21" and minutes "30" give 21*60+30 =
     * 1290. If no entry is flagged, the value stored earlier stays. A missing flag, hour or
     * minutes, or a non-numeric hour, throws and aborts the caller's save.
     */
    public static void putFirstEnabledTime(JSONArray jarray, SharedPreferences.Editor editor, String eodTime, String isEod) throws JSONException {

        for (int i = 0; i < jarray.length(); i++) {
            JSONObject notifyTime = jarray.getJSONObject(i);
            Boolean isEnabled = Boolean.valueOf(notifyTime.getBoolean(isEod));

            if (isEnabled) {
                int eodTimeInt = Integer.parseInt(notifyTime.getString("hour")) * 60 +
                        Integer.parseInt(notifyTime.getString("minutes"));
                // 2300, we store as 23*60+00 = 1380 min
                editor.putInt(eodTime, eodTimeInt);
                // Stops at the first flagged entry so later flagged entries cannot overwrite it.
                break;
            }
        }
    }

    /**
     * True only when the saved notessetting is exactly "1"; before any save the default "0" gives
     * false.
     */
    public static boolean isNotificationEnabled(Context context) {

        String enabledStr = NoteUtils.getPrefs(context).getString("notessetting", "0");
        UoloLogger.debug(TAG, "enalbed val:" + enabledStr);
        return enabledStr.equals("1");

    }

    /**
     * Turns notessettingsvalue into the text "true" or "false" so it can serve as the default for
     * the string-valued user setting. A missing value counts as "1" and so gives "true"; any other
     * text gives "false".
     */
    public static String getDefaultNotificationSetting(Context context) {
        if (NoteUtils.getPrefs(context).getString("notessettingsvalue", "1").equals("1")) {
            return "true";
        } else {
            return "false";
        }

    }

    /**
     * A saved user choice wins over the server default. new Boolean(String) is true only for
     * "true" in any letter case, so any other stored text reads as off.
     */
    public static boolean isUserNotificationEnabled(Context context) {
        //default for user preference should be the value from server("true" or "false")
        String defaultValueForUser = LocalNotifcationutils.getDefaultNotificationSetting(context);

        SharedPreferences prefs = NoteUtils.getPrefs(context);

        return new Boolean(prefs.getString("local_notes_user_setting", defaultValueForUser));

    }

    /**
     * Gives false in only two cases, and both need notessetting to be "1": the user chose "false",
     * or the user made no choice and the server default is "false". For example, notessetting "1",
     * no user value and notessettingsvalue "0" give false. With notessetting anything else the
     * result is true.
     */
    public static boolean isNotificationSwitchAvailable(Context context) {

        SharedPreferences prefs = NoteUtils.getPrefs(context);
        String switchAvailable = prefs.getString("notessetting", "0");
        String userValueSet = prefs.getString("local_notes_user_setting", "-1");
        String defaultValueForUser = LocalNotifcationutils.getDefaultNotificationSetting(context);

        UoloLogger.debug(TAG, "switch availbale:" + switchAvailable + ",user choice:" + userValueSet + ",Default value:" + defaultValueForUser);

        // "-1" means the user has not chosen yet, so the server default applies
        return !((switchAvailable.equals("1") && userValueSet.equals("false")) ||
                (switchAvailable.equals("1") && userValueSet.equals("-1") && defaultValueForUser.equals("false")));

    }

    /**
     * Stores the choice as "true" or "false", the text that isUserNotificationEnabled and
     * isNotificationSwitchAvailable read back.
     */
    public static void setUserNotificationEnabled(Context context, boolean enabled) {
        SharedPreferences prefs = NoteUtils.getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("local_notes_user_setting", String.valueOf(enabled));

        if (!enabled) {
            UoloLogger.debug(TAG, "notifications turned off....clearing snoozes");
            // clearSnoozes commits its removals through its own editors, so they are written
            // before this editor commits the user setting.
            clearSnoozes(context);
        }
        editor.commit();
    }

    /**
     * Commits only when the key exists; an absent key is left alone.
     */
    static void removeSnooze(Context context, String snooze) {
        SharedPreferences prefs = NoteUtils.getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();

        if (prefs.contains(snooze)) {
            UoloLogger.debug(TAG, "find the snooze key and removing it..");
            editor.remove(snooze);
            editor.commit();

        }
    }

    static void clearSnoozes(Context context) {
        UoloLogger.debug(TAG, "Clearing eod snooze...");
        removeSnooze(context, "eod_snooze_time");
        UoloLogger.debug(TAG, "Clearing normal snooze..");
        removeSnooze(context, "snooze_time");
    }


}
