/*
 * Declares what the presenter needs from the screen: the header avatar and name, the notes
 * adapter, messages, the selection bar and its title, a progress indicator, and opening a calendar
 * insert or a preview from a bundle.
 */
package com.drarobex.notes.ui.schedulednotes;

import android.os.Bundle;

import com.veldeto.smartparent.utils.CircularImageView;
import com.drarobex.notes.noteobject.NoteObjectRecycleAdapter;

interface ScheduleNotesView {
    CircularImageView getAvatarView();

    void openCalendarEvent(android.os.Bundle b1);

    void setNotesAdapter(NoteObjectRecycleAdapter adapter);

    void showMessage(String selectedToChange_senderCanChange);

    void setSelectionBarVisible(boolean b);

    void openPreview(Bundle b);

    void setSelectionTitle(String selectedNotesTitle);

    void showProgress(boolean b);

    void setChannelName(String name);
}
