package com.drarobex.notes.ui.imageviewer;

import android.net.Uri;
import android.os.Bundle;

/**
 * Loads the note image shown by PreviewView and shares it.
 */
public interface PreviewPresenter {
    void handleExtras(Bundle extras);

    String getTitle();

    Uri getShareUri();

    boolean hasWatermark();

    void release();
}
