// Stand-in for the Facebook Android SDK 4.x (com.facebook.GraphResponse): sign-in and sharing are not available here; a Graph answer.
package com.facebook;

public class GraphResponse {
    private final String rawResponse;

    public GraphResponse(String rawResponse) { this.rawResponse = rawResponse; }

    public final String getRawResponse() { return rawResponse; }
}
