/*
 * Shows a student profile screen and lets the user edit it: a horizontal carousel of the user's
 * students, and below it the centred student's name, class, date of birth, blood group, school and
 * mobile numbers. The presenter loads the data and calls back through the view methods.
 * setStudents wires the carousel, and each carousel change goes through onCurrentItemChanged to
 * showStudentAt, which fills the views and tells the presenter which User is selected. Edits to
 * DOB, blood group, numbers and photo go to the presenter or to dialog fragments. Photo picking
 * uses a platform fragment plus camera, gallery and crop activities whose results return by
 * request code. A web socket event with status 47 refreshes the shown student.
 */
package com.drarobex.notes.ui.profile.newProfile;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.transition.Slide;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.soundcloud.android.crop.Crop;
import com.veldeto.smartparent.utils.DateUtils;
import com.drarobex.notes.App;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.cameramodule.ui.imagegrabber.ImageGrabberActivity;
import com.drarobex.notes.commons.clevertapAnalytics.OnBoardCleverTapEventConstant;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.utils.WebSocketRequestEvent;
import com.drarobex.notes.communication.WebSocketResponseEvent;
import com.drarobex.notes.services.UoloWebSocketClient;
import com.drarobex.notes.ui.profile.ProfileAdapter;
import com.drarobex.notes.ui.profile.imageintentpicker.ImageIntentPickerActivityView;
import com.drarobex.notes.ui.profile.imageintentpicker.ImageIntentPickerFragment;
import com.drarobex.notes.ui.profile.newProfile.addNumber.AddNumberFragment;
import com.drarobex.notes.ui.profile.newProfile.deleteNumber.DeleteNumberFragment;
import com.drarobex.notes.ui.userVerificationFlow.UserListForMobileVeriFragment;
import com.drarobex.notes.ui.userVerificationFlow.documentVerification.UserListDialogFragment;
import com.drarobex.notes.utils.AppNoteUtils;
import com.drarobex.notes.utils.AppUtils;
import com.drarobex.notes.utils.PermissionUtils;
import com.drarobex.onboarding.di.OnBoardingPreferences;
import com.drarobex.onboarding.ui.OnBoardActivity;
import com.drarobex.onboarding.utils.CommonUtils;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Serves as the presenter's view, as the host that the image picker fragment calls back, as the
 * delete listener for the mobile list, and as the carousel's item-change and scroll-state
 * listener. The scroll-state callbacks are left empty.
 */
public class StudentNewProfileActivity extends BaseActivity implements StudentProfileView, ImageIntentPickerActivityView, ProfileProgressDisplay, MobileNoRecyclerViewAdapter.OnDeleteMobileClickListener
        , DiscreteScrollView.OnItemChangedListener<ProfileAdapter.ViewHolder>, DiscreteScrollView.ScrollStateChangeListener<ProfileAdapter.ViewHolder>{

    /**
     * Tag passed to every log call in this class.
     */
    private static final String LogTAG = "StudentProfileActivity";
    private StudentProfilePresenter presenter;
    /**
     * Its positions match the carousel adapter positions held in currentIndex. setStudents
     * replaces it with the presenter's list, cast to ArrayList. updateStudentList refills it in
     * place.
     */
    private List<User> students = new ArrayList<>();
    private ProgressBar progressBar;
    private EventBus eventBus;
    /**
     * Set by onProfileUpdated. onBackPressed reads it so that leaving the screen still returns
     * result code 0x5e.
     */
    private boolean resultUpdated = false;
    private AppCompatTextView studentNameView, classNameView, dobView, bloodGroupView;
    private RecyclerView studentsRecycler, mobileRecycler;
    private AppCompatTextView schoolNameView;
    private AppCompatTextView addNumberView, addChildView;
    private AppCompatTextView schoolCodeView;
    AppCompatImageView  editProfileButton;
    private AppCompatImageView editDobButton, editBloodGroupButton, expandButton;
    /**
     * Blood group last shown or picked, with "" meaning none. setBloodGroup writes it, and so does
     * the selection callback in showBloodGroupDialog. The save button reads it.
     */
    private String bloodGroup = "";
    private SharedPreferences prefs;
    /**
     * Created in onCreate. It is needed by showProgressDialog and dismissProgressDialog to post
     * and remove hideDialogTask.
     */
    private Handler handler;
    private FrameLayout fragmentContainer;
    private MaterialDialog progressDialog;
    private DiscreteScrollView carouselView;
    /**
     * Adapter position of the centred carousel item, set in onCurrentItemChanged. The status-47
     * event handler reads it to pick the student to redraw.
     */
    int currentIndex;
    /**
     * Posted 30 seconds after the progress dialog is shown. It makes the dialog cancelable, so the
     * user can close it if no dismiss call arrives. dismissProgressDialog removes it when it
     * closes the dialog.
     */
    private Runnable hideDialogTask = new Runnable() {
        @Override
        public void run() {
            if (progressDialog != null)
                progressDialog.setCancelable(true);
        }
    };
    MobileNoRecyclerViewAdapter mobileAdapter;
    Group profileGroup;
    ConstraintLayout limitedAccessLayout;
    /**
     * Receives the date picked in the dialog that showDobPicker opens.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // DatePicker months run from 0, so adding 1 gives the calendar month. Picking the
            // third month delivers 2 and passes on 3.
            handleDateSelected(year, monthOfYear + 1, dayOfMonth);
        }
    };
    /**
     * User currently centred in the carousel, or the first student if one exists during onCreate.
     * It stays null until then. The add/delete number fragments receive it, and the edit-photo
     * access check reads it.
     */
    private User selectedUser;

    private void trackEvent(String eventName){
        // Sends the event with no extra properties.
        CommonUtils.Companion.trackEvent(this, eventName, null);
    }

    /**
     * Closes the image picker fragment found by its tag, unless the picker reports canExit()
     * false. In that case it returns at once and the container stays visible.
     */
    private void dismissImagePickerFragment() {

        // The fragment work and view changes are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UoloLogger.info(LogTAG, "dismissCreateGroupFragment");
                android.app.Fragment fragment = getFragmentManager().findFragmentByTag("image_intent_picker_fragment");

                if (fragment != null) {
                    if (fragment instanceof ImageIntentPickerFragment) {
                        ImageIntentPickerFragment fragment1 = (ImageIntentPickerFragment) fragment;
                        if (!fragment1.canExit()) {
                            UoloLogger.warn(LogTAG, "in process. Don't dismiss");
                            return;
                        }
                    } else {
                        UoloLogger.warn(LogTAG, "incorrect instance");
                    }

                    try {
                        android.app.FragmentTransaction ft2 = getFragmentManager().beginTransaction();
                        ft2.remove(fragment);
                        // An empty platform fragment is added in place of the removed picker, so
                        // fragment_container is not left without a fragment.
                        ft2.add(R.id.fragment_container, new android.app.Fragment());
                        // commitAllowingStateLoss avoids the exception a normal commit throws once
                        // instance state has been saved.
                        ft2.commitAllowingStateLoss();
                    } catch (Exception ex) {
                        UoloLogger.error(LogTAG, "Exception", ex);
                        // The failure is both logged and recorded in Crashlytics; the container is
                        // still hidden below.
                        FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), ex, null).toString()));
                    }
                } else {
                    UoloLogger.warn(LogTAG, "fragment not found");
                }
                UoloLogger.info(LogTAG, "change visibility");
                // The container is hidden only after 400 ms, leaving time for the bottom Slide
                // exit transition set in showImagePicker. This also runs when no picker fragment
                // was found.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fragmentContainer.setVisibility(View.GONE);
                    }
                }, 400);
            }
        });

    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initViews, which looks up every view by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_new_profile);
        initViews();
        prefs = getSharedPreferences("UserDetails", MODE_PRIVATE);
        // Built after initViews, because the presenter receives the activity as its view and the
        // intent extras as its input.
        presenter = new StudentProfilePresenterImpl(this, getIntent().getExtras());
        // The list is only non-empty here if the presenter filled it while being built. Otherwise
        // the first selection and access state come from onCurrentItemChanged.
        if (students != null && !students.isEmpty()) {
            updateAccessState(students.get(0));
            selectedUser = students.get(0);
        }
        handler = new Handler();
        eventBus = EventBus.getDefault();
        // On API 26 and up the navigation bar is white, and the light flag gives it dark icons so
        // they stay visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            getWindow().setNavigationBarColor(Color.WHITE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // EventBus registration happens in onResume, so the subscription lasts until destruction.
        // The progress dialog is closed so it does not outlive the window.
        eventBus.unregister(this);
        dismissProgressDialog();
    }

    /**
     * Refreshes the profile when the server reports a profile update
     */
    public void onEventMainThread(WebSocketResponseEvent uoloWebSocketEvent) {

        // Only status code 47 is handled; every other event is ignored.
        if (uoloWebSocketEvent.getStatusCode() == 47) {
            UoloLogger.info(LogTAG, "Event Profile Updated");

            runOnUiThread(() -> {
                progressBar.setVisibility(View.GONE);
                // After asking the presenter to reload, the carousel item at currentIndex and the
                // numbers list are redrawn from the students list as it stands at this point.
                reloadProfile();

                if(carouselView.getAdapter()!=null){
                    carouselView.getAdapter().notifyItemChanged(currentIndex);
                }

                // The logged-in user's own number from NoteUtils.getUserName is passed, to be
                // pinned first in the list.
                setMobileNumbers(students.get(currentIndex).mobiles,NoteUtils.getUserName(this));

            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow closes the screen. Any result already set by onProfileUpdated
            // still applies.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs each time the screen returns, and EventBus throws for a subscriber that is
        // already registered. The try/catch absorbs that and logs it.
        try {
            eventBus.register(this);
        } catch (Exception e) {
            UoloLogger.info(LogTAG, e.toString());
        }
    }

    private void initViews() {
        studentNameView = (AppCompatTextView) findViewById(R.id.tv_student_name);
        classNameView = (AppCompatTextView) findViewById(R.id.tv_class_name);
        dobView = (AppCompatTextView) findViewById(R.id.tv_dob);
        bloodGroupView = (AppCompatTextView) findViewById(R.id.tv_blood_group);
        studentsRecycler = (RecyclerView) findViewById(R.id.rv_students);
        mobileRecycler = (RecyclerView) findViewById(R.id.rv_mobile_nos);
        schoolNameView = (AppCompatTextView) findViewById(R.id.tv_school_name);
        addNumberView = (AppCompatTextView) findViewById(R.id.tv_add_new_no);
        editDobButton = (AppCompatImageView) findViewById(R.id.ivEditDob);
        editBloodGroupButton = (AppCompatImageView) findViewById(R.id.iv_edit_blood_group);
        addChildView = (AppCompatTextView) findViewById(R.id.tv_add_child);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        carouselView = (DiscreteScrollView) findViewById(R.id.carouselView);
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        editProfileButton = (AppCompatImageView) findViewById(R.id.iv_edit_profile);
        limitedAccessLayout = findViewById(R.id.ll_limited_access);
        // The limited-access panel starts hidden. updateAccessState shows it for level2 users.
        limitedAccessLayout.setVisibility(View.GONE);
        profileGroup = findViewById(R.id.group);
        expandButton = findViewById(R.id.closeBtn);
        schoolCodeView =  findViewById(R.id.tvSchoolCodeValue);

        bindClickListeners();

        setupToolbar();

        // The activity is passed as the adapter's delete-click listener; see onDeleteClick.
        mobileAdapter = new MobileNoRecyclerViewAdapter(this);
        mobileRecycler.setLayoutManager(new LinearLayoutManager(this));
        mobileRecycler.setAdapter(mobileAdapter);

        schoolCodeView.setText(NoteUtils.getSchoolCodeProfile(this));
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.arrow_back_ios);
        setSupportActionBar(toolbar);

        // requireNonNull fails fast if no action bar was set up by setSupportActionBar.
        Objects.requireNonNull(getSupportActionBar()).setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Receives a 1-based month. It rejects future dates and builds an unpadded "year-month-day"
     * string, so year 2015, month 3, day 7 gives "2015-3-7". It sends that to the presenter only
     * if the date differs from the stored DOB. With no stored DOB it compares against today, so
     * picking today's date sends nothing.
     */
    private void handleDateSelected(int year, int monthOfYear, int dayOfMonth) {
        Date selectedDate = DateUtils.getDate(year, monthOfYear, dayOfMonth);
        if (selectedDate.compareTo(new Date()) > 0) {
            showToast("Please select the past date");
            return;
        }

        UoloLogger.info(LogTAG, "Date :: " + year + "/" + monthOfYear + "/" + dayOfMonth);
        String dob = year + "-" + monthOfYear + "-" + dayOfMonth;


        Date date = new Date();
        // presenter.getSelectedUser() must be non-null here, since its dob is read directly.
        if (!TextUtils.isEmpty(presenter.getSelectedUser().dob)) {
            date = NoteUtils.getDateFromDOB(presenter.getSelectedUser().dob);
        }
        int dobYear, dobMonth, dobDay;
        // Each formatter pulls one field as digits and parses it to an int. For example, stored
        // month "07" becomes 7, which lines up with the 1-based monthOfYear.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy", Locale.getDefault());
        dobYear = Integer.parseInt(formatter.format(date));

        formatter = new SimpleDateFormat("MM", Locale.getDefault());
        dobMonth = Integer.parseInt(formatter.format(date));

        formatter = new SimpleDateFormat("dd", Locale.getDefault());
        dobDay = Integer.parseInt(formatter.format(date));

        UoloLogger.info(LogTAG, "DOB:" + dob + ", UserDOB:" + dobYear + "-" + dobMonth + "-" + dobDay);

        // Only send an update when the picked date differs from the stored one
        if (year != dobYear || monthOfYear != dobMonth || dobDay != dayOfMonth) {
            // Without a connection the update is dropped with a toast rather than queued.
            if (NetworkUtils.isConnected(getApplicationContext(), true)) {
                presenter.updateDob(dob);
            } else {
                showToast("You don't have internet connection. Please try later.");
            }
        }
    }

    /**
     * Makes fragment_container visible, then replaces its content with the picker. The platform
     * fragment manager is used here, unlike the support manager used for dialogs. The tag
     * "image_intent_picker_fragment" is how dismissImagePickerFragment and handleBackIntercept
     * find it again.
     */
    private void showImagePicker() {
        try {
            fragmentContainer.setVisibility(View.VISIBLE);
            android.app.Fragment fragment = ImageIntentPickerFragment.newInstance();
            android.app.FragmentTransaction transaction = getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment, "image_intent_picker_fragment");
            // Slide transitions are set only on API 21 and up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                UoloLogger.info(LogTAG, "set enter transition");
                fragment.setEnterTransition(new Slide(Gravity.BOTTOM));
                fragment.setExitTransition(new Slide(Gravity.BOTTOM));
            }
            // A failure while building or committing is logged and recorded in Crashlytics instead
            // of crashing the screen.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            UoloLogger.error(LogTAG, "Exception", e);
            FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
        }
    }

    /**
     * Opens a bottom sheet listing AppUtils.getBloodGroups(). Any entry equal to selectedGroup,
     * ignoring case, is marked selected and its index remembered. With "" nothing matches, so the
     * position stays -1.
     */
    private  void showBloodGroupDialog(String selectedGroup){

        BottomSheetDialog dialog=new BottomSheetDialog(this,R.style.BottomSheetDialogStyle);
        dialog.setContentView(R.layout.layout_bottom_sheet_select_blood_group);
        RecyclerView rvBloodGroup= dialog.findViewById(R.id.rvBloodGroup);
        AppCompatImageButton ibClose = dialog.findViewById(R.id.ibClose);
        AppCompatButton button = dialog.findViewById(R.id.btnSave);
        // The sheet is forced fully expanded so the whole list and the save button show without
        // dragging.
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        dialog.show();

        ArrayList<BloodGroupModel> list=new ArrayList<>();
        int postion=-1;
        for(int i=0;i<AppUtils.getBloodGroups().size();i++){
            if(AppUtils.getBloodGroups().get(i).getBloodGroup().equalsIgnoreCase(selectedGroup)){
                AppUtils.getBloodGroups().get(i).setSelected(true);
                postion=i;
            }
            list.add(AppUtils.getBloodGroups().get(i));
        }
        // The button's first state comes from the field bloodGroup, not from selectedGroup.
        // Opening from bloodGroupView with "" still enables saving if a blood group is already
        // set.
        updateButtonState(button,bloodGroup);
        // Each pick overwrites the field bloodGroup even if the sheet is later closed without
        // saving. The field keeps that value until setBloodGroup runs again.
        rvBloodGroup.setAdapter(new SelectBloodGroupAdapter(list, postion, selectedBloodGroup -> {
            bloodGroup=selectedBloodGroup;
            updateButtonState(button,selectedBloodGroup);
        }));

        button.setOnClickListener(view1 -> {
            // Saving with no value shows a message and keeps the sheet open. Otherwise the
            // presenter gets the value and the sheet closes.
            if(bloodGroup==null || bloodGroup.isEmpty()){
                AppUtils.showMessage(getContext().getString(R.string.please_select_blood_group),this);
            }else{
                presenter.updateBloodGroup(bloodGroup);
                dialog.dismiss();
            }
        });

        ibClose.setOnClickListener(view -> dialog.dismiss());

    }
    /**
     * Null or "" gives the inactive drawable and a disabled button; any other value gives the
     * active drawable and enables it.
     */
    private void updateButtonState(AppCompatButton button, String item){
        if(item==null || item.isEmpty()){
            button.setBackgroundResource(R.drawable.ic_button_inactive);
            button.setEnabled(false);
        }else{
            button.setBackgroundResource(R.drawable.ic_button_active);
            button.setEnabled(true);
        }
    }


    /**
     * Wires every tap on the profile. It runs once from initViews.
     */
    private void bindClickListeners() {


        addNumberView.setOnClickListener(view -> {
            trackEvent(OnBoardCleverTapEventConstant.profileAddNumberClick);

            // selectedUser may still be null if no carousel item has been shown yet.
            AddNumberFragment editGroupNameFragment  = AddNumberFragment.newInstance("addNumber","",selectedUser);
            editGroupNameFragment.show(getSupportFragmentManager(), "AddNumberFragmentTag");


        });

        editDobButton.setOnClickListener(view -> showDobPicker());

        dobView.setOnClickListener(view -> showDobPicker());

        addChildView.setOnClickListener(view -> {
            trackEvent(OnBoardCleverTapEventConstant.profileAddChildClick);
            // Onboarding is marked incomplete before OnBoardActivity starts, with the add_child
            // extra set.
            OnBoardingPreferences.INSTANCE.setOnBoardingCompleted(false);
            Intent i = new Intent(this, OnBoardActivity.class);
            i.putExtra("add_child", true);
            startActivity(i);
        });

        editProfileButton.setOnClickListener(view -> {
            // Only users whose access is "level1" may change the photo. A null selectedUser gets
            // the same toast.
            if(selectedUser!=null && selectedUser.access.equalsIgnoreCase("level1")){
                showImagePicker();
            }else{
                showToast(getString(R.string.you_need_full_access_for_action));
            }

        });

        // Toggles the three verification rows. The button's tag holds the state, with "true"
        // meaning expanded. The tag starts unset, which counts as collapsed, so the first tap
        // expands.
        expandButton.setOnClickListener(view -> {
            LinearLayout verifyNoLayout = findViewById(R.id.ll_verify_no);
            LinearLayout uploadLayout = findViewById(R.id.ll_upload);
            LinearLayout callLayout = findViewById(R.id.ll_call_school);
            if(expandButton.getTag() == "true"){
                expandButton.setTag("false");
                expandButton.setImageResource(R.drawable.ic_down_arrow);
                verifyNoLayout.setVisibility(View.GONE);
                uploadLayout.setVisibility(View.GONE);
                callLayout.setVisibility(View.GONE);
            }else{
                expandButton.setTag("true");
                expandButton.setImageResource(R.drawable.ic_up_arrow);
                verifyNoLayout.setVisibility(View.VISIBLE);
                uploadLayout.setVisibility(View.VISIBLE);
                callLayout.setVisibility(View.VISIBLE);
            }
        });

        bloodGroupView.setOnClickListener(view -> {

            // Tapping the text opens the sheet with nothing preselected; the edit icon below
            // preselects the current value.
            showBloodGroupDialog("");

        });

        editBloodGroupButton.setOnClickListener(view -> {
            showBloodGroupDialog(bloodGroup);

        });

    }

    @Override
    public SharedPreferences getPrefs() {
        return prefs;
    }

    @Override
    public void setFatherName(String name) {

    }

    /**
     * Opens a chooser for any image content. Request code 0x16 sends the result to the Glide
     * branch of onActivityResult.
     */
    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "Select Pictures"), 0x16);
    }

    @Override
    public void setStudentProfile(String studentProfile) {

    }

    @Override
    public void setMotherName(String name) {

    }

    @Override
    public void setStudentName(String name) {
        studentNameView.setText(name);
    }

    @Override
    public void setClassName(String className) {
        classNameView.setText(className);
    }

    @Override
    public void setDob(String dob) {

        // A non-empty DOB is shown formatted in grey at 18sp with the edit icon. Otherwise a blue
        // "add" prompt at 14sp appears and the icon is hidden; dobView itself stays tappable.
        if (dob != null && !dob.isEmpty()) {
            dobView.setText(com.drarobex.notes.commons.utils.DateUtils.formatDob(dob));
            dobView.setTextColor(getResources().getColor(R.color.brownish_grey));
            editDobButton.setVisibility(View.VISIBLE);
            dobView.setTextSize(18);
        } else {
            dobView.setText(getString(R.string.add_date_of_birth));
            dobView.setTextColor(getResources().getColor(R.color.cerulean_blue));
            editDobButton.setVisibility(View.GONE);
            dobView.setTextSize(14);
        }

    }


    /**
     * assign mobile no into mobile no adapter
     */
    @Override
    public void setMobileNumbers(String numbers, String userMobileNo) {

        if (numbers != null&&!numbers.isEmpty()) {

            // numbers is comma-separated and split does not trim, so entries keep any spaces
            // around the commas.
            String[] numbersArray = numbers.split(",");
            List<String> numbersList = new ArrayList<>(Arrays.asList(numbersArray));
            List<String> mobileListForAdapter = new ArrayList<>();
            // The user's own number always goes first, even if it is not in numbers. The others
            // follow, minus any equal to it ignoring case. For example, "111,222" with user "222"
            // gives ["222","111"].
            mobileListForAdapter.add(0,userMobileNo);

            for(String no: numbersList) {
                if(!userMobileNo.equalsIgnoreCase(no)){
                    mobileListForAdapter.add(no);
                }
            }

            if(mobileAdapter != null)
            {
                mobileAdapter.setData(mobileListForAdapter);
                mobileAdapter.notifyDataSetChanged();
            }
            // The limit counts the raw split entries before the user's number is removed.
            // "a,b,c,d" has 4 entries and hides the add-number link; any other count shows it.
            if (numbersList.size() == 4) {
                addNumberView.setVisibility(View.GONE);
            } else {
                addNumberView.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void setSchoolName(String schoolName) {
        schoolNameView.setText(schoolName);
    }

    /**
     * Expects the presenter to pass an ArrayList, since the list is cast. Carousel items switch in
     * 150 ms, and items away from the centre shrink to 65% scale.
     */
    @Override
    public void setStudents(ProfileAdapter adapter, List<User> students) {
        this.students = (ArrayList<User>) students;
        carouselView.setOrientation(DSVOrientation.HORIZONTAL);
        // The activity receives item changes (onCurrentItemChanged) and scroll-state changes from
        // the carousel.
        carouselView.addOnItemChangedListener(this);
        carouselView.addScrollStateChangeListener(this);
        carouselView.setAdapter(adapter);
        carouselView.setItemTransitionTimeMillis(150);
        carouselView.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.65f)
                .build()
        );
    }


    /**
     * This method will start the activity from android cropper library
     */
    @Override
    public void startCrop(Uri source, Uri destination) {
        Crop crop = Crop.of(source, destination);
        // The crop is fixed to a square. The cropped image comes back through onActivityResult.
        crop.asSquare();
        crop.start(this);
    }

    @Override
    public void setBloodGroup(String bloodGroup) {

        // Keeps the field bloodGroup in step with what is shown, resetting it to "" when empty, so
        // the sheet's save button starts from the shown value.
        if (bloodGroup != null && !bloodGroup.isEmpty()) {
            this.bloodGroup = bloodGroup;
            bloodGroupView.setText(bloodGroup);
            bloodGroupView.setTextColor(getResources().getColor(R.color.brownish_grey));
            editBloodGroupButton.setVisibility(View.VISIBLE);
            bloodGroupView.setTextSize(18);
        } else {
            this.bloodGroup = "";
            bloodGroupView.setText(getString(R.string.add_blood_group));
            bloodGroupView.setTextColor(getResources().getColor(R.color.cerulean_blue));
            editBloodGroupButton.setVisibility(View.GONE);
            bloodGroupView.setTextSize(14);
        }

    }

    @Override
    public void showToast(String message) {
        super.showToast(message);

    }

    @Override
    public void closeScreen() {
        finish();
    }

    @Override
    public void onGallerySelected() {
        // API 29 and up asks for READ_EXTERNAL_STORAGE and older versions ask for
        // WRITE_EXTERNAL_STORAGE. The gallery opens only after PermissionUtils reports success.
        String perm = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? Manifest.permission.READ_EXTERNAL_STORAGE
                : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        PermissionUtils.requestPermission(this, studentsRecycler, perm, new PermissionUtils.OnPermissionSuccessListener() {
            @Override
            public void onPermissionSuccess() {
                openGallery();
            }
        });
    }

    @Override
    public void setAddress(String address) {

    }

    @Override
    public void showProgress() {

    }

    /**
     * Returns false when a picker fragment exists and dismissal was started, meaning back was
     * consumed. It still returns false if the picker refuses to exit. Returns true when nothing
     * intercepted back.
     */
    @Override
    public boolean handleBackIntercept() {
        android.app.Fragment fragment = getFragmentManager().findFragmentByTag("image_intent_picker_fragment");

        if (fragment != null) {
            dismissImagePickerFragment();

            return false;
        }
        return true;
    }

    @Override
    public void onProfileLoaded() {

    }

    /**
     * load student profile again if any profile update happen
     */
    private void reloadProfile() {
        // Only asks the presenter to load again; the views update when it calls the view setters.
        presenter.loadProfile();
    }

    /**
     * it will display the selected student when students list get scroled into discreate scroll view
     */
    private void showStudentAt(int index) {
            // Copies the student at index into every profile view. The index must be within
            // students.
            selectedUser = students.get(index);
        setStudentName(students.get(index).fname);
        setClassName(students.get(index).class_name);
        setDob(students.get(index).dob);


        // Numbers are set before updateAccessState, so the level2 hiding of the add-number link
        // wins over setMobileNumbers.
        setMobileNumbers(students.get(index).mobiles, NoteUtils.getUserName(this));

        setBloodGroup(students.get(index).blood_group);

        try {

            // div_info is parsed as JSON, and its "name" key, or "--" if the key is missing,
            // becomes the school name. With null div_info the previous student's school name
            // stays. Parse errors are only printed.
            if (students.get(index).div_info != null) {
                JSONObject jsonObject = new JSONObject(students.get(index).div_info);
                setSchoolName(jsonObject.has("name") ? jsonObject.getString("name") : "--");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        editProfileButton.setVisibility(View.VISIBLE);

        // Keeps the presenter's selected user in step, so DOB, blood group and photo edits apply
        // to this student.
        presenter.setSelectedUser(students.get(index));

        updateAccessState(students.get(index));

    }

    @Override
    public void onCurrentItemChanged(@Nullable ProfileAdapter.ViewHolder viewHolder, int adapterPosition) {
        UoloLogger.debug(LogTAG, "===========>onCurrentItemChanged");
        // Any open image picker is closed before switching, so it does not stay over another
        // student's profile.
        dismissImagePickerFragment();
        currentIndex = adapterPosition;
        // An empty list skips filling the views while still recording the position.
        if (students != null && !students.isEmpty()) {
            showStudentAt(currentIndex);
        }
    }

    @Override
    public void onScrollStart(@NonNull ProfileAdapter.ViewHolder viewHolder, int i) {

    }

    @Override
    public void onScroll(float v, int i, int i1, @Nullable ProfileAdapter.ViewHolder viewHolder, @Nullable ProfileAdapter.ViewHolder viewHolder1) {

    }

    @Override
    public void onScrollEnd(@NonNull ProfileAdapter.ViewHolder viewHolder, int i) {

    }

    @Override
    public void onDeleteSelected() {
        // Photo removal is delegated entirely to the presenter.
        presenter.removePhoto();
    }

    @Override
    public void onProfileUpdated() {
        // The result is set right away with the launching intent. The flag lets onBackPressed
        // return the same code.
        resultUpdated = true;
        setResult(0x5e, getIntent());
    }

    /**
     * Handles results from the image grabber, the gallery picker and the cropper
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        // Only RESULT_OK is handled. 0x15, from onCameraSelected, goes to the presenter. 0x16,
        // from openGallery, is decoded by Glide. 0x1a69 goes to onCropResult. Other codes, such as
        // 1000 from the settings snackbar, are ignored. super is always called so fragments still
        // get results.
        if (resultCode == RESULT_OK) {

            UoloLogger.debug(LogTAG, "onActivityResult: " + resultIntent);

            switch (requestCode) {
                case 0x15: {
                    presenter.onImageGrabberResult(resultIntent);
                    break;
                }
                case 0x16: {
                    Uri imageUri = resultIntent.getData();
                    // The chosen Uri is loaded as a Bitmap with JPEG as the encode format.
                    // submit() starts the load without a view target, and the result arrives only
                    // through the listener.
                    RequestOptions options = new RequestOptions()
                            .encodeFormat(Bitmap.CompressFormat.JPEG);

                    RequestBuilder<Bitmap> requestBuilder = Glide
                            .with(this)
                            .asBitmap();
                    requestBuilder.load(imageUri);
                    requestBuilder = requestBuilder.apply(options);
                    requestBuilder.listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target,
                                                    boolean b) {
                            // On failure the presenter gets null and the user a toast. Returning
                            // false leaves Glide's own failure handling in place.
                            presenter.onImageLoaded(null);
                            showToast("There was some error in fetching images");
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
                            // Returning true marks the bitmap as handled by the listener once the
                            // presenter has it.
                            presenter.onImageLoaded(bitmap);
                            return true;
                        }
                    });
                    requestBuilder.submit();

                    break;
                }
                default: {
                    if (requestCode == 0x1a69) {
                        presenter.onCropResult(resultIntent);
                        break;
                    }
                    break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, resultIntent);
    }

    @Override
    public void onBackPressed() {
        try {
            // While the image picker is open, back only closes it. After a profile update, back
            // finishes with result 0x5e. Otherwise default back handling runs. Exceptions from
            // that handling are logged, not rethrown.
            if (!isFinishing()) {
                if (!handleBackIntercept()) {
                    return;
                }

                if (resultUpdated) {
                    setResult(0x5e, getIntent());
                    finish();
                    return;
                }
            }
            super.onBackPressed();

        } catch (Exception e) {
            UoloLogger.info(LogTAG, "Fragment Out of Scope :: " + e.toString());

        }
    }

    @Override
    public void onCameraSelected() {
        // Needs both CAMERA and READ_EXTERNAL_STORAGE. A rationale request just continues the
        // prompt without explaining anything.
        Dexter.withActivity(this).withPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                token.continuePermissionRequest();
            }

            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // With every permission granted the grabber starts with request code 0x15.
                // Otherwise an indefinite snackbar offers a Settings action that opens this app's
                // details page.
                if (report.areAllPermissionsGranted()) {
                    Intent intent = new Intent(StudentNewProfileActivity.this, ImageGrabberActivity.class);
                    startActivityForResult(intent, 0x15);
                } else {
                    Snackbar snackbar = Snackbar.make(studentsRecycler, R.string.upload_permission, Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction("Settings", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package",
                                    getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 1000);

                        }
                    });
                    snackbar.show();
                }
            }
        }).check();
    }

    @Override
    public void onViewPhotoSelected() {
        presenter.viewPhoto();
    }

    @Override
    public void onAvatarSelected() {
        presenter.selectAvatar();
    }

    /**
     * display dob picker when we select dob text view on profile page
     */
    public void showDobPicker() {
        trackEvent(OnBoardCleverTapEventConstant.profileDobEditClick);
        Date date = null;
        if(!TextUtils.isEmpty(presenter.getSelectedUser().dob))
            date = NoteUtils.getDateFromDOB(presenter.getSelectedUser().dob);


        int year;
        SimpleDateFormat formatter;

        if (date == null) {
            Date dt = new Date();

            formatter = new SimpleDateFormat("yyyy", Locale.getDefault());
            year = Integer.parseInt(formatter.format(dt));
            year = year - 10;
            date = new Date();
        } else {
            formatter = new SimpleDateFormat("yyyy", Locale.getDefault());
            year = Integer.parseInt(formatter.format(date));
        }

        formatter = new SimpleDateFormat("MM", Locale.getDefault());
        // DatePickerDialog months run from 0, so a stored month "07" becomes index 6. The listener
        // adds the 1 back.
        int month = Integer.parseInt(formatter.format(date)) - 1;

        formatter = new SimpleDateFormat("dd", Locale.getDefault());
        int day = Integer.parseInt(formatter.format(date));
        UoloLogger.info(LogTAG,
                "Year:" + year + ", Month:" + month + ", Day:" + day + ", UserDOB:" + presenter.getSelectedUser().dob);

        DatePickerDialog dialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_MinWidth, dateSetListener, year, month, day);
        // The Holo theme dialog gets a transparent window background, so only its content shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

    }

    @Override
    public void onDeleteClick(String mobileNumber) {
        trackEvent(OnBoardCleverTapEventConstant.profileDeleteNumberClick);
        // The number and the current selectedUser are passed to the confirmation fragment, which
        // shows with its own tag.
        DeleteNumberFragment deleteFragment = DeleteNumberFragment.newInstance(mobileNumber,"",selectedUser);
        deleteFragment.show(getSupportFragmentManager(), "DeleteNumberFragmentTag");

    }

    @Override
    public void setGender(String value) {

    }

    @Override
    public void onBloodGroupSelected(String bloodGroup) {

    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Builds the dialog only once and reuses it. Each show makes it non-cancelable and posts
     * hideDialogTask for 30 seconds later. Exceptions, for instance when the window is gone, are
     * logged.
     */
    @Override
    public void showProgressDialog() {
        try {
            if (progressDialog == null) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.title("Updating Profile");
                builder.content("Uploading profile picture");
                builder.progress(true, 0);
                progressDialog = builder.build();
            }
            progressDialog.setCancelable(false);
            progressDialog.show();
            handler.postDelayed(hideDialogTask, 30000);
        } catch (Exception e) {
            UoloLogger.error(LogTAG, "exception", e);
        }
    }

    @Override
    public void dismissProgressDialog() {
        try {
            // hideDialogTask is removed only when a showing dialog is dismissed. Otherwise it can
            // still fire later and only changes cancelability.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                handler.removeCallbacks(hideDialogTask);
            }
        } catch (Exception e) {
            UoloLogger.info(LogTAG, e.toString());
        }
    }

    public List<User> getStudentList() {
        return students;
    }

    @Override
    public void setEditable(boolean editable) {

    }

    @Override
    public void setSalutation(String salutation) {

    }

    @Override
    public void setChildName(String childName) {

    }

    /**
     * Refills the existing list in place rather than replacing the reference. Positions such as
     * currentIndex then refer to the new contents. Nothing happens if students is null.
     */
    @Override
    public void updateStudentList(List<User> students) {
        if(this.students!=null){
            this.students.clear();
            this.students.addAll(students);
        }
    }

    /**
     * Shows the limited-access panel for level2 users and the full profile otherwise
     * @param selectedUser User
     */
    private void updateAccessState(User selectedUser){
        if(selectedUser==null) return;

        if(selectedUser.access.equalsIgnoreCase("level2")){
            limitedAccessLayout.setVisibility(View.VISIBLE);
            limitedAccessLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
            profileGroup.setVisibility(View.GONE);
            addNumberView.setVisibility((View.GONE));
            // The panel itself ignores taps; only the verify and upload rows get click handlers.
            limitedAccessLayout.setClickable(false);
            limitedAccessLayout.setFocusable(false);
            LinearLayout verifyNoLayout = findViewById(R.id.ll_verify_no);
            LinearLayout uploadLayout = findViewById(R.id.ll_upload);
            TextView daysLeftView = findViewById(R.id.tvDaysLeft);

            verifyNoLayout.setOnClickListener(view -> {
                showMobileVerificationList();
            });
            uploadLayout.setOnClickListener(view -> showParentListDialog());

            ArrayList<User> userList = new ArrayList<>();
            userList.add(selectedUser);

            HashMap<String,String> dateHashMap = com.drarobex.notes.commons.utils.DateUtils.getVerificationDetails(userList);
            String mobileNo = dateHashMap.get("mask_mobile_no");
            String daysLeft = dateHashMap.get("days_diff") +" Days Left";
            daysLeftView.setText(daysLeft);

            String verificationHeading = "Verify number "+ AppNoteUtils.formatMobileNumber(mobileNo)+" registered with school";
            ((AppCompatTextView) findViewById(R.id.tvVerifyNoText)).setText(verificationHeading);

        }else{
            limitedAccessLayout.setVisibility(View.GONE);
            profileGroup.setVisibility(View.VISIBLE);
        }
    }

    private void showParentListDialog(){
        // Shows the full students list, cast to ArrayList, not just the selected user.
        UserListDialogFragment fragment = UserListDialogFragment.newInstance((ArrayList<User>) students,"");
        fragment.show(getSupportFragmentManager(),"UserListDialogFragmentATag");
    }

    private void showMobileVerificationList(){
        UserListForMobileVeriFragment fragment = UserListForMobileVeriFragment.newInstance((ArrayList<User>) students,"");
        // Uses the same tag as showParentListDialog.
        fragment.show(getSupportFragmentManager(),"UserListDialogFragmentATag");
    }

    public void fetchProfile() {
        // Shows the progress bar and sends request type 6 with an empty payload over the web
        // socket client. The status-47 event handler, or hideProgress, hides the bar again.
        progressBar.setVisibility(View.VISIBLE);
        UoloWebSocketClient.getInstance((App) getApplicationContext()).onWebSocketRequestEvent(new WebSocketRequestEvent(6, ""));
    }
}
