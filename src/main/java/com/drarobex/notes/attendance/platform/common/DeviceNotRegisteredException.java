package com.drarobex.notes.attendance.platform.common;

/**
 * The server does not know this device (or its user) any more: thrown by JsonDataProvider when a
 * request is answered with response_code 403.
 */
public class DeviceNotRegisteredException extends Exception {
    public DeviceNotRegisteredException(String message) {
        super(message);
    }
}
