/*
 * Bundles a Note with the adapter position and RecyclerView.ViewHolder of its row, so code that
 * receives an audio download result can tell which row to update.
 */
package com.drarobex.notes.noteobject;

import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.commons.database.model.Note;

public class AudioDownloadResponseObject {
    Note note;
    RecyclerView.ViewHolder viewHolder;
    int position;

    public AudioDownloadResponseObject(Note note, int position, RecyclerView.ViewHolder holder) {
        this.note = note;
        this.viewHolder = holder;
        this.position = position;
    }

    public Note getNote() {return note;}

    public int getPosition() {return  position;}
}
