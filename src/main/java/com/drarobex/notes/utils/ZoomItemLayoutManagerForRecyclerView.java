/*
 * A LinearLayoutManager that, when zoomEnabled is set, rescales each visible child after every
 * horizontal scroll and every layout according to the child's distance from a midpoint.
 * zoomEnabled and useChildWidth both start false.
 */
package com.drarobex.notes.utils;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ZoomItemLayoutManagerForRecyclerView extends LinearLayoutManager {
    private boolean useChildWidth = false;
    private boolean zoomEnabled = false;

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // Scrolling by 0 reapplies the scaling after layout without moving any child.
        scrollHorizontallyBy(0, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        if (!zoomEnabled) {
            return scrolled;
        }

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childWidth = child.getRight() - child.getLeft();
            float childMidX = child.getLeft() + (childWidth ) / 2.0f;

            // centre either from the child's own width or from the whole layout width
            float mid = (useChildWidth ? childWidth : getWidth()) / 2.0f;

            float baseScale = 0.85f;
            float centerScale = 1f;

            float dScale = baseScale - centerScale;
            float baseDistanceParam = 0.75f;

            float distance = baseDistanceParam * mid;
            float distanceFromScreenCenter = Math.abs(mid - childMidX);

            // Scale falls linearly from 1 at the midpoint to 0.85 at 0.75 * mid and stays 0.85
            // beyond that. With width 1000, mid is 500 and distance 375, so a child centred at
            // 687.5 is 187.5 away and gets scale 0.925.
            float scale = dScale * (Math.min(distance, distanceFromScreenCenter) - 0f) / (distance - 0f) + centerScale;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
        return scrolled;
    }

    protected ZoomItemLayoutManagerForRecyclerView() {
        super(null);
    }

}
