package com.drarobex.notes.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.drarobex.notes.commons.utils.UoloLogger;

import java.io.File;
import java.io.OutputStream;
import java.io.InputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Bitmaps the app saves or shares: JPEG files, the watermark, round avatars, sampled decoding.
 */
public class ImageUploaderUtils {

    private static final String TAG = "ImageUploaderUtils";

    /**
     * Saves the bitmap as JPEG named prefix + time stamp in dirPath (made first when createDir)
     * and gives its path; null when bitmap is null or the file can't be written.
     */
    public static String saveBitmapToFile(Context context, Bitmap bitmap, String dirPath, String filePrefix, boolean createDir) {
        if (bitmap == null) {
            return null;
        }
        File dir = new File(dirPath);
        if (createDir && !dir.exists()) {
            dir.mkdirs();
        }
        String name = filePrefix + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + ".jpg";
        File file = new File(dir, name);
        return saveBitmapToPath(bitmap, file.getAbsolutePath(), true) ? file.getAbsolutePath() : null;
    }

    /**
     * Writes the bitmap as JPEG to the path; an existing file is kept unless overwrite is set.
     * True when written.
     */
    public static boolean saveBitmapToPath(Bitmap bitmap, String path, boolean overwrite) {
        File file = new File(path);
        if (file.exists() && !overwrite) {
            return false;
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return true;
        } catch (IOException e) {
            UoloLogger.logException(TAG, "IOException", e);
            return false;
        }
    }

    /**
     * Draws the text at the bottom right of the bitmap (which must be mutable) and gives it back.
     */
    public static Bitmap addWatermark(Bitmap bitmap, String text, Typeface typeface) {
        if (bitmap == null || text == null || text.isEmpty()) {
            return bitmap;
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setAlpha(180);
        paint.setTypeface(typeface);
        paint.setTextSize(Math.max(12, bitmap.getWidth() / 30));
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int margin = bitmap.getWidth() / 40;
        canvas.drawText(text, bitmap.getWidth() - bounds.width() - margin, bitmap.getHeight() - margin, paint);
        return bitmap;
    }

    public static Bitmap rotateBitmap(Context context, Bitmap original, float angle) {
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
    }

    /**
     * Options (after a bounds-only decode) with the power-of-two sample size that keeps the image
     * at least size pixels wide and high.
     */
    public static BitmapFactory.Options getScaledOptions(BitmapFactory.Options options, int size) {
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= size && options.outHeight / (sampleSize * 2) >= size) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return options;
    }

    /**
     * The bitmap cut to a circle.
     */
    public static Bitmap getRoundedBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, size, size), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * A content uri for the image file, as share intents need: the file is added to the media
     * store. Null when it can't be added.
     */
    public static Uri getMediaStoreUri(Context context, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        if (Build.VERSION.SDK_INT < 29) {
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // From Android 10 the media store keeps its own copy: the file's bytes are written into it.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) return null;
        try (InputStream in = new FileInputStream(file); OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return uri;
        } catch (IOException e) {
            UoloLogger.logException(TAG, "IOException", e);
            context.getContentResolver().delete(uri, null, null);
            return null;
        }
    }
}
