// Stand-in for the library MaterialDrawer 3.x (com.mikepenz.materialdrawer.model.SecondaryDrawerItem): a plain drawer row (icon and name) built in code.
package com.mikepenz.materialdrawer.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.mikepenz.materialdrawer.util.UIUtils;

public class SecondaryDrawerItem extends BaseDrawerItem<SecondaryDrawerItem> {
    @Override
    public String getType() { return "SECONDARY_ITEM"; }

    @Override
    public View convertView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // Builds a new row on each call and never reuses the recycled view, unlike the library,
        // which reuses it.
        Context ctx = parent.getContext();
        int pad = (int) (16 * ctx.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(ctx);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        ImageView iconView = new ImageView(ctx);
        Drawable d = UIUtils.decideIcon(ctx, icon, iicon, iconRes, iconColor, iconTinted);
        iconView.setImageDrawable(d);
        iconView.setVisibility(d == null ? View.GONE : View.VISIBLE);
        row.addView(iconView, new LinearLayout.LayoutParams(pad * 3 / 2, pad * 3 / 2));
        TextView nameView = new TextView(ctx);
        nameView.setId(android.R.id.text1);
        nameView.setPadding(pad, 0, 0, 0);
        if (nameRes != -1) nameView.setText(nameRes); else nameView.setText(name);
        if (typeface != null) nameView.setTypeface(typeface);
        if (textColor != 0 || selectedTextColor != 0) nameView.setTextColor(UIUtils.getTextColorStateList(textColor, selectedTextColor));
        row.addView(nameView);
        if (selectedColor != 0) UIUtils.setBackground(row, UIUtils.getDrawerItemBackground(selectedColor));
        return row;
    }
}
