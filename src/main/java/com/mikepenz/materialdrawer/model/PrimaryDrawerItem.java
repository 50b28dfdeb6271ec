package com.mikepenz.materialdrawer.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.materialdrawer.R;
import com.mikepenz.materialdrawer.util.PressedEffectStateListDrawable;
import com.mikepenz.materialdrawer.util.UIUtils;

/**
 * This is the primary item you can add to the drawer.
 */
public class PrimaryDrawerItem extends BaseDrawerItem<PrimaryDrawerItem> {
    // description text
    private String a;
    // description string resource
    private int b = -1;
    // badge text
    private String c;

    // badge text color
    private int d = 0;
    // badge background resource
    private int e = 0;

    /**
     * get the description for the item
     */
    public String z() {
        return this.a;
    }

    /**
     * get the description string resource for the item
     */
    public int A() {
        return this.b;
    }

    /**
     * get the badge for the item
     */
    public String B() {
        return c;
    }

    @Override
    public String getType() {
        return "PRIMARY_ITEM";
    }


    /**
     * Layout inflated for new rows; a replacement layout must still provide the icon, name,
     * description and badge ids that ViewHolder looks up.
     */
    public int C() {
        return R.layout.material_drawer_item_primary;
    }


    @Override
    public View convertView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        Context ctx = parent.getContext();
        ViewHolder viewHolder;
        //define the holder
        if (convertView == null) {
            // The parent supplies layout params, but attachToRoot is false because the list
            // attaches the row itself.
            convertView = inflater.inflate(C(), parent, false);

            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // A recycled view is expected to carry the ViewHolder tagged when it was first
            // inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        int selectedColor = UIUtils.decideColor(ctx, getSelectedColor(), getSelectedColorRes(), R.attr.material_drawer_selected, R.color.material_drawer_selected);
        int textColor, selectedTextColor;
        // When isEnabled() is false, text and icon use the hint color pair instead of the primary pair.
        if (isEnabled()) {
            textColor = UIUtils.decideColor(ctx, getTextColor(), getTextColorRes(), R.attr.material_drawer_primary_text, R.color.material_drawer_primary_text);
        } else {
            textColor = UIUtils.decideColor(ctx, getDisabledTextColor(), getDisabledTextColorRes(), R.attr.material_drawer_hint_text, R.color.material_drawer_hint_text);
        }
        selectedTextColor = UIUtils.decideColor(ctx, getSelectedTextColor(), getSelectedTextColorRes(), R.attr.material_drawer_selected_text, R.color.material_drawer_selected_text);
        int iconColor, selectedIconColor;
        if (isEnabled()) {
            iconColor = UIUtils.decideColor(ctx, getIconColor(), getIconColorRes(), R.attr.material_drawer_primary_icon, R.color.material_drawer_primary_icon);
        } else {
            iconColor = UIUtils.decideColor(ctx, getDisabledIconColor(), getDisabledIconColorRes(), R.attr.material_drawer_hint_text, R.color.material_drawer_hint_text);
        }
        selectedIconColor = UIUtils.decideColor(ctx, getSelectedIconColor(), getSelectedIconColorRes(), R.attr.material_drawer_selected_text, R.color.material_drawer_selected_text);

        //set the item selected if it is
        UIUtils.setBackground(viewHolder.a, UIUtils.getDrawerItemBackground(selectedColor));

        //set the text for the name
        if (getNameRes() != -1) {
            // -1 means no string resource, so getName() supplies the name text.
            viewHolder.c.setText(getNameRes());
        } else {
            viewHolder.c.setText(getName());
        }
        // Reset to VISIBLE first because a recycled view may still be GONE from an earlier item.
        viewHolder.d.setVisibility(View.VISIBLE);
        //set the text for the description or hide
        if (A() != -1) {
            viewHolder.d.setText(A());
        } else if (z() != null) {
            viewHolder.d.setText(z());
        } else {
            viewHolder.d.setVisibility(View.GONE);
        }
        //set the text in the badge or hide it
        if (B() != null) {
            viewHolder.e.setText(B());
            viewHolder.e.setVisibility(View.VISIBLE);
        } else {
            viewHolder.e.setVisibility(View.GONE);
        }
        //set the colors for textViews
        viewHolder.c.setTextColor(UIUtils.getTextColorStateList(textColor, selectedTextColor));
        viewHolder.d.setTextColor(UIUtils.getTextColorStateList(textColor, selectedTextColor));
        //set the color for the badgeView
        if (d != 0) {
            viewHolder.e.setTextColor(d);
        } else {
            viewHolder.e.setTextColor(UIUtils.getTextColorStateList(textColor, selectedTextColor));
        }
        //set the background for the badgeView
        if (e != 0) {
            viewHolder.e.setBackgroundResource(e);
        }

        if (getTypeface() != null) {
            viewHolder.c.setTypeface(getTypeface());
            viewHolder.d.setTypeface(getTypeface());
            viewHolder.e.setTypeface(getTypeface());
        }

        //get the drawables for our icon and set it
        Drawable icon = UIUtils.decideIcon(ctx, getIcon(), getIIcon(), getIconRes(), iconColor, isIconTinted());
        Drawable selectedIcon = UIUtils.decideIcon(ctx, getSelectedIcon(), getIIcon(), getSelectedIconRes(), selectedIconColor, isIconTinted());
        // With both icons a combined drawable is used; with only the normal icon and isIconTinted() true, a
        // pressed-effect drawable switches between iconColor and selectedIconColor; with no icon
        // the image view is hidden.
        if (icon != null) {
            if (selectedIcon != null) {
                viewHolder.b.setImageDrawable(UIUtils.getIconStateList(icon, selectedIcon));
            } else {
                if (isIconTinted()) {
                    icon = new PressedEffectStateListDrawable(icon, iconColor, selectedIconColor);
                }
                viewHolder.b.setImageDrawable(icon);
            }
            viewHolder.b.setVisibility(View.VISIBLE);
        } else {
            viewHolder.b.setVisibility(View.GONE);
        }


        //return the view
        return convertView;
    }


    /**
     * Caches the child lookups so findViewById runs once per inflated row.
     */
    private static class ViewHolder {
        // the item's root view
        private View a;

        // icon
        private ImageView b;
        // name
        private TextView c;
        // description
        private TextView d;
        // badge
        private TextView e;

        private ViewHolder(View view) {
            this.a = view;
            this.b = (ImageView) view.findViewById(R.id.icon);
            this.c = (TextView) view.findViewById(R.id.name);
            this.d = (TextView) view.findViewById(R.id.description);
            this.e = (TextView) view.findViewById(R.id.badge);
        }
    }
}
