// Stand-in for the library MaterialDrawer 3.x (com.mikepenz.materialdrawer.model.BaseDrawerItem): the settings of a drawer row (name, icons, colours, typeface) and their getters.
package com.mikepenz.materialdrawer.model;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

/**
 * Only name, icon, colours and typeface have setters here; the library's item can also set a name
 * resource, an IIcon, a selected icon, tinting, enabled and the colour resources, which in this
 * stub stay at their defaults of -1, null, false or true.
 */
@SuppressWarnings("unchecked")
public abstract class BaseDrawerItem<T> implements IDrawerItem {
    protected int nameRes = -1, iconRes = -1, selectedIconRes = -1;
    protected String name;
    protected Drawable icon, selectedIcon;
    protected IIcon iicon;
    protected boolean enabled = true, iconTinted;
    protected Typeface typeface;
    protected int selectedColor, selectedColorRes = -1, textColor, textColorRes = -1, selectedTextColor, selectedTextColorRes = -1,
            disabledTextColor, disabledTextColorRes = -1, iconColor, iconColorRes = -1, selectedIconColor, selectedIconColorRes = -1,
            disabledIconColor, disabledIconColorRes = -1;

    public T withName(String name) { this.name = name; return (T) this; }
    public T withIcon(Drawable icon) { this.icon = icon; return (T) this; }
    public T withIcon(int iconRes) { this.iconRes = iconRes; return (T) this; }
    public T withSelectedColor(int color) { selectedColor = color; return (T) this; }
    public T withTextColor(int color) { textColor = color; return (T) this; }
    public T withSelectedTextColor(int color) { selectedTextColor = color; return (T) this; }
    public T withTypeface(Typeface typeface) { this.typeface = typeface; return (T) this; }

    public int getSelectedColor() { return selectedColor; }
    public int getSelectedColorRes() { return selectedColorRes; }
    public int getTextColor() { return textColor; }
    public int getTextColorRes() { return textColorRes; }
    public int getSelectedTextColor() { return selectedTextColor; }
    public int getSelectedTextColorRes() { return selectedTextColorRes; }
    public int getDisabledTextColor() { return disabledTextColor; }
    public int getDisabledTextColorRes() { return disabledTextColorRes; }
    public boolean isIconTinted() { return iconTinted; }
    public Drawable getIcon() { return icon; }
    public int getIconRes() { return iconRes; }
    public int getSelectedIconRes() { return selectedIconRes; }
    public IIcon getIIcon() { return iicon; }
    public Drawable getSelectedIcon() { return selectedIcon; }
    public String getName() { return name; }
    public int getNameRes() { return nameRes; }
    public boolean isEnabled() { return enabled; }
    public int getDisabledIconColorRes() { return disabledIconColorRes; }
    public int getDisabledIconColor() { return disabledIconColor; }
    public int getSelectedIconColorRes() { return selectedIconColorRes; }
    public int getSelectedIconColor() { return selectedIconColor; }
    public int getIconColorRes() { return iconColorRes; }
    public int getIconColor() { return iconColor; }
    public Typeface getTypeface() { return typeface; }
}
