/*
 * The callback through which the swipe helper reports the adapter position of a swiped row.
 */
package com.drarobex.notes.ui.notelist;

public interface TouchListenerPresenter {
    void onItemSwiped(int position);
}
