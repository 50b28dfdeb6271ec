/*
 * Wraps one FirebaseAnalytics instance in a lazily created singleton and forwards events to it.
 * The first getInstance call builds the helper. The helper reads the logged-in user id from app
 * preferences and loads that user through UserRepository. When the user is found, it tags Firebase
 * with the id, mobile and email. Later calls reuse that instance and its tags, and logEvent passes
 * the name and bundle straight through.
 */
package com.drarobex.notes.commons.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.drarobex.notes.commons.constant.PreferencesConstants;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.User;

public class FirebaseAnalyticsHelper {
    private static FirebaseAnalyticsHelper instance;
    private FirebaseAnalytics firebaseAnalytics;

    private FirebaseAnalyticsHelper(Context context) {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            SharedPreferences appPreferences = context.getSharedPreferences(PreferencesConstants.appPreferences, Context.MODE_PRIVATE);
            String loggedInUser = appPreferences.getString("logged_in_user", null);
            if (loggedInUser != null) {
                UserRepository userRepository = new UserRepository(context);
                User user = userRepository.getUserById(loggedInUser);
                if (user != null) {
                    firebaseAnalytics.setUserId(loggedInUser);
                    firebaseAnalytics.setUserProperty("mobile", user.mobile1);
                    firebaseAnalytics.setUserProperty("email", user.email);
                }
            }
        }
    }

    /**
     * Only the constructor runs inside the lock, so the context given on the first call decides
     * which preferences and user are read.
     */
    public static FirebaseAnalyticsHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (FirebaseAnalyticsHelper.class) {
                instance = new FirebaseAnalyticsHelper(context);
            }
        }
        return instance;
    }

    public void logEvent(String eventName, Bundle params) {
        firebaseAnalytics.logEvent(eventName, params);
    }
}
