/*
 * Contract the presenter uses to drive the by-date search screen. It covers one-time init calls,
 * the date picker and label updates, list and empty-view toggles, navigation by intent and
 * dialogs, plus access to the context, the host activity and the current query text.
 */
package com.drarobex.notes.ui.notessearch;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.noteobject.NoteObjectRecycleAdapter;

import java.util.Date;

public interface NotesSearchByDateActivityView {
    void initToolbar();
    void initViews();
    Context getViewContext();
    BaseActivity getBaseActivity();
    /**
     * Opens a date picker preset to result and reports the chosen date to listener.
     */
    void showDatePicker(DatePickerDialog.OnDateSetListener listener, Date result);
    void setStartDateText(String string);
    void setEndDateText(String string);
    void initResultsList();
    void showResults(NoteObjectRecycleAdapter adapter);
    void startIntent(Intent intent);
    void showDialog(MaterialDialog dialog);
    void showListMessage(String txt);
    void initEmptyView();
    void showEmptyView();
    void hideEmptyView();
    void showList();
    void hideList();
    String getSearchText();
}
