/*
 * Wraps a file-attachment note, copying its media fields (paths, size, type, file name, extension,
 * watermark flag) out of the Note in setNote and writing them back in buildNote. The secondary
 * text holds the file name and the tertiary text the extension, which is forced to "pdf" for note
 * type 7. Unlike the fixed-type note objects, the note type here is read from the note itself.
 */
package com.drarobex.notes.noteobject;

import android.content.Context;

import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.utils.UoloLogger;

public class PDFNoteObject extends GenericNoteObject implements ImageNoteObjectInterface {

    private final Context context;

    /**
     * pathCdn, path and localPath map to mmpathcdn, mmpath and mmpath_local on the note.
     */
    private String pathCdn;
    private String path;
    private long size;
    private String localPath;
    private int type;
    private int noteType;

    private boolean pendingFlag = false;
    private boolean hasWatermark;

    public PDFNoteObject(final Context context, final Note n) {
        super(context, n);

        this.context = context;
    }

    @Override
    public void setNoteType(int noteType) {
        this.noteType = noteType;
    }

    @Override
    public int getNoteType() {
        return noteType;
    }


    @Override
    public void setNote(Note n) {
        UoloLogger.info("PDFNoteObject","setNote");
        super.setNote(n);
        // These fields are read from the inherited note after super.setNote(n) has run.
        setNoteType(note.note_type);
        setPath(note.mmpath);
        setPathCdn(note.mmpathcdn);
        setPathLocal(note.mmpath_local);
        setSize(note.mmsize);
        setType(note.mmtype);
        // The parent's display texts carry the file name and extension, which is what the
        // attachment adapter reads for its icon.
        setSecondaryText(note.file_name);
        // Type 7 ignores extension_type, so a type 7 note with extension "docx" still gets
        // tertiary text "pdf".
        if (note.note_type == 7){
            setTertiaryText("pdf");
        } else {
            setTertiaryText(note.extension_type);
        }
        setHasWatermark(note.has_watermark);
    }

    @Override
    public Note buildNote() {
        // This mirrors setNote field for field. A type 7 note therefore gets "pdf" written back
        // into extension_type.
        syncFields();
        // The built note replaces the held one, so getModel returns it afterwards.
        note = super.buildNote();
        note.note_type = getNoteType();
        note.mmpathcdn = getPathCdn();
        note.mmpath = getPath();
        note.mmpath_local = getPathLocal();
        note.mmsize = getSize();
        note.mmtype = getType();
        note.file_name = getSecondaryText();
        note.extension_type = getTertiaryText();
        note.has_watermark = hasWatermark();
        return note;
    }

    public String getPathCdn() {
        return pathCdn;
    }

    public void setPathCdn(String pathCdn) {
        this.pathCdn = pathCdn;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPathLocal() {
        return localPath;
    }

    public void setPathLocal(String mmpathLocal) {
        this.localPath = mmpathLocal;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String mmpath) {
        this.path = mmpath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the held note as is; values changed through the setters here reach it only when
     * buildNote runs.
     */
    public Note getModel() {
        return note;
    }

    public boolean hasWatermark() {
        return hasWatermark;
    }

    public void setHasWatermark(boolean hasWatermark) {
        this.hasWatermark = hasWatermark;
    }

}
