/*
 * The calls the splash presenter makes on its screen, from loading the background to closing.
 */
package com.drarobex.notes.ui.welcomescreen;

import android.content.Context;
import android.net.Uri;

public interface WelcomeScreenView {

    void closeScreen();

    void setBackgroundImage();

    void showImage(Uri imageUri, String caption);

    public Context getContext();

    void startUploaderService();


}
