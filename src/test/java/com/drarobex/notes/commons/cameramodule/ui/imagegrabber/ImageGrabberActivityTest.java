/*
 * Drives ImageGrabberActivity on Robolectric's camera shadow. showPreview calls surfaceCreated on
 * the callbacks registered on the preview surface, standing in for a device surface coming up, and
 * returns the CameraPreview that opens the camera. The tests then tap buttons, feed a preview
 * frame through ShadowCamera, and read the camera id and the result intent. The photo test needs
 * the image folder to exist and waits for the confirmation layout before it confirms.
 */
package com.drarobex.notes.commons.cameramodule.ui.imagegrabber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import com.drarobex.notes.commons.R;
import com.drarobex.notes.commons.cameramodule.camera.CameraPreview;
import com.drarobex.notes.commons.cameramodule.utils.Constants;
import com.drarobex.notes.commons.cameramodule.views.PreviewSurfaceView;
import com.drarobex.notes.ui.Home;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** Preview, shoot, confirm: a JPEG IMG_*.jpg in the images folder, returned as "filename". */
@RunWith(RobolectricTestRunner.class)
public class ImageGrabberActivityTest {

    @Test
    public void takesAndSavesAPhoto() throws Exception {
        // The images folder is created first so the saved photo has somewhere to go.
        new File(Constants.IMAGE_DIRECTORY).mkdirs();
        ImageGrabberActivity activity = Robolectric.buildActivity(ImageGrabberActivity.class).setup().get();
        CameraPreview preview = showPreview(activity);
        Home.tap(activity.findViewById(R.id.click_button));
        // CameraPreview exposes no getter for the camera, so its field is read by reflection.
        Camera camera = ReflectionHelpers.getField(preview, "camera");
        ShadowCamera shadowCamera = shadowOf(camera);
        // Delivers the first callback buffer as a preview frame. get(0) throws if the click added
        // no buffer.
        shadowCamera.invokePreviewCallback(shadowCamera.getAddedCallbackBuffers().get(0));
        // Polls up to 100 times, at most about 5 s of real time. Each sleep gives other threads
        // time to work, and each idleFor runs the main looper's tasks and moves its clock 100 ms
        // ahead.
        for (int i = 0; i < 100 && activity.findViewById(R.id.confirmation_layout).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Home.tap(activity.findViewById(R.id.check_imageview));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File photo = new File(shadowOf(activity).getResultIntent().getStringExtra("filename"));
        assertTrue(photo.getName().startsWith("IMG_") && photo.length() > 0);
        // Canonical paths are compared so that relative or symlinked forms of the folder still
        // match.
        assertEquals(new File(Constants.IMAGE_DIRECTORY).getCanonicalPath(), photo.getParentFile().getCanonicalPath());
    }

    /** The switch button moves the preview from the back camera to the front one, still previewing. */
    @Test
    public void switchesToTheFrontCamera() {
        ImageGrabberActivity activity = Robolectric.buildActivity(ImageGrabberActivity.class).setup().get();
        CameraPreview preview = showPreview(activity);
        // The preview starts on camera id 1. After the switch tap it must report id 0 and still be
        // previewing.
        assertEquals(1, preview.getCameraId());
        Home.tap(activity.findViewById(R.id.switch_camera_imageview));
        assertEquals(0, preview.getCameraId());
        Camera camera = ReflectionHelpers.getField(preview, "camera");
        assertTrue(camera != null && shadowOf(camera).isPreviewing());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
    }

    /** The preview's surface comes up, as on a device, and opens the camera. */
    private static CameraPreview showPreview(ImageGrabberActivity activity) {
        PreviewSurfaceView surface = activity.findViewById(R.id.preview_surface);
        CameraPreview preview = null;
        // Calls surfaceCreated on every callback registered on the fake holder and casts the last
        // one to CameraPreview. If none is registered the result is null, and a callback of
        // another type throws ClassCastException.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
            preview = (CameraPreview) callback;
        }
        return preview;
    }
}
