package com.drarobex.notes.ui.englishlab.viewreport;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.drarobex.notes.NetworkProgressBar;

/**
 * Keeps only one progress dialog reference. A second showProgressBar call replaces it, so only the
 * latest dialog can be hidden.
 */
public class BaseFragment extends Fragment {

    private NetworkProgressBar progressBar;

    /**
     * The activity this fragment is in, null while detached.
     */
    public FragmentActivity getBaseActivity() {
        return getActivity();
    }

    public void hideProgressBar() {
        if (progressBar != null) {
            // Allowing state loss lets this dismiss run after the host has saved its state without
            // throwing.
            progressBar.dismissAllowingStateLoss();
        }
    }

    /**
     * Show ProgressBar
     */
    public void showProgressBar() {
        // Uses the activity's fragment manager, so the fragment must be attached when this is
        // called.
        FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
        progressBar = new NetworkProgressBar();
        progressBar.setCancelable(false);
        progressBar.show(fragmentTransaction, "NetworkProgressBar");
    }

    /**
     * Show Snack bar
     *
     * @param message : String text message to be displayed
     * @param view    : instance of view which is required to bind snackbar
     */
    public void showSnackbar(String message, View view) {
        final Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
        snackbar.setAction("close", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }
}
