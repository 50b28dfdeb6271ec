/*
 * Activity operations that SharedContentReceiverPresenterImpl needs: reading the share's user and
 * MIME type, setting the layout, and showing channels, the empty state or the login screen.
 */
package com.drarobex.notes.ui.share;

import com.drarobex.notes.BaseView;
import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.notechannel.NoteChannelRecyclerAdapter;

public interface SharedContentReceiverView extends BaseView {

    void setLayout(int res_id);

    void openNoteCreator(Channel channel, int noteType);

    boolean showChannels(NoteChannelRecyclerAdapter adapter);

    String getSharedUserId();

    void redirectToLogin();

    String getSharedMimeType();

    void showEmptyState();
}
