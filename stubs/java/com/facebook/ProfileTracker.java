// Stand-in for the Facebook Android SDK 4.x (com.facebook.ProfileTracker): sign-in and sharing are not available here; the profile never changes, so no callback comes.
package com.facebook;

public abstract class ProfileTracker {
    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {}

    public void stopTracking() {}
}
