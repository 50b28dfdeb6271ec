/*
 * Wraps a Dexter single-permission check: requestPermission builds the request on the activity,
 * and Dexter's listener decides what happens next. A grant calls the caller's
 * OnPermissionSuccessListener. A denial never calls it and only shows a snack bar on the given
 * view, with a Settings action when the refusal is permanent. checkPermission is the same call
 * under another name.
 */
package com.drarobex.notes.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

/**
 * Asks for one runtime permission and runs the action once it is granted. A refusal shows a
 * snack bar on the given view; a permanent one offers the app's settings.
 */
public class PermissionUtils {

    /**
     * Called only after a grant. There is no failure callback, so callers learn of a refusal only
     * through the snack bar.
     */
    public interface OnPermissionSuccessListener {
        void onPermissionSuccess();
    }

    public static void requestPermission(final Activity activity, final View view, String permission,
                                         final OnPermissionSuccessListener listener) {
        Dexter.withActivity(activity)
                .withPermission(permission)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        listener.onPermissionSuccess();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        // After a permanent denial the system will not show the request dialog
                        // again, so the snack bar points to the app's settings page instead.
                        if (response.isPermanentlyDenied()) {
                            Snackbar.make(view, "Permission is needed. Allow it in Settings.", Snackbar.LENGTH_LONG)
                                    .setAction("Settings", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // A package: uri with this app's package name makes
                                            // the details screen open on this app rather than on a
                                            // list.
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                    Uri.fromParts("package", activity.getPackageName(), null));
                                            activity.startActivity(intent);
                                        }
                                    }).show();
                        } else {
                            Snackbar.make(view, "Permission denied.", Snackbar.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
                        // No rationale is shown: the request goes straight on to the system
                        // dialog.
                        token.continuePermissionRequest();
                    }
                })
                .check();
    }

    public static void checkPermission(Activity activity, View view, String permission,
                                       OnPermissionSuccessListener listener) {
        requestPermission(activity, view, permission, listener);
    }
}
