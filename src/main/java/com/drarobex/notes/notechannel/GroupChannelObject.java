package com.drarobex.notes.notechannel;

import android.content.Context;

import com.drarobex.notes.commons.database.model.Channel;

/**
 * A channel of type 1 (group), loaded with its most recent note.
 */
public class GroupChannelObject extends GenericChannelObject {
    public GroupChannelObject(Context context, Channel channel) {
        super(context, channel);
    }
}
