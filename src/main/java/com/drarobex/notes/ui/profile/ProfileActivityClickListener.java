/*
 * Forwards each click to the activity's presenter.shareLocation, reading the package-private
 * presenter field directly.
 */
package com.drarobex.notes.ui.profile;

import android.view.View;

class ProfileActivityClickListener implements View.OnClickListener {
    final ProfileActivity activity;

    ProfileActivityClickListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.presenter.shareLocation();
    }
}
