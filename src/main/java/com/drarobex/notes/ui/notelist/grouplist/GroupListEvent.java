package com.drarobex.notes.ui.notelist.grouplist;

import com.drarobex.notes.commons.database.model.Channel;

import java.util.ArrayList;

/**
 * EventBus message about the home lists. Types: 1 open the channel, 3 the subscribed group ids
 * changed, 4 a channel changed, 5 the one-to-one channel ids changed, 6 unread counts changed.
 */
public class GroupListEvent {
    private final int type;
    private String channelId;
    private ArrayList<String> channelIds;
    private Channel channel;

    public GroupListEvent(int type, String channelId) {
        this.type = type;
        this.channelId = channelId;
    }

    public GroupListEvent(int type, ArrayList<String> channelIds) {
        this.type = type;
        this.channelIds = channelIds;
    }

    public GroupListEvent(int type, Channel channel) {
        this.type = type;
        this.channel = channel;
        this.channelId = channel != null ? channel.id : null;
    }

    public int getType() {
        return type;
    }

    public String getChannelId() {
        return channelId;
    }

    public ArrayList<String> getChannelIds() {
        return channelIds;
    }

    public Channel getChannel() {
        return channel;
    }
}
