package com.drarobex.notes.ui.fuzecontest;

/**
 * Posted on EventBus by VideoOrImageUploaderService when a contest upload starts, with its transfer id.
 */
public class UploadStartEvent {
    private final int transferId;

    public UploadStartEvent(int transferId) {
        this.transferId = transferId;
    }
}
