package com.drarobex.notes.ui.community;

/**
 * Single callback that hands a message string to the community view.
 */
public interface CommunityViewPresenter {
    public void handleMessage(String s);
}
