/*
 * Shows a full-width dialog with a title, a description and two text buttons, all taken from
 * fields that callers set before the dialog is shown. The setters only store values. onCreate
 * reads them once, when the dialog is first created: it fills the views from layout_dialog_view,
 * attaches the stored click listeners and turns each hide flag into GONE or VISIBLE. Values set
 * after that first creation do not reach the views already built.
 */
package com.drarobex.notes.commons.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drarobex.notes.commons.R;

public class CustomDialog extends Dialog {

    /**
     * Package-visible and has no setter; when true, onCreate hides the description view, and the
     * false default keeps it shown.
     */
    boolean hideDescription = false;
    private String dialogTitle;
    private String description;
    private String positiveText;
    private String negativeText;
    private View.OnClickListener positiveListener = null;
    private View.OnClickListener negativeListener = null;
    boolean hideNegativeButton;
    boolean hideTitle;

    public CustomDialog(@NonNull Context context) {
        super(context);
    }

    public String getDescription() {
        return description;
    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * Dismisses the dialog first, then stores the label and listener for onCreate to attach; a
     * null listener leaves the button with no click action.
     */
    public void setNegativeButton(final String text, final View.OnClickListener listener) {
        this.dismiss();
        negativeText = text;
        negativeListener = listener;
    }

    public void setHideNegativeButton(boolean hideNegativeButton) {
        this.hideNegativeButton = hideNegativeButton;
    }

    /**
     * Works like setNegativeButton: it dismisses the dialog, then stores the text and listener for
     * onCreate.
     */
    public void setPositiveButton(final String text, final View.OnClickListener listener) {
        this.dismiss();
        positiveText = text;
        positiveListener = listener;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public void setHideTitle(boolean hideTitle) {
        this.hideTitle = hideTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_dialog_view);
        // Runs after setContentView so the window spans the screen width while its height follows
        // the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tvDialogTitle = findViewById(R.id.tv_title);
        tvDialogTitle.setText(getDialogTitle());

        TextView tvDescription = findViewById(R.id.tv_description);
        tvDescription.setText(getDescription());
        TextView btnPositive = findViewById(R.id.tv_positive_btn);
        TextView btnNegative = findViewById(R.id.tv_negative_btn);
        btnPositive.setText(positiveText);
        btnNegative.setText(negativeText);
        btnPositive.setOnClickListener(positiveListener);
        btnNegative.setOnClickListener(negativeListener);

        if (hideNegativeButton) {
            btnNegative.setVisibility(View.GONE);
        } else {
            btnNegative.setVisibility(View.VISIBLE);
        }
        if (hideTitle) {
            tvDialogTitle.setVisibility(View.GONE);
        } else {
            tvDialogTitle.setVisibility(View.VISIBLE);
        }
        if (hideDescription) {
            tvDescription.setVisibility(View.GONE);
        } else {
            tvDescription.setVisibility(View.VISIBLE);
        }
    }
}
