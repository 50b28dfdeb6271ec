/*
 * Holds the result of a websocket request: its request id, its status code and, optionally, a map
 * from string keys to pairs of a string set and an integer.
 */
package com.drarobex.notes.communication;

import androidx.core.util.Pair;

import java.util.HashMap;
import java.util.Set;

public class WebSocketResponseEvent {

    private String requestId;
    private int statusCode;
    private HashMap<String, Pair<Set<String>, Integer>> results;

    /**
     * With this constructor, getResults returns null.
     */
    public WebSocketResponseEvent(int statusCode, String requestId) {
        this.requestId = requestId;
        this.statusCode = statusCode;
    }

    public WebSocketResponseEvent(int statusCode, String requestId, HashMap results) {
        this.requestId = requestId;
        this.statusCode = statusCode;
        this.results = results;
    }

    public String getRequestId() {
        return requestId;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public HashMap<String, Pair<Set<String>, Integer>> getResults() {
        return results;
    }
}
