// Stand-in for the Facebook Android SDK 4.x (com.facebook.GraphRequest): sign-in and sharing are not available here; the Graph request callback.
package com.facebook;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
