package com.drarobex.notes.ui.share;

import android.os.Bundle;

/**
 * Lists the channels that shared content can be sent to.
 */
public interface SharedContentReceiverPresenter {
    void onCreate(Bundle savedInstanceState);

    String getUserId();
}
