package com.drarobex.notes.ui.groupChannel;

import android.os.Bundle;

/**
 * Sends one note to each chosen user and lists what was sent.
 */
public interface GroupChannelPresenter {
    void initialize(Bundle savedInstanceState);

    void release();

    boolean isVoiceChatEnabled();

    boolean isPdfAttachmentEnabled();

    void resume();

    void pause();

    void register();

    void unregister();

    void resetLoadRequested();

    void clearSelection();

    void sendMessage();

    void refresh();

    Bundle saveState();

    void refreshNote(String noteId);

    void loadMore();

    void confirmDelete();

    void deleteSelectedNotes();
}
