/*
 * Receives either the captured bitmap with its file path, or the exception that stopped the
 * capture.
 */
package com.drarobex.notes.commons.cameramodule.ui.imagegrabber;

import android.graphics.Bitmap;

/**
 * Result of CameraPreview.takePicture.
 */
public interface GrabberCallback {
    void onImageGrabbed(Bitmap bitmap, String path);

    void onGrabError(Exception e);
}
