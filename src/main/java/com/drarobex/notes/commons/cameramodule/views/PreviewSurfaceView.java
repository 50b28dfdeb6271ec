/*
 * Camera preview surface that turns a tap into a focus area for the CameraPreview handed to it by
 * setListener. Touches before that call are ignored.
 */
package com.drarobex.notes.commons.cameramodule.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.drarobex.notes.commons.cameramodule.camera.CameraPreview;

public class PreviewSurfaceView extends SurfaceView {

    private CameraPreview cameraPreview;
    /**
     * Only setListener sets this, so whenever it is true cameraPreview is non-null.
     */
    private boolean focusEnabled = false;
    private boolean paused = false;


    public PreviewSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(3f);
        paint.setStyle(Paint.Style.STROKE);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int surfaceWidth = MeasureSpec.getSize(widthMeasureSpec);
        int surfaceHeight = MeasureSpec.getSize(heightMeasureSpec);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (focusEnabled && event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            int boxSize = 200;


            // Builds a 200-pixel box centred on the touch. On a 1000 by 2000 view, a tap at (500,
            // 1000) gives the box (400, 900, 600, 1100) and the focus rect (-200, -100, 200, 100).
            Rect touchRect = new Rect(
                    (int) (x - boxSize / 2),
                    (int) (y - boxSize / 2),
                    (int) (x + boxSize / 2),
                    (int) (y + boxSize / 2)
            );
            // map view coordinates to the camera's -1000..1000 focus area space
            Rect focusRect = new Rect(
                    touchRect.left * 2000 / this.getWidth() - 1000,
                    touchRect.top * 2000 / this.getHeight() - 1000,
                    touchRect.right * 2000 / this.getWidth() - 1000,
                    touchRect.bottom * 2000 / this.getHeight() - 1000
            );
            cameraPreview.focusAt(focusRect);
        }
        // Returning false leaves the event unconsumed, so later events of the same gesture are not
        // delivered here; only the ACTION_DOWN is used.
        return false;
    }


    public void setListener(CameraPreview cameraPreview) {
        this.cameraPreview = cameraPreview;
        focusEnabled = true;
    }

}
