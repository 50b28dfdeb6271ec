/*
 * An implementing layout gets a RevealInfo naming the child, centre and radii, and an animator
 * from createAnimator. The REVEAL_RADIUS property lets that animator drive setRevealRadius on each
 * frame. The listener classes tie the animation's life to the layout: start calls startReveal,
 * cancel calls resetReveal and end calls stopReveal. They hold the layout weakly so it can be
 * collected. The ICS listener and its subclass also draw the layout in a hardware layer while the
 * animation runs.
 */
package com.drarobex.notes.views.revealanim;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.util.FloatProperty;

import java.lang.ref.WeakReference;

/**
 * A layout that can clip one child to a growing or shrinking circle (circular reveal).
 */
public interface RevealAnimator {

    RevealRadius REVEAL_RADIUS = new RevealRadius();

    void startReveal();

    void stopReveal();

    void resetReveal();

    void setRevealRadius(float value);

    float getRevealRadius();

    void setRevealInfo(RevealInfo info);

    SupportAnimator createAnimator();

    class RevealInfo {
        public final int centerX;
        public final int centerY;
        public final float startRadius;
        public final float endRadius;
        /**
         * Held weakly, so the info does not keep a removed view alive; isValid turns false once
         * the view is collected.
         */
        public final WeakReference<View> target;

        public RevealInfo(int centerX, int centerY, float startRadius, float endRadius, WeakReference<View> target) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.startRadius = startRadius;
            this.endRadius = endRadius;
            this.target = target;
        }

        public View getView() {
            return target.get();
        }

        public boolean isValid() {
            return getView() != null;
        }
    }

    class RevealFinishedGingerbread extends AnimatorListenerAdapter {
        /**
         * A weak reference, so a running animation does not keep the layout alive; each callback
         * does nothing once the layout is gone.
         */
        final WeakReference<RevealAnimator> target;

        public RevealFinishedGingerbread(RevealAnimator target) {
            this.target = new WeakReference<>(target);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            RevealAnimator t = target.get();
            if (t != null) {
                t.startReveal();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            RevealAnimator t = target.get();
            if (t != null) {
                t.resetReveal();
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            RevealAnimator t = target.get();
            if (t != null) {
                t.stopReveal();
            }
        }
    }

    /**
     * Draws the target in a hardware layer while the reveal runs.
     */
    class RevealFinishedIceCreamSandwich extends RevealFinishedGingerbread {
        int layerType;

        public RevealFinishedIceCreamSandwich(RevealAnimator target) {
            super(target);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            // The cast requires the RevealAnimator to be a View; any other implementer fails here
            // with a ClassCastException.
            View view = ((View) target.get());
            if (view != null) {
                // The old layer type is saved before switching to hardware, so restoreLayer can
                // put back whatever the view had.
                layerType = view.getLayerType();
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // The layer is restored before the parent listener runs resetReveal or stopReveal.
            restoreLayer();
            super.onAnimationCancel(animation);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            restoreLayer();
            super.onAnimationEnd(animation);
        }

        private void restoreLayer() {
            View view = ((View) target.get());
            if (view != null) {
                view.setLayerType(layerType, null);
            }
        }
    }

    /**
     * Adds nothing to the ICS listener and behaves the same.
     */
    class RevealFinishedJellyBeanMr2 extends RevealFinishedIceCreamSandwich {
        public RevealFinishedJellyBeanMr2(RevealAnimator target) {
            super(target);
        }
    }

    class RevealRadius extends FloatProperty<RevealAnimator> {
        public RevealRadius() {
            super("revealRadius");
        }

        @Override
        public void setValue(RevealAnimator object, float value) {
            object.setRevealRadius(value);
        }

        @Override
        public Float get(RevealAnimator object) {
            // The float is boxed to Float, as FloatProperty's get requires.
            return object.getRevealRadius();
        }
    }
}
