/*
 * Declares signatures only: lifecycle hooks from creation to destruction, saving and restoring
 * state, three image results passed as Intents, and callbacks for a missing user, a failed save or
 * a cancelled load. The implementing class decides their order and effect.
 */
package com.drarobex.notes.ui.profile;

import android.content.Intent;
import android.os.Bundle;

import com.drarobex.notes.commons.database.model.User;

/**
 * The own-profile screen's presenter, as ProfileActivity calls it.
 */
public interface ProfilePresenter {
    void onCreate(Bundle intent);

    void onStart();

    void onStop();

    void onDestroy();

    String getUserName();

    void updateAuthToken(String token);

    String getUserId();

    void shareLocation();

    void reloadUser();

    void onUserNotFound();

    void onSaveFailed();

    void onLoadCancelled();

    void handleCameraResult(Intent data);

    void handleGalleryResult(Intent data);

    void handleCropResult(Intent data);

    void onSaveInstanceState(Bundle bundle);

    void onRestoreInstanceState(Bundle bundle);

    void updateUser(User user);
}
