// Stand-in for the library android-crop 1.0.x (com.soundcloud.android.crop.Crop): no crop screen here; start() copies
// the source image to the destination uncropped (a source that is its own destination stays as it is) and hands the
// activity the result a finished crop would give (onActivityResult(REQUEST_CROP, RESULT_OK, output uri); RESULT_ERROR
// when the copy fails).
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

public class Crop {
    public static final int REQUEST_CROP = 6709;
    public static final int RESULT_ERROR = 404;
    private final Uri source, destination;

    private Crop(Uri source, Uri destination) {
        this.source = source;
        this.destination = destination;
    }

    public static Crop of(Uri source, Uri destination) { return new Crop(source, destination); }

    /**
     * Sets nothing in this stub, whereas the library asks its crop screen for a 1:1 aspect; here
     * the copy keeps the source's shape.
     */
    public Crop asSquare() { return this; }

    public void start(Activity activity) { start(activity, REQUEST_CROP); }

    public void start(final Activity activity, final int requestCode) {
        int resultCode = Activity.RESULT_OK;
        Intent result = new Intent().putExtra(MediaStore.EXTRA_OUTPUT, destination);
        if (!source.equals(destination)) {
            try (InputStream in = open(activity, source); OutputStream out = "file".equals(destination.getScheme())
                    ? new FileOutputStream(destination.getPath()) : activity.getContentResolver().openOutputStream(destination)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            } catch (Exception e) {
                resultCode = RESULT_ERROR;
                result.putExtra("error", e);
            }
        }
        final int code = resultCode;
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                m.setAccessible(true);
                m.invoke(activity, requestCode, code, result);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static InputStream open(Activity activity, Uri uri) throws IOException {
        return "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath()) : activity.getContentResolver().openInputStream(uri);
    }

    public static Uri getOutput(Intent result) { return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT); }

    public static Throwable getError(Intent result) { return (Throwable) result.getSerializableExtra("error"); }
}
