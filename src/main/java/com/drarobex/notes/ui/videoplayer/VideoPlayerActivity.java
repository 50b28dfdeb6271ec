/*
 * Builds a black full-screen frame holding one VideoView in code, then plays the path from the
 * intent extra with standard media controls. Pausing the screen pauses playback.
 */
package com.drarobex.notes.ui.videoplayer;

import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays a video full screen: the file path or URL comes under "STREAMING_URL_KEY".
 */
public class VideoPlayerActivity extends AppCompatActivity {

    public static final String STREAMING_URL_KEY = "STREAMING_URL_KEY";

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xff000000);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, android.view.Gravity.CENTER));
        setContentView(root);

        String path = getIntent().getStringExtra(STREAMING_URL_KEY);
        // A missing or empty path closes the screen before any player setup.
        if (path == null || path.isEmpty()) {
            finish();
            return;
        }
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        // Any text starting with "http" (so "https" too) is streamed as a URI; anything else is a
        // local path, e.g. "/sdcard/a.mp4" becomes a file URI.
        videoView.setVideoURI(path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new java.io.File(path)));
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // videoView is assigned before the early finish, so it is set here even when nothing
        // played.
        videoView.pause();
    }
}
