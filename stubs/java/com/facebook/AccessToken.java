// Stand-in for the Facebook Android SDK 4.x (com.facebook.AccessToken): sign-in and sharing are not available here; there is never a current token.
package com.facebook;

public final class AccessToken {
    private AccessToken() {}

    public static AccessToken getCurrentAccessToken() { return null; }
}
