/*
 * Lets a presenter show or hide question attachments and get contexts.
 */
package com.drarobex.notes.ui.community;

import android.content.Context;

public interface QuestionAttachmentView {

    void setAttachmentsVisible(boolean isVisible);

    Context getActivityContext();

    Context getAppContext();
}
