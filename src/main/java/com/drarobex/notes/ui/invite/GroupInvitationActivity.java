/*
 * Lets the user share a group's join code. The activity sets up the toolbar and views, wires each
 * share or copy control to a GroupInvitationPresenter, and passes the launch extras to
 * presenter.loadGroup. The presenter answers through the GroupInvitationView methods here: it
 * fills the headline and code, shows snack bars, starts share intents through a chooser, or shows
 * an error and closes the screen. Views are bound before loadGroup runs, so its callbacks find
 * every view in place.
 */
package com.drarobex.notes.ui.invite;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.github.mrengineer13.snackbar.SnackBar;
import com.google.android.gms.R;
import com.drarobex.notes.App;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.UoloLogger;

public class GroupInvitationActivity extends BaseActivity implements GroupInvitationView {

    private TextView headlineText;
    private LinearLayout copyCodeLayout;
    private TextView codeText;
    private TextView descriptionText;
    private TextView titleText;
    private ImageView whatsappButton;
    private ImageView emailButton;
    private ImageView smsButton;
    private ImageView shareButton;
    private Button copyInstructionsButton;
    /**
     * Built in onCreate with this activity as both view and Context; every click listener only
     * forwards to it.
     */
    private GroupInvitationPresenter presenter;
    private Toolbar toolbar;
    /**
     * Loaded from assets in onCreate before setupToolbar and bindViews, because both apply these
     * typefaces.
     */
    private Typeface boldTypeface;
    private Typeface regularTypeface;
    /**
     * Parent handed to SnackBar.Builder, so snack bars appear inside the activity body layout.
     */
    private LinearLayout snackBarContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new GroupInvitationPresenterImpl(this, this);
        // Must come before setupToolbar and bindViews, whose findViewById calls find nothing until
        // the layout is inflated.
        setContentView(com.veldeto.smartparent.R.layout.activity_group_invitation);

        boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/Dosis/Dosis-Bold.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Dosis/Dosis-Regular.ttf");
        setupToolbar();
        bindViews();
        // getExtras returns null when the intent has no extras; loadGroup treats that like a
        // missing group id and closes the screen.
        presenter.loadGroup(getIntent().getExtras());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The up arrow is treated as a back press and consumed by returning true; every other item
        // goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void setupToolbar()  {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title goes in a custom TextView inside the toolbar so it can use the bold font, and
        // the toolbar's own title is blanked so the title does not show twice.
        TextView toolbarTitle = (TextView) toolbar.findViewById(com.veldeto.smartparent.R.id.toolbar_title_textview);
        toolbarTitle.setText("Invite Parents & Students");
        toolbarTitle.setTypeface(boldTypeface);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Shows the up arrow that onOptionsItemSelected turns into a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void bindViews() {
        headlineText = (TextView) findViewById(com.veldeto.smartparent.R.id.headline_text);
        copyCodeLayout = (LinearLayout) findViewById(com.veldeto.smartparent.R.id.copy_code_layout);
        codeText = (TextView) findViewById(com.veldeto.smartparent.R.id.code_textview);
        descriptionText = (TextView) findViewById(com.veldeto.smartparent.R.id.description_textview);
        titleText = (TextView) findViewById(com.veldeto.smartparent.R.id.title_textview);
        whatsappButton = (ImageView) findViewById(com.veldeto.smartparent.R.id.whatsapp_button);
        emailButton = (ImageView) findViewById(com.veldeto.smartparent.R.id.email_button);
        smsButton = (ImageView) findViewById(com.veldeto.smartparent.R.id.sms_button);
        shareButton = (ImageView) findViewById(com.veldeto.smartparent.R.id.share_button);
        copyInstructionsButton = (Button) findViewById(com.veldeto.smartparent.R.id.copy_instructions_button);
        snackBarContainer = (LinearLayout) findViewById(com.veldeto.smartparent.R.id.activity_body);

        titleText.setTypeface(boldTypeface);
        headlineText.setTypeface(regularTypeface);
        codeText.setTypeface(boldTypeface);
        descriptionText.setTypeface(regularTypeface);
        copyInstructionsButton.setTypeface(regularTypeface);


        // Each control only calls the presenter, which builds the message text and the intent from
        // the channel it loaded.
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.shareViaSms();
            }
        });

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.shareViaWhatsApp();
            }
        });

        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.shareViaEmail();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.shareGeneric();
            }
        });

        // The whole code row is the tap target, not only the code text.
        copyCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.copyGroupCode();
            }
        });

        copyInstructionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.copyInstructions();
            }
        });
    }

    @Override
    public void setHeadline(CharSequence headline) {
        headlineText.setText(headline);
    }

    @Override
    public void setCode(CharSequence code) {
        codeText.setText(code);
    }

    @Override
    public void showSnackBar(String message) {
        new SnackBar.Builder(this, snackBarContainer).withMessage(message).show();
    }

    @Override
    public void launchShareIntent(Intent intent) {
        // The chooser lets the user pick the target app. If starting it throws, the exception is
        // logged locally and reported to Crashlytics, and the user sees no message.
        try {
            startActivity(Intent.createChooser(intent, "Invite via"));
        } catch (Exception e) {
            UoloLogger.logException("GroupInvitationActivity", "exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
        }
    }

    @Override
    public void showErrorAndExit() {
        // The snack bar is shown first and finish is delayed 1500 ms so the message can be read
        // before the screen closes. new Handler binds to the calling thread's looper, so this must
        // be called on the main thread.
        showSnackBar("Something doesn't seem right. We'll get you back.");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1500L);
    }
}
