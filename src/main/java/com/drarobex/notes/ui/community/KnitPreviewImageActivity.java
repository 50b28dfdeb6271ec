/*
 * Shows one image file, whose path arrives as the "path" intent extra, in a zoomable photo view
 * under a titled toolbar. onCreate sets the content view first and then loads typefaces, builds
 * the toolbar, reads the path and decodes the image. That order means every findViewById runs
 * after the layout exists, and the path is set before decoding. Any menu selection, including the
 * home item, ends the activity.
 */
package com.drarobex.notes.ui.community;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.veldeto.smartparent.R;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.commons.utils.DisplayUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.utils.CommunityUtils;
import com.drarobex.notes.utils.LetterTileProvider;
import com.drarobex.notes.utils.TypefaceUtils;
import com.drarobex.notes.views.photozoom.PhotoView;

public class KnitPreviewImageActivity extends BaseActivity {

    private PhotoView photoView;
    private Typeface lightTypeface;
    private Typeface regularTypeface;
    private Typeface boldTypeface;
    private LetterTileProvider letterTileProvider;
    private Toolbar toolbar;
    private TextView titleView;
    private String imagePath;
    private int layoutResId = R.layout.krowd_activity_knit_preview_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
       setContentView(layoutResId);
        // Typefaces load before initToolbar, which applies boldTypeface to the title.
        initTypefaces();
        initToolbar();
        readImagePath();
        loadImage();
    }

    private void readImagePath() {
        // getExtras() is called without a null check, so the launching intent must carry extras
        // with a "path" entry.
        imagePath = getIntent().getExtras().getString("path");
    }

    private void loadImage() {
        photoView = (PhotoView) findViewById(R.id.community_image_view);
        // The screen width and height, as capped by DisplayUtils, are passed as the target size
        // for decoding the file at imagePath.
        int screenHeight = DisplayUtils.getScreenHeightCapped(this);
        int screenWidth = DisplayUtils.getScreenWidthCapped(this);
        Bitmap photoBitmap = DisplayUtils.decodeSampledFile
                (imagePath, screenWidth, screenHeight);
        photoView.setImageBitmap(photoBitmap);
    }

    /**
     * init typefaces to use
     */
    public void initTypefaces() {
        boldTypeface = TypefaceUtils.getTypeface(this, 1);
        regularTypeface = TypefaceUtils.getTypeface(this, 5);
        lightTypeface = TypefaceUtils.getTypeface(this, 3);
        letterTileProvider = new LetterTileProvider(getBaseContext(), CommunityUtils.getTileFontSize(getBaseContext()));
    }


    /**
     * init toolbar of the activity
     */
    public void initToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        //setup custom toolbar
        if (toolbar != null) {
            titleView = (TextView) findViewById(R.id.toolbar_title_textview);
            titleView.setText("Image Preview");
            titleView.setTypeface(boldTypeface);

            toolbar.setNavigationIcon(com.drarobex.notes.commons.R.drawable.md_nav_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UoloLogger.info("CommunityDebugCommunityViewActivity", "Back Button Clicked");
                }
            });
            setSupportActionBar(toolbar);

        }
    }


    /**
     * on option item selected event, finishes the activity
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        item.getItemId();
        // finish() runs for every item before the superclass handler, whose result is returned.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
