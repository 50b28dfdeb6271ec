/*
 * Rotates a view about its vertical centre line over 700 ms to flip from fromView to toView: past
 * the halfway point it hides fromView, shows toView and shifts the angle by 180 degrees, so toView
 * starts edge-on and turns to face the viewer. The framework calls initialize, which sets the
 * pivot and camera, before applyTransformation. swapViews exchanges the views and clears reverse,
 * so a later run turns the other way.
 */
package com.drarobex.notes.ui.profile.studentprofile;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
    private View fromView;
    private View toView;
    private boolean reverse = true;
    private Camera camera;

    private float pivotX;
    private float pivotY;

    public FlipAnimation(View fromView, View toView) {
        this.fromView = fromView;
        this.toView = toView;
        setDuration(700);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public void swapViews() {
        reverse = false;
        View tmp = toView;
        toView = fromView;
        fromView = tmp;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        pivotX = width / 2;
        pivotY = height / 2;
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The PI terms cancel, so the angle is interpolatedTime times 180: at 0.25 it is 45, and
        // at 0.75 it becomes 135 - 180 = -45.
        float degree = (float) (interpolatedTime * Math.PI * 180.0 / Math.PI);
        if (interpolatedTime >= 0.5F) {
            degree -= 180.0F;
            fromView.setVisibility(View.GONE);
            toView.setVisibility(View.VISIBLE);
        }
        if (reverse) {
            degree = -degree;
        }
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(degree);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postTranslate(pivotX, pivotY);
    }
}
