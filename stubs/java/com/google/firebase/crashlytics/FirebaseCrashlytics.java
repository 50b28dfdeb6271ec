// Stand-in for the library firebase-crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics): a no-op.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    public static FirebaseCrashlytics getInstance() { return INSTANCE; }
    /**
     * Discards the exception; the real library records it.
     */
    public void recordException(Throwable throwable) {}
    public void log(String message) {}
    public void setUserId(String id) {}
    public void setCustomKey(String key, String value) {}
}
