package com.drarobex.notes.ui.fuzecontest;

/**
 * Posted on EventBus by VideoOrImageUploaderService as a contest upload progresses: percent done and the upload's
 * transfer id.
 */
public class UploadProgressEvent {
    private final int progress;
    private final int uploadId;

    public UploadProgressEvent(int progress, int uploadId) {
        this.progress = progress;
        this.uploadId = uploadId;
    }

    public int getProgress() {
        return progress;
    }

    public int getUploadId() {
        return uploadId;
    }
}
