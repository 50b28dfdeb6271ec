package com.drarobex.notes.ui.contactslist;

import android.os.Bundle;

/**
 * The host of the contacts list: sends a note to the chosen contacts (extras user_id, channel_id,
 * usersList, allContacts).
 */
public interface ContactsListActivityView {
    void openGroupChannel(Bundle bundle);
}
