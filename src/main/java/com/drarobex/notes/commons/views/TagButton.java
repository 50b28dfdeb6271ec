/*
 * Draws a button as a rounded tag in one accent colour, built in code rather than from a drawable
 * resource. The constructor starts it outlined, and setupLayout can switch between the outlined
 * and filled looks at any time.
 */
package com.drarobex.notes.commons.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Rounded tag-like button with two looks: setupLayout(true) draws it as an outlined, unselected
 * tag, setupLayout(false) as a filled, selected one.
 */
public class TagButton extends Button {

    private static final int TAG_COLOR = Color.parseColor("#009688");

    public TagButton(Context context) {
        this(context, null);
    }

    public TagButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAllCaps(false);
        setupLayout(true);
    }

    public void setupLayout(boolean outlined) {
        // Radius and stroke are given in dp and converted to pixels with the density; at density 2
        // the radius is 32 px and the stroke is (int) 3.0 = 3 px.
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(16 * density);
        background.setStroke((int) (1.5f * density), TAG_COLOR);
        // The stroke is drawn in both looks; only the fill and text colours swap.
        background.setColor(outlined ? Color.TRANSPARENT : TAG_COLOR);
        setBackground(background);
        setTextColor(outlined ? TAG_COLOR : Color.WHITE);
    }
}
