/*
 * Carries one int version, set at construction and read through getVersion.
 */
package com.drarobex.notes.communication;

public class AppUpGradeEvent {

    private int version;

    public AppUpGradeEvent(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }
}
