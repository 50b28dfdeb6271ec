/*
 * Adapts a NineOldAndroids Animator, the property-animation backport, to SupportAnimator by
 * forwarding each call to it. Only a weak reference is kept, so every method reads it first and
 * silently does nothing once the Animator has been collected. In that case isRunning is false and
 * get returns null. The Animator stays usable here only while some other object keeps it
 * reachable.
 */
package com.drarobex.notes.views.revealanim;

import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;

import java.lang.ref.WeakReference;

/**
 * The reveal as a property animation of the frame's radius (before API 21).
 */
public class SupportAnimatorPreL extends SupportAnimator {
    private final WeakReference<Animator> animator;

    public SupportAnimatorPreL(Animator animator, RevealAnimator target) {
        super(target);
        this.animator = new WeakReference<>(animator);
    }

    /**
     * False tells callers that get returns a com.nineoldandroids.animation.Animator rather than a
     * platform one, so any cast has to target that type.
     */
    @Override
    public boolean isNativeAnimator() {
        return false;
    }

    @Override
    public Object get() {
        return animator.get();
    }

    @Override
    public void start() {
        Animator a = animator.get();
        if (a != null) {
            a.start();
        }
    }

    /**
     * The int widens to the long millisecond duration the library method takes.
     */
    @Override
    public void setDuration(int duration) {
        Animator a = animator.get();
        if (a != null) {
            a.setDuration(duration);
        }
    }

    @Override
    public void setInterpolator(Interpolator value) {
        Animator a = animator.get();
        if (a != null) {
            a.setInterpolator(value);
        }
    }

    @Override
    public void setStartDelay(int delay) {
        Animator a = animator.get();
        if (a != null) {
            a.setStartDelay(delay);
        }
    }

    /**
     * Reports false for a stopped animation and for a collected Animator alike, and reverse in the
     * base relies on that to decide whether a new animator may be built.
     */
    @Override
    public boolean isRunning() {
        Animator a = animator.get();
        return a != null && a.isRunning();
    }

    @Override
    public void cancel() {
        Animator a = animator.get();
        if (a != null) {
            a.cancel();
        }
    }

    @Override
    public void end() {
        Animator a = animator.get();
        if (a != null) {
            a.end();
        }
    }

    /**
     * Passing null removes every listener the Animator holds, not only those added through this
     * method. Each non-null call registers a fresh wrapper, so registering one listener twice
     * makes each event arrive twice.
     */
    @Override
    public void addListener(final AnimatorListener listener) {
        Animator a = animator.get();
        if (a == null) {
            return;
        }
        if (listener == null) {
            a.removeAllListeners();
            return;
        }
        // Bridges the library's listener, whose callbacks carry the Animator, to the four
        // argument-free callbacks of SupportAnimator.AnimatorListener.
        a.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.onAnimationRepeat();
            }
        });
    }
}
