package com.drarobex.notes.ui.fuzecontest;

/**
 * Posted on EventBus by UploadViewActivity to cancel the contest upload with the given transfer id;
 * VideoOrImageUploaderService cancels that transfer.
 */
public class UploadCancelEvent {
    private final int transferId;

    public UploadCancelEvent(int transferId) {
        this.transferId = transferId;
    }

    public int getTransferId() {
        return transferId;
    }
}
