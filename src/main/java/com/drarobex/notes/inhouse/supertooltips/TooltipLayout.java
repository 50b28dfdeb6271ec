/*
 * A FrameLayout that overlays tooltips. showTooltip records a Tooltip and adds its pointer view at
 * wrap-content size. Every layout pass then moves each recorded pointer view next to its anchor's
 * screen location, clamped inside this layout. The tip point it computes, relative to the pointer
 * view, goes to TooltipPointerView so the arrow lines up with the anchor. hideTooltip drops the
 * tooltip from the list and removes its view, either at once or after a fade. Anchor positions are
 * screen coordinates while setX/setY are relative to this layout, so the two match only when the
 * layout starts at the screen's top-left.
 */
package com.drarobex.notes.inhouse.supertooltips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.crashlytics.android.Crashlytics;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.util.ArrayList;
import java.util.List;

public class TooltipLayout extends FrameLayout {

    /**
     * Tooltips currently shown; onLayout walks this list on every pass, and hideTooltip removes
     * from it.
     */
    private List<Tooltip> tooltips = new ArrayList<>();

    public TooltipLayout(Context context) {
        super(context);
    }

    public TooltipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TooltipLayout(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    public void showTooltip(Tooltip tooltip) {
        showTooltip(tooltip, true);
    }
    public void showTooltip(Tooltip tooltip, boolean animated) {
        // The tooltip goes into the list before its view is added, so the layout pass that addView
        // triggers already positions it.
        tooltips.add(tooltip);

        View pointerView = tooltip.getPointerView();
        if ( pointerView != null) {

            View tooltipView = tooltip.getPointerView();
            UoloLogger.info("TooltipLayout", "tooltipView: "+tooltipView.getWidth()+" "+tooltipView.getHeight());
            // Wrap-content lets TooltipPointerView.onMeasure pick its own size from its children.
            this.addView(pointerView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            tooltip.setShowing(true);

            this.requestLayout();
            if (animated) {
                // Fades in over 500 ms; only the view's alpha is animated, not its position.
                Animation anim = new AlphaAnimation(0, 1);
                anim.setDuration(500);
                tooltipView.startAnimation(anim);
            }

        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are laid out first so each pointer view's width and height are known for the
        // clamping below.
        super.onLayout(changed, l, t, r, b);
        UoloLogger.info("TooltipLayout", "onLayout");

        for (Tooltip tip : tooltips) {
            // Each tooltip has its own try block, so one failure does not stop the rest from being
            // placed, for example a collected anchor giving a null view.
            try {
                TooltipPointerView view = (TooltipPointerView) tip.getPointerView();

                View anchor = tip.getAnchorView();
                int[] anchorLoc = new int[2];
                anchor.getLocationOnScreen(anchorLoc);

                UoloLogger.info("TooltipLayout", "anchor location: " + anchorLoc[0] + " " + anchorLoc[1]);
                View contentView = tip.getContentView();
                int gravity = tip.getGravity();

                int left = 0;
                int top = 0;
                int tipX = 0;
                int tipY = 0;
                int margin = tip.getEdgeMargin();

                switch (gravity) {

                    case Gravity.BOTTOM:
                        // Centred horizontally on the anchor, with the top edge at the anchor's
                        // vertical middle. Example: anchor x=100 and width 60, view width 200,
                        // gives left = 100+30-100 = 30, which the 20-pixel margin leaves
                        // unchanged.
                        left = anchorLoc[0] + anchor.getWidth() / 2 - view.getWidth() / 2;
                        top = anchorLoc[1] + anchor.getHeight() / 2;

                        // Keeps the view at least margin pixels from the left and right edges; the
                        // left bound is checked first.
                        if (left < margin) {
                            left = margin;
                        } else if (left + view.getWidth() + margin > this.getWidth()) {
                            left = this.getWidth() - view.getWidth() - margin;
                        }

                        // The anchor's horizontal centre, measured from the view's left edge, so
                        // the arrow still meets the anchor after clamping. Example: anchor x=0 and
                        // width 40, view width 200, margin 20: left = 20-100 = -80, clamped to 20,
                        // so tipX = 20-20 = 0.
                        tipX = anchorLoc[0] + anchor.getWidth() / 2 - left;
                        tipY = 0;
                        break;

                    case Gravity.TOP:
                        left = anchorLoc[0] + anchor.getWidth() / 2 - view.getWidth() / 2;
                        // The bottom edge ends up half the anchor's height above the anchor's top
                        // edge.
                        top = anchorLoc[1] - view.getHeight() - anchor.getHeight() / 2;

                        if (left < margin) {
                            left = margin;
                        } else if (left + view.getWidth() + margin > this.getWidth()) {
                            left = this.getWidth() - view.getWidth() - margin;
                        }

                        tipX = anchorLoc[0] + anchor.getWidth() / 2 - left;
                        // The tip sits on the view's bottom edge, and BackgroundView draws the
                        // arrow upward from it.
                        tipY = view.getHeight();
                        break;

                    case Gravity.LEFT:
                        left = anchorLoc[0] - view.getWidth();
                        // The view's top is placed half the content view's height, not the pointer
                        // view's, above the anchor's top edge.
                        top = anchorLoc[1] - contentView.getHeight() / 2;

                        if (top < margin) {
                            top = margin;
                        } else if (top + view.getHeight() + margin > this.getHeight()) {
                            top = this.getHeight() - view.getHeight() - margin;
                        }

                        // The tip sits on the view's right edge, the side next to the anchor.
                        tipX = view.getWidth();
                        // The anchor's top edge relative to the view, which follows the anchor
                        // after vertical clamping.
                        tipY = anchorLoc[1] - top;
                        break;

                    case Gravity.RIGHT:
                        left = anchorLoc[0] + anchor.getWidth();
                        top = anchorLoc[1] - contentView.getHeight() / 2;

                        if (top < margin) {
                            top = margin;
                        } else if (top + view.getHeight() + margin > this.getHeight()) {
                            top = this.getHeight() - view.getHeight() - margin;
                        }

                        // The tip sits on the view's left edge, against the anchor's right side.
                        tipX = 0;
                        tipY = anchorLoc[1] - top;
                        break;
                }

                // The tip is set before the redraw so the next draw uses it. Any gravity other
                // than these four leaves every value at 0, which puts the view at the layout's
                // top-left with the tip at its corner.
                view.setTipPosition(tipX, tipY);
                view.setX(left);
                view.setY(top);
                tip.getPointerView().invalidate();
                UoloLogger.info("TooltipLayout", "contentView: " + contentView.getWidth() + " " + contentView.getHeight());

            }catch(Exception e){
                // Errors are logged and sent to Crashlytics instead of being rethrown, so the
                // layout pass goes on.
                UoloLogger.logException("TooltipLayout","Exception",e);
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
            }
        }
    }

    public void hideTooltip(final Tooltip tip, boolean animated) {
        // Has no effect for a tooltip not in the list, so a second dismiss does nothing. Showing
        // is cleared at once, even while the view is still fading.
        if (tooltips.remove(tip)) {
            tip.setShowing(false);
            if (! animated) {
                this.removeView(tip.getPointerView());
            } else {
                Animation anim = new AlphaAnimation(1f, 0f);
                anim.setDuration(500);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The view stays attached for the 500 ms fade and is removed at its end;
                        // because it has already left the list, onLayout no longer moves it.
                        TooltipLayout.this.removeView(tip.getPointerView());
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                tip.getPointerView().startAnimation(anim);
            }
        }

    }

}
