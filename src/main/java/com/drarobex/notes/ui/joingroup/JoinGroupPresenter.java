package com.drarobex.notes.ui.joingroup;

import android.os.Bundle;

/**
 * Joins a group by its code for JoinGroupView.
 */
public interface JoinGroupPresenter {
    void init(Bundle argsBundle);

    void registerEventBus();

    void unregisterEventBus();

    void onJoinClicked();

    void release();

    void onResumed();

    void onPaused();

    boolean isRequestReady();

    void onHelpDismissed();
}
