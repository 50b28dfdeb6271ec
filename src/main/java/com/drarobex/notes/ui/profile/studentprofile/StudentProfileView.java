/*
 * Display operations the student profile presenter drives: filling profile fields, switching
 * loading, progress and empty states, showing messages, and starting camera, gallery and crop
 * screens; getContext supplies the context the presenter needs for adapters, content access and
 * network checks.
 */
package com.drarobex.notes.ui.profile.studentprofile;

import android.content.Context;
import android.net.Uri;

import com.drarobex.notes.ui.profile.ProfileAdapter;

public interface StudentProfileView {
    void launchCamera();

    void startCrop(Uri from, Uri to);

    void launchGallery();

    void hideEditOptions();

    boolean isDialogShowing();

    void setFullName(String fullName);

    void setClassName(String className);

    void setValidity(String validity);

    void setMobile(String mobile);

    void showProfilePic(String profilePicUrl);

    void setHomeAddress(String homeAddress);

    void setHomeAddressFromDiv(String homeAddress);

    void setBloodGroup(String bloodgroup);

    void setParentName(String parentname);

    /**
     * Receives the labelled text "Date Of Birth : ..." from the presenter, while setDob receives
     * the bare value or "--".
     */
    void setDOB(String dob);

    void setCity(String city);

    void setSchoolName(String division);

    void setAdapter(ProfileAdapter adapter);

    void hideLoading();

    void showEmptyState();

    void showMessage(String str);

    void showProgress();

    void onProfileUpdated();

    void hideProgress();

    Context getContext();

    void setBarcode(String barcode);

    void setVerified(boolean isVerified);

    void setDob(String format);
}
