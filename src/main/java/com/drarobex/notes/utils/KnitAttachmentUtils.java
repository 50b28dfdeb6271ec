/*
 * Sorts attachment extensions into image, supported document, or other. It hands type labels,
 * icons, viewer packages, MIME types and folders to NotetypeUtils. Picked files take their name
 * from the content resolver. buildAttachmentPath picks the folder a file is kept in and creates
 * it. toTypedFiles turns AttachmentItems into Retrofit upload parts in list order.
 */
package com.drarobex.notes.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.drarobex.notes.commons.utils.Constants;
import com.drarobex.notes.community.models.AttachmentItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import retrofit.mime.TypedFile;

/**
 * Files attached to community (Knit) questions and replies: what kind a picked file is, where a
 * sent one is kept, and the upload parts.
 */
public class KnitAttachmentUtils {

    /**
     * The entries are lower case; getAttachmentKind lower-cases its input before matching, so
     * "JPG" counts as an image.
     */
    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

    /**
     * 1 for an image, 2 for a document the app can show (NotetypeUtils' types), 0 otherwise.
     */
    public static int getAttachmentKind(String extension) {
        if (extension == null) {
            return 0;
        }
        // Locale.US keeps the case mapping the same whatever the device language is.
        String ext = extension.toLowerCase(Locale.US);
        if (IMAGE_EXTENSIONS.contains(ext)) {
            return 1;
        }
        // The image check runs first, so an extension that NotetypeUtils also supports still
        // returns 1.
        return NotetypeUtils.isSupportedExtension(ext) ? 2 : 0;
    }

    public static String getFileTypeName(String extension) {
        return NotetypeUtils.getTypeLabel(extension);
    }

    public static String getTypeLabel(String extension) {
        return NotetypeUtils.getTypeLabel(extension);
    }

    public static String getFileTypePackage(String extension) {
        return NotetypeUtils.getAppPackage(extension);
    }

    public static Drawable getFileTypeIcon(Context context, String extension) {
        return NotetypeUtils.getFileIcon(context, extension);
    }

    public static String getViewerPackageName(String extension) {
        return NotetypeUtils.getAppPackage(extension);
    }

    /**
     * The display name of a picked file; the uri's last segment when the resolver has none.
     */
    public static String getFileName(ContentResolver resolver, Uri uri) {
        String name = null;
        // Only content uris are queried. File uris and others fall back to the last path segment,
        // which can itself be null when the uri has no path.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                // The DISPLAY_NAME column can be missing (index -1) or the cursor empty; either
                // case leaves name null.
                if (index >= 0 && cursor.moveToFirst()) {
                    name = cursor.getString(index);
                }
                cursor.close();
            }
        }
        return name != null ? name : uri.getLastPathSegment();
    }

    public static boolean fileExists(String path) {
        // Null and empty paths count as missing without touching the file system.
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    /**
     * Where a sent attachment is kept: the app's data folder for its type, under its file name.
     */
    public static String buildAttachmentPath(String path) {
        File file = new File(path);
        String extension = NotetypeUtils.getFileExtension(file);
        // Kind 1 goes to the images directory, and any other kind, including 0, goes to
        // NotetypeUtils' folder for the extension. Only the file name is kept: "/cache/report.pdf"
        // becomes that folder plus "/report.pdf".
        File folder = new File(getAttachmentKind(extension) == 1 ? Constants.imagesDirectory : NotetypeUtils.getTypeFolder(extension));
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, file.getName()).getAbsolutePath();
    }

    public static void copyFile(File source, File destination) throws IOException {
        // The input is opened before the try block, so finally also closes it when opening the
        // destination fails. FileOutputStream replaces any existing content of the destination.
        InputStream in = new FileInputStream(source);
        OutputStream out = null;
        try {
            out = new FileOutputStream(destination);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * One upload part per attachment, typed by its extension.
     */
    public static TypedFile[] toTypedFiles(List<AttachmentItem> attachmentItems) {
        TypedFile[] typedFiles = new TypedFile[attachmentItems.size()];
        for (int i = 0; i < attachmentItems.size(); i++) {
            AttachmentItem item = attachmentItems.get(i);
            String extension = item.getExtension();
            // For images the MIME type is built from the extension as given, so "png" becomes
            // "image/png". Other files get NotetypeUtils' type, and an empty result is sent as
            // application/octet-stream.
            String mimeType = getAttachmentKind(extension) == 1 ? "image/" + extension : NotetypeUtils.getMimeType(extension);
            typedFiles[i] = new TypedFile(mimeType.isEmpty() ? "application/octet-stream" : mimeType, new File(item.getPath()));
        }
        return typedFiles;
    }
}
