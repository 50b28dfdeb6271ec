package com.drarobex.notes.commons.utils;

/**
 * A request to the websocket client. The type says what to do (e.g. 2 sends the JSON in data);
 * source names what asked for a note fetch.
 */
public class WebSocketRequestEvent {

    public int type;
    public String data;
    public String source;

    public WebSocketRequestEvent(int type, String data) {
        this.type = type;
        this.data = data;
    }

    public WebSocketRequestEvent(int type, String data, String source) {
        this(type, data);
        this.source = source;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
