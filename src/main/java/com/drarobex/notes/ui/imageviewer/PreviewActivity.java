/*
 * Shows one note's image full screen. onCreate builds the toolbar and views, then passes the
 * launching intent's extras to a PreviewPresenterImpl. That presenter loads the note on a worker
 * thread and pushes the author, the channel and the bitmap back through the PreviewView methods,
 * which post their view changes to the UI thread. The PhotoView reports touch actions to this
 * activity, and toggleControls slides the toolbar and bottom bar out or back in. Both share menu
 * actions build their intent from the presenter's share Uri and the note title. onDestroy releases
 * the presenter.
 */
package com.drarobex.notes.ui.imageviewer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarobex.notes.R;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.ui.share.SharedContentReceiverActivity;
import com.drarobex.notes.views.photozoom.OnViewTouchActionListener;
import com.drarobex.notes.views.photozoom.PhotoView;

public class PreviewActivity extends BaseActivity implements PreviewView, OnViewTouchActionListener {

    private final int layoutId = R.layout.activity_preview_image;
    private PreviewPresenter presenter;
    private PhotoView photoView;
    private Toolbar toolbar;
    private TextView authorView, channelView;
    private RelativeLayout bottomLayout;
    /**
     * Created on the main thread in onCreate, so the delayed finish and hide runnables it posts
     * run on the UI thread, even when they are scheduled from the presenter's worker thread.
     */
    private android.os.Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up before the presenter exists, because handleExtras can call finishAfterDelay
        // straight away on null or incomplete extras.
        handler = new android.os.Handler();
        setContentView(layoutId);

        initToolbar();
        initViews();

        // Created after initViews, so getPhotoView already returns the bound view when the worker
        // thread posts the decoded bitmap.
        presenter = new PreviewPresenterImpl(this, this);
        // The presenter handles null extras or a missing note id by scheduling a delayed finish
        // instead of loading.
        presenter.handleExtras(getIntent().getExtras());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes whichever repositories the presenter opened and recycles the bitmap shown in the
        // PhotoView, so the view must not be drawn with it afterwards.
        presenter.release();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is non-null here because the toolbar was installed as the action bar
        // just above.
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void initViews() {
        photoView = (PhotoView) findViewById(R.id.imagepreview);
        authorView = (TextView) findViewById(R.id.authorview);
        channelView = (TextView) findViewById(R.id.channelview);
        bottomLayout = (RelativeLayout) findViewById(R.id.layoutbottom);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Registers this activity for the PhotoView's touch actions, which lead to toggleControls.
        photoView.setOnViewTouchActionListener(this);
    }

    @Override
    public void showAuthor(final String string) {
        // Called from the presenter's worker thread, so the text update is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                authorView.setText(string);
            }
        });
    }

    @Override
    public void showChannel(final String string) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The presenter passes an empty string for notes whose mtype is 2, and that hides
                // the channel line entirely. GONE also gives up its space. The string must be
                // non-null.
                if (string.isEmpty())
                    channelView.setVisibility(View.GONE);
                else {
                    channelView.setText(string);
                    channelView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void finishAfterDelay() {
        // Closes the screen one second later through the main-thread handler, so the presenter can
        // call this from any thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    @Override
    public PhotoView getPhotoView() {
        return photoView;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.preview_image, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_share_image) {
            shareImage();
        } else if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_share_image_with_master_share) {
            shareImageWithWatermarkCheck();
        }
        // Every branch, including the home item, still returns the superclass result.
        return super.onOptionsItemSelected(item);
    }

    private void shareImage() {
        // This is null until the worker thread has built the image note, and it stays null for
        // notes whose note_type is not 3. Sharing is then silently skipped.
        Uri shareUri = presenter.getShareUri();

        if (shareUri != null) {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            UoloLogger.info("ShareImage", shareUri.toString());
            intent.putExtra(Intent.EXTRA_STREAM, shareUri);
            intent.putExtra(Intent.EXTRA_SUBJECT, presenter.getTitle());
            intent.putExtra(Intent.EXTRA_TEXT, presenter.getTitle());
            // The MIME type is always image/jpeg, whatever the stored file's actual format.
            intent.setType("image/jpeg");
            startActivity(Intent.createChooser(intent, "Share Image via"));
        }
    }

    private void shareImageWithWatermarkCheck() {
        Uri shareUri = presenter.getShareUri();

        if (shareUri != null) {
            // An explicit intent to the in-app receiver, given the ACTION_SEND action and the same
            // extras as the chooser share.
            Intent intent = new Intent(this, SharedContentReceiverActivity.class);
            intent.setAction(android.content.Intent.ACTION_SEND);
            UoloLogger.info("ShareImage", shareUri.toString());
            intent.putExtra(Intent.EXTRA_STREAM, shareUri);
            intent.putExtra(Intent.EXTRA_SUBJECT, presenter.getTitle());
            intent.putExtra(Intent.EXTRA_TEXT, presenter.getTitle());
            // A non-null share Uri means the image note was set, and hasWatermark reads from it.
            intent.putExtra("haswm", presenter.hasWatermark());
            UoloLogger.info("PreviewActivity", "has wm: " + presenter.hasWatermark());
            intent.setType("image/jpeg");
            startActivity(intent);
        }
    }

    public void hideControls() {
        // Moves the toolbar up by its own height, e.g. 56 px, so it ends just above the top edge.
        toolbar.animate().translationY(-toolbar.getHeight()).setInterpolator(new AccelerateInterpolator(2));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        int bottomMargin = layoutParams.bottomMargin;
        // Moves the bottom bar down by its height plus its bottom margin. For example, 120 px high
        // with a 16 px margin moves 136 px, so the margin gap does not leave it partly on screen.
        bottomLayout.animate().translationY(bottomLayout.getHeight() + bottomMargin).setInterpolator(new AccelerateInterpolator(2)).start();
        // After 500 ms both bars become INVISIBLE. toggleControls checks the toolbar's visibility,
        // so until then the controls still count as shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toolbar.setVisibility(View.INVISIBLE);
                bottomLayout.setVisibility(View.INVISIBLE);
            }
        }, 500);
    }

    public void showControls() {
        // Visibility comes back before the slide starts, so the bars are drawn while they move
        // back to translation 0.
        toolbar.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        bottomLayout.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
        toolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
    }

    @Override
    public void toggleControls() {
        // The toolbar's visibility alone decides the direction, and the bottom bar is assumed to
        // match it.
        if (toolbar.getVisibility() == View.VISIBLE)
            hideControls();
        else
            showControls();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
