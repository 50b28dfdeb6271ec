package com.drarobex.notes.vidcomprnupload.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.commons.database.model.Note;

/**
 * Pairs a note with its list position and view holder; only note and position have getters.
 */
public class VideoDownloadResponseObject {
    Note note;
    RecyclerView.ViewHolder viewHolder;
    int position;

    public VideoDownloadResponseObject(Note note, int position, RecyclerView.ViewHolder holder) {
        this.note = note;
        this.viewHolder = holder;
        this.position = position;

    }

    public Note getNote() {
        return note;
    }

    public int getPosition() {
        return position;
    }
}
