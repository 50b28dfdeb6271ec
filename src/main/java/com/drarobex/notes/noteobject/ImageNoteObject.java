/*
 * Image note that adds media columns (paths, size, media type and watermark flag) to the base
 * mapping: setNote loads them after the common fields, and buildNote writes them after the common
 * copy. The decoded bitmap and the attachment and loaded flags are held only in memory.
 * getNoteType always reports 3, so buildNote writes 3 as note_type whatever the source Note held.
 */
package com.drarobex.notes.noteobject;

import android.content.Context;
import android.graphics.Bitmap;

import com.drarobex.notes.commons.database.model.Note;

public class ImageNoteObject extends GenericNoteObject implements ImageNoteObjectInterface {
    private Bitmap bitmap;
    private int mediaType;
    private String mediaPath;
    private String mediaPathCdn;
    private String mediaPathLocal;
    private long mediaSize;
    private boolean hasWatermark;
    private int imageType = 3;

    private boolean loaded = false;

    private boolean attachmentFlag = false;

    private final Context context;

    public ImageNoteObject(Context context, Note note) {
        super(context, note);
        this.context = context;
    }


    @Override
    public int getNoteType() {
        return this.imageType;
    }

    @Override
    public void setNote(Note note) {
        // Runs from the base constructor before this class's field initializers, so imageType is
        // still 0 in the setNoteType call below and the inherited noteType field gets 0; the
        // overridden getNoteType still answers 3.
        super.setNote(note);
        setNoteType(imageType);
        // super.setNote has already stored the Note, so these read from the same instance.
        setMediaPath(this.note.mmpath);
        setMediaPathCdn(this.note.mmpathcdn);
        setMediaPathLocal(this.note.mmpath_local);
        setMediaSize(this.note.mmsize);
        setMediaType(this.note.mmtype);
        setHasWatermark(this.note.has_watermark);
    }

    @Override
    public Note buildNote() {
        // super.buildNote calls syncFields as well, so the hook runs twice for each build.
        syncFields();

        note = super.buildNote();
        // Re-applies the overridden type after the base copy.
        note.note_type = getNoteType();
        note.mmpathcdn = getMediaPathCdn();
        note.mmpath = getMediaPath();
        note.mmpath_local = getMediaPathLocal();
        note.mmsize = getMediaSize();
        note.mmtype = getMediaType();
        note.has_watermark = getHasWatermark();
        return note;
    }

    public String getMediaPathCdn() {
        return this.mediaPathCdn;
    }

    public void setMediaPathCdn(String mediaPathCdn) {
        this.mediaPathCdn = mediaPathCdn;
    }

    public long getMediaSize() {return this.mediaSize; }

    public void setMediaSize(long mediaSize) {this.mediaSize = mediaSize;}


    public String getMediaPathLocal() {
        return this.mediaPathLocal;
    }

    public void setMediaPathLocal(String mediaPathLocal) {
        this.mediaPathLocal = mediaPathLocal;
    }

    public String getMediaPath() {
        return this.mediaPath;
    }

    public void setMediaPath(String mediaPath){
        this.mediaPath = mediaPath;
    }

    public int getMediaType() {
        return this.mediaType;
    }

    public void setMediaType(int mediaType) {this.mediaType = mediaType;}

    public boolean getAttachmentFlag() {return this.attachmentFlag;}

    public void setAttachmentFlag(boolean value){this.attachmentFlag = value; }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public void setBitmap(Bitmap bitmap) {this.bitmap = bitmap;}

    public boolean getHasWatermark() { return hasWatermark; }

    public void setHasWatermark(boolean value) { this.hasWatermark = value; }
}
