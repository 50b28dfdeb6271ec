package com.drarobex.notes.ui.createnote;

import android.os.Bundle;

/**
 * Presenter of the checklist note screen.
 */
public interface CreateCheckListPresenter extends CreateNotePresenter {

    boolean restoreItems(Bundle savedInstanceState);
}
