package com.drarobex.notes.ui.profile.newProfile;

import android.content.Intent;
import android.graphics.Bitmap;

import com.drarobex.notes.commons.database.model.User;

/**
 * Actions of the newer student profile screen: the student shown, edits of DOB and blood group, and the
 * photo (grabbed or picked, cropped, uploaded).
 */
public interface StudentProfilePresenter {
    User getSelectedUser();

    void setSelectedUser(User user);

    void loadProfile();

    void updateDob(String dob);

    void updateBloodGroup(String bloodGroup);

    void onImageGrabberResult(Intent data);

    void onImageLoaded(Bitmap bitmap);

    void onCropResult(Intent data);

    void removePhoto();

    void viewPhoto();

    void selectAvatar();
}
