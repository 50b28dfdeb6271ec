/*
 * Screen operations that ProfilePresenterImpl drives: name, numbers and smart parent mode, errors,
 * dialogs, loading and upload progress, the child list, the cropper, and the two avatar ImageViews
 * it loads pictures into.
 */
package com.drarobex.notes.ui.profile;

import android.net.Uri;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.drarobex.notes.commons.database.model.User;

import java.util.List;

public interface ProfileView {
    void setDisplayName(CharSequence displayName);

    void setPhoneNumber(CharSequence phoneNumber);

    void setMobile2(CharSequence mobile2);

    void setUsername(CharSequence username);

    void showError(String message);

    void showUserNotFound();

    void setSmartParentMode(boolean enabled);

    /**
     * Receives null when the owner has no children; otherwise a list whose first entry is the
     * owner.
     */
    void showUsers(List<User> users);

    void showDialog(MaterialDialog dialog);

    void showLocationSettings();

    void finishActivity();

    boolean isLoading();

    void hideLoading();

    void showLoading();

    void showRetryPrompt();

    void showCropProgress();

    void updateUser(User user);

    void hideUploadProgress();

    void onProfileUpdated();

    ImageView getAvatarView();

    ImageView getHeaderAvatarView();

    void showCropper(Uri uri, Uri croppedUri);
}
