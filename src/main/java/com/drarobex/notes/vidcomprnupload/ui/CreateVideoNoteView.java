package com.drarobex.notes.vidcomprnupload.ui;

import java.util.ArrayList;


import com.drarobex.notes.ui.createnote.CreateNoteView;

/**
 * The video note screen.
 */
public interface CreateVideoNoteView extends CreateNoteView {

    void showVideoPreview();

    void hideVideoPreview();

    void clearVideoPreview();

    void openCamera();

    void setThumbnail(String thumbnailPath, String caption);

    void showCompressionProgress();

    void hideCompressionProgress();

    /** Finishes with the ids of the notes sent ("note_ids"). */
    void finishWithChannels(int resultCode, int success, ArrayList<String> noteIds);
}
