package com.drarobex.notes.ui.promo;

import android.content.Context;
import android.os.Bundle;

import com.drarobex.notes.commons.database.noteobject.NoteObjectInterface;

import java.util.List;

/**
 * The promo list screen, as PromoListPresenterImpl reaches it.
 */
public interface PromoListView {
    Context getContext();

    void showPromos(List<NoteObjectInterface> notes);

    void close();

    void showPromo(Bundle bundle);
}
