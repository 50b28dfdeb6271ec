/*
 * The contract between the note list screen and its presenter. It covers lifecycle callbacks
 * forwarded from the view, loading and refreshing data, intent and share handling, search,
 * multi-select editing with select-all and delete, and getters the view reads for the title,
 * subtitle, icon, footer, current user, login, network and refresh state.
 */
package com.drarobex.notes.ui.notelist;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.commons.database.user.UserObject;

/**
 * Interface defining all presenter function for note list
 */
public interface NoteListPresenter {

  void onCreate(Bundle args);

  void onStart();

  void onResume();

  void onPause();

  boolean onBackPressed();

  void onStop();

  void onDestroy();

  void onRefresh();

  void showProgress();

  void removeItem(String query);

  String getTitle();

  void setTitle(String title);

  int getCurrentTab();

  void setCurrentTab(int tab);

  void onFinish();

  void handleIntent(Intent intent);

  void openChannel(Channel channel);

  void onNewIntent(Intent intent);

  void loadData();

  void reloadData();

  void handleShare(Intent intent);

  void onShareIntent(Intent shareIntent);

  void showMessage(String message);

  String getSubtitle();

  void setSubtitle(String subtitle);

  void setSearchQuery(String query);

  void onSearchClosed();

  void onSearchOpened();

  void onEditStarted();

  void onEditFinished();

  void onSelectAll();

  void onDeselectAll();

  void onDeleteSelected();

  /**
   * isSelectionMode, clearSelection and getSelectedCount together describe the multi-select state
   * that the edit, select and delete callbacks above change.
   */
  boolean isSelectionMode();

  void clearSelection();

  int getSelectedCount();

  int getItemCount();

  void resetUi();

  void onFabClicked();

  UserObject getCurrentUser();

  String getCategory();

  String getChannelName();

  boolean isLoggedIn();

  Drawable getIcon();

  boolean hasNetwork();

  String getFooterText();

  boolean isRefreshing();
}
