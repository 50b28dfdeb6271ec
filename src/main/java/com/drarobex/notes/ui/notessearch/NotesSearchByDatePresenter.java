/*
 * Declares signatures only: it hands the screen its list adapter and two typefaces, answers
 * channel, name and user queries, and reacts to date picks and search text changes.
 */
package com.drarobex.notes.ui.notessearch;

import android.graphics.Typeface;
import android.os.Bundle;
import com.drarobex.notes.noteobject.NoteObjectRecycleAdapter;

/**
 * Searches a channel's notes by text and date range.
 */
public interface NotesSearchByDatePresenter {
    void initialize(Bundle savedInstanceState);

    void pickStartDate();

    void pickEndDate();

    void onSearchChanged();

    Typeface getHeadingTypeface();

    Typeface getBodyTypeface();

    String getChannelId();

    NoteObjectRecycleAdapter getAdapter();

    String getChannelName();

    String getUserId();
}
