/*
 * Actions a student profile screen asks of its presenter: start camera or gallery picks, handle
 * their results and the crop result, and read or edit the shown user.
 */
package com.drarobex.notes.ui.profile.studentprofile;

import android.content.Intent;

import com.drarobex.notes.commons.database.model.User;

public interface StudentProfilePresenter {
    void openCamera();

    void openGallery();

    void dismissDialog();

    void onCameraResult(Intent data);

    void onGalleryResult(Intent data);

    void onCropResult(Intent data);

    String getHomeAddress();

    void setDOB(String dob);

    void setEditHomeAddress(String address);

    User getCurrentUser();
}
