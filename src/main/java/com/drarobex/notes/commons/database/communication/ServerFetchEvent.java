package com.drarobex.notes.commons.database.communication;

/**
 * Asks the websocket client to fetch records the device lacks: code 59 users, 60 groups; ids is
 * a comma-separated list.
 */
public class ServerFetchEvent {

    private int code;
    private String ids;

    public ServerFetchEvent(int code, String ids) {
        this.code = code;
        this.ids = ids;
    }

    public int getCode() {
        return code;
    }

    public String[] getIds() {
        return ids == null ? null : ids.split(",");
    }
}
