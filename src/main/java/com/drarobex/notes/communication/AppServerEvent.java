/*
 * Carries an int code and a message, both fixed at construction and read through getters.
 */
package com.drarobex.notes.communication;

public class AppServerEvent {
    private int code;
    private String message;

    public AppServerEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
