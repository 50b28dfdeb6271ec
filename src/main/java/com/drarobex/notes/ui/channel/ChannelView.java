/*
 * Declares what a channel screen must let its presenter do: set header, name, subtitle, footer,
 * hint and status text, switch loading, empty, retry and tutorial states, drive the list through
 * an adapter and a RecyclerViewScrollListener, show dialogs and messages, and open other screens
 * with a Bundle of arguments.
 */
package com.drarobex.notes.ui.channel;

import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.drarobex.notes.BaseView;

public interface ChannelView extends BaseView{
    void setName(CharSequence name);

    void setSubtitle(CharSequence subtitle);

    void finishScreen();

    void openPicker(Bundle args);

    void openDetail(Bundle args);

    void setHeader(CharSequence title, CharSequence subtitle);

    void openProfile(Bundle profileData);

    void setQuickCameraVisible(boolean b);

    void setEnabledLabel(boolean enabled, CharSequence title);

    void setFooter(CharSequence footer);

    void openSettings(Bundle settingsBundle);

    /**
     * Receives a ready-built dialog; showing it is left to the implementation.
     */
    void presentDialog(MaterialDialog dialog);

    void setEnabledLabels(boolean enabled, CharSequence title, CharSequence status);

    void setStatusPair(boolean visible,CharSequence hint, CharSequence status);

    void setAdapter(RecyclerView.Adapter timelineAdapter);

    void setHint(CharSequence hint);

    void showEmpty();

    void openShare(Bundle args);

    void showStatus(boolean b, int hint, String status);

    void openEditor(Bundle extras);

    void setLoading(boolean loading);

    /**
     * The listener's showControls, hideControls and loadMore callbacks are how scrolling reaches
     * the rest of the screen.
     */
    void addScrollListener(RecyclerViewScrollListener onScrollListener);

    void setDetails(CharSequence status, CharSequence image);

    void setStatus(boolean visible, CharSequence title);

    /**
     * Takes a resource id, unlike showMessage below, which takes the text itself and a duration.
     */
    void showMessageRes(int message_id);

    void showMessage(String message, int duration);

    /**
     * One of only two methods that return a value to the caller; getAvatar is the other.
     */
    String getChannelId();

    void setTitle(String title);

    void setActionsVisible(boolean visible);

    void hideEmpty();

    void refreshView();

    void clearList();

    void notifyChanged();

    void showConfirm();

    void showRetry();
    void hideRetry();

    void showLoading();

    void closeView();

    void showTutorial();
    void dismissTutorial();

    void showTimestamp(long UNIX_CHAT_TIME);

    ImageView getAvatar();
    void hideInput();

}
