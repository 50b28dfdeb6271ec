package com.drarobex.notes.utils;

import android.content.Context;
import android.view.View;

import com.drarobex.notes.inhouse.supertooltips.Tooltip;
import com.drarobex.notes.views.FTUEHintView;

/**
 * Builds first-use hint tooltips around an FTUEHintView.
 */
public class TooltipUtils {

    /**
     * Build FTUE tooltip view
     *
     * @param context    Context of activity or fragment
     * @param anchorView The view on the top of which tooltip view will be shown
     * @param gravity    gravity of tooltip
     * @param title      title of tooltip
     * @param subtitle   subtitle of tooltip
     * @return Built tooltip
     */
    public static Tooltip showFtueTooltip(final Context context, View anchorView,
                                          int gravity, CharSequence title, CharSequence subtitle,
                                          boolean noDismissListener) {
        final FTUEHintView contentView = new FTUEHintView(context, title, subtitle);
        final Tooltip tooltip = buildTooltip(context, anchorView, gravity, contentView);
        // With noDismissListener, dismissing from the content view is turned off entirely, not
        // just left without a listener.
        if (noDismissListener) {
            contentView.setDismissDisabled(true);
        } else {
            // A tap on the hint's dismiss control closes the tooltip with animation.
            contentView.setDismissListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tooltip.dismissAnimated();
                }
            });
        }
        return tooltip;
    }

    /**
     * Build typical FTUE tooltip view
     * @param context Context of activity or fragment
     * @param anchorView The view on the top of which tooltip view has the be shown
     * @param gravity gravity of tooltip
     * @param contentView view that holds the content of tooltip view
     * @return newly created Tooltip
     */
    public static Tooltip buildTooltip(Context context, View anchorView, int gravity, FTUEHintView contentView) {
        Tooltip tooltip = new Tooltip.Builder(context)
                .setContentView(contentView)
                .setAnchorView(anchorView)
                .setBackgroundAlpha(0.9f)
                .setBackgroundColor(0x212121)
                .setCornerRadius(40f)
                .setGravity(gravity)
                .build();
        return tooltip;
    }
}
