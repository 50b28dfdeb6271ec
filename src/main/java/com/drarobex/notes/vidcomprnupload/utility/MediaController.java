package com.drarobex.notes.vidcomprnupload.utility;

import com.drarobex.notes.commons.utils.UoloLogger;

import java.io.File;

import rx.Observable;

/**
 * Video compression for video notes. compressVideo gives the path of the file to send and keeps it
 * in compressedVideoPath. No transcoder is available on this build, so the file to send is the
 * original video (callers then upload it as it is).
 */
public class MediaController {

    private static final String TAG = "MediaController";

    /** Path of the last file compressVideo gave. */
    public static String compressedVideoPath;

    private static volatile MediaController instance;

    public static MediaController getInstance() {
        if (instance == null) {
            synchronized (MediaController.class) {
                if (instance == null) {
                    instance = new MediaController();
                }
            }
        }
        return instance;
    }

    /**
     * Emits the path of the video to send, or null when the file does not exist.
     */
    public Observable<String> compressVideo(final String path) {
        File source = path == null ? null : new File(path);
        if (source == null || !source.exists()) {
            UoloLogger.error(TAG, "video not found: " + path);
            return Observable.just(null);
        }
        UoloLogger.info(TAG, "no transcoder available, sending the original: " + path);
        compressedVideoPath = source.getAbsolutePath();
        return Observable.just(compressedVideoPath);
    }
}
