/*
 * Declares what the channel presenter needs from its screen: list and text setters, input access,
 * avatar and context lookup, messages and dialogs, and ways to finish or open the composer.
 */
package com.drarobex.notes.ui.groupChannel;

import android.content.Context;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.ImageView;

public interface GroupChannelView {
    void setAdapter(RecyclerView.Adapter adapter);

    void setInputText(CharSequence text);

    void setTitle(CharSequence title);

    void setSubtitle(CharSequence subtitle);

    void setChildSelectorVisible(boolean visible);

    void setSendEnabled(boolean enabled);

    void scrollToPosition(int position);

    void showErrorAndFinish();

    void finishWithResult(int result, int stopReason, String extraData);

    void showLoading();

    void hideInput();

    void refreshView();

    ImageView getAvatarView();

    Context getContext();

    void setSelectionMode(boolean selectionMode);

    String getInputText();

    void showMessage(CharSequence charSequence);

    void showDialog(CharSequence title, CharSequence content);

    /**
     * Receives the presenter's saveState bundle, carrying the channel, user and recipient ids.
     */
    void openComposer(Bundle savedState);
}
