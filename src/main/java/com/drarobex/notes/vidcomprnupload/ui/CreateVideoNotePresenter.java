package com.drarobex.notes.vidcomprnupload.ui;

import android.os.Bundle;

import com.drarobex.notes.ui.createnote.CreateNotePresenter;

/**
 * Presenter of the video note screen: one video, taken or picked, compressed when large.
 */
public interface CreateVideoNotePresenter extends CreateNotePresenter {

    void startImageCapture();

    void addCapturedImage(String path);

    void removePreview();

    boolean hasNoVideo();

    Bundle saveState(Bundle bundle);

    void restoreState(Bundle b);

    void ensureIndividualChannel(String recipientId);
}
