package com.veldeto.smartparent.smartparent;

import android.graphics.Bitmap;

/**
 * The Smart Parent hub as its presenter and tab fragments see it.
 */
public interface SmartParentView {
    void updateUnreadCount(int unreadCount);

    void hideProgressDialog();

    /** yyyy-MM-dd key of the date picked in the date bar. */
    String getSelectedDate();

    void refreshFragments();

    void showError();

    void updateProfilePicture(Bitmap bitmap, int position);

    void showNoStudent();

    /** The date the tracking tab follows (yyyy-MM-dd). */
    String getTrackingId();

    void onMapLoadFailed();
}
