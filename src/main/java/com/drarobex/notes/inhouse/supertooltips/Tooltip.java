/*
 * Holds one tooltip's settings and builds the TooltipPointerView that draws it. A Builder collects
 * the settings, and build() stores them through the setters before creating the pointer view, so
 * that view gets the colour, alpha, side, spacing and radius in force at build time. Later setter
 * calls change only what TooltipLayout reads for placement (side, edge margin, anchor, content),
 * not the view already built. TooltipLayout.showTooltip adds the pointer view and marks the
 * tooltip showing. dismiss asks the TooltipLayout holding that view to remove it, then runs the
 * dismiss callback.
 */
package com.drarobex.notes.inhouse.supertooltips;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;

import java.lang.ref.WeakReference;

public class Tooltip {
    /**
     * Anchor and content are held weakly so the tooltip does not keep them alive; the getters
     * return null once a view is collected.
     */
    private WeakReference<View> anchorView;
    private WeakReference<View> contentView;

    /**
     * The side of the anchor the tooltip appears on; TooltipLayout and TooltipPointerView place
     * and shape it only for TOP, BOTTOM, LEFT and RIGHT.
     */
    private int gravity = Gravity.TOP;
    private int backgroundColor = 0;
    private float backgroundAlpha = 0.95f;
    private float cornerRadius = 15;
    /**
     * Passed to TooltipPointerView as its spacing, the padding around the content on every side.
     */
    private int pointerMargin = 20;
    /**
     * Gap in pixels TooltipLayout keeps from its own edges when it clamps the tooltip's position.
     */
    private int edgeMargin = 20;
    
    /**
     * Created in the constructor; this same view is added to and removed from TooltipLayout.
     */
    private TooltipPointerView pointerView;

    /**
     * Changed only by TooltipLayout, when it adds or removes the pointer view.
     */
    private boolean showing = false;


    public interface onDismissCallback {
        void onDismiss();
    }
    onDismissCallback dismissCallback;

    /**
     * Holds settings through chained setters. The constructor copies every Builder value, so the
     * Builder's defaults, not the field defaults above, are the ones a built tooltip starts with.
     */
    public static class Builder {
        private View contentView;
        private View anchorView;
        /**
         * BackgroundView sets this colour first and then overrides its alpha with backgroundAlpha,
         * so only the colour's RGB part shows.
         */
        private int backgroundColor = 0xcc000000;
        private float backgroundAlpha = 0.9f;
        private int gravity = Gravity.TOP;
        private int pointerMargin = 20;
        private float cornerRadius = 15;
        private Context context;
        private int edgeMargin = 20;

        /**
         * The context is used only to create the pointer view in build().
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setAnchorView(View view) {
            this.anchorView = view;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder setBackgroundAlpha(float alpha) {
            this.backgroundAlpha = alpha;
            return this;
        }

        public Builder setGravity(int grav) {
            this.gravity = grav;
            return this;
        }

        public Builder setCornerRadius(float cornerRad) {
            this.cornerRadius = cornerRad;
            return this;

        }

        /**
         * Each call makes a new Tooltip with its own pointer view, so one Builder can produce
         * several separate tooltips.
         */
        public Tooltip build() {
            return new Tooltip(this);
        }
    }


    /**
     * The setters run before createPointerView because that method reads the content view and
     * style values just stored.
     */
    private Tooltip(Tooltip.Builder builder) {
        setContentView(builder.contentView);
        setAnchorView(builder.anchorView);
        setBackgroundColor(builder.backgroundColor);
        setBackgroundAlpha(builder.backgroundAlpha);
        setGravity(builder.gravity);
        setPointerMargin(builder.pointerMargin);
        setCornerRadius(builder.cornerRadius);
        setEdgeMargin(builder.edgeMargin);
        createPointerView(builder.context);
    }

    public View getAnchorView() {
        return anchorView != null?anchorView.get():null;
    }

    public void setAnchorView(View v) {
        anchorView = new WeakReference<>(v);
    }

    public View getContentView() {
        return contentView != null?contentView.get():null;
    }

    public void setContentView(View v) {
        contentView = new WeakReference<>(v);
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int grav) {
        gravity = grav;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public float getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public void setBackgroundAlpha(float alpha) {
        backgroundAlpha = alpha;
    }

    public View getPointerView() {
        return pointerView;
    }

    public int getPointerMargin() {
        return pointerMargin;
    }

    public void setPointerMargin(int margin) {
        this.pointerMargin = margin;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(float radius) {
        this.cornerRadius = radius;
    }

    public int getEdgeMargin() {
        return edgeMargin;
    }

    public void setEdgeMargin(int edgeMargin) {
        this.edgeMargin = edgeMargin;
    }
    
    public boolean isShowing() {
        return showing;
    }

    
    protected void setShowing(boolean isShowing) {
        showing = isShowing;
    }

    /**
     * Builds the pointer view from the current content view and style values. It stores that view
     * as the one TooltipLayout positions and dismiss removes.
     */
    public View createPointerView(Context context) {
        if (anchorView == null) {
            throw new IllegalStateException("Anchor View is not set");
        }
        if (contentView == null) {
            throw new IllegalStateException("Contect View is not set");
        }

        pointerView = new TooltipPointerView(context, contentView.get(),
                getBackgroundAlpha(),
                getBackgroundColor(),
                getGravity(),
                getPointerMargin(),
                getCornerRadius());

        return pointerView;
    }


    /**
     * Removal happens only when the pointer view's parent is a TooltipLayout. The callback still
     * runs whenever a pointer view exists, even with no such parent.
     */
    public void dismiss(boolean animated) {
        if (pointerView != null) {
            ViewParent parent = pointerView.getParent();
            if (parent instanceof TooltipLayout) {
                ((TooltipLayout) parent).hideTooltip(this, animated);
            }
            if (dismissCallback != null) {
                dismissCallback.onDismiss();
            }
        }
    }

    public void dismissAnimated() {
        this.dismiss(true);
    }

    /**
     * Replaces any earlier callback; passing null stops dismiss from calling one.
     */
    public void setOnDismissCallback(onDismissCallback callback) {
        this.dismissCallback = callback;
    }
}
