// Stand-in for the Facebook Android SDK 4.x (com.facebook.share.ShareApi): sharing is not available here (never logged in); a share reports an error.
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

public final class ShareApi {
    private ShareApi() { }

    public static void share(ShareContent content, FacebookCallback<Sharer.Result> callback) {
        if (callback != null) callback.onError(new FacebookException("not logged in"));
    }
}
