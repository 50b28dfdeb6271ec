package com.drarobex.notes.commons.cameramodule.ui.imagegrabber;

import android.os.Bundle;

/**
 * Camera work behind ImageGrabberActivity: preview, capture, rotate and save.
 */
public interface ImageGrabberPresenter {
    void onCreate(Bundle savedInstanceState);

    void onPause();

    void onResume();

    void onDestroy();

    void switchCamera();

    void grabImage();

    void retake();

    void saveImage();

    void rotateImage(String imagePath);

    int getDisplayRotation();
}
