/*
 * Has no fields or methods, so an instance signals only by its type.
 */
package com.drarobex.notes.communication;

public class ServiceCommunicationEvent {
}
