/*
 * Exposes the screen's own context and the application context to callers.
 */
package com.drarobex.notes.ui.community;

import android.content.Context;

public interface AskQuestionView {
    Context getViewContext();

    Context getAppContext();
}
