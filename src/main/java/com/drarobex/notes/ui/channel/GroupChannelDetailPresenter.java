package com.drarobex.notes.ui.channel;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import com.github.mrengineer13.snackbar.SnackBar;

/**
 * A group's details: members, code, invitation, photo and admin actions.
 */
public interface GroupChannelDetailPresenter {
    String getRemovedUserIds();

    void init(Bundle savedState);

    SnackBar.OnVisibilityChangeListener getVisibilityListener();

    void onDestroy();

    void saveState(Bundle bundle);

    void restoreState(Bundle savedState);

    void onMenuItemSelected(MenuItem item);

    void copyGroupCode();

    void onInviteClicked();

    void onCameraClicked();

    void onGalleryClicked();

    void onPickerClosed();

    void onCameraResult(Intent data);

    void onGalleryResult(Intent data);

    void onCropResult(Intent data);

    void onResume();

    void onPause();
}
