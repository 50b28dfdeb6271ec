/*
 * Base for the verification dialogs. onCreate makes the dialog non-cancelable and applies a
 * title-less custom style. onViewCreated gives the window a transparent background and a custom
 * animation, then builds a hidden ProgressBar. Subclasses call super.onViewCreated first so this
 * setup runs, and use showToast and the progress helpers from their callbacks.
 */
package com.drarobex.notes.ui.userVerificationFlow;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.drarobex.notes.R;

public class BaseDialogFragment extends DialogFragment {
    /**
     * Created in onViewCreated and null before that, which is why the show and hide helpers check
     * it first.
     */
    protected ProgressBar progressBar;

    public void hideProgress() {
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }

    public void showProgress() {
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The activity the dialog is attached to, or null while detached.
     */
    public android.app.Activity getHostActivity() {
        return getActivity();
    }

    /**
     * Skipped while detached, because getContext returns null then, so a late network callback
     * does not crash here.
     */
    protected void showToast(String msg) {
        if (getContext() != null)
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps cannot close the dialog, so subclasses give an explicit
        // close button that calls dismiss.
        setCancelable(false);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getDialog is null when the fragment is shown embedded rather than as a dialog, so the
        // window changes are guarded.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().getAttributes().windowAnimations = R.style.StreakDialogAnimation;
        }

        progressBar = new ProgressBar(getContext());
        // View.setForegroundGravity is only available from API 23 (M).
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            progressBar.setForegroundGravity(Gravity.CENTER);

        progressBar.setVisibility(View.GONE);
    }

}
