// Stand-in for the Facebook Android SDK 4.x (com.facebook.FacebookCallback): sign-in and sharing are not available here; the result callback.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
