package com.drarobex.notes.ui.creategroup;

/**
 * Creates a group from the form of a CreateGroupView.
 */
public interface CreateGroupPresenter {
    void createGroup();

    void destroy();

    void pause();

    void resume();

    boolean canExit();
}
