package com.drarobex.notes.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The home compose popup. Each child is one composer; its tag holds the note type it creates
 * (1 text, 3 image, 4 RSVP, 7 attachment), which a tap passes to the callback.
 */
public class ActionPopupLayout extends LinearLayout {

    public interface ClickCallback {
        void onItemClicked(int tabIndex);
    }

    private ClickCallback callback;

    public ActionPopupLayout(Context context) {
        super(context);
    }

    public ActionPopupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionPopupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final View item = getChildAt(i);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onItemClicked(typeOf(v));
                    }
                }
            });
        }
    }

    private int typeOf(View item) {
        Object tag = item.getTag();
        if (tag != null) {
            try {
                return Integer.parseInt(tag.toString());
            } catch (NumberFormatException e) {
                // not a type tag
            }
        }
        return indexOfChild(item);
    }

    public void setCallback(ClickCallback callback) {
        this.callback = callback;
    }

    /**
     * Shows the attachment (PDF) composer item.
     */
    public void setPdfVisibility(Context context) {
        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt(i);
            if (typeOf(item) == 7) {
                item.setVisibility(View.VISIBLE);
            }
        }
    }
}
