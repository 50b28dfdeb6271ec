/*
 * Shows a student profile card and lets the user change the photo, date of birth and home address.
 * A presenter is built from the launching intent's extras, and the StudentProfileView methods here
 * fill the text fields, the round photo, a Code 128 barcode and a horizontal item list for it.
 * Choices from the image picker fragment and the camera, gallery and crop screens are passed back
 * to the presenter. The card flips between front and back on a flip-button tap or a left or right
 * swipe, but only while the static pickerState is 0, that is, while the picker is closed. Profile
 * edits set result code 94 for the caller, and a SuccessEvent with result 1 ends the address-edit
 * loading state.
 */
package com.drarobex.notes.ui.profile.studentprofile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.transition.Slide;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.github.mrengineer13.snackbar.SnackBar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;
import com.veldeto.smartparent.R;
import com.veldeto.smartparent.utils.DateUtils;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.cameramodule.ui.imagegrabber.ImageGrabberActivity;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.communication.SuccessEvent;
import com.drarobex.notes.ui.community.common.CircleTransform;
import com.drarobex.notes.ui.profile.ProfileAdapter;
import com.drarobex.notes.ui.profile.imageintentpicker.ImageIntentPickerActivityView;
import com.drarobex.notes.ui.profile.imageintentpicker.ImageIntentPickerFragment;
import com.drarobex.notes.utils.TypefaceUtils;
import com.drarobex.notes.views.CustomLinearLayoutManager;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StudentProfileActivity extends AppCompatActivity implements ImageIntentPickerActivityView, SimpleGestureFilter.SimpleGestureListener,
        StudentProfileView {
    /**
     * Static, so the value is shared by every instance of this activity in the process. 1 means
     * the image picker fragment was opened and 0 means it is closed; card flips are blocked while
     * it is 1.
     */
    private static int pickerState = 0;
    /**
     * Set by onProfileUpdated. When true, a back press finishes with result 94 instead of running
     * the default back handling.
     */
    private boolean resultUpdated = false;
    String statusMessage = "";
    private SimpleGestureFilter gestureFilter;
    private StudentProfilePresenter presenter;
    private Handler handler;
    /**
     * Created on the first showProgress call and reused afterwards.
     */
    private MaterialDialog progressDialog;
    private EventBus eventBus;
    private Typeface primaryTypeface, secondaryTypeface, accentTypeface;
    private FrameLayout fragmentContainer;
    private ImageView headerImage;

    private TextView nameText;

    private TextView subtitleText;

    private TextView emailText;

    private TextView addressLabel;

    private TextView homeAddressText;

    private TextView phoneLabel;

    private TextView dobText;

    private RelativeLayout headerLayout;

    private TextView classText;

    private TextView fromText;

    private TextView rollNumberText;

    private TextView roleText;

    private TextView sectionText;

    private TextView dobValueText;

    private TextView genderText;

    private LinearLayout flipFrontLayout;
    private LinearLayout flipBackLayout;

    private RecyclerView profileItemsList;

    private ImageView profileImage;

    private ImageView flipButton;

    private ImageView barcodeImage;

    private TextView barcodeText;

    private LinearLayout rightPanel;

    private ProgressBar progressBar;

    private ImageView editDoneIcon;

    private TextView statusText;

    private TextView roleLabel;

    private TextView footerText;

    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_studentprofile);
        // Binds the @OnClick back button only. The other views are looked up in initViews, which
        // must run before applyTypefaces or any setter dereferences them.
        ButterKnife.bind(this);

        initViews();

        // Created after initViews so that any view setter it calls finds the views in place.
        presenter = new StudentProfilePresenterImpl(this, getIntent().getExtras());

        // Receives every touch from dispatchTouchEvent and reports swipes to onSwipe.
        gestureFilter = new SimpleGestureFilter(this, this);

        applyTypefaces();

        // Used by showProgress and hideProgress to schedule and cancel dismissProgressRunnable.
        handler = new Handler();

        UoloLogger.info("StudentProfileActivity", "Showing the swipe hint");
        Glide.with(StudentProfileActivity.this)
                .load(R.drawable.ic_camera_arrow_small)
                .into(flipButton);

        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFlipCard();
            }
        });

        // Registration with the bus happens in onResume, not here.
        eventBus = EventBus.getDefault();
    }

    public void backPressed(View v) {
        onBackPressed();
    }

    private void initViews() {
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);

        headerImage = (ImageView) findViewById(R.id.header);
        nameText = (TextView) findViewById(R.id.name);
        subtitleText = (TextView) findViewById(R.id.subtitle);
        emailText = (TextView) findViewById(R.id.email);
        addressLabel = (TextView) findViewById(R.id.address);
        homeAddressText = (TextView) findViewById(R.id.home_address);
        phoneLabel = (TextView) findViewById(R.id.phone);
        dobText = (TextView) findViewById(R.id.dob);
        headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
        classText = (TextView) findViewById(R.id.text_class);
        fromText = (TextView) findViewById(R.id.owner);
        rollNumberText = (TextView) findViewById(R.id.rollnumber);
        roleText = (TextView) findViewById(R.id.text_role);
        sectionText = (TextView) findViewById(R.id.text_section);
        dobValueText = (TextView) findViewById(R.id.text_dob);
        genderText = (TextView) findViewById(R.id.text_gender);
        flipFrontLayout = (LinearLayout) findViewById(R.id.flip_front_container);
        flipBackLayout = (LinearLayout) findViewById(R.id.flip_back_container);
        profileItemsList = (RecyclerView) findViewById(R.id.profileItemList);
        profileImage = (ImageView) findViewById(R.id.profile_image);
        flipButton = (ImageView) findViewById(R.id.flip_button);
        barcodeImage = (ImageView) findViewById(R.id.barcode);
        barcodeText = (TextView) findViewById(R.id.barcodeText);
        rightPanel = (LinearLayout) findViewById(R.id.parent_background);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        editDoneIcon = (ImageView) findViewById(R.id.editDoneIcon);
        statusText = (TextView) findViewById(R.id.status);
        roleLabel = (TextView) findViewById(R.id.role);
        footerText = (TextView) findViewById(R.id.footerText);
        titleText = (TextView) findViewById(R.id.title);
    }


    /**
     * Tapping the card while the picker is open closes the picker; otherwise the tap does nothing.
     */
    public void onCardClick(View view) {
        UoloLogger.info("StudentProfileActivity", "onClick");
        if (pickerState == 1) {
            isDialogShowing();
        }
    }

    private void toggleFlipCard() {
        // Flips are ignored while the picker is open.
        if (pickerState == 0) {
            // Closes the picker fragment if one is still attached under its tag.
            isDialogShowing();

            // Records that the user has flipped the card at least once.
            NoteUtils.isUserSwipedAtLeastOnce(App.getAppContext(), true);

            FlipAnimation flipAnimation = new FlipAnimation(flipFrontLayout, flipBackLayout);

            // A hidden front means the back is showing, so the animation's views are swapped to
            // flip back to the front.
            if (flipFrontLayout.getVisibility() == View.GONE) {
                flipAnimation.swapViews();
            }

            headerLayout.startAnimation(flipAnimation);

            // The flip button's visibility is inverted on each flip.
            if (flipButton.getVisibility() == View.GONE) {
                flipButton.setVisibility(View.VISIBLE);
            } else {
                flipButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Must run after initViews, since it dereferences each view field. setDisplayDob later
     * reassigns the same typeface fields.
     */
    public void applyTypefaces() {
        primaryTypeface = TypefaceUtils.getTypeface(StudentProfileActivity.this, 1);
        accentTypeface = TypefaceUtils.getTypeface(StudentProfileActivity.this, 5);
        nameText.setTypeface(primaryTypeface);
        subtitleText.setTypeface(secondaryTypeface);
        emailText.setTypeface(accentTypeface);
        addressLabel.setTypeface(primaryTypeface);
        phoneLabel.setTypeface(primaryTypeface);
        homeAddressText.setTypeface(accentTypeface);
        dobText.setTypeface(accentTypeface);
        classText.setTypeface(accentTypeface);
        fromText.setTypeface(accentTypeface);
        rollNumberText.setTypeface(accentTypeface);
        roleText.setTypeface(accentTypeface);
        dobValueText.setTypeface(accentTypeface);
        sectionText.setTypeface(accentTypeface);
        genderText.setTypeface(primaryTypeface);
        barcodeText.setTypeface(accentTypeface);
        statusText.setTypeface(accentTypeface);
        roleLabel.setTypeface(accentTypeface);
        footerText.setTypeface(accentTypeface);
        titleText.setTypeface(accentTypeface);
    }

    @Override
    public void setSchoolName(String schoolNameString) {
        // Reads the display width in pixels so that long names can be shrunk on narrow screens.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        // Example: on a 480-pixel-wide screen a 20-character name drops to 20 sp. At 720 pixels or
        // wider, or with 15 characters or fewer, the layout's size is kept. Nothing here restores
        // the size once it has been reduced.
        if (width < 720 && schoolNameString.length() > 15) {
            nameText.setTextSize(20f);
        }
        // Concatenating with an empty string turns a null name into the text "null" rather than
        // passing null.
        nameText.setText("" + schoolNameString);
    }

    @Override
    public void setCity(String city) {
        subtitleText.setText(city);
    }

    @Override
    public void setFullName(String fullname) {
        // Guarded against a null view, unlike the other setters.
        if (emailText != null)
            emailText.setText(fullname);
    }

    @Override
    public void setClassName(String classNamestr) {
        roleLabel.setText("Class");
        // A null or empty class name shows " NA", including its leading space.
        classText.setText(TextUtils.isEmpty(classNamestr) ? " NA" : classNamestr);
    }

    @Override
    public void setValidity(String session) {
        // Keeps only what follows the first "From ", so "Valid From A to B" becomes "A to B".
        // Strings without it are shown whole, and a null session throws here.
        if (session.indexOf("From ") >= 0) {
            fromText.setText(session.substring(session.indexOf("From ") + "From ".length()));
        } else {
            fromText.setText(session);
        }
    }

    @Override
    public void setMobile(String rollNumStr) {
        rollNumberText.setText(rollNumStr);
    }

    @Override
    public void showProfilePic(String filePath) {
        // Appending an empty string keeps a null path loggable.
        UoloLogger.info("StudentProfileActivityProfile Pic Path", filePath + "");
        try {
            // A null or empty path loads the default drawable instead, also cropped to a circle.
            if (!TextUtils.isEmpty(filePath)) {
                Picasso.with(StudentProfileActivity.this)
                        .load(filePath)
                        .placeholder(R.drawable.default_professor)
                        .transform(new CircleTransform())
                        .into(profileImage);
            } else {
                Picasso.with(StudentProfileActivity.this).load(R.drawable.default_professor).transform(new CircleTransform()).into(profileImage);
            }
        } catch (Exception e) {
            UoloLogger.logException("StudentProfileActivity", "exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
        } catch (OutOfMemoryError e) {
            UoloLogger.info("StudentProfileActivity", e.toString());
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
        }
    }

    @Override
    public void setParentName(String title) {
        roleText.setText(title);
    }

    @Override
    public void setBloodGroup(String bloodGroup) {
        sectionText.setText(bloodGroup);
    }

    @Override
    public void setDOB(String dob) {

        // Differs from setDob only in its target: this fills text_dob, while setDob fills the dob
        // view.
        dobValueText.setText(dob);
    }

    @Override
    public void setDob(String dob) {
        dobText.setText(dob);
    }

    @Override
    public void setHomeAddress(String address) {
        UoloLogger.info("StudentProfileActivity", "setting home address " + address);
        homeAddressText.setText(address);
    }

    @Override
    public void setAdapter(ProfileAdapter profileAdapter) {

        // A new horizontal layout manager is installed each time an adapter is set.
        CustomLinearLayoutManager horizontalLayoutManagaer = new CustomLinearLayoutManager(StudentProfileActivity.this);
        horizontalLayoutManagaer.setOrientation(LinearLayoutManager.HORIZONTAL);
        profileItemsList.setLayoutManager(horizontalLayoutManagaer);
        profileItemsList.setAdapter(profileAdapter);
    }

    @Override
    public Context getContext() {
        // Returns the activity itself, so callers get an activity context rather than the
        // application one.
        return StudentProfileActivity.this;
    }

    @Override
    public void hideLoading() {
        profileItemsList.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // Gesture detection runs first, and any exception from it is logged. The touch still
        // reaches the normal dispatch below, whose return value is what this method reports.
        try {
            gestureFilter.handleTouch(me);
        } catch (Exception e) {
            UoloLogger.logException("StudentProfileActivity", "exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
        }
        return super.dispatchTouchEvent(me);
    }

    @Override
    public void onSwipe(int direction) {
        // Left and right swipes both flip the card. Every other direction is ignored.
        switch (direction) {
            case SimpleGestureFilter.SWIPE_LEFT:
                toggleFlipCard();
                break;
            case SimpleGestureFilter.SWIPE_RIGHT:
                toggleFlipCard();
                break;
        }
    }

    @Override
    public void onDoubleTap() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // EventBus throws when a subscriber that is already registered registers again, as on
            // a later onResume. The catch logs that and keeps the first registration.
            eventBus.register(this);
        } catch (Exception e) {
            UoloLogger.info("StudentProfileActivity", e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the onResume registration; events stop reaching this activity from here on.
        eventBus.unregister(this);
        // Dismisses a progress dialog that is still showing before the window goes away.
        hideProgress();
    }

    /**
     * Attached to the back button view by StudentProfileActivity$$ViewBinder.
     */
    @OnClick
    public void onBackButtonPressed() {
        finish();
    }

    /**
     * Trace: the button is hidden first, then toggleFlipCard makes it visible again when
     * pickerState is 0. With the picker open no flip happens, and the button stays hidden.
     */
    public void flipBackButton(View v) {
        flipButton.setVisibility(View.GONE);
        toggleFlipCard();
    }

    public void onChangeProfilePic(View v) {
        NoteUtils.sendScreenHit("Chnage Profile Picture");
        showImagePicker();
    }

    private void showImagePicker() {
        // Set before the transaction, so flips stay blocked even if the transaction fails and is
        // only logged.
        pickerState = 1;
        flipButton.setVisibility(View.GONE);

        try {
            fragmentContainer.setVisibility(View.VISIBLE);

            ImageIntentPickerFragment imageIntentPickerFragment;
            imageIntentPickerFragment = ImageIntentPickerFragment.newInstance();
            // replace swaps out whatever the container holds, including the blank Fragment left by
            // hideImagePicker. The tag is how isDialogShowing and hideImagePicker find the picker
            // again.
            FragmentTransaction ftCreateGroup = getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, imageIntentPickerFragment, "image_intent_picker_fragment");
            // Slide transitions need API 21, so older devices show the fragment without them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                UoloLogger.info("StudentProfileActivity", "set enter transition");
                imageIntentPickerFragment.setEnterTransition(new Slide(Gravity.BOTTOM));
                imageIntentPickerFragment.setExitTransition(new Slide(Gravity.BOTTOM));
            }
            // Allowing state loss keeps the commit from throwing if the activity's state has
            // already been saved.
            ftCreateGroup.commitAllowingStateLoss();
        } catch (Exception e) {
            UoloLogger.logException("StudentProfileActivity", "Exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
        }
    }

    @Override
    public void onCameraSelected() {
        presenter.openCamera();
    }

    @Override
    public void onGallerySelected() {
        presenter.openGallery();
    }

    @Override
    public void onDeleteSelected() {
        // The delete choice only asks the presenter to dismiss; nothing is removed here.
        presenter.dismissDialog();
    }

    @Override
    public void launchCamera() {
        // Request code 21 routes the result to presenter.onCameraResult in onActivityResult.
        startActivityForResult(new Intent(StudentProfileActivity.this, ImageGrabberActivity.class), 21);
    }

    @Override
    public void launchGallery() {
        Intent intent = new Intent();
        // Accepts any image type from sources that can open a stream. Request code 22 routes the
        // result to presenter.onGalleryResult.
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "Select Pictures"), 22);
    }

    @Override
    public void startCrop(Uri source, Uri destination) {
        // The crop is forced to a square. Its result arrives under Crop.REQUEST_CROP and goes to
        // presenter.onCropResult.
        Crop.of(source, destination).asSquare().start(StudentProfileActivity.this);
    }

    // Returns false when the image picker was open and is now being closed, true otherwise
    @Override
    public boolean isDialogShowing() {
        boolean bv = true;
        Fragment fragment = getFragmentManager().findFragmentByTag("image_intent_picker_fragment");
        if (fragment != null) {
            hideImagePicker();
            bv = false;
        }
        return bv;
    }

    private void hideImagePicker() {
        // State is reset at once, before the UI-thread work below, so it changes even when the
        // fragment then refuses to exit.
        flipButton.setVisibility(View.VISIBLE);
        pickerState = 0;
        // On the main thread runOnUiThread runs the block immediately; from other threads it posts
        // the block.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UoloLogger.info("StudentProfileActivity", "dismissCreateGroupFragment");
                Fragment fragment;
                fragment = getFragmentManager().findFragmentByTag("image_intent_picker_fragment");
                if (fragment != null) {
                    if (fragment instanceof ImageIntentPickerFragment) {
                        // A busy fragment reports canExit false and is left in place. The
                        // container then stays visible too, because the return skips the delayed
                        // hide.
                        if (!((ImageIntentPickerFragment) fragment).canExit()) {
                            UoloLogger.error("StudentProfileActivity", "in process. Don't dismiss");
                            return;
                        }
                    } else {
                        UoloLogger.error("StudentProfileActivity", "incorrect instance");
                    }

                    try {
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.remove(fragment);
                        // A blank Fragment takes the container's place once the picker is removed.
                        ft.add(R.id.fragment_container, new Fragment());
                        ft.commitAllowingStateLoss();
                    } catch (Exception e) {
                        UoloLogger.logException("StudentProfileActivity", "Exception", e);
                        Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
                    }
                } else {
                    UoloLogger.error("StudentProfileActivity", "fragment not found");
                }
                UoloLogger.info("StudentProfileActivity", "change visibility");
                Handler handler = new Handler();
                // Hides the container 400 ms later rather than at once, leaving it visible while
                // the removal and its bottom slide-out run.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        fragmentContainer.setVisibility(View.GONE);
                    }
                }, 400);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped, as are unknown request codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 21:
                    presenter.onCameraResult(data);
                    break;
                case 22:
                    presenter.onGalleryResult(data);
                    break;
                case Crop.REQUEST_CROP:
                    presenter.onCropResult(data);
                    break;
            }
        }
    }

    @Override
    public void showMessage(String message) {
        new SnackBar.Builder(this).withMessage(message).show();
    }

    @Override
    public void showProgress() {
        try {
            // Built once; later calls reuse the same dialog.
            if (progressDialog == null) {
                progressDialog = new MaterialDialog.Builder(StudentProfileActivity.this)
                        .title("Updating Profile")
                        .content("Uploading profile picture")
                        .progress(true, 0).build();
            }
            // Not cancelable at first, so back presses and outside taps cannot close it while the
            // upload runs.
            progressDialog.setCancelable(false);
            progressDialog.show();
            // After 30,000 ms, dismissProgressRunnable makes the dialog cancelable without closing
            // it. Each call posts another copy, and removeCallbacks in hideProgress drops all
            // pending posts of that runnable.
            handler.postDelayed(dismissProgressRunnable, 30 * 1000);
        } catch (Exception e) {
            UoloLogger.logException("StudentProfileActivity", "exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
        }
    }

    @Override
    public void showEmptyState() {
        finish();
    }

    @Override
    public void hideProgress() {
        try {
            // Pending posts are cancelled only when the dialog was showing. Otherwise a queued
            // runnable still runs later and just sets the dialog cancelable.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                handler.removeCallbacks(dismissProgressRunnable);
            }
        } catch (Exception e) {
            UoloLogger.info("StudentProfileActivity", e.toString());
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
        }
    }

    /**
     * A field initializer, so it exists before onCreate and before any showProgress call.
     */
    private Runnable dismissProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressDialog != null)
                progressDialog.setCancelable(true);
        }
    };

    @Override
    public void onProfileUpdated() {
        resultUpdated = true;
        // Result 94 is set now with the launching intent, so the caller receives it however this
        // screen finishes.
        setResult(94, getIntent());
    }

    @Override
    public void onBackPressed() {
        // Reset before the checks, so the flip controls return even when this back press only
        // closes the picker.
        pickerState = 0;
        flipButton.setVisibility(View.VISIBLE);
        try {
            if (!isFinishing()) {
                // A back press with the picker open only closes the picker.
                if (!isDialogShowing()) {
                    return;
                } else if (resultUpdated) {
                    setResult(94, getIntent());
                    finish();
                    return;
                }
            }
            super.onBackPressed();
        } catch (Exception e) {
            UoloLogger.info("StudentProfileActivity", "Fragment Out of Scope :: " + e.toString());
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
        }
    }

    public Bitmap createBarcodeBitmap(String barcodeValue) throws WriterException {
        // Bitmap size in pixels. At 1100 × 170 with 4 bytes per ARGB_8888 pixel, the bitmap needs
        // 748,000 bytes.
        int WIDTH = 1000;
        int HEIGHT = 170;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            WIDTH = 1100;

        Bitmap bitmap = null;
        Code128Writer writer = new Code128Writer();

        // Encoding happens before allocation, so content the writer rejects throws WriterException
        // to the caller before any bitmap memory is taken.
        BitMatrix bitMatrix = writer.encode(barcodeValue, BarcodeFormat.CODE_128, WIDTH, HEIGHT);
        try {
            bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            UoloLogger.logException("StudentProfileActivity", "exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
        } catch (Error e) {
            UoloLogger.logException("StudentProfileActivity", "Error", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
            try {
                bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
            } catch (Exception e1) {
                UoloLogger.logException("StudentProfileActivity", "exception", e1);
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e1, null).toString()));
            } catch (Error e1) {
                bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
                UoloLogger.logException("StudentProfileActivity", "Error", e1);
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e1, null).toString()));
            }
        }

        // Copies each matrix cell within WIDTH × HEIGHT to one pixel, black for set cells and
        // white otherwise. With no bitmap the loop still runs but draws nothing, and null is
        // returned.
        for (int x = 0; x < WIDTH; x++)
            for (int y = 0; y < HEIGHT; y++) {
                int color = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                if (bitmap != null)
                    bitmap.setPixel(x, y, color);
            }
        return bitmap;
    }

    @Override
    public void setVerified(boolean isVerified) {
        // INVISIBLE, unlike GONE, keeps the panel's space, so the layout does not shift for
        // unverified profiles.
        if (isVerified)
            rightPanel.setVisibility(View.VISIBLE);
        else
            rightPanel.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setBarcode(String barcodeStr) {
        byte[] barcodeBytes = null;

        try {
            // The bitmap is wrapped, unwrapped and PNG-encoded; PNG is lossless, so the quality
            // value 100 has no effect. Glide then loads the encoded bytes. A WriterException, a
            // failure from a null bitmap, or an empty string in spacedText (after the image load
            // has started) ends in the catches below.
            Bitmap bitmap = new BitmapDrawable(createBarcodeBitmap(barcodeStr)).getBitmap();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            barcodeBytes = baos.toByteArray();

            Glide.with(getApplicationContext()).load(barcodeBytes).into(barcodeImage);
            barcodeText.setText(spacedText(barcodeStr));
        } catch (Exception e) {
            UoloLogger.info("StudentProfileActivity", e.toString());
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
        } catch (OutOfMemoryError e) {
            UoloLogger.logException("StudentProfileActivity", "exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
        }
    }

    public String spacedText(String input) {
        StringBuffer buffer = new StringBuffer("");
        // Puts two spaces after every character except the last, so "AB12" becomes "A  B  1  2". A
        // one-character string is returned as is, and an empty string throws
        // StringIndexOutOfBoundsException at the final charAt.
        for (int i = 0; i < input.length() - 1; i++) {
            buffer.append(input.charAt(i) + "  ");
        }
        buffer.append(input.charAt(input.length() - 1));
        return buffer.toString();
    }


    /**
     * Opens the date picker seeded with the stored DOB. When there is none, or it yields no date,
     * the picker starts at today's month and day ten years back.
     */
    public void setDOB(View view) {
        Date date = null;
        if (!TextUtils.isEmpty(presenter.getCurrentUser().dob))
            date = NoteUtils.getDateFromDOB(presenter.getCurrentUser().dob);

        int year;
        if (date == null) {
            date = new Date();
            year = Integer.parseInt(new SimpleDateFormat("yyyy").format(date)) - 10;
        } else {
            year = Integer.parseInt(new SimpleDateFormat("yyyy").format(date));
        }

        // DatePickerDialog counts months from 0, so the formatted month 1 to 12 is lowered by one;
        // for example, "03" becomes 2.
        int month = Integer.parseInt(new SimpleDateFormat("MM").format(date)) - 1;
        int day = Integer.parseInt(new SimpleDateFormat("dd").format(date));

        UoloLogger.info("StudentProfileActivity", "Year:" + year + ", Month:" + month + ", Day:" + day + ", UserDOB:" + presenter.getCurrentUser().dob);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_MinWidth, dateSetListener, year, month, day);
        // The transparent window background leaves only the Holo dialog body visible.
        datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        datePickerDialog.show();
    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Adds one back, so saveDateOfBirth works with months 1 to 12.
            saveDateOfBirth(year, monthOfYear + 1, dayOfMonth);
        }
    };

    private void saveDateOfBirth(int year, int monthOfYear, int dayOfMonth) {
        Date date = DateUtils.getDate(year, monthOfYear, dayOfMonth);
        Date currentDate = new Date();

        // A date after the current moment is rejected with a message, and nothing is saved.
        if (date.compareTo(currentDate) > 0) {
            showMessage("Please select the past date");
            return;
        }

        UoloLogger.info("StudentProfileActivity", "Date :: " + year + "/" + monthOfYear + "/" + dayOfMonth);
        // No zero padding is applied, so month 3, day 7 ends the string with "-3-7".
        String dob = year + "-" + monthOfYear + "-" + dayOfMonth;

        // Without a stored DOB, or one that does not parse, the picked date is always sent.
        date = null;

        if (!TextUtils.isEmpty(presenter.getCurrentUser().dob))
            date = NoteUtils.getDateFromDOB(presenter.getCurrentUser().dob);

        int uYear = 0, uMonth = 0, uDay = 0;
        if (date != null) {
            uYear = Integer.parseInt(new SimpleDateFormat("yyyy").format(date));
            uMonth = Integer.parseInt(new SimpleDateFormat("MM").format(date));
            uDay = Integer.parseInt(new SimpleDateFormat("dd").format(date));
        }

        UoloLogger.info("StudentProfileActivity", "DOB:" + dob + ", UserDOB:" + uYear + "-" + uMonth + "-" + uDay);
        // Year, month and day are compared one by one. An identical pick sends nothing, and
        // without a network only a message is shown.
        if ((year != uYear) || (monthOfYear != uMonth) || (uDay != dayOfMonth)) {
            if (NetworkUtils.isNetworkConnected(getApplicationContext(), true)) {
                presenter.setDOB(dob);
            } else {
                showMessage("You don't have internet connection. Please try later.");
            }
        }
    }

    @Override
    public void setHomeAddressFromDiv(String address) {
        addressLabel.setText(address);
    }

    public void setDisplayDob(String dob) {
        // Reassigns the shared typeface fields, then styles sub_title and sub_value, which are
        // looked up on each call. The locals shadow the fields of the same names.
        primaryTypeface = TypefaceUtils.getTypeface(this, 1);
        accentTypeface = TypefaceUtils.getTypeface(this, 5);

        TextView titleText = (TextView) findViewById(R.id.sub_title);
        TextView dobText = (TextView) findViewById(R.id.sub_value);
        titleText.setTypeface(accentTypeface);
        dobText.setTypeface(accentTypeface);

        dobText.setText(NoteUtils.getDisplayableDOB(dob));
    }


    public void setEditHomeAddress(View view) {
        UoloLogger.info("StudentProfileActivity", "editing home addrss");

        final EditText addressEditText;
        // getContext returns this activity, so the dialog takes the activity's theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Home Address");

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // headerLayout supplies layout parameters only. attachToRoot is false, so the view is
        // attached solely through setView.
        View eView = inflater.inflate(R.layout.phone_number_dialog, headerLayout, false);

        addressEditText = (EditText) eView.findViewById(R.id.add_event_description);
        // Prefilled with the current address from the presenter.
        addressEditText.setText(presenter.getHomeAddress());

        builder.setView(eView);
        // The empty listener only makes the button appear. The real handler is set after show,
        // which lets a failed check keep the dialog open; a builder listener would dismiss it on
        // every click.
        builder.setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });


        final AlertDialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception e) {
            UoloLogger.logException("StudentProfileActivity", "exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
        }
        // The dialog's buttons exist only after it has been shown, so the handler is attached
        // here.
        Button theButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        theButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the activity window to keep the soft keyboard hidden.
                adjustSoftInput();
                if (NetworkUtils.isNetworkConnected(getApplicationContext(), true)) {
                    String addressStr = addressEditText.getText().toString();
                    // An empty address keeps the dialog open and puts an error on the field.
                    if (TextUtils.isEmpty(addressStr)) {
                        UoloLogger.info("StudentProfileActivity", "input address is empty");
                        addressEditText.setError("Please Enter the address");
                    } else {
                        UoloLogger.info("StudentProfileActivity", "input address : " + addressStr);
                        dialog.dismiss();
                        presenter.setEditHomeAddress(addressStr);

                        // false shows the progress bar in place of the done icon until a
                        // SuccessEvent with result 1 calls setLoading(true).
                        setLoading(false);
                    }
                } else {
                    // Without a network the dialog closes and nothing is sent.
                    dialog.dismiss();
                    showMessage("You don't have internet connection. Please try later.");
                }
            }
        });

    }

    public void adjustSoftInput() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(SuccessEvent event) {
        switch (event.result) {
            case 1:
                showMessage("Your details has been updated.");
                setLoading(true);
                break;

        }
    }

    /**
     * true means the operation has ended: the progress bar is hidden and the done icon shown.
     * false does the reverse.
     */
    public void setLoading(boolean inActive) {
        if (inActive) {
            progressBar.setVisibility(View.GONE);
            editDoneIcon.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            editDoneIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideEditOptions() {
        // Reuses the class row for the role: the label "Role" and the value "Employee" replace
        // what setClassName wrote.
        roleLabel.setText("Role");
        classText.setText("Employee");
    }
}
