/*
 * Reads a video's duration with MediaMetadataRetriever and converts a file's byte length to whole
 * megabytes.
 */
package com.drarobex.notes.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;

public class VideoUtils {

    /**
     * Duration metadata is in milliseconds; integer division truncates, so 61999 ms gives 61. The
     * retriever is released even when reading fails.
     */
    public static int getDurationSeconds(Context context, Uri uri) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        int seconds;
        try {
            metadataRetriever.setDataSource(context, uri);
            seconds = (int) (Long.parseLong(metadataRetriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000);
        } finally {
            try {
                metadataRetriever.release();
            } catch (java.io.IOException e) {
                // releasing only frees the retriever; the result does not depend on it
            }
        }
        return seconds;
    }

    /**
     * Two integer divisions truncate: 1,572,864 bytes gives 1.
     */
    public static Long getFileSizeMb(File file) {
         return file.length() / 1024 / 1024;
    }
}
