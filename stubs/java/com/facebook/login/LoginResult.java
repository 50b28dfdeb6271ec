// Stand-in for the Facebook Android SDK 4.x (com.facebook.login.LoginResult): sign-in and sharing are not available here; a login's result.
package com.facebook.login;

import com.facebook.AccessToken;
import java.util.Set;

public class LoginResult {
    private final AccessToken accessToken;
    private final Set<String> recentlyDeniedPermissions;

    public LoginResult(AccessToken accessToken, Set<String> recentlyDeniedPermissions) {
        this.accessToken = accessToken;
        this.recentlyDeniedPermissions = recentlyDeniedPermissions;
    }

    public AccessToken getAccessToken() { return accessToken; }

    public Set<String> getRecentlyDeniedPermissions() { return recentlyDeniedPermissions; }
}
