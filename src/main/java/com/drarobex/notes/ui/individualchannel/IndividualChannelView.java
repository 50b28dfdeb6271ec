/*
 * Declares what a single-channel screen must offer its presenter. The presenter pushes an adapter,
 * text, loading and refresh states, notices, dialogs and the empty state into it. It reads back
 * the channel code, the header image and a Context, and asks it to open the details, members,
 * posts, settings or files screens, passing a Bundle of extras each time.
 */
package com.drarobex.notes.ui.individualchannel;

import android.content.Context;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;

public interface IndividualChannelView {
    void setHint(CharSequence input);

    void setAdapter(RecyclerView.Adapter adapter);

    void setLoading(boolean state);

    void clearInput();

    void setButtonEnabled(boolean enabled);

    void setRefreshing(boolean refreshing);

    void showEmptyState();

    void hideEmptyState();

    void setEmptyText(CharSequence text);

    void setTitle(CharSequence title);

    void setTitleAndMessage(CharSequence title, CharSequence message);

    void setTitleResId(int titleResId);

    void setSubtitle(CharSequence subtitle);

    void setIconResId(int iconResId);

    ImageView getHeaderImage();

    String getChannelCode();

    void showNotice(String message, int duration);

    void showConfirmation(CharSequence message, CharSequence sublabel);

    void showDialog(MaterialDialog dialog);

    void hideKeyboard();

    void setSwipeEnabled(boolean enabled);

    void setFooterText(CharSequence footerText);

    void showSnackBar(String message);

    /**
     * Each of these navigation calls gets the extras to forward; the interface sets no rule on
     * which keys they hold.
     */
    void showChannelDetails(Bundle extras);

    void showChannelMembers(Bundle extras);

    void showChannelPosts(Bundle extras);

    void showChannelSettings(Bundle extras);

    void showChannelFiles(Bundle bundle);

    Context getViewContext();
}
