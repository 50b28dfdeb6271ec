// Stand-in for the Facebook Android SDK 4.x (com.facebook.FacebookSdk): sign-in and sharing are not available here; initialising does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static synchronized void sdkInitialize(Context applicationContext) {}
}
