/*
 * Builds a plain Dialog whose whole content is an indeterminate ProgressBar, which BaseActivity
 * shows and dismisses.
 */
package com.drarobex.notes;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog holding only a spinning progress bar, shown while a network request runs.
 */
public class NetworkProgressBar extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireActivity());
        dialog.setContentView(new ProgressBar(requireActivity()));
        // getWindow may return null; when there is a window, its background is made transparent so
        // only the spinner is seen.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }
}
