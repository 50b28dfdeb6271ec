/*
 * Contract between the create-group form and its presenter: the presenter reads the name,
 * description and user id from it, and answers through submit state, messages, dialogs, navigation
 * and the created channel.
 */
package com.drarobex.notes.ui.creategroup;

import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.drarobex.notes.commons.database.model.Channel;

/**
 * The create-group form as its presenter and host see it.
 */
public interface CreateGroupView {
    void setSubmitState(int state);

    String getGroupName();

    String getGroupDescription();

    String getUserId();

    void showMessage(String message);

    void openGroupScreen(Bundle data);

    void finishHost();

    void showDialog(MaterialDialog dialog);

    boolean canClose();

    void onChannelCreated(Channel channel);
}
