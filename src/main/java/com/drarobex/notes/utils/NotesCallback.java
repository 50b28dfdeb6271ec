package com.drarobex.notes.utils;

/**
 * A callback with one object argument; the implementer decides what the object is.
 */
public interface NotesCallback {
    boolean onCallback(Object obj);
}
