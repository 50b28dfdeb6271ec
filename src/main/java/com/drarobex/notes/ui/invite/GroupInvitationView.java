/*
 * Callbacks the invitation presenter uses to set the headline and code, notify the user, launch
 * share intents, or close.
 */
package com.drarobex.notes.ui.invite;

import android.content.Intent;

import com.drarobex.notes.BaseView;

public interface GroupInvitationView extends BaseView {
    void setHeadline(CharSequence headline);

    void setCode(CharSequence groupCode);

    void showSnackBar(String message);

    void launchShareIntent(Intent share);

    void showErrorAndExit();
}
