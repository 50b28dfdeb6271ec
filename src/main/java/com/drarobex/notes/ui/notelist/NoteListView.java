/*
 * Lists the calls that any home-screen implementation must answer, and since it extends BaseView,
 * implementers owe those methods too. Most calls are show and hide or set pairs for one piece of
 * UI. A few return state the caller reads back, such as the search text, the input text and which
 * tab is active. Others navigate, handing over a Bundle, an Intent or a Channel.
 */
package com.drarobex.notes.ui.notelist;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.drarobex.notes.BaseView;
import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.ui.notessearch.adapters.NoteSearchChannelAdapter;
import com.drarobex.notes.ui.notessearch.adapters.NoteSearchNoteAdapter;

/**
 * The home screen as its presenter and its hosted fragments drive it. What a method does is in
 * NoteListActivity's body, not always in its name.
 */
public interface NoteListView extends BaseView {

    void showProgress();

    void hideProgress();

    void showNoteBanner();

    void hideNoteBanner();

    void hideSearchPanels();

    void showEmptyState();

    void showSearchChannelPanel();

    void showSearchNotePanel();

    /**
     * The dialog arrives already built by the caller, so its date and listener are set before this
     * call.
     */
    void showDatePicker(DatePickerDialog datePickerDialog);

    void setFromDateLabel(String label);

    void setToDateLabel(String label);

    void onSearchDismissed();

    void onSearchCleared();

    void setTabsVisible(boolean visible);

    boolean isFeedTabSelected();

    boolean isContentTabActive();

    void setTopNotesBarHidden(boolean hidden);

    void openChannelScreen(Bundle bundle);

    /**
     * This is varargs, so a call with no bundles passes an empty array, not null.
     */
    void initFragmentTabs(Bundle... bundles);

    void updateFeedTab(boolean tab);

    void updateCommunityTab(boolean community);

    void updateUnreadCounts();

    void refreshOptionsMenu();

    void startWebSocketService();

    void redirectToLogin();

    void setTitleText(CharSequence title);

    void openJoinGroup(Bundle bundle);

    String getInputText();

    /**
     * Overloaded with openChannel(Bundle, int); a call with a bare null argument is ambiguous
     * between the two and will not compile.
     */
    void openChannel(Channel channel);

    void openChannel(Bundle bundle, int requestCode);

    void showSnackBar(String snackBarMessage);

    void showJoinGroupFragment();

    void dismissCreateGroupFragment();

    void showGoToGroupDialog(CharSequence title, CharSequence message, boolean leftGroup, String channelId);

    void setupDrawer();

    void updateProfileIcon(Drawable drawable);

    void showUpdateDialog();

    void showUnsupportedVersionDialog();

    void hideViewPager();

    void showViewPager();

    void showSearchHeader();

    void hideSearchHeader();

    void showDateRangeFilter();

    void hideDateRangeFilter();

    void showLoadingOverlay();

    void hideLoadingOverlay();

    void openPlayStore();

    void showProgressDialog(String title, String message);

    void dismissProgressDialog();

    void showAuthFailureDialog();

    void restartSplash();

    void showCreateGroupTooltip();

    void dismissTooltip();

    void showTileHint(String tag, CharSequence title);

    void openIndividualChannel(Bundle bundle);

    /**
     * Both this and launchIntent take an Intent with the same shape; how they differ rests only
     * with the implementation.
     */
    void startIntent(Intent intent);

    void refreshDrawer();

    void openWelcomeScreen();

    String getSearchText();

    void launchIntent(Intent intent);

    void showSyncIndicator();

    /**
     * The caller builds both search adapters and hands them in, one per search panel.
     */
    void setChannelSearchAdapter(NoteSearchChannelAdapter adapter);

    void setNoteSearchAdapter(NoteSearchNoteAdapter adapter);
}
