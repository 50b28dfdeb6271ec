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
    private String description;
    // description string resource
    private int descriptionRes = -1;
    // badge text
    private String badge;

    // badge text color
    private int badgeTextColor = 0;
    // badge background resource
    private int badgeBackgroundRes = 0;

    /**
     * get the description for the item
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * get the description string resource for the item
     */
    public int getDescriptionRes() {
        return this.descriptionRes;
    }

    /**
     * get the badge for the item
     */
    public String getBadge() {
        return badge;
    }

    @Override
    public String getType() {
        return "PRIMARY_ITEM";
    }


    /**
     * Layout inflated for new rows; a replacement layout must still provide the icon, name,
     * description and badge ids that ViewHolder looks up.
     */
    public int getLayoutRes() {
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
            convertView = inflater.inflate(getLayoutRes(), parent, false);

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
        UIUtils.setBackground(viewHolder.view, UIUtils.getDrawerItemBackground(selectedColor));

        //set the text for the name
        if (getNameRes() != -1) {
            // -1 means no string resource, so getName() supplies the name text.
            viewHolder.name.setText(getNameRes());
        } else {
            viewHolder.name.setText(getName());
        }
        // Reset to VISIBLE first because a recycled view may still be GONE from an earlier item.
        viewHolder.description.setVisibility(View.VISIBLE);
        //set the text for the description or hide
        if (getDescriptionRes() != -1) {
            viewHolder.description.setText(getDescriptionRes());
        } else if (getDescription() != null) {
            viewHolder.description.setText(getDescription());
        } else {
            viewHolder.description.setVisibility(View.GONE);
        }
        //set the text in the badge or hide it
        if (getBadge() != null) {
            viewHolder.badge.setText(getBadge());
            viewHolder.badge.setVisibility(View.VISIBLE);
        } else {
            viewHolder.badge.setVisibility(View.GONE);
        }
        //set the colors for textViews
        viewHolder.name.setTextColor(UIUtils.getTextColorStateList(textColor, selectedTextColor));
        viewHolder.description.setTextColor(UIUtils.getTextColorStateList(textColor, selectedTextColor));
        //set the color for the badgeView
        if (badgeTextColor != 0) {
            viewHolder.badge.setTextColor(badgeTextColor);
        } else {
            viewHolder.badge.setTextColor(UIUtils.getTextColorStateList(textColor, selectedTextColor));
        }
        //set the background for the badgeView
        if (badgeBackgroundRes != 0) {
            viewHolder.badge.setBackgroundResource(badgeBackgroundRes);
        }

        if (getTypeface() != null) {
            viewHolder.name.setTypeface(getTypeface());
            viewHolder.description.setTypeface(getTypeface());
            viewHolder.badge.setTypeface(getTypeface());
        }

        //get the drawables for our icon and set it
        Drawable icon = UIUtils.decideIcon(ctx, getIcon(), getIIcon(), getIconRes(), iconColor, isIconTinted());
        Drawable selectedIcon = UIUtils.decideIcon(ctx, getSelectedIcon(), getIIcon(), getSelectedIconRes(), selectedIconColor, isIconTinted());
        // With both icons a combined drawable is used; with only the normal icon and isIconTinted() true, a
        // pressed-effect drawable switches between iconColor and selectedIconColor; with no icon
        // the image view is hidden.
        if (icon != null) {
            if (selectedIcon != null) {
                viewHolder.icon.setImageDrawable(UIUtils.getIconStateList(icon, selectedIcon));
            } else {
                if (isIconTinted()) {
                    icon = new PressedEffectStateListDrawable(icon, iconColor, selectedIconColor);
                }
                viewHolder.icon.setImageDrawable(icon);
            }
            viewHolder.icon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.icon.setVisibility(View.GONE);
        }


        //return the view
        return convertView;
    }


    /**
     * Caches the child lookups so findViewById runs once per inflated row.
     */
    private static class ViewHolder {
        // the item's root view
        private View view;

        // icon
        private ImageView icon;
        // name
        private TextView name;
        // description
        private TextView description;
        // badge
        private TextView badge;

        private ViewHolder(View view) {
            this.view = view;
            this.icon = (ImageView) view.findViewById(R.id.icon);
            this.name = (TextView) view.findViewById(R.id.name);
            this.description = (TextView) view.findViewById(R.id.description);
            this.badge = (TextView) view.findViewById(R.id.badge);
        }
    }
}
