package com.drarobex.notes.communication;

/**
 * =====================
 * This class is use to post Location Service response message.
 * ======================
 */
public class LocationServiceResponseEvent {

    /**
     * This is the only payload; the meaning of each code is left to the code that posts and
     * receives it.
     */
    private int responseCode;

    public LocationServiceResponseEvent(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
