/*
 * Declares the operations a channel screen's presenter offers: lifecycle hooks, refreshing and
 * paging the list, retrying, clearing selections and dialogs, opening camera or gallery, and
 * queries such as title, subtitle, item count, editability and loading state. It also hands the
 * view the refresh and click listeners it attaches, so those callbacks reach the presenter.
 */
package com.drarobex.notes.ui.channel;

import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;

public interface ChannelPresenter {

    void pause();

    void loadArguments(Bundle bundle);

    void setChannelName(String channelName);

    void updateSchedule(String schedule, Calendar calendar);

    void updateMemberIds(ArrayList<String> memberIds);

    void stop();

    SwipeRefreshLayout.OnRefreshListener getRefreshListener();

    String getTitle();

    String getSubtitle();

    View.OnClickListener getActionListener();

    void refresh();

    void onResume();

    void onPause();

    void onDestroy();

    void loadMore();

    void refreshList();

    void retry();

    void onAddClicked();

    void openCamera();

    void openGallery();

    boolean isEditable();

    boolean isLoading();

    boolean hasChanges();

    void clearSelection();

    void dismissDialogs();

    void onError();

    int getCount();

    void reset();
}
