/*
 * Bundles a note with its list position and its RecyclerView view holder as one media download
 * event; the static eventType and priority are shared by all instances and, being public and
 * non-final, can be reassigned.
 */
package com.drarobex.notes.communication;

import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.commons.database.model.Note;

public class MediaDownloaderEvent {
    public static String eventType = "media_download";
    public static int priority = 2;

    Note note;
    private int position;
    RecyclerView.ViewHolder holder;


    public MediaDownloaderEvent(Note note, int position, RecyclerView.ViewHolder holder) {
        this.note = note;
        this.position = position;
        this.holder = holder;
    }

    public Note getNote() {
        return note;
    }

    public int getPosition() {
        return position;
    }

    public RecyclerView.ViewHolder getHolder() {
        return holder;
    }
}
