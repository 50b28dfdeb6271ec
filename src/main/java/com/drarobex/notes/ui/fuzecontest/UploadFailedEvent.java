package com.drarobex.notes.ui.fuzecontest;

/**
 * Posted on EventBus by VideoOrImageUploaderService when a contest upload fails.
 */
public class UploadFailedEvent {
    private final boolean failed;

    public UploadFailedEvent(boolean failed) {
        this.failed = failed;
    }
}
