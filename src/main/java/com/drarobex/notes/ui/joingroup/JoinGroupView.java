/*
 * Callbacks the join-group presenter uses to drive its screen: button progress state, snack bars,
 * dialogs, help, opening a joined group and closing, plus reading the entered group code.
 */
package com.drarobex.notes.ui.joingroup;

import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.drarobex.notes.BaseView;

public interface JoinGroupView extends BaseView {
    void onResultReceived(int requestCode, final int resultCode, final String data);

    void openActivityForResult(Bundle extras, int requestCode);

    void showDialog(final MaterialDialog dialog);

    void showProgressState(JoinGroupActivity.PROGRESS_STATE state);

    void showCreateGroupHelp(boolean isForced);

    void showSnackBar(final String msg);

    void showErrorAndExit();

    void closeScreen();

    void onJoinSuccess();

    boolean canSendRequest();

    String getGroupCode();

    void onHelpDismissed();
}
