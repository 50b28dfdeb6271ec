/*
 * Extends the generic note composer with a video row. initNoteViews appends record and gallery
 * buttons, a thumbnail, a caption and a progress bar to the parent's content layout. initPresenter
 * installs a CreateVideoNotePresenterImpl as the screen's presenter. Button taps and activity
 * results go to that presenter, and the CreateVideoNoteView methods below update the row. Saved
 * instance state is written and read by both the parent and the presenter, parent first.
 */
package com.drarobex.notes.vidcomprnupload.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.ui.createnote.CreateNoteActivity;
import com.drarobex.notes.utils.FileUtils;

import java.util.ArrayList;

/**
 * Video note screen, started from the channel's FAB (extras user_id, channel_id): record a video or
 * pick one, see its thumbnail, send it to the chosen groups. CreateVideoNotePresenterImpl does the
 * work; the note screen's layout is used with a video row added under its content.
 */
public class CreateVideoNoteActivity extends CreateNoteActivity implements CreateVideoNoteView {

    /**
     * Request codes for the camera and gallery intents; onActivityResult accepts a video only for
     * these two.
     */
    static final int REQUEST_CAMERA = 3;
    static final int REQUEST_GALLERY = 4;

    /**
     * Typed as the video presenter so its extra methods can be called; the same object is handed
     * to the parent through setPresenter.
     */
    protected CreateVideoNotePresenter videoPresenter;

    private LinearLayout videoLayout;
    private ImageView thumbnailView;
    private TextView captionView;
    private ProgressBar compressionProgress;

    @Override
    protected void initNoteViews() {
        super.initNoteViews();
        // The cast assumes the parent's content layout is a LinearLayout; any other view type
        // fails here with a ClassCastException.
        LinearLayout content = (LinearLayout) getContentLayout();
        videoLayout = new LinearLayout(this);
        videoLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout buttons = new LinearLayout(this);
        Button record = new Button(this);
        record.setText("Record video");
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoPresenter.startImageCapture();
            }
        });
        Button gallery = new Button(this);
        gallery.setText("Gallery");
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("video/*");
                startActivityForResult(Intent.createChooser(intent, "Select Video"), REQUEST_GALLERY);
            }
        });
        buttons.addView(record);
        buttons.addView(gallery);
        videoLayout.addView(buttons);

        thumbnailView = new ImageView(this);
        thumbnailView.setAdjustViewBounds(true);
        thumbnailView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                videoPresenter.removePreview();
                return true;
            }
        });
        captionView = new TextView(this);
        compressionProgress = new ProgressBar(this);
        compressionProgress.setVisibility(View.GONE);
        videoLayout.addView(thumbnailView);
        videoLayout.addView(captionView);
        videoLayout.addView(compressionProgress);
        // The whole row starts hidden and becomes visible only through showVideoPreview or
        // clearVideoPreview.
        videoLayout.setVisibility(View.GONE);
        content.addView(videoLayout);
    }

    @Override
    protected void initPresenter(Bundle b) {
        videoPresenter = new CreateVideoNotePresenterImpl(this, this);
        setPresenter(videoPresenter);
        videoPresenter.init(b);
    }

    @Override
    public int getNoteType() {
        return 8;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after the parent has written its own state, so the presenter's keys go into the
        // same bundle.
        videoPresenter.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        videoPresenter.restoreState(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera and gallery results both carry the video as the intent's data uri. Canceled
        // results, missing data and other request codes skip this block.
        if (resultCode == RESULT_OK && data != null && data.getData() != null
                && (requestCode == REQUEST_CAMERA || requestCode == REQUEST_GALLERY)) {
            // When FileUtils gives no file, path is null, and that null is logged and passed to
            // the presenter unchanged.
            String path = pathOf(data.getData());
            UoloLogger.info("CreateVideoNoteActivity", "video: " + path);
            videoPresenter.addCapturedImage(path);
        }
        // Every result still goes to the parent and then to the presenter's own handler, including
        // the two video codes handled above.
        super.onActivityResult(requestCode, resultCode, data);
        videoPresenter.handleActivityResult(requestCode, resultCode, data);
    }

    /** The picked video as a file (a copy in the cache folder for content uris). */
    private String pathOf(Uri uri) {
        java.io.File file = FileUtils.getFileFromUri(this, uri);
        return file == null ? null : file.getAbsolutePath();
    }

    @Override
    public void openCamera() {
        // The camera app chooses where to save the video. Its result comes back under
        // REQUEST_CAMERA with the saved video's uri as data.
        startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_CAMERA);
    }

    @Override
    public void showVideoPreview() {
        videoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideVideoPreview() {
        thumbnailView.setImageDrawable(null);
        captionView.setText("");
        videoLayout.setVisibility(View.GONE);
    }

    @Override
    public void clearVideoPreview() {
        // Empties the preview but leaves the row visible, and with it the record and gallery
        // buttons.
        hideVideoPreview();
        videoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setThumbnail(String thumbnailPath, String caption) {
        // MINI_KIND asks for a small frame from the video at thumbnailPath. The result is null
        // when no frame can be read, which leaves the view empty.
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(thumbnailPath, MediaStore.Images.Thumbnails.MINI_KIND);
        thumbnailView.setImageBitmap(thumbnail);
        captionView.setText(caption);
    }

    @Override
    public void showCompressionProgress() {
        compressionProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideCompressionProgress() {
        compressionProgress.setVisibility(View.GONE);
    }

    @Override
    public void finishWithChannels(int resultCode, int success, ArrayList<String> noteIds) {
        Intent data = new Intent();
        data.putStringArrayListExtra("note_ids", noteIds);
        data.putExtra("success", success);
        setResult(resultCode, data);
        finish();
    }
}
