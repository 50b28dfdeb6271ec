/*
 * Pairs a note with retry bookkeeping for a request: a try count, the last try time and a flag.
 * Built from a Note, it starts with zero tries and no timestamp. Built from a stored ServerRequest
 * whose message is note JSON, the note's id becomes the request id, and the try count and
 * timestamp come from the request.
 */
package com.drarobex.notes.services;

import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.ServerRequest;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageRequestObject {
    private String noteId;
    private Note note;
    private int numTries;
    private Date lastTryTs;
    /**
     * Starts false for both constructors and changes only through setFlagged.
     */
    private boolean flagged = false;

    public ImageRequestObject(Note note) {
        this.note = note;
        noteId = note.id;
    }

    /**
     * Throws JSONException when the request message is not a JSON object. composer_id is copied
     * into systemCreatedBy, and noteId follows the request id rather than any id in the JSON.
     */
    public ImageRequestObject(ServerRequest request) throws JSONException {
        JSONObject jsonObject = new JSONObject(request.message);
        note = NoteUtils.parseNotePartial(jsonObject);
        note.systemCreatedBy = note.composer_id;
        note.id = request.id;
        noteId = note.id;
        numTries = request.numTries;
        lastTryTs = request.lastTryTS;
    }

    public Date getLastTryTs() {
        return lastTryTs;
    }

    public int getNumTries() {
        return numTries;
    }

    public void setNumTries(int numTries) {
        this.numTries = numTries;
    }

    public String getNoteId() {
        return noteId;
    }

    public Note getNote() {
        return note;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }
}
