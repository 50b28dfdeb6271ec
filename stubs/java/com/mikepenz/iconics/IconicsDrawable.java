// Stand-in for the library Android-Iconics 1.x (com.mikepenz.iconics.IconicsDrawable): draws the background, contour
// and the icon's glyph (in the default typeface: the icon font is not shipped) at the given size and colours.
package com.mikepenz.iconics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import com.mikepenz.iconics.typeface.IIcon;

public class IconicsDrawable extends Drawable {
    private final Context context;
    private final IIcon icon;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int size = -1, color = 0xff000000, background, contour, contourWidth;

    public IconicsDrawable(Context context, IIcon icon) {
        this.context = context;
        this.icon = icon;
    }

    private int dp(int dp) { return (int) (dp * context.getResources().getDisplayMetrics().density); }

    public IconicsDrawable sizeDp(int sizeDp) { size = dp(sizeDp); setBounds(0, 0, size, size); return this; }
    public IconicsDrawable color(int color) { this.color = color; invalidateSelf(); return this; }
    public IconicsDrawable backgroundColor(int color) { background = color; invalidateSelf(); return this; }
    public IconicsDrawable contourColor(int color) { contour = color; invalidateSelf(); return this; }
    public IconicsDrawable contourWidthDp(int widthDp) { contourWidth = dp(widthDp); invalidateSelf(); return this; }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        paint.setStyle(Paint.Style.FILL);
        if (background != 0) {
            paint.setColor(background);
            canvas.drawRect(b, paint);
        }
        if (contourWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(contourWidth);
            paint.setColor(contour);
            canvas.drawRect(b, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        paint.setColor(color);
        paint.setTextSize(b.height() * 0.8f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(icon.getCharacter()), b.exactCenterX(), b.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint);
    }

    @Override public int getIntrinsicWidth() { return size; }
    @Override public int getIntrinsicHeight() { return size; }
    @Override public void setAlpha(int alpha) { paint.setAlpha(alpha); }
    @Override public void setColorFilter(ColorFilter cf) { paint.setColorFilter(cf); }
    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
