package com.drarobex.notes.ui.notelist.grouplist;

/**
 * A home tab listing channels, with the number of their unread notes for the tab badge.
 */
public interface GroupListView {
    long getUnreadCount();
}
