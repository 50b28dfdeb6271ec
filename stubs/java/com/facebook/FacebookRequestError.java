// Stand-in for the Facebook Android SDK 4.x (com.facebook.FacebookRequestError): the error a Graph answer carries.
package com.facebook;

public class FacebookRequestError {
    private final String errorMessage;

    public FacebookRequestError(String errorMessage) { this.errorMessage = errorMessage; }

    @Override
    public String toString() { return errorMessage; }
}
