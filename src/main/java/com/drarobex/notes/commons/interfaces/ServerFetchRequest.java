package com.drarobex.notes.commons.interfaces;

import com.drarobex.notes.commons.database.communication.ServerFetchEvent;

/**
 * Takes the server fetches a user object needs (ServerFetchEvent codes 59 and 60).
 */
public interface ServerFetchRequest {
    void onServerFetchRequest(ServerFetchEvent event);
}
