package com.drarobex.notes.ui.contactslist;

/**
 * EventBus message to the contacts list: type 1 removes the channel's contacts, type 2 adds them.
 */
public class ContactsEvent {
    private final int type;
    private final String channelId;

    public ContactsEvent(int type, String channelId) {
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
