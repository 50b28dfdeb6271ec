/*
 * Slides a view out by translating it down by its height plus its bottom margin, and moves it back
 * to 0 to show it, either animated over 200 ms or at once. If the view has not been laid out yet,
 * the move waits for the next pre-draw.
 */
package com.drarobex.notes.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class ScrollAnimatorHelper {
    private boolean visible = true;
    private View view;
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    public ScrollAnimatorHelper(View view) {
        this.view = view;
    }

    public void show(boolean animate) {
        setVisible(true, animate, false);
    }

    public void hide(boolean animate) {
        setVisible(false, animate, false);
    }

    public void setVisible(final boolean visible, final boolean animate, boolean force) {
        if (this.visible == visible && !force) {
            return;
        }
        // The new state is recorded before any deferral, so repeated calls with the same value
        // return early instead of adding more listeners.
        this.visible = visible;
        int height = view.getHeight();
        if (height == 0 && !force) {
            // Not laid out yet: retry once the view is about to be drawn
            ViewTreeObserver vto = view.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        ViewTreeObserver currentVto = view.getViewTreeObserver();
                        if (currentVto.isAlive()) {
                            // The listener removes itself so it runs only once, then forces the
                            // update so that a height still at zero cannot defer again.
                            currentVto.removeOnPreDrawListener(this);
                        }
                        setVisible(visible, animate, true);
                        // Returning true lets the current frame draw.
                        return true;
                    }
                });
                return;
            }
        }

        // Example: a height of 56 and a bottom margin of 16 give 72 when hidden; if the observer
        // was dead, the height stays 0 and only the margin is used.
        int translationY = visible ? 0 : (height + getBottomMargin());
        if (animate) {
            ViewPropertyAnimator.animate(view)
                    .setInterpolator(interpolator)
                    .setDuration(200L)
                    .translationY((float) translationY);
        } else {
            ViewHelper.setTranslationY(view, translationY);
        }
    }

    private int getBottomMargin() {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            return ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }
        return 0;
    }
}
