// Stand-in for the Facebook Android SDK 4.x (com.facebook.GraphRequest): sign-in and sharing are not available here; the Graph request callback.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final Callback callback;

    private GraphRequest(Callback callback) { this.callback = callback; }

    public static GraphRequest newPostRequest(AccessToken accessToken, String graphPath, JSONObject graphObject, Callback callback) {
        return new GraphRequest(callback);
    }

    /** No Graph server can be reached: the callback gets an error answer on the main thread. */
    public void executeAsync() {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(
                new GraphResponse("{\"error\":{\"message\":\"Facebook is not available\"}}")));
    }
}
