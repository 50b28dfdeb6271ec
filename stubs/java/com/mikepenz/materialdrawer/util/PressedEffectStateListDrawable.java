// Stand-in for the library MaterialDrawer 3.x (com.mikepenz.materialdrawer.util.PressedEffectStateListDrawable): tints a drawable with one colour, or another when selected.
package com.mikepenz.materialdrawer.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class PressedEffectStateListDrawable extends StateListDrawable {
    private final int color, selectionColor;

    public PressedEffectStateListDrawable(Drawable drawable, int color, int selectionColor) {
        this.color = color;
        this.selectionColor = selectionColor;
        addState(new int[]{}, drawable.mutate());
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean selected = false;
        for (int state : states) if (state == android.R.attr.state_selected) selected = true;
        setColorFilter(selected ? selectionColor : color, PorterDuff.Mode.SRC_IN);
        return super.onStateChange(states);
    }

    @Override
    public boolean isStateful() { return true; }
}
