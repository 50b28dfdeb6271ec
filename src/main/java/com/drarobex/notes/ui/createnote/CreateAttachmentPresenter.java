package com.drarobex.notes.ui.createnote;

import android.net.Uri;
import android.os.Bundle;

/**
 * Presenter of the document note screen: attaches picked files, previews and removes them.
 */
public interface CreateAttachmentPresenter extends CreateNotePresenter {

    boolean attachUri(Uri uri);

    boolean removePreview();

    void restoreState(Bundle savedInstanceState);

    void startImageCapture();

    boolean canExit();
}
