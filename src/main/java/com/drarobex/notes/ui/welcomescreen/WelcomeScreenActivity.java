/*
 * Splash screen showing a background wallpaper, an optional stored image with a caption, and a
 * progress bar. WelcomeScreenPresenterImpl, created at the end of onCreate, decides what to show
 * and when to close. The presenter's constructor calls back into setBackgroundImage,
 * startUploaderService and showImage straight away, so every view field must be bound before it is
 * built. Images load through Picasso. Exceptions or errors thrown while a load is being started
 * are logged and reported to Crashlytics instead of ending the screen.
 */
package com.drarobex.notes.ui.welcomescreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.veldeto.smartparent.R;
import com.drarobex.notes.App;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.services.MediaUploaderService;
import com.drarobex.notes.utils.TypefaceUtils;

import de.greenrobot.event.EventBus;

import java.io.File;

public class WelcomeScreenActivity extends BaseActivity implements WelcomeScreenView {

    ImageView logoView;
    TextView captionText;
    LinearLayout backgroundLayout;
    ProgressBar progressBar;
    Typeface captionTypeface;
    WelcomeScreenPresenter presenter;
    EventBus eventBus;

    final String logTag = "WelcomeScreenActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_screen);

        eventBus = EventBus.getDefault();
        logoView = (ImageView) findViewById(R.id.logo_view);
        captionText = (TextView) findViewById(R.id.caption_text);
        backgroundLayout = (LinearLayout) findViewById(R.id.background_layout);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);


        captionTypeface = TypefaceUtils.getTypeface(this, 1);
        captionText.setTypeface(captionTypeface);

        // Built last, because its constructor immediately uses the views found above and schedules
        // closeScreen.
        presenter = new WelcomeScreenPresenterImpl(this);
    }


    @Override
    public void closeScreen() {
        UoloLogger.info(logTag, "finish is intermediate started");
        // The log lines on either side of finish show whether the call returned.
        finish();
        UoloLogger.info(logTag, "finish is intermediate done");
    }

    @Override
    public void setBackgroundImage() {
        try {
            // The wallpaper is loaded through a Target. When onPrepareLoad runs, it shows the
            // drawable resource directly. onBitmapLoaded then swaps in the decoded bitmap. On
            // failure only a log line is written, so any background already set stays.
            Picasso.with(this)
                    .load(R.drawable.wallpaper_new)
                    .into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            UoloLogger.info(logTag, "onBitmapLoaded");
                            backgroundLayout.setBackground(new BitmapDrawable(bitmap));
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            UoloLogger.info(logTag, "onBitmapFailed");
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                            UoloLogger.info(logTag, "onPrepareLoad");
                            backgroundLayout.setBackgroundResource(R.drawable.wallpaper_new);
                        }
                    });
        } catch (Exception e) {
            // Both Exception and Error are caught here. Each is logged and sent to Crashlytics
            // wrapped in a new Exception built from the text NoteUtils returns.
            UoloLogger.info(logTag, e.toString());
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));

        } catch (Error err) {
            // Error is handled like Exception, only with the report sent before the log line.
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), err, null).toString()));
            UoloLogger.info(logTag, err.toString());
        }
    }

    @Override
    public void showImage(Uri imageUri, final String caption) {
        UoloLogger.info(logTag, imageUri.getPath());
        try {
            // The URI's path is opened as a local File and shown in logoView.
            Picasso.with(this)
                    .load(new File(imageUri.getPath()))
                    .into(logoView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            UoloLogger.info(logTag, "onSuccess");
                            // The progress bar is hidden and the caption set only after a
                            // successful load. On error, both stay as they were.
                            progressBar.setVisibility(View.GONE);
                            captionText.setText(caption);
                        }

                        @Override
                        public void onError() {
                            UoloLogger.info(logTag, "onError");
                        }
                    });
        } catch (Exception e) {
            UoloLogger.info(logTag, e.toString());
            Crashlytics.logException(new Exception(  NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString() ));
        } catch (Error err) {
            UoloLogger.info(logTag, err.toString());
            Crashlytics.logException(new Exception(  NoteUtils.logExceptionOnCrashlytics(App.getInstance(), err, null).toString() ));
        }
    }

    @Override
    public Context getContext() {
        // Returns the application context, so the presenter's preferences, repositories and
        // directory reads do not hold on to this activity.
        return getApplicationContext();
    }

    @Override
    public void startUploaderService() {
        // Starts MediaUploaderService, or delivers a new start request if it is already running.
        Intent intent = new Intent(this, MediaUploaderService.class);
        startService(intent);
    }
}
