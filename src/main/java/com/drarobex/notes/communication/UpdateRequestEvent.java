package com.drarobex.notes.communication;

/**
 * Type 1: push the read updates of the notes of a channel ("" for all) to the server.
 */
public class UpdateRequestEvent {
    private int type;
    private String channelId;

    public UpdateRequestEvent(int type, String channelId) {
        this.type = type;
        this.channelId = channelId;
    }

    public int getType() {
        return type;
    }

    public String getChannelId() {
        return channelId;
    }
}
