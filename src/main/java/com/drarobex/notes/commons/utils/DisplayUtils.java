package com.drarobex.notes.commons.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import java.io.FileDescriptor;

/**
 * Screen sizes and bitmap decoding sized for the screen.
 */
public class DisplayUtils {

    /**
     * Largest bitmap side the app decodes for display.
     */
    private static final int MAX_BITMAP_SIDE = 2048;

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static int getScreenWidthCapped(Context context) {
        return Math.min(getScreenWidth(context), MAX_BITMAP_SIDE);
    }

    public static int getScreenHeightCapped(Context context) {
        return Math.min(getScreenHeight(context), MAX_BITMAP_SIDE);
    }

    /**
     * Widest an image is shown: the screen's shorter side, capped.
     */
    public static int getMaxImageWidth(Context context) {
        return Math.min(Math.min(getScreenWidth(context), getScreenHeight(context)), MAX_BITMAP_SIDE);
    }

    /**
     * Power-of-two sample size keeping both sides at least the requested size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledByteArray(byte[] data, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight) {
        return decodeSampledFile(path, reqWidth, reqHeight);
    }

    /**
     * Decodes sampled to about maxWidth x maxHeight, scales down to fit inside it and, when
     * rotate is set, turns the bitmap by the orientation (degrees). The bitmap is mutable; null when
     * nothing decodes.
     */
    public static Bitmap decodeScaledBitmap(FileDescriptor fileDescriptor, int orientation, int maxWidth, int maxHeight, boolean rotate) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        // Callers draw on the result (e.g. the watermark), so it must be mutable.
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        matrix.postScale(scale, scale);
        if (rotate && orientation != 0) {
            matrix.postRotate(orientation);
        }
        if (matrix.isIdentity()) {
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return result.isMutable() ? result : result.copy(Bitmap.Config.ARGB_8888, true);
    }
}
