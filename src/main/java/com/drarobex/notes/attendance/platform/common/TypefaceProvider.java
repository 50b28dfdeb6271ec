package com.drarobex.notes.attendance.platform.common;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * The class responsible for supplying font to the text
 */
public class TypefaceProvider {

    /**
     * Typefaces cached by font name, so each asset loads once per process.
     */
    private static Hashtable<String, Typeface> fontCache;

    static {
        fontCache = new Hashtable<String, Typeface>(4);
    }

    /**
     * To load the app font
     *
     * @param context   the current activity context
     * @param fontType  the name of the font
     * @return the requested font type as Typeface
     */
    public static Typeface loadTypeface(Context context, String fontType) {
        Typeface typeface = fontCache.get(fontType);
        // Hashtable synchronizes each get and put separately. Two first calls may both load the
        // font, and the later put wins.
        if (typeface == null) {
            // Only the name is given; the path and the .ttf extension are fixed here.
            String fontName = "fonts/proxima/" + fontType + ".ttf";
            typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            fontCache.put(fontType, typeface);
        }
        return typeface;
    }
}
