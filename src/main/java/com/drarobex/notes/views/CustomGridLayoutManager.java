package com.drarobex.notes.views;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.commons.utils.UoloLogger;

/**
 * A GridLayoutManager that logs and skips the layout pass when the adapter changed under it
 * (an IndexOutOfBoundsException) instead of crashing.
 */
public class CustomGridLayoutManager extends GridLayoutManager {
    public CustomGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            UoloLogger.logException("CustomGridLayoutManager", "IndexOutOfBoundsException", e);
        }
    }
}
