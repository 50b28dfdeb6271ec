/*
 * Gives every screen toast messages and one non-cancelable progress dialog; showMessage routes to
 * a toast, and the show and hide aliases all end in showProgressBar or hideProgressBar, which
 * share the progressBar field.
 */
package com.drarobex.notes;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

/**
 * Base of the app's screens: messages, toasts and a blocking progress dialog.
 * Only the most recently shown progress dialog is tracked.
 */
public class BaseActivity extends AppCompatActivity implements BaseView {

    private NetworkProgressBar progressBar;

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    public void showToast(String message) {
        // No toast is made once the activity is finishing.
        if (!isFinishing()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showProgressBar() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        progressBar = new NetworkProgressBar();
        // Not cancelable, so a back press cannot dismiss it; only hideProgressBar does.
        progressBar.setCancelable(false);
        progressBar.show(ft, "NetworkProgressBar");
    }

    public void hideProgressBar() {
        if (progressBar != null) {
            // dismissAllowingStateLoss lets the hide run even after the activity state has been
            // saved, where dismiss would throw; clearing the field makes a second hide do nothing.
            progressBar.dismissAllowingStateLoss();
            progressBar = null;
        }
    }

    public void showProgress() {
        showProgressBar();
    }

    public void hideProgress() {
        hideProgressBar();
    }

    public void showLoading() {
        showProgressBar();
    }

    @Override
    public void hideLoading() {
        hideProgressBar();
    }
}
