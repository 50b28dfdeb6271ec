/*
 * Callbacks the preview presenter uses to show the author and channel, close the screen later, and
 * reach the PhotoView.
 */
package com.drarobex.notes.ui.imageviewer;

import com.drarobex.notes.BaseView;
import com.drarobex.notes.views.photozoom.PhotoView;

public interface PreviewView extends BaseView{

    void showAuthor(String string);

    void showChannel(String string);

    void finishAfterDelay();

    PhotoView getPhotoView();
}
