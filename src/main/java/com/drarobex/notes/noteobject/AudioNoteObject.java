/*
 * Audio note that reports the fixed note type 6 and copies the Note's local media path when it is
 * constructed. It exposes the download flags (downloading, ready, enabled) and the integer
 * progress, all of which are protected fields declared in GenericNoteObject. A later change to
 * note.mmpath_local is not seen until loadLocalPath is called again.
 */
package com.drarobex.notes.noteobject;

import android.content.Context;

import com.drarobex.notes.commons.database.model.Note;

public class AudioNoteObject extends GenericNoteObject {

    private String localPath;
    public AudioNoteObject(Context context, Note note) {
        super(context, note);
        loadLocalPath(note);
    }

    @Override
    public int getNoteType() {
        // Overrides the type stored by setNote, so the base buildNote writes 6 to note_type
        // whatever the source Note held.
        return 6;
    }
    public String getLocalPath() { return localPath; }
    public void loadLocalPath(Note note) {
        localPath = note.mmpath_local;
    }
    public Note getNote() {return this.note;}
    /**
     * Reads straight from the held Note rather than from a copied field, so it reflects the Note's
     * current mmsize.
     */
    public Long getMediaSize() {return note.mmsize;}

    public boolean getDownloading() {return this.downloading;}
    public boolean getReady() {return this.ready;}
    public void setDownloading(boolean value) {
        this.downloading = value;
    }
    public void setReady(boolean value) {
        this.ready = value;
    }
    public boolean getEnabled() {return this.enabled;}
    public void setEnabled(boolean value) {this.enabled = value;}
    public void setProgress(int val) {this.progress = val;}
    public int getProgress() {return this.progress;}


}
