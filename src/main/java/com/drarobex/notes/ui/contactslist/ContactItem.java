package com.drarobex.notes.ui.contactslist;

import com.drarobex.notes.commons.database.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the contacts list: a user (type 1) or a group header (type 2) with its members.
 */
public class ContactItem {
    public User user;
    public String channelId;
    public String channelName;
    public int count;
    public int type;
    public boolean expanded;
    public boolean loading;
    public List<ContactItem> children = new ArrayList<ContactItem>();
    public List<String> memberIds = new ArrayList<String>();
    public List<ContactItem> channels;

    public ContactItem(User user, String channelId, String channelName, int count, int type) {
        this.user = user;
        this.channelId = channelId;
        this.channelName = channelName;
        this.count = count;
        this.type = type;
    }
}
