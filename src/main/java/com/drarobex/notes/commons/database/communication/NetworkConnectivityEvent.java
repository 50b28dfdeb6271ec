/*
 * Carries an integer connectivity state, set once in the constructor and read through getState.
 */
package com.drarobex.notes.commons.database.communication;

public class NetworkConnectivityEvent {
    private int state;

    public NetworkConnectivityEvent(int status) {
        state = status;
    }

    public int getState() {
        return state;
    }
}
