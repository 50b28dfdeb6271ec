/*
 * Thin wrapper that builds a MediaUploaderModel on the given context and hands each upload to its
 * uploadNoteMedia, so any local file is stored before the note is sent.
 */
package com.drarobex.notes.ui.createnote;

import android.content.Context;

import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.User;

import org.json.JSONException;

/**
 * Uploads a note's attached file and sends the note, as MediaUploaderModel does.
 */
public class ImageUploaderModel {

    private final MediaUploaderModel mediaUploader;

    public ImageUploaderModel(Context context) {
        mediaUploader = new MediaUploaderModel(context);
    }

    /**
     * JSONException can only come from a note without a local file, which is sent at once; file
     * uploads report failures through the callback.
     */
    public void upload(Note note, User user, UploaderCallback callback) throws JSONException {
        mediaUploader.uploadNoteMedia(note, user, callback);
    }
}
