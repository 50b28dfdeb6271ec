package com.drarobex.notes.ui.contactslist;

import android.os.Bundle;
import java.util.List;

/**
 * Loads the contacts (groups and their members) for ContactsListView.
 */
public interface ContactsListPresenter {
    void initialize(Bundle args);

    void onDestroy();

    void onStart();

    void toggleHeader(int position, int childCount);

    void updateUsers(List<String> selectedUsers, String channelId);
}
