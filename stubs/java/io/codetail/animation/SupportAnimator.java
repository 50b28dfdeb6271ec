// Stand-in for the library CircularReveal (io.codetail.animation.SupportAnimator): wraps the platform reveal Animator,
// as the library does from API 21 on (where reverse() gives null).
package io.codetail.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.animation.Interpolator;

public class SupportAnimator {
    private final Animator animator;

    SupportAnimator(Animator animator) { this.animator = animator; }

    public void start() { animator.start(); }

    public void setDuration(int duration) { animator.setDuration(duration); }

    public void setInterpolator(Interpolator value) { animator.setInterpolator(value); }

    public SupportAnimator reverse() { return null; }

    public void addListener(final AnimatorListener listener) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationStart(Animator a) { listener.onAnimationStart(); }
            @Override public void onAnimationEnd(Animator a) { listener.onAnimationEnd(); }
            @Override public void onAnimationCancel(Animator a) { listener.onAnimationCancel(); }
            @Override public void onAnimationRepeat(Animator a) { listener.onAnimationRepeat(); }
        });
    }

    public interface AnimatorListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }
}
