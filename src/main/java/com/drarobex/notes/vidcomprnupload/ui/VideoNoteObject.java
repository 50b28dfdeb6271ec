/*
 * Wraps a Note for the video flow, keeping its media fields in local fields. setNote copies them
 * in from the Note, and buildNote writes them back onto the Note that GenericNoteObject builds.
 * filePath lives only in this object and is never written into the Note, so callers keep the
 * on-disk path separately from mmpath_local. isSaved and setSaved reuse the inherited enabled
 * flag.
 */
package com.drarobex.notes.vidcomprnupload.ui;

import android.content.Context;

import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.noteobject.GenericNoteObject;

/**
 * Video wrapper over GenericNoteObject that mirrors Note's media fields and writes them back in
 * buildNote.
 */
public class VideoNoteObject extends GenericNoteObject implements VideoNoteObjectInterface {

    private final Context context;
    private String filePath;
    private int noteType = 8;
    private String mmpath;
    private String mmpathLocal;
    private int mediaType;

    private long mmsize;
    private String fileExtension = ".mp4";
    private boolean compressed = false;
    public boolean retained = false;

    public VideoNoteObject(Context context, Note note) {
        super(context, note);
        this.context = context;
    }

    @Override
    public int getNoteType() {
        return noteType;
    }

    @Override
    public void setNote(Note n) {
        super.setNote(n);
        setNoteType(this.noteType);
        setMmpath(this.note.mmpath);
        setMmpathLocal(this.note.mmpath_local);
        setMmsize(this.note.mmsize);
        setMmtype(this.note.mmtype);
        setSecondaryText(this.note.file_name);
        setTertiaryText(this.note.extension_type);
    }

    /**
     * syncFields runs first so super.buildNote sees current values. The media fields are copied onto
     * the result, which also replaces this.note. filePath is not written into the Note.
     */
    @Override
    public Note buildNote() {
        // syncFields runs before super.buildNote so the base fields reflect current edits; the
        // returned Note also replaces this.note.
        syncFields();
        this.note = super.buildNote();
        this.note.note_type = getNoteType();
        this.note.mmpath = getMmpath();
        this.note.mmpath_local = getMmpathLocal();
        this.note.mmsize = getMmsize();
        this.note.mmtype = getMmtype();
        this.note.file_name = getSecondaryText();
        this.note.extension_type = getTertiaryText();
        this.note.systemCreatedBy = this.getSystemCreatedBy();
        return this.note;
    }

    public long getMmsize() {
        return mmsize;
    }

    public void setMmsize(long mmsize) {
        this.mmsize = mmsize;
    }

    public String getMmpathLocal() {
        return mmpathLocal;
    }


    public void setMmpathLocal(String mmpathLocal) {
        this.mmpathLocal = mmpathLocal;
    }

    public String getMmpath() {
        return mmpath;
    }


    public void setMmpath(String mmpath) {
        this.mmpath = mmpath;
    }

    public int getMmtype() {
        return mediaType;
    }


    public void setMmtype(int mmtype) {
        this.mediaType = mmtype;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }


    /**
     * Backed by the inherited enabled flag rather than a field of its own, so it changes whenever
     * enabled does.
     */
    public boolean isSaved() {
        return enabled;
    }

    public void setSaved(boolean saved) {
        this.enabled = saved;
    }
}
