package com.drarobex.notes.ui.fuzecontest;

/**
 * Posted on EventBus by VideoOrImageUploaderService when a contest upload has been submitted.
 */
public class UploadSuccessEvent {
}
