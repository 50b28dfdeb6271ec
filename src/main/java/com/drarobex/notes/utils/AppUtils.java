/*
 * Static helpers shared by screens: short and long toasts, screen width in pixels, opening a local
 * file in another app, checking for a Custom Tabs browser, and one lazily built blood group list.
 * Only that list keeps state between calls.
 */
package com.drarobex.notes.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.ui.profile.newProfile.BloodGroupModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Small helpers for screens: toasts, opening a saved file, screen width, the blood groups list.
 */
public class AppUtils {

    /**
     * The eight groups, in the order the list shows them.
     */
    private static final String[] BLOOD_GROUPS = {"A+", "A-", "B+", "B-", "AB+", "AB-", "O+", "O-"};
    /**
     * Static, so once built it lives as long as the process.
     */
    private static List<BloodGroupModel> bloodGroups;

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(String message, Context context) {
        // Same as showToast, but for the long duration.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static int getScreenWidth(Context context) {
        // Width of the current display in raw pixels, not dp.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Opens the file with an app that shows its type. Nothing happens when no app can.
     */
    public static void openFile(String filePath, Context context) {
        File file = new File(filePath);
        Uri uri;
        try {
            // The authority is the package name plus ".provider"; a file outside that provider's
            // paths throws IllegalArgumentException and falls back to a plain file URI.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        } catch (IllegalArgumentException e) {
            uri = Uri.fromFile(file);
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType == null ? "*/*" : mimeType);
        // The read grant lets the receiving app open a content URI; the new-task flag allows
        // starting from a non-activity context.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            UoloLogger.logException("AppUtils", "ActivityNotFoundException", e);
        }
    }

    /**
     * True when a browser that supports Custom Tabs can open the uri.
     */
    public static boolean isCustomTabSupported(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Each activity that can view the uri is checked; the first whose package also offers the
        // Custom Tabs service gives true.
        List<ResolveInfo> browsers = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
        for (ResolveInfo info : browsers) {
            Intent serviceIntent = new Intent("android.support.customtabs.action.CustomTabsService");
            serviceIntent.setPackage(info.activityInfo.packageName);
            if (context.getPackageManager().resolveService(serviceIntent, 0) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * The same list on every call, so a selection made on it is kept.
     */
    public static List<BloodGroupModel> getBloodGroups() {
        if (bloodGroups == null) {
            bloodGroups = new ArrayList<>();
            for (String group : BLOOD_GROUPS) {
                bloodGroups.add(new BloodGroupModel(group));
            }
        }
        return bloodGroups;
    }
}
