// Stand-in for the Facebook Android SDK 4.x (com.facebook.GraphResponse): sign-in and sharing are not available here; a Graph answer.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final String rawResponse;

    public GraphResponse(String rawResponse) { this.rawResponse = rawResponse; }

    public final String getRawResponse() { return rawResponse; }

    /** The answer's "error" object, or null when the answer holds none. */
    public final FacebookRequestError getError() {
        try {
            JSONObject error = new JSONObject(rawResponse).optJSONObject("error");
            return error == null ? null : new FacebookRequestError(error.optString("message"));
        } catch (Exception e) {
            return null;
        }
    }
}
