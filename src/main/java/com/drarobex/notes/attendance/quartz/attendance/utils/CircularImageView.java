package com.drarobex.notes.attendance.quartz.attendance.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round avatar view under the attendance package name its callers use; it draws as
 * com.veldeto.smartparent.utils.CircularImageView does.
 */
public class CircularImageView extends com.veldeto.smartparent.utils.CircularImageView {

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
