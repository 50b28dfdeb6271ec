// Stand-in for the library MaterialDrawer 3.x (com.mikepenz.materialdrawer.util.UIUtils): colour, icon and background helpers for the drawer rows.
package com.mikepenz.materialdrawer.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

public class UIUtils {
    public static ColorStateList getTextColorStateList(int textColor, int selectedTextColor) {
        return new ColorStateList(new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{selectedTextColor, textColor});
    }

    public static StateListDrawable getIconStateList(Drawable icon, Drawable selectedIcon) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_selected}, selectedIcon);
        states.addState(new int[]{}, icon);
        return states;
    }

    public static StateListDrawable getDrawerItemBackground(int selectedColor) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(selectedColor));
        return states;
    }

    public static int getThemeColorFromAttrOrRes(Context ctx, int attr, int res) {
        TypedValue tv = new TypedValue();
        if (ctx.getTheme().resolveAttribute(attr, tv, true) && tv.data != 0) return tv.data;
        return ctx.getResources().getColor(res);
    }

    public static void setBackground(View v, Drawable d) {
        v.setBackground(d);
    }

    public static int decideColor(Context ctx, int color, int colorRes, int colorStyle, int colorDefault) {
        if (color == 0 && colorRes != -1) return ctx.getResources().getColor(colorRes);
        if (color == 0) return getThemeColorFromAttrOrRes(ctx, colorStyle, colorDefault);
        return color;
    }

    public static Drawable decideIcon(Context ctx, Drawable icon, IIcon iicon, int iconRes, int iconColor, boolean tint) {
        if (icon == null && iicon != null) return new IconicsDrawable(ctx, iicon).color(iconColor).sizeDp(24);
        if (icon == null && iconRes != -1) icon = ctx.getResources().getDrawable(iconRes);
        if (icon != null && tint) {
            icon = icon.mutate();
            icon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        return icon;
    }
}
