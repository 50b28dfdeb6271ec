/*
 * LinearLayoutManager whose vertical scrolling can be switched off and on at runtime through
 * setScrollEnabled; it starts enabled.
 */
package com.drarobex.notes.ui.englishlab.viewreport;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Custom Not Scroll Layout Manager
 */
public class CustomNotScrollLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    public CustomNotScrollLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean flag) {
        this.scrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        // Both conditions must hold, so turning the flag back on never lets a
        // horizontal-orientation manager scroll vertically.
        return scrollEnabled && super.canScrollVertically();
    }
}
