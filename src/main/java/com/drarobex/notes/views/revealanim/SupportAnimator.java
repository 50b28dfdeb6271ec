/*
 * Gives callers one set of calls to start, time, cancel and listen to a reveal animation,
 * whichever animation library runs it. Each subclass keeps the real animator and forwards every
 * call to it. isNativeAnimator and get tell a caller which kind is held and hand over the object
 * itself. The base holds the RevealAnimator target weakly and asks it for a fresh animator through
 * reverse.
 */
package com.drarobex.notes.views.revealanim;

import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;

/**
 * A reveal animation, run by the platform animator or by a property animation on the frame.
 */
public abstract class SupportAnimator {
    /**
     * Held weakly so this animator never keeps the target alive; once the target is collected,
     * reverse returns null.
     */
    protected final WeakReference<RevealAnimator> target;

    public SupportAnimator(RevealAnimator target) {
        this.target = new WeakReference<>(target);
    }

    public abstract boolean isNativeAnimator();

    public abstract Object get();

    public abstract void start();

    public abstract void setDuration(int duration);

    public abstract void setInterpolator(Interpolator value);

    public abstract void setStartDelay(int delay);

    public abstract boolean isRunning();

    public abstract void cancel();

    public abstract void end();

    public abstract void addListener(AnimatorListener listener);

    /**
     * A new animator for the frame's reveal, or null while this one runs.
     */
    public SupportAnimator reverse() {
        // A running animator is never replaced: the caller gets null and has to wait for the end
        // or cancel first.
        if (isRunning()) {
            return null;
        }
        RevealAnimator t = target.get();
        if (t != null) {
            return t.createAnimator();
        }
        return null;
    }

    public interface AnimatorListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }

    /**
     * The empty bodies let a listener override only the callbacks it needs.
     */
    public static abstract class SimpleAnimatorListener implements AnimatorListener {
        @Override
        public void onAnimationStart() {
        }

        @Override
        public void onAnimationEnd() {
        }

        @Override
        public void onAnimationCancel() {
        }

        @Override
        public void onAnimationRepeat() {
        }
    }
}
