package com.drarobex.notes.communication;

/**
 * Type 1: a channel was opened, drop its note notifications; type 2: notification settings
 * changed; type 3: clear the end-of-day notification.
 */
public class NotificationCommunicationEvent {
    private int type;
    private String channelId;

    public NotificationCommunicationEvent(int type, String channelId) {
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
