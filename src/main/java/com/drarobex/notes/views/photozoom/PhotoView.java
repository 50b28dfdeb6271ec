/*
 * Every touch event goes to both a ScaleGestureDetector and a GestureDetector. Pinches multiply
 * scale and build zoomMatrix, scrolls move that matrix only while zoomed, and single taps go to
 * the listener. applyZoom switches between FIT_CENTER at 1x and MATRIX with zoomMatrix above 1x.
 * setImageBitmap resets the zoom for each new image.
 */
package com.drarobex.notes.views.photozoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view that zooms with two fingers (1x to 4x), pans while zoomed, and reports a single
 * tap to its OnViewTouchActionListener. Bitmaps are held as FastBitmapDrawable.
 */
public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private final Matrix zoomMatrix = new Matrix();
    private float scale = 1f;
    private OnViewTouchActionListener listener;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // When starting from 1x, the zoom begins from the matrix FIT_CENTER was using, so
                // the image does not jump when the view switches to MATRIX.
                if (scale <= 1f) {
                    zoomMatrix.set(getImageMatrix());
                }
                // Clamped to 1 through 4. At scale 3.5 a pinch factor of 1.5 gives 5.25, which is
                // cut to 4, so the matrix is scaled by 4/3.5, about 1.14.
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = newScale / scale;
                scale = newScale;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyZoom();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    listener.toggleControls();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are the previous point minus the current one, so they are
                // negated to move the image with the finger.
                if (scale > 1f) {
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyZoom();
                }
                return true;
            }
        });
    }

    private void applyZoom() {
        if (scale <= 1f) {
            zoomMatrix.reset();
            setScaleType(ScaleType.FIT_CENTER);
        } else {
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(zoomMatrix);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        scale = 1f;
        zoomMatrix.reset();
        setScaleType(ScaleType.FIT_CENTER);
        setImageDrawable(bm == null ? null : new FastBitmapDrawable(bm));
    }

    public void setOnViewTouchActionListener(OnViewTouchActionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps this view receiving the later moves and the lift of each gesture,
        // so both detectors see the whole gesture.
        return true;
    }
}
