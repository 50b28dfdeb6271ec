/*
 * Base activity for the payment screens: it tints the system bars on creation and offers a
 * non-cancelable progress dialog. dismissProgressBar does nothing until showProgressBar has run.
 * Each show replaces the stored dialog, so a dismiss closes only the most recent one.
 */
package com.drarobex.notes.paymentgateway;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.drarobex.notes.NetworkProgressBar;
import com.drarobex.notes.R;

public class PaymentBaseActivity extends AppCompatActivity {



    private NetworkProgressBar progressBar;

    public void dismissProgressBar() {
        if (progressBar != null) {
            try {
                // Allowing state loss lets the dialog close even after the activity state was
                // saved; any exception is printed and ignored.
                progressBar.dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showProgressBar() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        progressBar = new NetworkProgressBar();
        progressBar.setCancelable(false);
        progressBar.show(ft, "NetworkProgressBar");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            if(window != null) {
                // This flag is needed for the status and navigation bar colors set below to take
                // effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.cerulean_blue_two));
                window.setNavigationBarColor(getResources().getColor(android.R.color.white));
            }
        }
    }

}
