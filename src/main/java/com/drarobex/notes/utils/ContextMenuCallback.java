package com.drarobex.notes.utils;

import android.view.MenuInflater;

/**
 * Gives a list the context menu to show for the item at a position.
 */
public interface ContextMenuCallback {

    MenuInflater getMenuInflater(int position);

    int getMenuResId(int position);
}
