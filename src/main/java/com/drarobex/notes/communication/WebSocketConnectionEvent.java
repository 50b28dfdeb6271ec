/*
 * Carries one int state, set at construction and read through getState.
 */
package com.drarobex.notes.communication;

public class WebSocketConnectionEvent {
    private int state;

    public WebSocketConnectionEvent(int state){
        this.state=state;
    }

    public int getState() {
        return state;
    }
}
