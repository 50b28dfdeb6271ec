// Stand-in for the Facebook Android SDK 4.x (com.facebook.AccessTokenTracker): sign-in and sharing are not available here; the token never changes, so no callback comes.
package com.facebook;

public abstract class AccessTokenTracker {
    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {}

    public void stopTracking() {}
}
