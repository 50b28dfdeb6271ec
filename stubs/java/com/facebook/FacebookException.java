// Stand-in for the Facebook Android SDK 4.x (com.facebook.FacebookException): sign-in and sharing are not available here; the SDK's error.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) { super(message); }
}
