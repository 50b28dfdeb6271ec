package com.drarobex.notes.commons.database.notechannel;

import com.drarobex.notes.commons.database.model.Channel;

/**
 * A channel as the screens hold it; gives back the stored row.
 */
public interface NoteChannelInterface {

    Channel toChannel();
}
