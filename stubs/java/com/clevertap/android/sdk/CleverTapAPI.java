// Stand-in for the library CleverTap Android SDK (com.clevertap.android.sdk.CleverTapAPI): analytics, a no-op.
package com.clevertap.android.sdk;

import android.content.Context;
import java.util.Map;

/**
 * All methods ignore their arguments, unlike CleverTap, which uploads them.
 */
public class CleverTapAPI {
    private static final CleverTapAPI INSTANCE = new CleverTapAPI();
    public static CleverTapAPI getDefaultInstance(Context context) { return INSTANCE; }
    public void pushEvent(String eventName, Map<String, Object> eventActions) {}
    public void pushProfile(Map<String, Object> profile) {}
    public void onUserLogin(Map<String, Object> profile) {}
    public void pushFcmRegistrationId(String fcmId, boolean register) {}
}
