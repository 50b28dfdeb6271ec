// Stand-in for the library CircularReveal (io.codetail.animation.ViewAnimationUtils): the platform circular reveal.
package io.codetail.animation;

import android.view.View;

public final class ViewAnimationUtils {
    public static SupportAnimator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
        return new SupportAnimator(android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius));
    }
}
