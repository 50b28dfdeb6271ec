package com.drarobex.notes.commons.communication;

/**
 * Main User of app changed event
 */
public class MainUserChanged {
}
