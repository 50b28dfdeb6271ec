// Stand-in for the Facebook Android SDK 4.x (com.facebook.login.widget.LoginButton): sign-in and sharing are not available here; a plain button; pressing it reports an error to the registered callback.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {
    public LoginButton(Context context) { super(context); }

    public LoginButton(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setPublishPermissions(String... permissions) {}

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        setOnClickListener(v -> callback.onError(new FacebookException("Facebook login is not available")));
    }
}
