/*
 * Renders square or round avatar bitmaps showing a name's first letter on a background coloured
 * from a key. One white, centred TextPaint is built from the font size and typeface, and it is
 * reused, along with a bounds rectangle, for every tile. getLetterTile asks getColor for the
 * background and then draws the letter centred on it.
 */
package com.drarobex.onboarding.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import java.util.Locale
import kotlin.math.abs

/**
 * Draws a coloured square with the first letter of a name, the avatar of a student without a
 * photo. The colour is picked from the key, so a name always gets the same colour.
 */
class LetterTileProvider(context: Context, tileFontSize: Int, typeface: Typeface?) {

    /**
     * Centred alignment makes the x given to drawText the horizontal middle of the letter.
     */
    private val paint = TextPaint().apply {
        this.typeface = typeface
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        isAntiAlias = true
        textSize = tileFontSize.toFloat()
    }
    /**
     * Reused by each getLetterTile call to measure the letter.
     */
    private val bounds = Rect()

    fun getColor(key: String?): Int {
        // A null or empty key always gets the first palette colour.
        if (key.isNullOrEmpty()) return COLORS[0]
        // The same key gives the same index. For the key "a", hashCode is 97, and 97 % 12 = 1, so
        // it gets the second colour.
        return COLORS[abs(key.hashCode()) % COLORS.size]
    }

    fun getLetterTile(displayName: String?, key: String?, width: Int, height: Int, round: Boolean): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val background = Paint().apply {
            color = getColor(key)
            isAntiAlias = true
        }
        if (round) {
            // Draws the largest centred circle. The rest of the ARGB_8888 bitmap stays
            // transparent.
            canvas.drawCircle(width / 2f, height / 2f, minOf(width, height) / 2f, background)
        } else {
            canvas.drawColor(background.color)
        }
        // Takes the first character after trimming and uppercases it in the default locale. A null
        // or blank name leaves a tile with no letter.
        val letter = displayName?.trim()?.firstOrNull()?.toString()?.uppercase(Locale.getDefault())
        if (letter != null) {
            paint.getTextBounds(letter, 0, 1, bounds)
            // Drops the baseline by half the glyph height to centre the letter vertically. With a
            // height of 100 and a glyph 40 high, the baseline is 50 + 20 = 70.
            canvas.drawText(letter, width / 2f, height / 2f + (bounds.bottom - bounds.top) / 2f, paint)
        }
        return bitmap
    }

    companion object {
        private val COLORS = intArrayOf(
            0xffe57373.toInt(), 0xfff06292.toInt(), 0xffba68c8.toInt(), 0xff9575cd.toInt(),
            0xff7986cb.toInt(), 0xff64b5f6.toInt(), 0xff4fc3f7.toInt(), 0xff4dd0e1.toInt(),
            0xff4db6ac.toInt(), 0xff81c784.toInt(), 0xffaed581.toInt(), 0xffff8a65.toInt()
        )
    }
}
