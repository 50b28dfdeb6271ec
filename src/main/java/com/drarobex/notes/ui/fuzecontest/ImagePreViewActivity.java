/*
 * Previews the image picked for a contest. onCreate reads the Uri and contest name from the intent
 * and decodes the image through the content resolver. The submit button returns that same Uri to
 * the caller.
 */
package com.drarobex.notes.ui.fuzecontest;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the image picked for a contest (EXTRA_IMAGE_URI) before it is uploaded: "Submit" returns RESULT_OK with
 * the image's Uri as data; back cancels.
 */
public class ImagePreViewActivity extends BaseActivity {
    public static final String EXTRA_IMAGE_URI = "image_uri";
    public static final String EXTRA_CONTEST_NAME = "contest_name";
    public static final String EXTRA_USER_ID = "user_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        Uri image = Uri.parse(getIntent().getStringExtra(EXTRA_IMAGE_URI));
        ((TextView) findViewById(R.id.tv_contest_title)).setText(getIntent().getStringExtra(EXTRA_CONTEST_NAME));
        // try-with-resources closes the stream after decoding. An IOException, such as a Uri that
        // cannot be opened, only shows a toast.
        try (InputStream input = getContentResolver().openInputStream(image)) {
            ((ImageView) findViewById(R.id.iv_preview)).setImageBitmap(BitmapFactory.decodeStream(input));
        } catch (IOException e) {
            showToast(getString(R.string.path_can_not));
        }
        // Submit still returns the Uri even if the preview failed to load.
        findViewById(R.id.btn_submit).setOnClickListener(v -> {
            // The result's data is the same Uri that arrived in EXTRA_IMAGE_URI.
            setResult(RESULT_OK, new Intent().setData(image));
            finish();
        });
    }
}
