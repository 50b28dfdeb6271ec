/*
 * The calls TagFilterPresenterImpl makes on its screen. showLayout must come before showNotes,
 * whose views come from that layout, and getChannelId and getTag supply the inputs that start
 * checks.
 */
package com.drarobex.notes.ui.tagfilter;

import com.drarobex.notes.BaseView;
import com.drarobex.notes.commons.database.noteobject.NoteObjectInterface;
import com.drarobex.notes.noteobject.NoteObjectRecycleAdapter;

import java.util.ArrayList;

public interface TagFilterView extends BaseView {

    public void showLayout(int layout);

    public void showNotes(NoteObjectRecycleAdapter adapter);

    public void updateNotes(NoteObjectRecycleAdapter adapter, ArrayList<NoteObjectInterface> notes);

    public void showTitle(String tag);

    public void showError();

    public String getChannelId();

    public String getTag();
}
