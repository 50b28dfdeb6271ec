package com.drarobex.notes.notechannel;

import android.content.Context;

import com.drarobex.notes.commons.database.model.Channel;

/**
 * A channel of type 4 (maestro), loaded with its most recent note.
 */
public class MaestroChannelObject extends GenericChannelObject {
    public MaestroChannelObject(Context context, Channel channel) {
        super(context, channel);
    }
}
