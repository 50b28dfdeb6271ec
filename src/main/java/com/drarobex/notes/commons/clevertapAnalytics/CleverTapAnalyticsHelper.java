/*
 * Wraps the default CleverTapAPI instance in a lazily built singleton and pushes events and user
 * profiles to it. Construction caches a login id taken from logged_in_user in the app_pref
 * preferences. NoteUtils.getCleverTapUserId replaces that id whenever it returns a non-empty
 * value. pushEvent attaches the cached id to each event, while pushEventWithData and
 * pushEventWithPhoneAndGrade send caller-supplied or locally built properties instead.
 * pushUserProfile picks one user from a list, flattens its fields into a map, passes its id to
 * NoteUtils.setCleverTapUserId and pushes the map.
 */
package com.drarobex.notes.commons.clevertapAnalytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.clevertap.android.sdk.CleverTapAPI;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CleverTapAnalyticsHelper {
    private CleverTapAPI cleverTapApi;
    private static volatile CleverTapAnalyticsHelper instance;
    /**
     * Set only in the constructor and sent by pushEvent. It stays null when the preference is
     * missing and getCleverTapUserId returns empty. A later pushUserProfile does not change it on
     * the existing instance.
     */
    private String loggedInUserId;

    private CleverTapAnalyticsHelper(Context context) {
        if (cleverTapApi == null) {
            cleverTapApi = CleverTapAPI.getDefaultInstance(context);
            SharedPreferences appPreferences = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
            loggedInUserId = appPreferences.getString("logged_in_user", null);
            // A non-empty CleverTap user id wins over the preference value read just above.
            if (!NoteUtils.getCleverTapUserId(context).isEmpty()) {
                loggedInUserId = NoteUtils.getCleverTapUserId(context);
            }
        }
    }

    public static CleverTapAnalyticsHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (CleverTapAnalyticsHelper.class) {
                // The second null check inside the lock, together with the volatile field, means
                // only the first thread to take the lock builds the instance. Later callers return
                // it without locking.
                if (instance == null) {
                    instance = new CleverTapAnalyticsHelper(context);
                }
            }
        }
        return instance;
    }

    // Prefers level1 users with corder 1-5, then other level1 users, then teachers/client admins, else the first user.
    private User pickPrimaryUser(List<User> users) {
        List<User> priorityUsers = new ArrayList<>();
        List<User> lvl1Users = new ArrayList<>();
        List<User> usersByRole = new ArrayList<>();
        // Null or empty input returns null, and pushUserProfile then pushes nothing.
        if (users == null || users.isEmpty()) {
            return null;
        }
        for (User user : users) {
            // Access is compared case-insensitively. A roleid 7 or 3 user lands in the third list
            // only when its access is not level1. Example: for A with roleid 7 and access level2,
            // and B with corder 9 and access LEVEL1, B is returned, because lvl1Users is checked
            // before usersByRole.
            if (user.corder > 0 && user.corder <= 5 && user.access.equalsIgnoreCase("level1")) {
                priorityUsers.add(user);
            } else if (user.access.equalsIgnoreCase("level1")) {
                lvl1Users.add(user);
            } else if (user.roleid.equalsIgnoreCase("7") || user.roleid.equalsIgnoreCase("3")) {
                usersByRole.add(user);
            }
        }
        // Within each list, the first match in input order wins.
        if (!priorityUsers.isEmpty())
            return priorityUsers.get(0);
        else if (!lvl1Users.isEmpty()) {
            return lvl1Users.get(0);
        } else if (!usersByRole.isEmpty()) {
            return usersByRole.get(0);
        } else {
            return users.get(0);
        }
    }

    /**
     * Maps roleid 8, 7 and 3 to a label. Any other roleid gives an empty string, which is still
     * stored under Role.
     */
    private String roleName(User user) {
        if (user.roleid.equalsIgnoreCase("8")) {
            return "Student";
        } else if (user.roleid.equalsIgnoreCase("7")) {
            return "Teacher";
        } else if (user.roleid.equalsIgnoreCase("3")) {
            return "Client Admin";
        }
        return "";
    }

    public void pushEvent(String eventName) {
        HashMap<String, Object> props = new HashMap<>();
        // Each event sent here carries the cached id under login_id, even when that id is null.
        props.put("login_id", loggedInUserId);
        if (cleverTapApi != null) cleverTapApi.pushEvent(eventName, props);
    }

    /**
     * The props go through as given, with no login_id added.
     */
    public void pushEventWithData(String eventName, HashMap<String, Object> props) {
        if (cleverTapApi != null) cleverTapApi.pushEvent(eventName, props);
    }

    public void pushUserProfile(Context context, List<User> users) {
        User primaryUser = pickPrimaryUser(users);
        HashMap<String, Object> profileUpdate = new HashMap<>();
        if (primaryUser != null) {
            profileUpdate.put("Identity", primaryUser.id);
            profileUpdate.put("Phone", primaryUser.mobile1);
            // mobiles is split on commas, and only the first four parts go to Mobile_1 through
            // Mobile_4. For example, 111,222,333,444,555 fills all four keys and drops 555. A
            // value with no comma puts the whole string in Mobile_1.
            String[] split = primaryUser.mobiles.split(",");
            List<String> list = new ArrayList<>(Arrays.asList(split));
            for (int i = 0; i < list.size(); i++) {
                String number = list.get(i);
                if (i == 0) {
                    profileUpdate.put("Mobile_1", number);
                } else if (i == 1) {
                    profileUpdate.put("Mobile_2", number);
                } else if (i == 2) {
                    profileUpdate.put("Mobile_3", number);
                } else if (i == 3) {
                    profileUpdate.put("Mobile_4", number);
                }
            }
            profileUpdate.put("Corder", primaryUser.corder);
            profileUpdate.put("Grade", primaryUser.class_name);
            profileUpdate.put("Div_ID", primaryUser.divid);
            profileUpdate.put("Name", primaryUser.fname + " " + primaryUser.lname);
            // The div_info JSON fills Div_Name and Div_City, with an empty string for a missing
            // key. Invalid JSON is printed and skipped, which leaves both keys out while the rest
            // of the profile is still pushed.
            if (primaryUser.div_info != null && !primaryUser.div_info.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(primaryUser.div_info);
                    profileUpdate.put("Div_Name", jsonObject.has("name") ? jsonObject.getString("name") : "");
                    profileUpdate.put("Div_City", jsonObject.has("city") ? jsonObject.getString("city") : "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            profileUpdate.put("Creation_Timestamp", primaryUser.systemCreatedAt);
            profileUpdate.put("Role", roleName(primaryUser));
            // The id goes to NoteUtils and the profile is pushed only when a CleverTap instance
            // exists.
            if (cleverTapApi != null) {
                NoteUtils.setCleverTapUserId(context, primaryUser.id);
                cleverTapApi.pushProfile(profileUpdate);
            }
        }
    }

    public void pushEventWithPhoneAndGrade(Context context, String eventName, String grade) {
        HashMap<String, Object> srcInfo = new HashMap<>();

        // phoneNumber and User1_Grade are each added only when non-empty, so the event can go out
        // with an empty property map.
        String mobile = NoteUtils.getMobileNo(context);
        if (!mobile.isEmpty())
            srcInfo.put("phoneNumber", mobile);
        if (grade != null && !grade.isEmpty()) {
            srcInfo.put("User1_Grade", grade);
        }

        if (cleverTapApi != null) cleverTapApi.pushEvent(eventName, srcInfo);
    }

}
