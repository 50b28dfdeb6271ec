/*
 * Callbacks for a join screen: read input, hide help, open a channel, or exit.
 */
package com.drarobex.notes.ui.joingroup;

import android.os.Bundle;

public interface JoinGroupActivityView {
    String getInputText();

    void hideTooltip();

    void dismissDialog();

    void openChannel(Bundle data, int resultCode);

    void showErrorAndExit();
}
