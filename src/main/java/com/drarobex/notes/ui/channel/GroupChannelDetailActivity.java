/*
 * Shows a group's detail screen: onCreate loads fonts, binds views once, then creates a
 * GroupChannelDetailPresenterImpl with this activity for both arguments and passes it the launch
 * extras. The presenter pushes text, the member adapter, progress, dialogs and tooltips back
 * through the GroupChannelDetailView methods, while clicks, picker choices, context menu items and
 * activity results are forwarded to it. A new photo is chosen through an in-layout picker
 * fragment, then the camera or gallery screen, with results coming back under request codes 21 and
 * 22 and crop results under 6709. The result code the caller sees depends on how the screen closes
 * and whether markProfileUpdated ran first.
 */
package com.drarobex.notes.ui.channel;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.transition.Slide;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.dd.CircularProgressButton;
import com.github.mrengineer13.snackbar.SnackBar;
import com.google.android.gms.R;
import com.soundcloud.android.crop.Crop;
import com.veldeto.smartparent.utils.CircularImageView;
import com.drarobex.notes.App;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.commons.cameramodule.ui.imagegrabber.ImageGrabberActivity;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.inhouse.supertooltips.Tooltip;
import com.drarobex.notes.inhouse.supertooltips.TooltipLayout;
import com.drarobex.notes.ui.invite.GroupInvitationActivity;
import com.drarobex.notes.ui.profile.imageintentpicker.ImageIntentPickerActivityView;
import com.drarobex.notes.ui.profile.imageintentpicker.ImageIntentPickerFragment;
import com.drarobex.notes.utils.TooltipUtils;
import com.drarobex.notes.views.CustomLinearLayoutManager;
import com.drarobex.notes.views.FTUEHintView;

import jp.wasabeef.recyclerview.animators.OvershootInRightAnimator;

public class GroupChannelDetailActivity extends BaseActivity implements GroupChannelDetailView, ImageIntentPickerActivityView {

    /** The presenter. */
    private GroupChannelDetailPresenter presenter;

    private TextView titleText;

    private TextView nameText;

    private TextView subtitleText;

    /**
     * Circular avatar; getPhotoView returns this view, not photoView.
     */
    private CircularImageView avatarView;

    private ImageView photoView;

    private TextView memberCountText;

    private RecyclerView memberList;

    private CircularProgressButton progressButton;

    /**
     * Parent view for every snackbar shown by showMessage and showSnackBar.
     */
    private LinearLayout snackBarContainer;

    private LinearLayout codeContainer;

    private TextView codeText;

    private TextView hintText;

    private Button inviteButton;

    private Typeface boldFont;

    private Typeface regularFont;

    /**
     * Built lazily by showUpdatingDialog and reused across calls; null until the first call.
     */
    private MaterialDialog progressDialog;

    /**
     * Created in onCreate and used only to schedule and cancel hideDialogTask.
     */
    private Handler handler;

    String placeholder;

    private TooltipLayout tooltipLayout;
    /**
     * Kept in fields so their dismiss listeners can call dismissAnimated on them.
     */
    private Tooltip codeTooltip;
    private Tooltip inviteTooltip;

    private FrameLayout fragmentContainer;

    /**
     * Inflated by setContentView in onCreate, before bindViews looks up any view in it.
     */
    private int layoutRes = R.layout.activity_detail;

    /**
     * Set only by markProfileUpdated; onBackPressed reads it to choose result code 93 over -42.
     */
    private boolean profileUpdated = false;
    /**
     * showImagePicker, hideImagePicker and isPickerClosed all find the picker fragment by this
     * tag, so they must share it.
     */
    private final String pickerTag = "image_intent_picker_fragment";

    /**
     * States that setProgressState maps onto progress values of the create button.
     */
    public enum PROGRESS_STATE {
        STATE_IDLE, STATE_PROGRESS, STATE_FAILED, STATE_SUCCESS
    }

    /**
     * Initializes the fields.
     */
    public GroupChannelDetailActivity() {
        this.placeholder = "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);


        handler = new Handler();
        // Fonts must exist before bindViews, which applies them to the bound text views and
        // buttons.
        boldFont = Typeface.createFromAsset(getAssets(), "fonts/Dosis/Dosis-Bold.ttf");
        regularFont = Typeface.createFromAsset(getAssets(), "fonts/Dosis/Dosis-Regular.ttf");
        setupToolbar();
        bindViews();
        // The presenter is created only after every view is bound, so any view call made during
        // init finds its fields set.
        this.presenter = new GroupChannelDetailPresenterImpl(this, this);
        // getExtras returns null when the launching intent carried no extras, and init receives
        // that null as is.
        this.presenter.init(this.getIntent().getExtras());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // The removed user ids go onto the launching intent first, so both result paths below
        // return them to the caller.
        getIntent().putExtra("GROUPDELTEDUSERIDS", presenter.getRemovedUserIds());
        // When the picker is showing, isPickerClosed tries to close it and returns false, so this
        // back press finishes nothing.
        if (isPickerClosed()) {
            if (profileUpdated) {
                // 93 means markProfileUpdated ran during this visit; it replaces the 94 that
                // markProfileUpdated already set.
                setResult(93, getIntent());
                finish();
            }  else {
                setResult(-42, getIntent());
                finish();
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter owns the screen state, so saving and restoring are delegated to it after
        // the framework's own handling.
        this.presenter.saveState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.presenter.restoreState(savedInstanceState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        // The pending cancelable switch is dropped and the dialog closed before super tears the
        // window down; the presenter is destroyed last.
        handler.removeCallbacks(hideDialogTask);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        this.presenter.onDestroy();
    }

    @Override
    public boolean isPickerClosed() {

        // Any fragment under pickerTag counts as open; false is returned even when hideImagePicker
        // keeps it because it refuses to exit.
        if (this.getFragmentManager().findFragmentByTag(pickerTag) != null) {
            hideImagePicker();
            return false;
        } else {
            return true;
        }

    }

    private void setupToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is set before setSupportActionBar, and home-as-up is enabled so the arrow
        // arrives in onOptionsItemSelected as android.R.id.home.
        toolbar.setTitle("Group Info");
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    private void bindViews() {
        titleText           = (TextView)findViewById(R.id.title_text);
        nameText            = (TextView)findViewById(R.id.name_text);
        subtitleText        = (TextView)findViewById(R.id.subtitle_text);
        avatarView       = (CircularImageView) findViewById(R.id.avatar_image);
        photoView           = (ImageView)findViewById(R.id.photo_image);
        memberList          = (RecyclerView)findViewById(R.id.members_list);
        memberCountText     = (TextView)findViewById(R.id.member_count_text);
        progressButton      = (CircularProgressButton)findViewById(R.id.create_button);
        snackBarContainer   = (LinearLayout)findViewById(R.id.snackbar_container);
        codeContainer       = (LinearLayout)findViewById(R.id.share_code_container);
        codeText            = (TextView)findViewById(R.id.code_text);
        hintText            = (TextView)findViewById(R.id.hint_text);
        inviteButton        = (Button)findViewById(R.id.invite_button);
        // The picker container id comes from a different package's R class than the other ids.
        fragmentContainer   = (FrameLayout)findViewById(com.veldeto.smartparent.R.id.fragment_container);
        titleText.setTypeface(boldFont);
        nameText.setTypeface(regularFont);
        subtitleText.setTypeface(regularFont);
        memberCountText.setTypeface(regularFont);
        codeText.setTypeface(regularFont);
        hintText.setTypeface(regularFont);
        progressButton.setTypeface(boldFont);
        inviteButton.setTypeface(boldFont);
        inviteButton.setTypeface(boldFont);
        // Lollipop and later only: the share-code row gets the button_material_light background
        // and zero elevation; older versions keep the layout's look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            codeContainer.setBackgroundResource(R.drawable.button_material_light);
            codeContainer.setElevation(0);
        }
        this.codeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the share-code row asks the presenter to copy the group code.
                presenter.copyGroupCode();
            }
        });
        this.inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onInviteClicked();
            }
        });
        // The container stays hidden until showImagePicker makes it visible.
        fragmentContainer.setVisibility(View.GONE);
        // Consumes clicks so they don't reach the views below the picker
        fragmentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Tapping the photo is the only shown way to open the picker; setActionsVisible(false)
        // removes this listener.
        this.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePicker();
            }
        });
        // Looked up last; the tooltip methods depend on it being set.
        tooltipLayout = (TooltipLayout)findViewById(R.id.tooltip_layout);
    }


    @Override
    public void showTitle(String placeholder) {
        this.titleText.setText(placeholder);
    }

    @Override
    public void setName(CharSequence name) {
        this.nameText.setText(name);
    }

    @Override
    public void showSubtitle(CharSequence subtitle) {
        this.subtitleText.setText(subtitle);
    }

    @Override
    public void setMemberCount(String memberCount) {
        this.memberCountText.setText(memberCount);
    }

    @Override
    public void setCode(String code) {
        this.codeText.setText(code);
    }

    @Override
    public void setActionsVisible(boolean visible) {
        // Only hiding is handled: passing true leaves the views as they are and does not restore
        // the photo click listener.
        if(!visible){
            if (codeContainer != null) {
                codeContainer.setVisibility(View.GONE);
            }
            if (inviteButton != null) {
                inviteButton.setVisibility(View.GONE);
            }
            if (photoView != null) {
                photoView.setVisibility(View.GONE);
                photoView.setOnClickListener(null);
            }
        }
    }

    @Override
    public void finishCancelled() {
        // The cancelled result carries the launching intent, with any extras already put on it.
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }

    @Override
    public void finishWithSuccess() {
        // 21 is sent with a fresh, empty intent, so extras put on the launching intent are not
        // part of this result.
        setResult(21, new Intent());
        finish();
    }

    @Override
    public void openInvitation(Bundle args) {
        // Starts the invitation screen with the given bundle, without waiting for a result.
        Intent intent = new Intent(this, GroupInvitationActivity.class);
        intent.putExtras(args);
        startActivity(intent);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Layout manager and item animator are set each time an adapter is passed in, replacing
        // earlier ones.
        memberList.setLayoutManager(new CustomLinearLayoutManager(this));
        memberList.setItemAnimator(new OvershootInRightAnimator());
        memberList.setAdapter(adapter);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // The toolbar's up arrow goes through onBackPressed, so it closes an open picker first and
        // sets the same result codes.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void showMessage(String message) {

        new SnackBar.Builder(this, snackBarContainer)
                .withMessage(message)
                .show();
    }

    @Override
    public void showSnackBar(String message, SnackBar.OnMessageClickListener listener) {
        // Without a listener there is no Undo action, only a plain message.
        if (listener == null) {
            showMessage(message);
        } else {
            // With a listener the snackbar offers Undo, and its showing and hiding are reported to
            // the presenter's visibility listener.
            new SnackBar.Builder(this, snackBarContainer)
                    .withMessage(message)
                    .withActionMessage("Undo")
                    .withOnClickListener(listener)
                    .withStyle(SnackBar.Style.CONFIRM)
                    .withVisibilityChangeListener(presenter.getVisibilityListener())
                    .show();
        }
    }

    @Override
    public void setProgressLongClick(View.OnLongClickListener buttonOnLongClickListener)
    {
        progressButton.setOnLongClickListener(buttonOnLongClickListener);
    }

    @Override
    public void setProgressState(final PROGRESS_STATE state) {

        // Posted to the UI thread so the presenter can call this from any thread.
        runOnUiThread(new Runnable() {
            public void run() {
                switch (state) {
                    case STATE_FAILED:
                        // -1 and 100 give the button its failed and finished looks; STATE_PROGRESS
                        // resets to 0, turns on indeterminate mode, then sets a mid value to show
                        // ongoing progress.
                        progressButton.setProgress(-1);
                        break;
                    case STATE_SUCCESS:
                        progressButton.setProgress(100);
                        break;
                    case STATE_PROGRESS:
                        progressButton.setProgress(0);
                        progressButton.setIndeterminateProgressMode(true);
                        progressButton.setProgress(60);
                        break;
                    case STATE_IDLE:
                    default:
                        // Idle and any unlisted state both reset to 0.
                        progressButton.setProgress(0);
                        break;
                }
            }
        });
    }

    @Override
    public void presentDialog(MaterialDialog dialog) {
        // Any exception from show is logged to the local logger and Crashlytics instead of being
        // thrown to the caller.
        try {
            dialog.show();
        } catch (Exception e) {
            UoloLogger.logException("GroupChannelDetailsActivity", "exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), e, null).toString()));
        }
    }

    @Override
    public void hideProgress() {
        // Removes the create button from the layout; later setProgressState calls still update it,
        // out of sight.
        this.progressButton.setVisibility(View.GONE);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Every context menu choice goes to the presenter, and the framework's own answer is still
        // returned.
        presenter.onMenuItemSelected(item);
        return super.onContextItemSelected(item);
    }
    private void showImagePicker() {

        try {
            // The container is shown first so the fragment has a visible place to slide into;
            // replace drops whatever was there, such as the blank fragment hideImagePicker adds.
            fragmentContainer.setVisibility(View.VISIBLE);
            ImageIntentPickerFragment fragment = ImageIntentPickerFragment.newInstance();
            FragmentTransaction transaction = this.getFragmentManager().beginTransaction().replace(com.veldeto.smartparent.R.id.fragment_container, fragment, pickerTag);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fragment.setEnterTransition(new Slide(Gravity.BOTTOM));
                fragment.setExitTransition(new Slide(Gravity.BOTTOM));
            }
            transaction.commit();
        } catch (Exception e) {
            UoloLogger.logException("GroupChannelDetailsActivity", "exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), e, null).toString()));
        }
    }
    private void hideImagePicker() {

        Fragment fragment = this.getFragmentManager().findFragmentByTag(pickerTag);
        if (fragment != null) {
            // If the tagged fragment is not the picker or its canExit returns false, this returns
            // at once, leaving fragment and container visible.
            if (!(fragment instanceof ImageIntentPickerFragment) || !((ImageIntentPickerFragment) fragment).canExit()) {
                return;
            }
            try {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.remove(fragment);
                // A blank Fragment is added in the picker's place; the next showImagePicker
                // replaces it.
                transaction.add(com.veldeto.smartparent.R.id.fragment_container, new Fragment());
                transaction.commit();
            } catch (Exception e) {
                UoloLogger.logException("GroupChannelDetailsActivity", "exception", e);
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), e, null).toString()));
            }
        }

        // Hide the container once the exit transition has had time to run
        Handler mHandler = new Handler();
        // After 400 ms the container is hidden; this also runs when no picker fragment was found.
        mHandler.postDelayed(new Runnable() {
            @Override public void run() {
                fragmentContainer.setVisibility(View.GONE);
            }
        }, 400);

    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 21 and 22 match the request codes used by openCamera and openGallery; 6709 is
                // the code the results of cropImage arrive with.
                case 21:
                    presenter.onCameraResult(data);
                    break;
                case 22:
                    presenter.onGalleryResult(data);
                    break;
                case 6709:
                    presenter.onCropResult(data);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCameraSelected() {
        presenter.onCameraClicked();
    }

    @Override
    public void onGallerySelected() {
        presenter.onGalleryClicked();
    }

    @Override
    public void onDeleteSelected() {
        // Choosing delete in the picker is reported to the presenter as the picker closing.
        presenter.onPickerClosed();
    }

    @Override
    public void openCamera() {
        Intent intent = new Intent(this, ImageGrabberActivity.class);
        // The captured image comes back in onActivityResult under request code 21.
        startActivityForResult(intent, 21);
    }

    @Override
    public void openGallery() {
        // Asks for any image type that can be opened as a stream, shown through a chooser; the
        // result comes back under 22.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent,"Select Pictures"), 22);
    }

    @Override
    public void cropImage(Uri uri, Uri stockUri) {
        // Crops uri to a square, writes it to stockUri and returns to this activity's
        // onActivityResult.
        Crop.of(uri, stockUri).asSquare().start(GroupChannelDetailActivity.this);
    }

    @Override
    public void showUpdatingDialog() {

        // Built only once, then reused on later calls.
        if (progressDialog == null) {
            progressDialog = new MaterialDialog.Builder(this)
                    .title("Updating Profile")
                    .content("Uploading profile picture")
                    .progress(true, 0)
                    .build();
        }
        // Each call makes the dialog non-cancelable again and schedules hideDialogTask 30000 ms
        // later; an earlier pending task is not removed first.
        progressDialog.setCancelable(false);
        try {
            progressDialog.show();

        } catch (Exception e) {
            UoloLogger.logException("GroupChannelDetailsActivity", "exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), e, null).toString()));
        }
        handler.postDelayed(hideDialogTask, 30000);
    }

    // Lets the user cancel the progress dialog once the upload has taken too long
    private Runnable hideDialogTask = new Runnable() {
        @Override public void run() {

            if (progressDialog != null) { progressDialog.setCancelable(true); }

        }
    };

    @Override
    public void dismissUpdatingDialog() {
        // hideDialogTask is only ever posted after the dialog exists, so skipping the removal when
        // it is null drops nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            handler.removeCallbacks(hideDialogTask);
        }
    }

    @Override
    public void markProfileUpdated() {
        // 94 stays the result only until another setResult; onBackPressed replaces it with 93.
        profileUpdated = true;
        setResult(94, getIntent());
    }

    @Override
    public ImageView getPhotoView() {
        return avatarView;
    }



    @Override
    public void showGroupCodeTooltip() {
        codeTooltip = TooltipUtils.showFtueTooltip(GroupChannelDetailActivity.this, codeText, 3, "Group Code", "To join this group, users will require this unique code." + "" + "" + "Share them with parents and other users.", false);
        FTUEHintView ftueHint = (FTUEHintView) codeTooltip.getContentView();
        ftueHint.setDismissButtonText("Next");
        // The dismiss button reads Next and, after the animated dismissal, calls
        // presenter.onResume.
        ftueHint.setDismissListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeTooltip.dismissAnimated();
                presenter.onResume();
            }
        });
        tooltipLayout.showTooltip(codeTooltip);
    }

    @Override
    public void showInviteTooltip() {

        inviteTooltip = TooltipUtils.showFtueTooltip(GroupChannelDetailActivity.this, inviteButton, Gravity.BOTTOM, "Invite Users", "Invite users to join your group by sharing the group code via WhatsApp, SMS or email", false);
        FTUEHintView ftueHint = (FTUEHintView) inviteTooltip.getContentView();
        // Dismissing this tooltip calls presenter.onPause, where the code tooltip calls onResume.
        ftueHint.setDismissListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteTooltip.dismissAnimated();
                presenter.onPause();
            }
        });
        tooltipLayout.showTooltip(inviteTooltip);
    }
}
