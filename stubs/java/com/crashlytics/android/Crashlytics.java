// Stand-in for the library Crashlytics (Fabric, com.crashlytics.android.Crashlytics): crash reporting, here a no-op.
package com.crashlytics.android;

public class Crashlytics {
    public static void logException(Throwable throwable) {}
    public static void log(String msg) {}
    public static void setUserIdentifier(String identifier) {}
    public static void setString(String key, String value) {}
}
