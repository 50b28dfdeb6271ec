/*
 * Loads weights of the Dosis font from the app's assets on first request and caches each one in a
 * static field, so later calls with the same index reuse it. The asset manager comes from the
 * first non-null context and is kept for the rest of the process. Until one has been supplied,
 * every call returns null.
 */
package com.drarobex.notes.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

public class TypefaceUtils {

    private static Typeface regularTypeface;
    private static Typeface boldTypeface;
    private static Typeface mediumTypeface;
    private static Typeface lightTypeface;
    private static Typeface extraBoldTypeface;
    private static Typeface semiBoldTypeface;
    private static Typeface extraLightTypeface;


    public static AssetManager assetManager;

    public static Typeface getTypeface(Context context, int i) {

        // Once cached, the asset manager is reused and later contexts are ignored, so a null
        // context still works after the first call.
        if (context != null && assetManager == null) {
            assetManager = context.getAssets();
        }

        Typeface typeface = null;

        if (assetManager != null) {

            // Indexes 1 to 7 select bold, extra bold, light, medium, regular, semibold and extra
            // light; any other index falls through and returns null.
            switch (i) {
                case 1:
                    if (boldTypeface == null) {
                        // createFromAsset runs only on a cache miss, so each font file is read at
                        // most once unless loading fails.
                        boldTypeface = Typeface.createFromAsset(assetManager, "fonts/Dosis/Dosis-Bold.ttf");
                    }
                    typeface = boldTypeface;
                    break;

                case 2:
                    if (extraBoldTypeface == null) {
                        extraBoldTypeface = Typeface.createFromAsset(assetManager, "fonts/Dosis/Dosis-ExtraBold.ttf");
                    }
                    typeface = extraBoldTypeface;
                    break;

                case 3:
                    if (lightTypeface == null) {
                        lightTypeface = Typeface.createFromAsset(assetManager, "fonts/Dosis/Dosis-Light.ttf");
                    }
                    typeface = lightTypeface;
                    break;

                case 4:
                    if (mediumTypeface == null) {
                        mediumTypeface = Typeface.createFromAsset(assetManager, "fonts/Dosis/Dosis-Medium.ttf");
                    }
                    typeface = mediumTypeface;
                    break;

                case 5:
                    if (regularTypeface == null) {
                        regularTypeface = Typeface.createFromAsset(assetManager, "fonts/Dosis/Dosis-Regular.ttf");
                    }
                    typeface = regularTypeface;
                    break;

                case 6:
                    if (semiBoldTypeface == null) {
                        semiBoldTypeface = Typeface.createFromAsset(assetManager, "fonts/Dosis/Dosis-SemiBold.ttf");
                    }
                    typeface = semiBoldTypeface;
                    break;
                case 7:
                    if (extraLightTypeface == null) {
                        extraLightTypeface = Typeface.createFromAsset(assetManager, "fonts/Dosis/Dosis-ExtraLight.ttf");
                    }
                    typeface = extraLightTypeface;
                    break;
            }
        }
        // Callers get null for an unknown index or when no asset manager exists, and need their
        // own default typeface for that case.
        return typeface;
    }
}
