package com.drarobex.notes.commons.database.notechannel;

/**
 * A group the user administers, as listed for contacts: id, name and comma-separated subscriber ids.
 */
public class ContactsChannel {

    public String id;
    public String name;
    public String subscribers;

    public ContactsChannel(String id, String name, String subscribers) {
        this.id = id;
        this.name = name;
        this.subscribers = subscribers;
    }
}
