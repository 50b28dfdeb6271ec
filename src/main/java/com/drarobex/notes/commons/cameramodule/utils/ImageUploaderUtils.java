/*
 * Static helpers for captured images. createImageFile names a .jpg from a millisecond timestamp,
 * saveBitmap writes a bitmap as full-quality JPEG into such a file and returns its absolute path,
 * and rotateBitmap returns a turned copy. Failures are logged and reported to Crashlytics instead
 * of thrown, so callers check for null.
 */
package com.drarobex.notes.commons.cameramodule.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.crashlytics.android.Crashlytics;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUploaderUtils {


    /**
     * Returns null for a null bitmap or on IOException. A missing target directory counts as
     * IOException, because FileOutputStream reports it as FileNotFoundException. With prefix IMG_
     * the file is dirPath/IMG_ followed by the 17-digit yyyyMMddHHmmssSSS stamp and .jpg.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String dirPath, String filePrefix) {
        String filePath = null;

        if (bitmap != null) {

            java.io.File file = createImageFile(context, false, dirPath, filePrefix);

            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } finally {
                    out.close();
                }
                filePath = file.getAbsolutePath();
            } catch (IOException e) {
                UoloLogger.logException("ImageUploadUtils", "exception", e);
                Crashlytics.logException(new Exception (NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
            }
        }

        return filePath;
    }

    /**
     * With usingCache, createTempFile creates the file at once in the cache directory and adds
     * digits between the stamp and .jpg; null comes back on IOException. Otherwise only the path
     * is built and nothing is written, so two calls in the same millisecond give the same name.
     */
    public static java.io.File createImageFile(Context context, boolean usingCache, String dirPath, String filePrefix){

        java.io.File image = null;
        SimpleDateFormat sdf =  new SimpleDateFormat("yyyyMMddHHmmssSSS");
        Date dt = new Date();
        if(usingCache) {
            File tempDir = context.getCacheDir();
            try {
                image = java.io.File.createTempFile(sdf.format(dt),".jpg",tempDir);

            } catch (IOException e) {
                UoloLogger.logException("ImageUploadUtils", "IOException", e);
                Crashlytics.logException(new Exception (NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
            }
        }else{
            image = new File(dirPath + "/" + filePrefix +
                    sdf.format(dt) + ".jpg");
        }
        return image;
    }


    /**
     * Null input gives null. An Exception while building the copy also gives null, while an Error
     * such as OutOfMemoryError gives back the unrotated original. The true flag asks for filtering
     * when resampling.
     */
    public static Bitmap rotateBitmap(Context context, Bitmap original, float angle) {
        Bitmap result = null;

        if (original != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            UoloLogger.info("ImageUploadUtils", "Angle to rotate " + angle);

            try {
                result = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
            } catch (Exception e) {
                UoloLogger.logException("ImageUploadUtils", "exception", e);
                Crashlytics.logException(new Exception (NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
                result = null;
            }
            catch (Error e){
                UoloLogger.error("ImageUploadUtils",""+e);
                Crashlytics.logException(new Exception (NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
                if (result != null && !result.isRecycled()){
                    result.recycle();
                }
                // fall back to the unrotated bitmap
                result = original;
            }
        }
        return result;
    }

}
