package com.drarobex.notes.ui.promo;

import android.os.Bundle;

import com.drarobex.notes.commons.database.noteobject.NoteObjectInterface;

/**
 * Loads the promo notes of the user named in the bundle and opens the chosen one.
 */
public interface PromoListPresenter {
    void loadPromos(Bundle bundle);

    void onDestroy();

    void onPromoSelected(NoteObjectInterface note);
}
