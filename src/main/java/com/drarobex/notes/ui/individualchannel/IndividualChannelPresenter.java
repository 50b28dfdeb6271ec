/*
 * Declares signatures only, so what each call does is left to the implementing class. Callers pass
 * a Bundle at creation, single note ids as Strings and new ids as an ArrayList, and read back the
 * user and channel ids and two feature flags as booleans.
 */
package com.drarobex.notes.ui.individualchannel;

import android.os.Bundle;
import java.util.ArrayList;

/**
 * The one-to-one chat: loads and pages notes, sends text notes, selects, copies and deletes notes.
 */
public interface IndividualChannelPresenter {
    void onCreate(Bundle bundle);

    void onDestroy();

    void onResume();

    void onPause();

    void registerEventBus();

    void unregisterEventBus();

    boolean isVoiceChatEnabled();

    boolean isPdfAttachmentEnabled();

    void stopAudio();

    void resetReloadState();

    void sendNote();

    void refresh();

    void loadMoreNotes();

    String getUserId();

    String getChannelId();

    void addNote(String noteId);

    void addNewNotes(ArrayList<String> noteIds);

    void reloadNotes();

    void openProfile();

    void clearSelection();

    void confirmDeleteSelected();

    void confirmDeleteAll();

    void deleteSelectedNotes();

    void deleteAllNotes();

    void copySelectedMessage();
}
