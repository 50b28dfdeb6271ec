/*
 * Contract between the contacts list presenter and its screen: context and activity access, error
 * handling, loading and header state, and delivery or range updates of contact rows.
 */
package com.drarobex.notes.ui.contactslist;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.List;

public interface ContactsListView {
    void invalidateHeaders();
    void showErrorAndFinish();
    void setLoadingState(int state);
    void restoreState(Bundle savedInstanceState);
    Context getContext();
    Activity getHostActivity();

    void showContacts(List<ContactItem> contacts);

    void updateRange(int startPosition, int itemCount);

    void removeRange(int startPosition, int itemCount);
}
