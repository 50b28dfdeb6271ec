/*
 * Frame layout that clips one child to a circle while a reveal runs. setRevealInfo names the
 * child, the center and the radii, and createAnimator builds an animator for them. Each radius
 * change goes through setRevealRadius, which stores it and invalidates the child's bounds so
 * drawChild redraws that child clipped to a circle of that radius. startReveal and stopReveal turn
 * the clipping on and off; other children always draw normally.
 */
package com.drarobex.notes.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.drarobex.notes.utils.ViewAnimationUtils;
import com.drarobex.notes.views.revealanim.RevealAnimator;
import com.drarobex.notes.views.revealanim.SupportAnimator;

public class RevealFrameLayout extends FrameLayout implements RevealAnimator {
    private boolean revealing;
    private float revealRadius;
    /**
     * Reused bounds of the revealed child in this layout's coordinates, so each radius update
     * repaints only that area.
     */
    private final Rect hitRect = new Rect();
    private RevealAnimator.RevealInfo revealInfo;
    private Path clipPath = new Path();

    @SuppressWarnings("unused")
    public RevealFrameLayout(Context context) {
        this(context, null);
    }

    @SuppressWarnings("unused")
    public RevealFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void startReveal() {
        revealing = true;
    }

    @Override
    public void stopReveal() {
        revealing = false;
        invalidate(hitRect);
    }

    @Override
    public void resetReveal() {
        stopReveal();
    }

    @Override
    public void setRevealRadius(float radius) {
        revealRadius = radius;
        // Requires setRevealInfo to have been called first; the child's hit rect is refreshed on
        // every update, so the invalidated area follows the child's current position.
        revealInfo.getView().getHitRect(hitRect);
        invalidate(hitRect);
    }

    @Override
    public float getRevealRadius() {
        return revealRadius;
    }

    @Override
    public void setRevealInfo(RevealAnimator.RevealInfo revealInfo) {
        this.revealInfo = revealInfo;
    }

    @Override
    public SupportAnimator createAnimator() {
        // Returns null when no valid info is set or a reveal is already running, so callers must
        // check the result before starting it.
        return revealInfo != null && revealInfo.isValid() && !revealing
                ? ViewAnimationUtils.createReveal(revealInfo.getView(), revealInfo.centerX, revealInfo.centerY, revealInfo.startRadius, revealInfo.endRadius)
                : null;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {

        // While revealing, revealInfo must be non-null because its child is compared here; the
        // save and restoreToCount pair keeps the circular clip from affecting the children drawn
        // after this one.
        if (revealing && child == revealInfo.getView()) {
            int save = canvas.save();

            clipPath.reset();
            clipPath.addCircle(revealInfo.centerX, revealInfo.centerY, revealRadius, Path.Direction.CW);
            canvas.clipPath(clipPath);
            boolean result = super.drawChild(canvas, child, drawingTime);

            canvas.restoreToCount(save);
            return result;
        } else {
            return super.drawChild(canvas, child, drawingTime);
        }
    }
}
