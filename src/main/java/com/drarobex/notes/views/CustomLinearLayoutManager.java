package com.drarobex.notes.views;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.commons.utils.UoloLogger;

/**
 * A LinearLayoutManager that logs and skips the layout pass when the adapter changed under it
 * (an IndexOutOfBoundsException) instead of crashing.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {
    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            UoloLogger.logException("CustomLinearLayoutManager", "IndexOutOfBoundsException", e);
        }
    }
}
