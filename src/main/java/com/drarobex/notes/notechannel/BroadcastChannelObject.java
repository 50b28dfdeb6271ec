package com.drarobex.notes.notechannel;

import android.content.Context;

import com.drarobex.notes.commons.database.model.Channel;

/**
 * A channel of type 3 (broadcast), loaded with its most recent note.
 */
public class BroadcastChannelObject extends GenericChannelObject {
    public BroadcastChannelObject(Context context, Channel channel) {
        super(context, channel);
    }
}
