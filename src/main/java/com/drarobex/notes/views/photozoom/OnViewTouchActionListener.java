package com.drarobex.notes.views.photozoom;

/**
 * Told when the user taps the photo once.
 */
public interface OnViewTouchActionListener {
    void toggleControls();
}
