/*
 * Runs a capture screen: it picks the layout from the device orientation, drives a CameraPreview
 * on the view's preview surface, and holds the captured bitmap and its path for rotating and
 * saving. The flow is onCreate, then openCamera for a live preview, then grabImage, whose callback
 * stores and shows the capture, and then rotateImage, saveImage or retake. onPause and onResume
 * release or restart the camera only while the view reports a live preview, and onDestroy releases
 * it. cameraPreview, bitmap and imagePath are shared by these calls, and rotateImage also writes
 * bitmap from a background thread.
 */
package com.drarobex.notes.commons.cameramodule.ui.imagegrabber;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.crashlytics.android.Crashlytics;
import com.drarobex.notes.commons.R;
import com.drarobex.notes.commons.cameramodule.camera.CameraPreview;
import com.drarobex.notes.commons.cameramodule.utils.Constants;
import com.drarobex.notes.commons.cameramodule.utils.ImageUploaderUtils;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.UoloLogger;

public class ImageGrabberPersenterImpl implements ImageGrabberPresenter {

    private ImageGrabberView view;
    private SurfaceHolder surfaceHolder;

    private final Context context;
    private CameraPreview cameraPreview;
    private String imagePath;
    /**
     * Running total of rotation in degrees, stepped by 90 on each rotateImage call and wrapped: 90
     * becomes 180, then 270, then 0.
     */
    private int rotation = 90;
    /**
     * Capture currently on screen. It is set by the grab callback, by onCreate when restoring, and
     * by rotateImage, and it is read by rotateImage and saveImage.
     */
    private Bitmap bitmap;


    private int cameraId = 0;
    private int orientation;

    private static final int portraitLayout = R.layout.activity_image_grabber;
    private static final int landscapeLayout = R.layout.activity_image_grabber_landscape;


    /**
     * Passed to takePicture. On success it keeps the path and bitmap so later rotate and save
     * calls act on this capture.
     */
    GrabberCallback callback = new GrabberCallback() {

        @Override
        public void onImageGrabbed(Bitmap bitmap, String path) {
            imagePath = path;
            UoloLogger.info("ImageGrabberPresenter", "file: " + imagePath);
            view.showImage(bitmap, path);
            ImageGrabberPersenterImpl.this.bitmap = bitmap;
        }

        @Override
        public void onGrabError(Exception e) {
            UoloLogger.error("ImageGrabberPresenter", e.getMessage());
            // Posting to the main looper makes notifyCameraReady run on the UI thread, whatever
            // thread reports the error.
            Handler mainHandler = new Handler(Looper.getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    view.notifyCameraReady();
                }
            };
            mainHandler.post(myRunnable);
        }
    };


    public ImageGrabberPersenterImpl(ImageGrabberView view, Context context) {
        this.view = view;
        this.context = context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        orientation = context.getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            view.setLayout(landscapeLayout);
        }else {
            view.setLayout(portraitLayout);
        }

        // A preview state of 1 opens the camera. Any other value takes the already captured bitmap
        // back from the view so it can still be rotated or saved.
        if(view.getPreviewState() == 1) {
            openCamera();
        }else {
            bitmap = view.getImage();
        }
    }

    /**
     * The first call builds a 1280 by 760 preview with the view's orientation and wires it to the
     * surface holder and to tap-to-focus. Later calls only restart the existing preview.
     */
    public void openCamera() {
        if(cameraPreview != null) {
            cameraPreview.start();
        }else {
            surfaceHolder = view.getPreviewSurface().getHolder();
            cameraPreview = new CameraPreview(context, 1280, 760, view.getOrientation());
            cameraPreview.setCameraCallback(new CameraPreview.CameraCallback() {
                @Override
                public void onError() {
                    view.notifyCameraReady();
                }
            });
            surfaceHolder.addCallback(cameraPreview);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            // Handing the preview to PreviewSurfaceView turns on its tap-to-focus handling.
            view.getPreviewSurface().setListener(cameraPreview);
        }
    }

    @Override
    public void onPause() {
        if(cameraPreview != null && view.getPreviewState() == 1) {
            cameraPreview.releaseCamera();
        }
    }

    @Override
    public void onResume() {
        if(cameraPreview != null && view.getPreviewState() == 1) {
            cameraPreview.start();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the camera whatever the preview state, unlike onPause.
        if(cameraPreview != null) {
            cameraPreview.releaseCamera();
        }
    }

    /**
     * Moves the open preview to the other camera (back to front or front to back).
     */
    @Override
    public void switchCamera() {
        // Needs openCamera to have run first, since cameraPreview is only created there.
        cameraPreview.toggleCamera();
    }


    @Override
    public void grabImage() {
        UoloLogger.info("ImageGrabberPresenter", "grab image");
        if(cameraPreview != null) {
            cameraPreview.takePicture(callback);
        }else {
            UoloLogger.error("ImageGrabberPresenter", "camera preview is null");
        }
    }

    @Override
    public void retake() {
        view.clearImage();
        // Second and later openCamera calls reuse the existing preview and just start it.
        openCamera();
    }

    @Override
    public int getDisplayRotation() {
        // Returns the camera id from the preview when one exists, else the view's orientation
        // value.
        int rotation = cameraPreview != null ? cameraPreview.getCameraId() : view.getOrientation();
        return rotation;
    }

    @Override
    public void rotateImage(final String imagePath) {
        // Does nothing while no capture is held.
        if(bitmap != null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Locking the presenter makes rapid taps run one after another, each rotating
                    // the result of the previous one.
                    synchronized (ImageGrabberPersenterImpl.this) {
                    if (rotation >= 270) {
                        rotation =  0;
                    } else {
                        rotation = rotation + 90;
                    }
                    try {
                        // Each call turns the current bitmap a further 90 degrees; the rotation
                        // field only keeps the total.
                        bitmap = ImageUploaderUtils.rotateBitmap(context, bitmap, 90);
                        view.showImage(bitmap, imagePath);
                    }catch (Exception e) {
                        UoloLogger.error("ImageGrabberPresenter", "" + e);
                        Crashlytics.logException(new Exception (NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
                    }
                    }
                }
            });
            thread.start();

        }

    }



    @Override
    public void saveImage() {
        // saveBitmap returns null when bitmap is null or the write fails, and that null path is
        // what the view receives.
        imagePath = ImageUploaderUtils.saveBitmap(context, bitmap, Constants.IMAGE_DIRECTORY, "IMG_");
        view.showImagePath(imagePath);
    }

}
