/*
 * A horizontal pair of text views, title then badge, built in code. The badge starts hidden, and
 * only setUnreadCount shows or hides it.
 */
package com.drarobex.notes.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A home tab: its title and an unread badge that shows only for a count other than "0".
 */
public class CatTabView extends LinearLayout {
    private final TextView headerText;
    private final TextView countText;

    public CatTabView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        headerText = new TextView(context);
        countText = new TextView(context);
        // setPadding takes pixels, so the gap before the badge is 8 raw pixels at any screen
        // density.
        countText.setPadding(8, 0, 0, 0);
        addView(headerText);
        addView(countText);
        countText.setVisibility(View.GONE);
    }

    public void setHeaderText(CharSequence text) {
        headerText.setText(text);
    }

    public CharSequence getHeaderText() {
        return headerText.getText();
    }

    public void setUnreadCount(String count) {
        // Null, empty and "0" all hide the badge. Any other string, such as "12" or "99+", is
        // shown as it is.
        if (TextUtils.isEmpty(count) || "0".equals(count)) {
            countText.setVisibility(View.GONE);
        } else {
            countText.setText(count);
            countText.setVisibility(View.VISIBLE);
        }
    }

    public String getUnreadCount() {
        // A hidden badge reads back as "0", so setting null or "" and then calling this gives "0",
        // not the value passed.
        return countText.getVisibility() == View.VISIBLE ? countText.getText().toString() : "0";
    }
}
