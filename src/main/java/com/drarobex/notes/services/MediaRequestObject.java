/*
 * Holds one media download request: the note, its retry data, an in-process flag and the view
 * holder to report back to. One constructor builds a fresh request from the UI, with no tries and
 * no last-try time. The other rebuilds a persisted request from its JSON message, with no view
 * holder.
 */
package com.drarobex.notes.services;

import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.ServerRequest;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaRequestObject {

    Note note;
    String requestId;
    Date lastTryTime;
    int numTries;
    boolean inProcess = false;
    RecyclerView.ViewHolder viewHolder;

    public MediaRequestObject(Note note, RecyclerView.ViewHolder holder) {
        this.note = note;
        this.viewHolder = holder;
        this.requestId = note.id;
    }

    public MediaRequestObject(ServerRequest request) throws JSONException {
        JSONObject json = new JSONObject(request.message);
        note = NoteUtils.parseNotePartial(json);
        note.systemCreatedBy = note.composer_id;
        note.id = request.id;
        requestId = request.id;
        numTries = request.numTries;
        lastTryTime = request.lastTryTS;
    }

    /**
     * Returns the note's id; both constructors set requestId to that same id.
     */
    public String getRequestId() {
        return note.id;
    }


    public Note getNote() {
        return note;
    }

    public Date getLastTryTime() {
        return lastTryTime;
    }

    public int getNumTries() {
        return numTries;
    }

    public void setNumTries(int numTries) {
        this.numTries = numTries;
    }

    public boolean isInProcess() {
        return inProcess;
    }

    public void setInProcess(boolean inProcess) {
        this.inProcess = inProcess;
    }

    public RecyclerView.ViewHolder getViewHolder() {
        return viewHolder;
    }

}
