/*
 * Draws the page dots over the pages after the children and turns a finger lifted on a dot into a
 * listener call. Drawing and hit-testing both take their positions from dotX and dotY, so the dots
 * and the tap targets stay lined up. dotX adds getScrollX because the pager's canvas scrolls with
 * its pages; this keeps the dots fixed on screen.
 */
package com.drarobex.notes.inhouse.indicatoreviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that draws one dot per page at its bottom (the current page's dot filled) and
 * reports a tap on a dot to its OnIndicatorClickedListener.
 */
public class IndicatorViewPager extends ViewPager {

    public interface OnIndicatorClickedListener {
        void onIndicatorClicked(View view, int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnIndicatorClickedListener indicatorClickListener;
    private final float radius;
    private final float spacing;
    private final float bottomMargin;

    public IndicatorViewPager(Context context) {
        this(context, null);
    }

    public IndicatorViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are given in dp and turned into pixels. At density 2, the radius is 8px, the dot
        // pitch 32px and the bottom margin 48px.
        radius = 4 * density;
        spacing = 16 * density;
        bottomMargin = 24 * density;
        // Clears the ViewGroup default flag that skips this view's own drawing.
        setWillNotDraw(false);
    }

    public void setIndicatorClickListener(OnIndicatorClickedListener listener) {
        this.indicatorClickListener = listener;
    }

    private int pageCount() {
        return getAdapter() == null ? 0 : getAdapter().getCount();
    }

    private float dotX(int index) {
        int count = pageCount();
        // Centres the row of dots on the view. For example, with 3 pages, width 300 and spacing
        // 32, the centre offset is 1, so the dots fall at x 118, 150 and 182, plus the scroll.
        return getScrollX() + getWidth() / 2f + (index - (count - 1) / 2f) * spacing;
    }

    private float dotY() {
        return getHeight() - bottomMargin;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The pages draw first, so the dots sit on top of them.
        super.dispatchDraw(canvas);
        int count = pageCount();
        for (int i = 0; i < count; i++) {
            paint.setColor(i == getCurrentItem() ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(dotX(i), dotY(), radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP && indicatorClickListener != null) {
            float y = ev.getY();
            // Only a lift inside a band half a pitch above or below the dot row counts. At density
            // 2 that band is 32px tall.
            if (Math.abs(y - dotY()) <= spacing / 2) {
                for (int i = 0; i < pageCount(); i++) {
                    // getX is in view coordinates, so the scroll is added to compare it with dotX.
                    // The hit zones of neighbouring dots touch, and the lower index wins on the
                    // shared edge.
                    if (Math.abs(getScrollX() + ev.getX() - dotX(i)) <= spacing / 2) {
                        // The pager still gets the lift, so it can end its touch handling before
                        // the callback runs.
                        super.onTouchEvent(ev);
                        indicatorClickListener.onIndicatorClicked(this, i);
                        return true;
                    }
                }
            }
        }
        return super.onTouchEvent(ev);
    }
}
