package com.drarobex.notes.ui.invite;

import android.os.Bundle;

/**
 * Invites people to a group by its code.
 */
public interface GroupInvitationPresenter {
    void loadGroup(Bundle bundle);

    void shareViaWhatsApp();

    void shareViaEmail();

    void shareViaSms();

    void shareGeneric();

    void copyGroupCode();

    void copyInstructions();
}
