/*
 * Contract the presenter uses to drive the screen: layout choice, preview surface and state,
 * showing or clearing a capture, and readiness notices.
 */
package com.drarobex.notes.commons.cameramodule.ui.imagegrabber;

import android.graphics.Bitmap;

import com.drarobex.notes.commons.cameramodule.views.PreviewSurfaceView;

public interface ImageGrabberView {
    void setLayout(int layout);
    PreviewSurfaceView getPreviewSurface();
    void clearImage();
    /**
     * The presenter compares this with 1 to tell a live preview from a shown capture.
     */
    int getPreviewState();
    int getOrientation();
    Bitmap getImage();
    void notifyCameraReady();
    void showImage(Bitmap bitmap, String imagePath);
    void showImagePath(String path);
}
