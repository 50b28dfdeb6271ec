/*
 * Builds circular reveal animations for a view whose parent implements RevealAnimator. The parent
 * first receives the reveal centre and radii. The platform reveal then runs the effect on Lollipop
 * and later, or a radius animation of the parent runs it on older releases, and either is wrapped
 * as a SupportAnimator. Also converts dp to pixels and offers an empty animator listener.
 */
package com.drarobex.notes.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.drarobex.notes.views.revealanim.RevealAnimator;
import com.drarobex.notes.views.revealanim.SupportAnimator;
import com.drarobex.notes.views.revealanim.SupportAnimatorLollipop;
import com.drarobex.notes.views.revealanim.SupportAnimatorPreL;

import java.lang.ref.WeakReference;

public class ViewAnimationUtils {

    private final static boolean hasLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    @TargetApi(21)
    public static SupportAnimator createReveal(View view, int cx, int cy,
                                               float startRadius, float endRadius) {
        // The parent is the object that draws the reveal, so any other parent is rejected with
        // IllegalArgumentException before anything is changed.
        if (!(view.getParent() instanceof RevealAnimator)) {
            throw new IllegalArgumentException("View must be inside RevealFrameLayout or RevealLinearLayout.");
        }
        RevealAnimator frame = (RevealAnimator) view.getParent();
        // The view is held through a WeakReference, which does not keep it from being garbage
        // collected.
        frame.setRevealInfo(new RevealAnimator.RevealInfo(cx, cy, startRadius, endRadius, new WeakReference<>(view)));
        if (hasLollipop) {
            return new SupportAnimatorLollipop(android.view.ViewAnimationUtils.createCircularReveal(view, cx, cy,
                    startRadius, endRadius), frame);
        } else {
            // Below Lollipop the frame's REVEAL_RADIUS property is animated from startRadius to
            // endRadius, with a finishing listener chosen by API level.
            ObjectAnimator animator = ObjectAnimator.ofFloat(frame, RevealAnimator.REVEAL_RADIUS, startRadius, endRadius);
            animator.addListener(createRevealListener(frame));
            return new SupportAnimatorPreL(animator, frame);
        }
    }

    private static Animator.AnimatorListener createRevealListener(RevealAnimator frame) {
        Animator.AnimatorListener listener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            listener = new RevealAnimator.RevealFinishedJellyBeanMr2(frame);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            listener = new RevealAnimator.RevealFinishedIceCreamSandwich(frame);
        } else {
            listener = new RevealAnimator.RevealFinishedGingerbread(frame);
        }
        return listener;
    }

    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // applyDimension scales by screen density and the cast truncates: 10 dp at density 2.75
        // gives 27.5, returned as 27.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return px;
    }

    /**
     * Empty implementation of the {@link com.nineoldandroids.animation.Animator.AnimatorListener}
     * interface.  Subclasses may override only the methods they are interested
     * in monitoring.
     */
    public static class SimpleAnimationListener implements com.nineoldandroids.animation.Animator.AnimatorListener {
        @Override
        public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
        }

        @Override
        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
        }

        @Override
        public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
        }

        @Override
        public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
        }
    }
}
