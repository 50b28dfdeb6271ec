/*
 * Carries one int result in a public, writable field.
 */
package com.drarobex.notes.communication;

public class SuccessEvent {

    public int result;

    public SuccessEvent(int result) {
        this.result = result;
    }
}
