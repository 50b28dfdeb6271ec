package com.drarobex.notes.ui.profile.newProfile;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.ui.profile.ProfileAdapter;

import java.util.List;

/**
 * The newer student profile screen (StudentNewProfileActivity) as its presenter drives it: a carousel of
 * students with the selected one's details. The older ID-card screen has its own view of this name in
 * ui.profile.studentprofile.
 */
public interface StudentProfileView {
    Context getContext();

    SharedPreferences getPrefs();

    void setStudents(ProfileAdapter adapter, List<User> students);

    void updateStudentList(List<User> students);

    void setStudentName(String name);

    void setClassName(String className);

    void setDob(String dob);

    void setBloodGroup(String bloodGroup);

    void setMobileNumbers(String numbers, String userMobileNo);

    void setSchoolName(String schoolName);

    void setFatherName(String name);

    void setMotherName(String name);

    void setStudentProfile(String studentProfile);

    void setAddress(String address);

    void setGender(String value);

    void setSalutation(String salutation);

    void setChildName(String childName);

    void setEditable(boolean editable);

    void onBloodGroupSelected(String bloodGroup);

    void startCrop(Uri source, Uri destination);

    void showToast(String message);

    void showProgress();

    void hideProgress();

    void showProgressDialog();

    void dismissProgressDialog();

    void onProfileLoaded();

    void onProfileUpdated();

    void closeScreen();

    boolean handleBackIntercept();

    void onViewPhotoSelected();

    void onAvatarSelected();
}
