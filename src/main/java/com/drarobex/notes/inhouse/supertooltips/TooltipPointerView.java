/*
 * A FrameLayout that stacks a tooltip's content view on a BackgroundView, which paints the bubble
 * and its arrow. The constructor adds the background at full size and the content with spacing on
 * every side, plus 40 pixels on the side facing the anchor. onMeasure sizes the view from its
 * children plus those margins, using exact specs. TooltipLayout places it and calls
 * setTipPosition. BackgroundView then draws a triangle from that tip and a rounded rectangle whose
 * edge on the anchor side comes from the content's bounds.
 */
package com.drarobex.notes.inhouse.supertooltips;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.drarobex.notes.commons.utils.UoloLogger;

public class TooltipPointerView extends FrameLayout {
    private View contentView;
    /**
     * Padding around the content on every side. onMeasure adds it twice to each dimension, and
     * onDraw uses it to extend the rectangle past the content.
     */
    private int spacing = 20;
    private BackgroundView background;
    private float cornerRadius = 15;

    private int backgroundColor;
    private float backgroundAlpha;
    private int gravity;


    public TooltipPointerView(Context context,
                              View contentView,
                              float alpha,
                              int color,
                              int grav,
                              int spacing,
                              float cornerRadius) {

        super(context);

        this.gravity = grav;
        this.backgroundColor = color;
        this.backgroundAlpha = alpha;
        this.spacing = spacing;
        this.contentView = contentView;
        this.cornerRadius = cornerRadius;
        setupViews(context);
    }

    private void setupViews(Context context) {
        background = new BackgroundView(context, backgroundAlpha, backgroundColor, gravity, cornerRadius);
        UoloLogger.info("ToolPointerView","contentview: "+contentView.getWidth()+" "+contentView.getHeight());
        this.addView(background, new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        params.setMargins(spacing, spacing, spacing, spacing);
        
        // Each case adds 40 pixels of margin on the side facing the anchor, matching the 40-pixel
        // arrow length in onDraw. For TOP and BOTTOM the content is also pinned to that side.
        switch (gravity) {
            case Gravity.BOTTOM :
                params.gravity = Gravity.TOP;
                params.topMargin += 40;
                break;
                
            case Gravity.TOP :
                params.gravity = Gravity.BOTTOM;
                params.bottomMargin += 40;
                break;
                
            case Gravity.LEFT :
                params.gravity = Gravity.LEFT;
                params.rightMargin += 40;
                break;
                
            case Gravity.RIGHT :
                params.gravity = Gravity.RIGHT;
                params.leftMargin += 40;
                break;
        }
        this.addView(contentView, params);

        this.requestLayout();

    }

    @Override
    protected void onMeasure(int pointerWidthMeasureSpec, int pointerHeightMeasureSpec) {
        UoloLogger.info("ToolPointerView","onMeasure");
        super.onMeasure(pointerWidthMeasureSpec, pointerHeightMeasureSpec);
        int width = 10000, height = 10000;
        for (int i = 0; i < getChildCount(); i++) {

            View child = getChildAt(i);
            int h = child.getMeasuredHeight();
            if (h < height) {
                height = h;
            }
            int w = child.getMeasuredWidth();
            if (w < width) {
                width = w;
            }
            UoloLogger.info("ToolPointerView","measured: "+w+" "+h);
        }
        
        height += spacing * 2;

        width += spacing * 2;

        switch (gravity) {
            case Gravity.BOTTOM :
                height += 40;
                pointerHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
                // The 2 extra pixels of width are added only for TOP and BOTTOM.
                pointerWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width + 2, View.MeasureSpec.EXACTLY);
                break;
                
            case Gravity.TOP :
                height += 40;
                pointerHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
                pointerWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width + 2, View.MeasureSpec.EXACTLY);
                break;
                
            case Gravity.LEFT :
                width += 40;
                pointerWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
                pointerHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
                break;
                
            case Gravity.RIGHT :
                width += 40;
                pointerWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
                pointerHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
                break;
        }
        // The second pass measures the children against the exact size, so the match-parent
        // background fills the whole view.
        super.onMeasure(pointerWidthMeasureSpec, pointerHeightMeasureSpec);
    }
    
    /**
     * Also invalidates the background, so it redraws with the tip given to setTipPosition.
     */
    public void invalidate() {
        UoloLogger.info("ToolPointerView","invalidate");
        UoloLogger.info("ToolPointerView","FrameView: "+this.getWidth()+" "+this.getHeight());
        background.invalidate();
        super.invalidate();
    }

    /**
     * x and y are relative to this view and take effect on the next draw.
     */
    public void setTipPosition(int x, int y) {
        UoloLogger.info("ToolPointerView","setTip: "+x+" "+y);
        background.setTipPosition(x,y);
    }
    
    /**
     * Draws behind the content and reads the outer view's contentView and spacing directly.
     */
    private class BackgroundView extends View {
        private Paint paint;
        private Path path;
        private RectF rect;
        private int tipX = 0, tipY = 0;
        private float alpha;
        private int color;
        private float cornerRadius = 15;

        private int gravity;

        public BackgroundView(Context context, float alpha, int color, int gravity, float cornerRadius) {
            super(context);
            this.alpha = alpha;
            this.color = color;
            this.gravity = gravity;
            this.cornerRadius = cornerRadius;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            // Truncates to an int, so alpha 0.9 gives 229; this replaces the colour's own alpha.
            paint.setAlpha((int)(255 * alpha));
            paint.setStyle(Paint.Style.FILL);
            UoloLogger.info("BackgroundView","mContetView: "+contentView.getHeight()+" "+contentView.getWidth());
            path = new Path();
            rect = new RectF(0, 0, 0, 0);
        }

        @Override
        public void invalidate() {
            super.invalidate();
            UoloLogger.info("BackgroundView","FrameView: "+TooltipPointerView.this.getWidth()+" "+TooltipPointerView.this.getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            UoloLogger.info("BackgroundView","onDraw");

            super.onDraw(canvas);
            UoloLogger.info("BackgroundView","backgroundview: "+this.getWidth()+" "+this.getHeight());

            // Draws nothing until the content has a laid-out height, because the rectangle's edge
            // on the anchor side comes from the content's bounds.
            if (contentView.getHeight() != 0) {
                // Starts from the outer view's layout bounds. TooltipLayout moves it with
                // setX/setY, which leave left and top unchanged, so this is normally 0,0 to its
                // width and height.
                rect.top = TooltipPointerView.this.getTop();
                rect.bottom = TooltipPointerView.this.getBottom();
                rect.right = TooltipPointerView.this.getRight();
                rect.left = TooltipPointerView.this.getLeft();

                path.reset();
                path.moveTo(tipX, tipY);
                
                UoloLogger.info("BackgroundView","gravity: "+gravity+" "+ Gravity.TOP);
                
                switch (gravity) {
                    
                    case Gravity.TOP:
                        // Example for TOP with a height of 130, spacing 20 and content 50 high:
                        // tipY = 130, the triangle's base is at y = 90, and the content's bottom
                        // is 130-60 = 70, so rect.bottom = 90 and the base meets the rectangle.
                        path.lineTo(tipX - 20, tipY - 40);
                        path.lineTo(tipX + 20, tipY - 40);
                        rect.bottom = contentView.getBottom() + spacing;
                        break;

                    case Gravity.BOTTOM:
                        path.lineTo(tipX - 20, tipY + 40);
                        path.lineTo(tipX + 20, tipY + 40);
                        rect.top = contentView.getTop() - spacing;
                        break;

                    case Gravity.RIGHT:
                        path.lineTo(tipX + 40, tipY - 20);
                        path.lineTo(tipX + 40, tipY + 20);
                        rect.left = contentView.getLeft() - spacing;
                        break;

                    case Gravity.LEFT:
                        path.lineTo(tipX - 40, tipY - 20);
                        path.lineTo(tipX - 40, tipY + 20);
                        rect.right = contentView.getRight() + spacing;
                        break;
                }
                
                // Closes the triangle back at the tip.
                path.lineTo(tipX, tipY);

                canvas.drawPath(path, paint);
                UoloLogger.info("BackgroundView","mContetView: "+contentView.getHeight()+" "+contentView.getWidth());
                // The triangle and the rectangle share one paint, so they read as one shape where
                // they meet.
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            }
        }
        
        /**
         * Only stores the point; the caller's invalidate triggers the redraw.
         */
        private void setTipPosition(int x, int y) {
            this.tipX = x;
            this.tipY = y;
        }

    }
}
