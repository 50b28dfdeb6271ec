package com.drarobex.notes.vidcomprnupload.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.commons.database.model.Note;

/**
 * Pairs a note with its list position and view holder, or with its download progress.
 */
public class VideoDownloadResponseObject {
    Note note;
    RecyclerView.ViewHolder viewHolder;
    int position;
    int progress;

    public VideoDownloadResponseObject(Note note, int position, RecyclerView.ViewHolder holder) {
        this.note = note;
        this.viewHolder = holder;
        this.position = position;

    }

    /**
     * A download state without a view holder: progress is the percent done (0 once downloaded).
     */
    public VideoDownloadResponseObject(Note note, int position, int progress) {
        this.note = note;
        this.position = position;
        this.progress = progress;
    }

    public Note getNote() {
        return note;
    }

    public int getPosition() {
        return position;
    }

    public int getProgress() {
        return progress;
    }
}
