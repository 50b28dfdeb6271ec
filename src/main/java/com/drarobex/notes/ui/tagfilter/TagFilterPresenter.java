package com.drarobex.notes.ui.tagfilter;

import android.os.Bundle;

/**
 * Loads a channel's notes that carry one tag.
 */
public interface TagFilterPresenter {
    void start(Bundle savedInstanceState);

    int getNoteCount();

    String getTag();

    void release();
}
