/*
 * Caches web resources on the device so a WebView can serve them without the network.
 * downloadToCache fetches a URL in the background into the app cache, under a file name taken from
 * the URL's hashCode. isCached and loadFromCache compute the same name to check for the file and
 * to open it. getMimeType supplies the content type for the response that loadFromCache builds.
 * The three file methods must keep the same naming rule for a cached file to be found.
 */
package com.drarobex.notes.utils;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ContentSharingUtils {
    /**
     * Shared by all download calls and created only on the first one.
     */
    private static ThinDownloadManager downloadManager;

    /**
     * Queues the download and returns at once. The listener only logs completion or failure, so
     * callers learn that the file is ready only through isCached.
     */
    public static void downloadToCache(Context context, final String url) {
        // A single manager with 4 download threads is created on first use and then reused.
        if (downloadManager == null) {
            downloadManager = new ThinDownloadManager(4);
        }
        final Uri downloadUri = Uri.parse(url);
        // The file name is the URL's hashCode in decimal, which can be negative (for example
        // "-12345"). isCached and loadFromCache must build the same path.
        final Uri destinationUri = Uri.parse(context.getCacheDir().toString()
                + "/" + url.hashCode());
        UoloLogger.debug("WebView", "downloaduri :: " + downloadUri + ", Destionationuri ::" + destinationUri);
        // High priority and the library's default retry policy apply to every cached resource.
        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .setRetryPolicy(new DefaultRetryPolicy())
                .setDestinationURI(destinationUri)
                .setPriority(DownloadRequest.Priority.HIGH)
                .setDownloadListener(new DownloadStatusListener() {
                    @Override
                    public void onDownloadComplete(int id) {
                        UoloLogger.debug("WebView", url + "downloaded");
                    }

                    @Override
                    public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                        UoloLogger.debug("WebView", url + " failed Errorcode :: " + errorCode
                                + " ErrorMessage :: " + errorMessage);
                    }

                    @Override
                    public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {

                    }

                });

        // Adding the request to the manager starts it on one of the manager's worker threads.
        downloadManager.add(downloadRequest);

    }

    /**
     * Checks only that the file exists, not whether the download into it has finished.
     */
    public static boolean isCached(Context context, String url) {
        File file = new File(context.getCacheDir().toString() + "/" + url.hashCode());
        UoloLogger.debug("WebView", "File Exist " + file.exists());
        return file.exists();
    }

    /**
     * Opens the cached file as the response body, labeled UTF-8, with the MIME type guessed from
     * the URL.
     */
    public static WebResourceResponse loadFromCache(Context context, String url) {
        UoloLogger.debug("WebView", "getting from cache");
        String filePath = context.getCacheDir().toString() + "/" + url.hashCode();
        try {
            return new WebResourceResponse(getMimeType(url),
                    "UTF-8", new FileInputStream(filePath));
        } catch (FileNotFoundException e) {
            UoloLogger.info("WebView", e.toString());
        } catch (Exception e) {
            UoloLogger.info("WebView", e.toString());
        }
        // Returns null when the file cannot be opened, and a WebView takes null to mean it should
        // load the resource normally.
        return null;
    }

    /**
     * Uses fixed types for web font, script, jpeg and svg extensions, and asks Android's
     * MimeTypeMap for every other extension.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            if (extension.equals("js")) {
                return "text/javascript";
            } else if (extension.equals("woff")) {
                return "application/font-woff";
            } else if (extension.equals("woff2")) {
                return "application/font-woff2";
            } else if (extension.equals("ttf")) {
                return "application/x-font-ttf";
            } else if (extension.equals("jpeg")) {
                UoloLogger.debug("WebView", "Jpeg File found");
                return "image/jpeg";
            } else if (extension.equals("eot")) {
                return "application/vnd.ms-fontobject";
            } else if (extension.equals("svg")) {
                return "image/svg+xml";
            }
            // Extensions that MimeTypeMap does not know give null.
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        return type;
    }
}
