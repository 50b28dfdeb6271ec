// Stand-in for the library firebase-analytics (com.google.firebase.analytics.FirebaseAnalytics): analytics, a no-op.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    public static FirebaseAnalytics getInstance(Context context) { return INSTANCE; }
    /**
     * Discards the event; the real library logs it.
     */
    public void logEvent(String name, Bundle params) {}
    public void setUserId(String id) {}
    public void setUserProperty(String name, String value) {}
}
