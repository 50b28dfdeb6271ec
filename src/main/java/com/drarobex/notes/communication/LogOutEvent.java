package com.drarobex.notes.communication;

/**
 * =====================
 * This class is use to post LOg Out message.
 * ======================
 */

public class LogOutEvent {
}
