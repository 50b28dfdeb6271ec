/*
 * Builds a vertical stack of title, subtitle and dismiss button in code. The button reads "Got it"
 * until setDismissButtonText changes it, and it does nothing until setDismissListener gives it a
 * listener.
 */
package com.drarobex.notes.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A first-use hint: a title, a subtitle and a dismiss button.
 */
public class FTUEHintView extends LinearLayout {
    private final TextView titleText;
    private final TextView subtitleText;
    private final Button dismissButton;

    public FTUEHintView(Context context, CharSequence title, CharSequence subtitle) {
        super(context);
        setOrientation(VERTICAL);
        titleText = new TextView(context);
        subtitleText = new TextView(context);
        dismissButton = new Button(context);
        dismissButton.setText("Got it");
        titleText.setText(title);
        subtitleText.setText(subtitle);
        addView(titleText);
        addView(subtitleText);
        addView(dismissButton);
    }

    public void setDismissListener(View.OnClickListener listener) {
        dismissButton.setOnClickListener(listener);
    }

    public void setDismissButtonText(CharSequence text) {
        dismissButton.setText(text);
    }

    public void setDismissDisabled(boolean disabled) {
        // GONE rather than INVISIBLE, so a disabled hint takes no space for the button. The
        // listener is kept and works again once the button is re-enabled.
        dismissButton.setVisibility(disabled ? View.GONE : View.VISIBLE);
    }
}
