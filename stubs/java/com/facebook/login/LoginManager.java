// Stand-in for the Facebook Android SDK 4.x (com.facebook.login.LoginManager): sign-in is not available here; a log-in attempt reports an error to the registered callback.
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() { return INSTANCE; }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) { this.callback = callback; }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        if (callback != null) callback.onError(new FacebookException("Facebook login is not available"));
    }

    public void logOut() { }
}
