/*
 * Draws placeholder avatars: a filled square or circle in one colour from a fixed palette, with a
 * white, centred, upper-case initial. The two Paints, the bounds Rect and the one-character buffer
 * are fields reused by every call, so calls on one provider must not run at the same time.
 */
package com.drarobex.notes.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;

/**
 * Draws a tile with the first letter of a name on a colour picked from the key, used where a
 * person or group has no picture.
 */
public class LetterTileProvider {

    /**
     * Colours are picked by taking the key's hash modulo this array's length, so adding or
     * removing entries changes the colour of existing keys.
     */
    private static final int[] TILE_COLORS = {
            0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF9575CD, 0xFF7986CB, 0xFF64B5F6,
            0xFF4FC3F7, 0xFF4DD0E1, 0xFF4DB6AC, 0xFF81C784, 0xFFAED581, 0xFFFF8A65,
            0xFFD4E157, 0xFFFFD54F, 0xFFFFB74D, 0xFFA1887F, 0xFF90A4AE
    };

    private final Paint textPaint = new Paint();
    private final Paint tilePaint = new Paint();
    private final Rect bounds = new Rect();
    private final char[] firstChar = new char[1];

    public LetterTileProvider(Context context, int fontSize) {
        this(context, fontSize, Typeface.create("sans-serif-light", Typeface.NORMAL));
    }

    public LetterTileProvider(Context context, int fontSize, Typeface typeface) {
        textPaint.setTypeface(typeface);
        textPaint.setColor(Color.WHITE);
        // Centre alignment makes the x passed to drawText the middle of the glyph, so width / 2
        // centres it across the tile.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(fontSize);
        tilePaint.setAntiAlias(true);
    }

    /**
     * A square tile.
     */
    public Bitmap getLetterTile(String displayName, String key, int width, int height) {
        return getLetterTile(displayName, key, width, height, false);
    }

    /**
     * The tile for displayName (its first letter or digit; "?" for none) coloured by key, round
     * when asked.
     */
    public Bitmap getLetterTile(String displayName, String key, int width, int height, boolean round) {
        // Each call makes a new bitmap of the requested size, and the caller owns it.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        tilePaint.setColor(pickColor(key));
        if (round) {
            canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, tilePaint);
        } else {
            canvas.drawRect(0, 0, width, height, tilePaint);
        }
        // Reset on every call because the buffer is shared; '?' stays when the name is empty, only
        // spaces, or starts with a symbol.
        firstChar[0] = '?';
        if (!TextUtils.isEmpty(displayName)) {
            String trimmed = displayName.trim();
            // The name is checked after trimming: " anna" gives 'A' and "#team" gives '?'.
            if (!trimmed.isEmpty() && Character.isLetterOrDigit(trimmed.charAt(0))) {
                firstChar[0] = Character.toUpperCase(trimmed.charAt(0));
            }
        }
        textPaint.getTextBounds(firstChar, 0, 1, bounds);
        // The baseline is moved down by half the glyph's height so the letter sits in the middle.
        // For example, a height of 100 with glyph bounds 40 high puts the baseline at 70.
        canvas.drawText(firstChar, 0, 1, width / 2f, height / 2f + (bounds.bottom - bounds.top) / 2f, textPaint);
        return bitmap;
    }

    /**
     * A round tile.
     */
    public Bitmap drawLetterTile(String displayName, String key, int width, int height) {
        return getLetterTile(displayName, key, width, height, true);
    }

    /**
     * The same key always gives the same colour.
     */
    public int pickColor(String key) {
        // A null key always gets the first colour.
        if (key == null) {
            return TILE_COLORS[0];
        }
        // The remainder is taken before abs, so it lies between -16 and 16 and abs maps it into 0
        // to 16. A hash of -20 gives -3 and then index 3.
        return TILE_COLORS[Math.abs(key.hashCode() % TILE_COLORS.length)];
    }
}
