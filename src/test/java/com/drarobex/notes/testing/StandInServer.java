package com.drarobex.notes.testing;

import com.drarobex.standin.Server;
import com.drarobex.standin.Store;

/** Starts the stand-in for the app's servers (stubs/server) in this test JVM. */
public final class StandInServer {
    private StandInServer() {
    }

    /** Starts it, or puts the running one back to its first data (stubs/server/data.json); returns its store. */
    public static Store start() {
        try {
            return Server.start().store;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }
}
