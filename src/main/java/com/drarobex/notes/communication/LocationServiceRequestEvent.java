package com.drarobex.notes.communication;

/**
 * Asks the location service to act; the code is the request kind.
 */
public class LocationServiceRequestEvent {
    private int requestCode;

    public LocationServiceRequestEvent(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
