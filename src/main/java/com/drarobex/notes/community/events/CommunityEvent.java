package com.drarobex.notes.community.events;

/**
 * Posted by the sync: 0 the user was logged out, 1 a new discussion arrived, 2 the communities
 * were refreshed.
 */
public class CommunityEvent {
    private int type;

    public CommunityEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
