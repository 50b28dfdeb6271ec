package com.drarobex.notes.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;

public class VideoUtils {

    public static int getDurationSeconds(Context context, Uri uri) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        metadataRetriever.setDataSource(context, uri);
        int seconds = (int) (Long.parseLong(metadataRetriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000);
        try {
            metadataRetriever.release();
        } catch (java.io.IOException e) {
            // releasing only frees the retriever; the duration is already read
        }
        return seconds;
    }

    public static Long getFileSizeMb(File file) {
         // Integer division truncates, so 1.5 MiB gives 1 and anything under 1 MiB gives 0.
         return file.length() / 1024 / 1024;
    }
}
