package com.drarobex.notes.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.drarobex.notes.commons.utils.Constants;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files on the device: free space (in KB), saving downloads, copying picked files, deleting media.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * Free space of the shared storage, in KB.
     */
    public static long getFreeStorageSpace() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() / 1024;
    }

    public static long getAvailableSpace() {
        return getFreeStorageSpace();
    }

    /**
     * The MIME type of a picked file: from the resolver for content uris, else from the extension.
     */
    public static String getMimeType(Uri uri, Context context) {
        String mimeType;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            mimeType = context.getContentResolver().getType(uri);
        } else {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        return mimeType == null ? "" : mimeType;
    }

    /**
     * A file with the picked content: the file itself for file uris, else a copy in the cache
     * folder under the picked name. Null when it can't be read.
     */
    public static File getFileFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        String name = "file_" + System.currentTimeMillis();
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (index >= 0 && cursor.moveToFirst()) {
                name = new File(cursor.getString(index)).getName();
            }
            cursor.close();
        }
        File file = new File(context.getCacheDir(), name);
        try {
            InputStream input = context.getContentResolver().openInputStream(uri);
            if (input == null) {
                return null;
            }
            try (InputStream in = input) {
                copy(in, new FileOutputStream(file));
            }
            return file;
        } catch (IOException e) {
            UoloLogger.logException(TAG, "IOException", e);
            return null;
        }
    }

    public static boolean deleteImageFile(Context context, File file) {
        return deleteMediaFile(context, file);
    }

    public static boolean deleteVideoFile(Context context, File file) {
        return deleteMediaFile(context, file);
    }

    public static boolean deleteDocumentFile(Context context, File file) {
        return deleteMediaFile(context, file);
    }

    /**
     * Deletes the file and tells the media scanner it is gone. False when it could not be deleted.
     */
    private static boolean deleteMediaFile(Context context, File file) {
        boolean deleted = file.delete();
        if (deleted) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
        return deleted;
    }

    /**
     * A new file name for a downloaded video in the app's videos folder (made if missing).
     */
    public static File createDownloadFile(Context context) {
        File directory = new File(Constants.videosDirectory);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return new File(directory, "VIDEO_" + System.currentTimeMillis() + ".mp4");
    }

    /**
     * Copies the stream into the app's downloads folder and gives the new file's path.
     */
    public static String saveToStorage(InputStream input, Context context) throws IOException {
        File directory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(directory, "VIDEO_" + System.currentTimeMillis() + ".mp4");
        try (InputStream in = input) {
            copy(in, new FileOutputStream(file));
        }
        return file.getPath();
    }

    /**
     * Saves a base64-encoded PDF (an invoice or receipt) in the app's downloads folder and gives
     * its path; null when it can't be decoded or written.
     */
    public static String saveFile(String base64File, Context context) {
        try {
            byte[] bytes = Base64.decode(base64File, Base64.DEFAULT);
            File directory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            File file = new File(directory, "Invoice_" + System.currentTimeMillis() + ".pdf");
            try (OutputStream output = new FileOutputStream(file)) {
                output.write(bytes);
            }
            return file.getPath();
        } catch (IllegalArgumentException | IOException e) {
            UoloLogger.logException(TAG, "saveFile", e);
            return null;
        }
    }

    /**
     * Saves the stream as fileName under the shared storage folder relativePath (e.g.
     * "Download/Lumen"). With replace false an existing file keeps its content and a time-stamped
     * name is used. Gives the saved file's path, or null on a write error.
     */
    public static String saveFile(InputStream input, String fileName, boolean replace, String mimeType, Context context, String relativePath) {
        File directory = new File(Environment.getExternalStorageDirectory(), relativePath);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(directory, fileName);
        if (file.exists() && !replace) {
            file = new File(directory, System.currentTimeMillis() + "_" + fileName);
        }
        try (InputStream in = input) {
            copy(in, new FileOutputStream(file));
        } catch (IOException e) {
            UoloLogger.logException(TAG, "saveFile", e);
            return null;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return file.getPath();
    }

    public static String saveFileToStorage(InputStream input, String fileName, boolean replace, String mimeType, Context context, String relativePath) {
        return saveFile(input, fileName, replace, mimeType, context, relativePath);
    }

    private static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        try {
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        } finally {
            input.close();
            output.close();
        }
    }
}
