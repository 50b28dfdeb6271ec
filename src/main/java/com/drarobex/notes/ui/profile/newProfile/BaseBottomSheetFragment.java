package com.drarobex.notes.ui.profile.newProfile;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Base of the profile bottom sheets (add or delete a number, OTP, pick the student): gives them
 * their host activity and a short message.
 */
public class BaseBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * The activity the sheet is attached to, or null while detached.
     */
    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * The host as the app's activity type, or null while detached.
     */
    public AppCompatActivity getBaseActivity() {
        return (AppCompatActivity) getActivity();
    }

    /**
     * A null context (sheet detached) shows nothing.
     */
    public void showMessage(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
