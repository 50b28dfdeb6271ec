/*
 * Runs the screen for composing an image note on top of CreateNoteActivity. The activity keeps the
 * views and the menu state, and CreateImageNotePresenter keeps the note data. initPresenter builds
 * the presenter and hands it to the base class. Camera and gallery picks are launched with
 * startActivityForResult under request codes 1 and 2, and onActivityResult routes their results
 * into the presenter. The presenter then calls back into showPreview, setAttachmentAdapter and the
 * finish methods. Picking a schedule date swaps the save item for send and hides the options item,
 * clearing it swaps them back, and the floating actions menu drives a circular reveal of a card.
 */
package com.drarobex.notes.ui.createnote;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.veldeto.smartparent.R;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.cameramodule.ui.imagegrabber.ImageGrabberActivity;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.DateUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.noteobject.ImageNoteAttachmentAdapter;
import com.drarobex.notes.services.MediaUploaderService;
import com.drarobex.notes.utils.DatePickerUtils;
import com.drarobex.notes.utils.FbUtils;
import com.drarobex.notes.utils.FileUtils;
import com.drarobex.notes.utils.ViewAnimationUtils;
import com.drarobex.notes.utils.ViewUtils;
import com.drarobex.notes.views.CustomGridLayoutManager;
import com.drarobex.notes.views.revealanim.SupportAnimator;

import java.util.ArrayList;
import java.util.Calendar;

public class CreateImageNoteActivity
        extends CreateNoteActivity
        implements CreateImageNoteView, DatePickerUtils.AfterDatePicked {

    /**
     * Assigned in initPresenter and also registered with the base class through setPresenter.
     * onCreateOptionsMenu, onDestroy and onRestoreInstanceState check it for null; the other
     * handlers call it directly.
     */
    protected CreateImageNotePresenter imagePresenter;

    /**
     * Returned by getLayoutResId, so a subclass can point the screen at another layout by
     * assigning this protected field.
     */
    protected int layoutResId = R.layout.activity_create_image_note;
    private Menu optionsMenu;


    private ImageView previewImageView;
    private CardView captionCard;
    private RecyclerView attachmentList;
    /**
     * Starts at 2, is set to 1 when showPreview displays a bitmap, and goes back to 2 in
     * getShareUris.
     */
    private int previewState = 2;
    private ImageButton addImageButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return layoutResId;
    }

    @Override
    protected void initPresenter(Bundle savedInstanceState) {
        imagePresenter = new CreateImageNotePresenterImpl(this, this);
        imagePresenter.init(savedInstanceState);
        setPresenter(imagePresenter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning false when there is no menu means no options menu is shown.
        if (menu == null) {
            return false;
        }
        // Clearing first keeps repeated calls from stacking a second copy of the inflated items.
        menu.clear();
        optionsMenu = menu;

        saveMenuItem = menu.findItem(R.id.action_save);
        sendMenuItem = menu.findItem(R.id.action_send);

        getMenuInflater().inflate(R.menu.menu_image_note, menu);
        MenuItem cameraMenuItem = menu.findItem(R.id.action_camera);
        if (cameraMenuItem != null) {
            // The camera item is hidden on devices that report zero cameras, so the capture path
            // is not offered there.
            int cameras = Camera.getNumberOfCameras();
            if (cameras < 1) {
                cameraMenuItem.setVisible(false);
            }
        }

        // These are looked up again after inflation so the fields refer to items from this menu
        // resource rather than whatever existed before.
        saveMenuItem = menu.findItem(R.id.action_save);
        sendMenuItem = menu.findItem(R.id.action_send);
        optionsMenuItem = menu.findItem(R.id.action_options);

        Drawable drawable = ViewUtils.tintDrawable(getResources().getDrawable(R.drawable.ic_more_vert_black_24dp), getResources().getColor(com.drarobex.notes.commons.R.color.black_12_transp));
        optionsMenuItem.setIcon(drawable);

        // The options item stays visible only for a user whose record passes
        // NoteUtils.isFacebookEnabled; the id comes from the "logged_in_user" preference. Any
        // exception while reading it hides the item and is logged, instead of breaking menu
        // creation.
        try {
            SharedPreferences loggedInUserPref = getApplicationContext().getSharedPreferences("app_pref", Context.MODE_PRIVATE);
            String fetchedUser = loggedInUserPref.getString("logged_in_user", null);
            UserRepository userRepository = new UserRepository(this);

            if (!NoteUtils.isFacebookEnabled(userRepository.getUserById(fetchedUser))) {
                optionsMenuItem.setVisible(false);
            }

        } catch (Exception e) {
            optionsMenuItem.setVisible(false);
            UoloLogger.logException("CreateImageNoteActivity", "exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
        }

        // The options item is also hidden when contacts were passed in, or when a schedule already
        // exists, matching the state onDatePicked leaves behind.
        if (allContactsExtra != null || (imagePresenter != null && imagePresenter.hasSchedule())) {
            optionsMenuItem.setVisible(false);
        }

        // With a schedule already set, the date picker button stays hidden, as it would be after
        // onDatePicked.
        if (imagePresenter != null && imagePresenter.hasSchedule()) {
            datePickerButton.setVisibility(View.GONE);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            // Save and send both go through saveNote; which of the two is visible depends on
            // whether a schedule is set (see onDatePicked and the clear-schedule button).
            case R.id.action_save:
                imagePresenter.saveNote();
                break;
            case R.id.action_send:
                imagePresenter.saveNote();
                break;
            // Up navigation finishes at once when the caption is empty and hasUnsavedChanges() is
            // true. Otherwise the presenter decides, and false is returned so the item is not
            // reported as handled.
            case android.R.id.home:
                if (titleEditText.getText().length() <= 0 && imagePresenter.hasUnsavedChanges()) {
                    finish();
                    break;
                }
                imagePresenter.onBackPressed();
                return false;
            case R.id.action_camera:
                // Capture is refused with a message when FileUtils.getFreeStorageSpace reports
                // less than 5 * 1024.
                long storageAvailable = FileUtils.getFreeStorageSpace();
                // Warn if too little storage is available
                if (storageAvailable < (5 * 1024)) {
                    showMessage("Insufficient storage space available to create new image note");
                } else {
                    imagePresenter.startImageCapture();
                }
                break;
            case R.id.action_choose_photo:
                // This only shows the overlay; the next back press hides it again in
                // onBackPressed.
                overlayLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.action_options:
                // Sharing takes the Facebook path only when FbUtils reports a logged-in session.
                if (!FbUtils.isLoggedIn()) {
                    imagePresenter.sendNote(item);
                } else {
                    imagePresenter.sendNoteWithFacebook(item);
                }
                break;
        }

        return true;
    }

    @Override
    public void onBackPressed() {

        // An open overlay consumes the back press first, so one press closes it and a second press
        // reaches the note logic.
        if (overlayLayout.getVisibility() == View.VISIBLE) {
            overlayLayout.setVisibility(View.GONE);
        } else {

            // This uses the same condition as the home item: an empty caption with
            // hasUnsavedChanges() true collapses the actions menu and leaves through the base
            // class. Every other case is handed to the presenter.
            if (titleEditText.getText().length() <= 0 && imagePresenter.hasUnsavedChanges()) {

                if (actionsMenu != null) {
                    actionsMenu.collapse();
                }

                super.onBackPressed();
            } else {

                imagePresenter.onBackPressed();
            }
        }

    }

    @Override
    protected void onDestroy() {

        if (imagePresenter != null) {
            imagePresenter.onDestroy();
            imagePresenter.onStart();
        }
        super.onDestroy();
        UoloLogger.error("CreateImageNoteActivity", "onDestroy");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        UoloLogger.info("CreateImageNoteActivity", "onSaveInstanceState");
        // The presenter writes into the same bundle after the base class has, so its keys share
        // one namespace with the base class keys.
        imagePresenter.saveState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        UoloLogger.info("CreateImageNoteActivity", "onRestoreInstanceState");

        // Restore is forwarded only when both the bundle and the presenter exist. If either is
        // missing, this is logged and the presenter keeps the state init gave it.
        if (savedInstanceState != null) {
            if (imagePresenter != null) {
                imagePresenter.restoreState(savedInstanceState);
            } else {
                UoloLogger.error("CreateImageNoteActivity", "presenter is null");
            }
        } else {
            UoloLogger.error("CreateImageNoteActivity", "bundle is null");
        }
    }


    @Override
    protected void initNoteViews() {
        initMainViews();

        datePickerButton = (ImageButton) findViewById(R.id.datepicker_button);
        datePickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is both the context and the AfterDatePicked listener, so the chosen
                // time comes back through onDatePicked.
                new DatePickerUtils(CreateImageNoteActivity.this, CreateImageNoteActivity.this, "Set").show();
            }
        });

        clearScheduleButton = (ImageButton) findViewById(R.id.clear_schedule_button);
        clearScheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverses what onDatePicked shows: the schedule row is hidden and the picker
                // button appears again.
                scheduleLayout.setVisibility(View.GONE);
                datePickerButton.setVisibility(View.VISIBLE);
                if (saveMenuItem != null) {
                    saveMenuItem.setVisible(true);
                }
                if (sendMenuItem != null) {
                    sendMenuItem.setVisible(false);
                }
                if (optionsMenuItem != null && isFacebookEnabledForUser()) {
                    optionsMenuItem.setVisible(true);
                }
                if (isFacebookEnabledForUser()) {
                    optionsMenuItem.setVisible(true);
                }
                // Passing null clears the schedule in the presenter, which matches the menu state
                // restored above: save shown, options shown where allowed, send hidden.
                imagePresenter.setSchedule(null);
            }
        });

        scheduleLayout = (LinearLayout) findViewById(R.id.schedule_layout);
        scheduleTextView = (TextView) findViewById(R.id.schedule_textview);
        scheduleTextView.setTypeface(regularTypeface);

        hintLayout = (RelativeLayout) findViewById(R.id.hint_layout);
        hintLayout.setVisibility(View.GONE);

        titleEditText = (EditText) findViewById(R.id.headline_edittext);
        titleEditText.setTypeface(regularTypeface);

        captionCard = (CardView) findViewById(R.id.caption_cardview);
        previewImageView = (ImageView) findViewById(R.id.preview_imageview);
        addImageButton = (ImageButton) findViewById(R.id.add_image_button);
        addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click asks the presenter to drop the current preview; nothing is added here.
                imagePresenter.removePreview();
            }
        });

        snackBarAnchor = (LinearLayout) findViewById(R.id.snackbar_anchor);

        // Starting state before any image: the scroll area is gone and the caption stays hidden
        // until showPreview calls setCaptionVisible(true).
        scrollView.setVisibility(View.GONE);
        setCaptionVisible(false);

        //reveal actions
        revealCard = (CardView) findViewById(R.id.reveal_cardview);

        actionsMenu = (FloatingActionsMenu) findViewById(R.id.create_image_note_actions);
        // INVISIBLE keeps the card laid out, so getHitRect in onMenuExpanded reads real bounds
        // before the first reveal.
        revealCard.setVisibility(View.INVISIBLE);

        actionsMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {

            @Override
            public void onMenuExpanded() {

                // The reveal grows from the bottom-right corner of the hit rect, from radius 0 to
                // the rect's diagonal, which reaches the far corner. For example, a 400-tall,
                // 300-wide rect gives hypot(400, 300) = 500.
                Rect myViewRect = new Rect();
                revealCard.getHitRect(myViewRect);

                revealAnimator =
                        ViewAnimationUtils.createReveal(revealCard,
                                myViewRect.right,
                                myViewRect.bottom,
                                0,
                                hypot(myViewRect.height(), myViewRect.width()));
                revealAnimator.setDuration(200);
                revealAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

                if (revealListener != null) {
                    revealAnimator.addListener(revealListener);
                }

                // The card is made visible before start so the reveal has content to draw.
                revealCard.setVisibility(View.VISIBLE);
                revealAnimator.start();
            }

            @Override
            public void onMenuCollapsed() {

                // Nothing to reverse if onMenuExpanded() never created an animator.
                if (revealAnimator == null || revealListener == null) {
                    return;
                }

                // The running animator is cancelled and replaced by its reverse. The listener must
                // be added again so onAnimationEnd can hide the card once the menu is collapsed.
                revealAnimator.cancel();
                revealAnimator = revealAnimator.reverse();

                try{
                    revealAnimator.addListener(revealListener);
                    revealAnimator.start();
                }
                catch (Exception e){
                    UoloLogger.logException("CreateImageNoteActivity", "exception in websocket connect", e);
                    Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));

                }
            }
        });
    }

    @Override
    public void setAttachmentAdapter(ImageNoteAttachmentAdapter adapter) {
        // The list is looked up on each call and gets a fresh CustomGridLayoutManager together
        // with the adapter, so a second call replaces both.
        attachmentList = (RecyclerView) findViewById(R.id.attachment_list);
        CustomGridLayoutManager customGridLayoutManager = new CustomGridLayoutManager(this, 5, 1, true);
        attachmentList.setLayoutManager(customGridLayoutManager);
        attachmentList.setAdapter(adapter);
    }

    @Override
    public int getNoteType() {
        return 3;
    }

    @Override
    public void showPreview(final Bitmap bitmap, final String caption) {

        UoloLogger.info("CreateImageNoteActivity", "showing preview");

        // A null bitmap returns before any view is touched, leaving the current preview in place.
        if (bitmap == null) {
            UoloLogger.info("CreateImageNoteActivity", "bitmap is null");
            return;
        }

        // runOnUiThread lets callers deliver the bitmap from another thread; when already on the
        // main thread, the block runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UoloLogger.info("CreateImageNoteActivity", "inside ui thread");
                previewState = 1;
                // The bitmap shown before is recycled before the new one is set. This view
                // therefore treats a displayed bitmap as its own, and a bitmap passed in earlier
                // must not be used again.
                BitmapDrawable drawable = (BitmapDrawable) previewImageView.getDrawable();
                if (drawable != null) {
                    Bitmap oldBitmap = drawable.getBitmap();
                    if (oldBitmap != null && !oldBitmap.isRecycled()) {
                        oldBitmap.recycle();
                    }
                }
                previewImageView.setImageBitmap(bitmap);
                // Each preview overwrites the caption field with the given caption.
                titleEditText.setText(caption);
                setCaptionVisible(true);
            }
        });
    }

    @Override
    public void getShareUris() {
        // Returns the screen to its no-preview state.
        previewState = 2;
        setCaptionVisible(false);
    }

    private void setCaptionVisible(boolean visible) {
        // The card and the field are switched together; GONE takes them out of the layout instead
        // of only hiding them.
        if (visible) {
            captionCard.setVisibility(View.VISIBLE);
            titleEditText.setVisibility(View.VISIBLE);
        } else {
            captionCard.setVisibility(View.GONE);
            titleEditText.setVisibility(View.GONE);
        }
    }

    @Override
    public String getShareUri() {
        // Returns the launching intent's action rather than a URI, or null when the intent has
        // none.
        return getIntent().getAction();
    }

    @Override
    public ArrayList<Uri> getStreamUris() {
        // Reads EXTRA_STREAM in its list form, used by ACTION_SEND_MULTIPLE; getStreamUri reads
        // the single-Uri form used by ACTION_SEND.
        return getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    @Override
    public Uri getStreamUri() {
        Uri data = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        return data;
    }

    @Override
    public boolean hasWatermark() {
        UoloLogger.info("CreateImageNoteActivity", "has wm: " + String.valueOf(getIntent().getExtras()));
        // A missing "haswm" extra counts as false.
        return getIntent().getBooleanExtra("haswm", false);
    }

    @Override
    public void openImageGrabber() {
        Intent intent = new Intent(this, ImageGrabberActivity.class);
        // Request code 1 is what onActivityResult treats as the camera result, which carries a
        // "filename" extra.
        startActivityForResult(intent, 1);
    }

    @Override
    public void pickImages() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // With EXTRA_ALLOW_MULTIPLE, the picker may return several images in ClipData instead of
        // getData; both forms are handled under request code 2.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(Intent.createChooser(intent, "Select Pictures"), 2);
    }

    @Override
    public void startUploaderService() {
        UoloLogger.info("CreateImageNoteActivity", "starting image uploader service");
        startService(new Intent(this, MediaUploaderService.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UoloLogger.info("CreateImageNoteActivity", "resultCode: " + String.valueOf(resultCode));
        UoloLogger.info("CreateImageNoteActivity", "requestCode: " + String.valueOf(requestCode));
        // Only RESULT_OK results are parsed here. Every other result still reaches super and
        // handleActivityResult at the end.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) { //Camera
                String fileName = data.getStringExtra("filename");
                UoloLogger.info("CreateImageNoteActivity", "filename: " + fileName);

                imagePresenter.addCapturedImage(fileName);

            } else if (requestCode == 2) { //gallery image picker
                // A single pick arrives as getData(). A multi-select arrives as ClipData with one
                // item per image; for example, three images give getItemCount() 3 and one
                // addImageUris call with three URIs.
                if (data.getData() != null) {
                    UoloLogger.info("CreateImageNoteActivity", String.valueOf(data.getData()));
                    imagePresenter.addImageUri(data.getData());
                } else {
                    ArrayList<Uri> uris = new ArrayList<>();
                    ClipData clipData = data.getClipData();
                    if (clipData == null) {
                        UoloLogger.error("CreateImageNoteActivity", "clipdata is null");
                        showMessage("There was some error in fetching images");
                        // This early return also skips super.onActivityResult and
                        // handleActivityResult for this result.
                        return;
                    }
                    for (int uriIndex = 0; uriIndex < clipData.getItemCount(); uriIndex++) {
                        uris.add(clipData.getItemAt(uriIndex).getUri());
                    }
                    imagePresenter.addImageUris(uris);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        imagePresenter.handleActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void finishWithNoteIds(int resultCode, int success, ArrayList<String> noteIds) {
        // The caller receives the given result code with "note_ids" and "success" extras;
        // setResult has to come before finish for the result to be delivered.
        Intent data = new Intent();
        data.putStringArrayListExtra("note_ids", noteIds);
        data.putExtra("success", success);
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void finishWithChannels(int resultCode, int success, String channelIds) {
        // Same shape as finishWithNoteIds, but carrying a single "channel_ids" string.
        Intent data = new Intent();
        data.putExtra("channel_ids", channelIds);
        data.putExtra("success", success);
        setResult(resultCode, data);
        finish();
    }

    /**
     * Float length of the diagonal, used as the reveal radius. For example, hypot(3, 4) = sqrt(9 +
     * 16) = 5.
     */
    public static float hypot(float x, float y) {
        return (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));

    }

    @Override
    public void onDatePicked(Calendar calendar) {

        // The difference from now in milliseconds is checked in order: negative, under 60,000 (one
        // minute), then over 90 days = 7,776,000,000, the same figure written in the log line. For
        // example, 30 s ahead gives 30,000 and the one-minute message, and 100 days ahead gives
        // 8,640,000,000 and the 90-day message.
        long current = Calendar.getInstance().getTimeInMillis();
        long scheduled = calendar.getTimeInMillis();
        UoloLogger.info("CreateImageNoteActivity", "gap " + ((scheduled - current) + " 7776000000"));
        if (scheduled - current < 0) {
            showMessage("Your can't schedule in the past.");
        } else if (scheduled - current < 1 * 60 * 1000) {
            showMessage("Please select time to be greater than one minute from now.");
        } else if (scheduled - current > 90L * 24 * 60 * 60 * 1000) {
            showMessage("Your schedule time is more than 90 days.");
        } else {
            // When the time is accepted, the picker gives way to the schedule row, and among save,
            // send and options only send stays visible. This is the reverse of the clear-schedule
            // button.
            datePickerButton.setVisibility(View.GONE);
            scheduleTextView.setText(DateUtils.formatRelativeDateTime(calendar));
            scheduleLayout.setVisibility(View.VISIBLE);
            if (saveMenuItem != null) {
                saveMenuItem.setVisible(false);
            }
            if (optionsMenuItem != null) {
                optionsMenuItem.setVisible(false);
            }
            if (sendMenuItem != null) {
                sendMenuItem.setVisible(true);
            }

            UoloLogger.info("CreateImageNoteActivity", "Setting calendar in presenter");
            optionsMenuItem.setVisible(false);
            if (imagePresenter.shouldWarnFacebook()) {
                showMessage("Scheduled Notes will not be shared on FaceBook.");

            }

            imagePresenter.setSchedule(calendar);
        }
    }

    /**
     * Reassigned on each expand and on each collapse (by reverse()), so it holds the animator most
     * recently started.
     */
    private SupportAnimator revealAnimator;

    private FloatingActionsMenu actionsMenu;
    private CardView revealCard;

    /**
     * Attached to each reveal and its reverse; only onAnimationEnd acts on it.
     */
    SupportAnimator.AnimatorListener revealListener = new SupportAnimator.AnimatorListener() {

        @Override
        public void onAnimationStart() {

        }

        @Override
        public void onAnimationEnd() {
            // At the end of an animation the card stays visible only when actionsMenu.isExpanded() is true.
            // Otherwise it goes back to invisible, as in initNoteViews.
            if (actionsMenu.isExpanded()) {
                actionsMenu.setVisibility(View.VISIBLE);
                revealCard.setVisibility(View.VISIBLE);
            } else {
                revealCard.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onAnimationCancel() {

        }

        @Override
        public void onAnimationRepeat() {

        }
    };

}
