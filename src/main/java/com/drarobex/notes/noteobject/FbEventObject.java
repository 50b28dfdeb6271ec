package com.drarobex.notes.noteobject;

/**
 * EventBus message from FacebookSharerService: the share status of the note with local id
 * objectId.
 */
public class FbEventObject {
    private final int status;
    private final String objectId;

    public FbEventObject(int status, String objectId) {
        this.status = status;
        this.objectId = objectId;
    }

    public int getStatus() {
        return status;
    }

    public String getObjectId() {
        return objectId;
    }
}
