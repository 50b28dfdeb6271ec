package com.drarobex.notes.utils;

import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * View helpers.
 */
public class ViewUtils {

    /**
     * A tinted copy of the drawable; the original (and drawables sharing its state) keep their
     * colour.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }
}
