/*
 * Shows a user's selected speaking submissions as a paged list, for one user taken from a list
 * passed in the intent. With exactly one user the content loads at once; otherwise a picker dialog
 * that cannot be cancelled asks for a user. Users with role 7 or 3 fetch grades first, and a grade
 * is picked automatically or through a dialog before submissions load; other roles load
 * submissions directly. The presenter reports back through the ShowCaseView callbacks, which
 * append pages into the shared submissions list that the adapter displays. Analytics events are
 * pushed at each step, and the activity also opens the homework web view, the report screen and a
 * tutorial video.
 */
package com.drarobex.notes.ui.englishlab.dohomework;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.drarobex.notes.App;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.clevertapAnalytics.CleverTapAnalyticsConstants;
import com.drarobex.notes.commons.clevertapAnalytics.CleverTapAnalyticsHelper;
import com.drarobex.notes.commons.constant.BundleConstants;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.ui.channel.RecyclerViewScrollListener;
import com.drarobex.notes.ui.englishlab.dohomework.adapter.SelectGradeAdapter;
import com.drarobex.notes.ui.englishlab.dohomework.adapter.SelectStudentAdapter;
import com.drarobex.notes.ui.englishlab.dohomework.adapter.SelectedSubmissionAdapter;
import com.drarobex.notes.ui.englishlab.dohomework.model.EnglishLabUserModel;
import com.drarobex.notes.ui.englishlab.dohomework.model.GradeModel;
import com.drarobex.notes.ui.englishlab.dohomework.model.GradeResponse;
import com.drarobex.notes.ui.englishlab.dohomework.model.SelectedSubmission;
import com.drarobex.notes.ui.englishlab.dohomework.model.ShowCaseResponseModel;
import com.drarobex.notes.ui.englishlab.viewreport.ViewReportActivity;
import com.drarobex.notes.utils.ChromeAndWebViewUtils;
import com.drarobex.notes.utils.GradeDialogUtils;
import com.drarobex.onboarding.ui.verifySchoolCode.PlayGetSchoolCodeVideo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class UoloSpeakShowCaseActivity extends BaseActivity implements SelectStudentAdapter.StudentItemClickListener, ShowCaseView, View.OnClickListener, SelectGradeAdapter.OnGradeItemClickListener {
    /**
     * Used as the log tag when a submission load fails with nothing shown yet.
     */
    private static final String TAG = UoloSpeakShowCaseActivity.class.getName();
    private AppCompatImageView doHomeWorkIcon;
    private AppCompatImageView viewReportIcon;
    private AppCompatTextView tutorialTextView;
    AppCompatImageView doHomeWorkButton;
    private Group teacherGroup;
    private Group studentGroup;
    private AppCompatImageView dropDownIcon;
    private MaterialTextView studentNameView;
    /**
     * Built over the same submissions list instance, so clearing or appending that list and then
     * calling notifyDataSetChanged is how the screen gets updated; reassigning the list would
     * detach it from the adapter.
     */
    private SelectedSubmissionAdapter submissionAdapter;
    private RecyclerView submissionRecycler;
    private ConstraintLayout emptyView;
    private ProgressBar progressBar;
    private ShowCasePresenter presenter;
    /**
     * Emptied when a new user or grade starts loading, and grown by one page in each
     * onSubmissionsLoaded call.
     */
    private List<SelectedSubmission> submissions = new ArrayList<>();
    private EnglishLabUserModel selectedUser;
    /**
     * The latest page response; its sToken is sent as the page token when the list scrolls to its
     * end.
     */
    private ShowCaseResponseModel showCaseResponse;
    private ArrayList<EnglishLabUserModel> userList;
    GradeModel selectedGrade;
    /**
     * Holds whichever dialog was shown last, the student picker or the grade dialog, so the click
     * callbacks can dismiss it.
     */
    private Dialog dialog;
    /**
     * Becomes true once the picker is reopened from the name or dropdown, so later loads log the
     * dropdown event instead of the page-view event.
     */
    private boolean multiStudentMode = false;

    /**
     * Requests the first page for a user and grade, using an empty page token; a null user does
     * nothing. The list is cleared before the network check, so even an offline attempt leaves it
     * empty.
     */
    private void loadSubmissions(EnglishLabUserModel user, String grade) {
        if (user == null) return;
        submissions.clear();
        if (!NetworkUtils.isNetworkAvailable(App.getInstance(), true)) {
            showToast(getString(R.string.no_internet));
            return;
        }
        // The same fetch is logged as a dropdown choice or as a first page view, depending on how
        // the user was reached.
        if (multiStudentMode) {
            trackUserEvent(user, CleverTapAnalyticsConstants.speakShowcaseUserDropdown);
        } else {
            trackUserEvent(user, CleverTapAnalyticsConstants.speakShowcasePageView);
        }
        // The spinner is hidden again in onSubmissionsLoaded, or in onSubmissionsError when
        // nothing is loaded.
        progressBar.setVisibility(View.VISIBLE);
        presenter.fetchSubmissions(user.getUserId(), grade, "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userList = new ArrayList<>();
        // Replaces the empty list just created; the result is null when the intent carries no such
        // extra.
        userList = getIntent().getParcelableArrayListExtra("ALL_uSers_LIST_DATA");
        setContentView(R.layout.activity_uolo_speak_show_case);
        setupToolbar();
        presenter = new ShowCasePresenterImpl(this, this);

        submissionRecycler = findViewById(R.id.rv_selected_submission);
        doHomeWorkButton = findViewById(R.id.iv_do_homework_btn);
        doHomeWorkButton.setVisibility(View.GONE);
        studentNameView = findViewById(R.id.tv_student_name);
        dropDownIcon = findViewById(R.id.iv_drop_down);
        emptyView = findViewById(R.id.cl_empty_view);
        progressBar = findViewById(R.id.progress_circular);
        teacherGroup = findViewById(R.id.teacherGroup);
        studentGroup = findViewById(R.id.studentGroup);
        doHomeWorkIcon = findViewById(R.id.ivDoHomeWork);
        viewReportIcon = findViewById(R.id.ivViewReport);
        tutorialTextView = findViewById(R.id.tvHomeWorkVideoTutorialText);
        // Exactly one user skips the picker entirely. A null, empty or larger list opens the
        // picker, with multiStudentMode false so the first choice is logged as a page view.
        if (userList != null && userList.size() == 1) {
            selectedUser = userList.get(0);
            loadUserContent(userList.get(0));
            studentNameView.setText(userList.get(0).getUserName());
        } else {
            multiStudentMode = false;
            showStudentDialog(userList);
        }
        setupSubmissionList();
        setupListeners();
    }

    private void setupListeners() {
        tutorialTextView.setOnClickListener(this);
        doHomeWorkButton.setOnClickListener(this);
        studentNameView.setOnClickListener(this);
        doHomeWorkIcon.setOnClickListener(this);
        viewReportIcon.setOnClickListener(this);
        dropDownIcon.setOnClickListener(this);
        // Toggling autoplay forwards the state to the adapter and logs Enabled or Disabled, adding
        // user fields only when a user is selected.
        SwitchCompat switchBtn = findViewById(R.id.switchBtn_auto_play);
        switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (submissionAdapter != null) {
                    submissionAdapter.setAutoPlay(isChecked);
                }
                HashMap<String, Object> eventData = new HashMap<>();
                if (isChecked)
                    eventData.put("toggle_type", "Enabled");
                else
                    eventData.put("toggle_type", "Disabled");
                if (selectedUser != null) {
                    eventData.put("user_id", selectedUser.getUserId());
                    eventData.put("user_name", selectedUser.getUserName());
                    eventData.put("user_divId", selectedUser.getDivId());
                }
                CleverTapAnalyticsHelper.getInstance(UoloSpeakShowCaseActivity.this).pushEventWithData(CleverTapAnalyticsConstants.speakShowcaseAutoplayToggle, eventData);
            }
        });
    }

    private void setupSubmissionList() {
        submissionAdapter = new SelectedSubmissionAdapter(submissions);
        submissionRecycler.setAdapter(submissionAdapter);
        // When scrolling reaches the end, the next page is requested with the sToken from the most
        // recent response, and onSubmissionsLoaded appends it to the existing items.
        submissionRecycler.addOnScrollListener(new RecyclerViewScrollListener() {
            @Override
            public void loadMore() {
                if (!NetworkUtils.isNetworkAvailable(App.getInstance(), true)) {
                    showToast("No Internet!");
                    return;
                }
                if (selectedUser != null)
                    presenter.fetchSubmissions(selectedUser.getUserId(), "", showCaseResponse.getData().getSToken());
            }

            @Override
            public void showControls() {
            }

            @Override
            public void hideControls() {
            }
        });
    }

    /**
     * Picks the flow by role: roles 7 and 3 request grades and switch to teacher mode only when
     * online, while other roles switch to student mode and fetch submissions straight away.
     */
    private void loadUserContent(EnglishLabUserModel user) {
        // roles 7 (teacher) and 3 (client admin) load grades first; others load submissions directly
        if (user.getUserRole().equalsIgnoreCase(String.valueOf(7)) || user.getUserRole().equalsIgnoreCase(String.valueOf(3))) {
            if (!NetworkUtils.isNetworkAvailable(App.getInstance(), true)) {
                showToast(getString(R.string.no_internet));
                return;
            }
            progressBar.setVisibility(View.VISIBLE);
            presenter.fetchGrades(user.getUserId(), "");
            setTeacherMode(true);
        } else {
            setTeacherMode(false);
            loadSubmissions(user, "");
        }
    }

    /**
     * Swaps the teacher and student view groups. The hidden group is set INVISIBLE rather than
     * GONE, so it still takes its layout space. The do-homework button shows only in student mode.
     */
    private void setTeacherMode(boolean teacher) {
        if (teacher) {
            doHomeWorkButton.setVisibility(View.GONE);
            teacherGroup.setVisibility(View.VISIBLE);
            studentGroup.setVisibility(View.INVISIBLE);
        } else {
            studentGroup.setVisibility(View.VISIBLE);
            teacherGroup.setVisibility(View.INVISIBLE);
            doHomeWorkButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs selectedUser to be set, since it is read without a check. Empty divId or userId stops
     * with a toast. user_type is added only for roles 7 and 3, so other roles send the event
     * without that key. The whole user model is handed to the report screen as an extra.
     */
    private void openViewReport() {
        if (TextUtils.isEmpty(selectedUser.getDivId()) || TextUtils.isEmpty(selectedUser.getUserId())) {
            showToast(getString(R.string.something_un_expected_text));
            return;
        }
        HashMap<String, Object> eventData = new HashMap<>();
        eventData.put("user_id", selectedUser.getUserId());
        eventData.put("user_name", selectedUser.getUserName());
        eventData.put("user_divId", selectedUser.getDivId());

        if (selectedUser.getUserRole().equalsIgnoreCase(String.valueOf(7))) {
            eventData.put("user_type", "Teacher");
        } else if (selectedUser.getUserRole().equalsIgnoreCase(String.valueOf(3))) {
            eventData.put("user_type", "Client Admin");
        }
        CleverTapAnalyticsHelper.getInstance(this).pushEventWithData("english_report_view_report_click", eventData);
        Intent intent = new Intent(this, ViewReportActivity.class);
        intent.putExtra("english_report_selected_teacher_grade", selectedUser);
        startActivity(intent);
    }

    /**
     * Does nothing when there is one user or no list, because then there is nothing to choose
     * between.
     */
    private void showStudentPicker() {
        if (userList != null && userList.size() != 1) {
            multiStudentMode = true;
            showStudentDialog(userList);
        }
    }

    /**
     * Stops playback and sets the playing position to -1 before clearing the items, so the adapter
     * is not left playing a row that no longer exists. It only runs when the recycler still holds
     * this activity's adapter.
     */
    private void resetSubmissions() {
        if (submissionRecycler.getAdapter() != null && submissionRecycler.getAdapter() == submissionAdapter) {
            submissionAdapter.stopPlayer();
            submissionAdapter.setPlayingPosition(-1);
            submissions.clear();
            submissionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Changes only doHomeWorkButton's image and clickability; the ivDoHomeWork icon stays
     * clickable either way.
     */
    private void setDoHomeWorkEnabled(boolean enabled) {
        if (enabled) {
            doHomeWorkButton.setClickable(true);
            doHomeWorkButton.setImageResource(R.drawable.ic_do_home_work_active);
        } else {
            doHomeWorkButton.setImageResource(R.drawable.ic_do_home_work_inactive);
            doHomeWorkButton.setClickable(false);
        }
    }

    /**
     * The back arrow set here is handled in onOptionsItemSelected, which finishes the activity.
     */
    private void setupToolbar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_back_black);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The dialog cannot be cancelled, so the user must pick someone before using the screen. It
     * fills the width over a transparent window background, and a pick calls back into
     * onStudentClick.
     */
    private void showStudentDialog(ArrayList<EnglishLabUserModel> list) {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_student);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        RecyclerView recyclerView = dialog.findViewById(R.id.recyclerview);
        SelectStudentAdapter adapter = new SelectStudentAdapter(this, list, this);
        recyclerView.setAdapter(adapter);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The source field is added only for the do-homework click event; every other event carries
     * just the user fields.
     */
    private void trackUserEvent(EnglishLabUserModel user, String event) {
        HashMap<String, Object> eventData = new HashMap<>();
        eventData.put("user_id", user.getUserId());
        eventData.put("user_name", user.getUserName());
        eventData.put("user_divId", user.getDivId());
        if (event.equalsIgnoreCase(CleverTapAnalyticsConstants.speakDoHomeworkClick))
            eventData.put("source", "showcase_screen");
        CleverTapAnalyticsHelper.getInstance(UoloSpeakShowCaseActivity.this).pushEventWithData(event, eventData);
    }

    /**
     * Dismisses the grade dialog and stores the grade, which openHomeWork later sends; then the
     * first page for that grade is loaded.
     */
    @Override
    public void onGradeClick(GradeModel gradeModel) {
        dialog.dismiss();
        selectedGrade = gradeModel;
        if (selectedUser != null)
            loadSubmissions(selectedUser, gradeModel.getGrade());
    }

    /**
     * Playback is stopped and old rows are cleared before selectedUser changes, then the picker is
     * dismissed and the new user's content starts loading.
     */
    @Override
    public void onStudentClick(EnglishLabUserModel user) {
        resetSubmissions();
        studentNameView.setText(user.getUserName());
        selectedUser = user;
        dialog.dismiss();
        loadUserContent(user);
    }

    /**
     * Handles three outcomes. An empty list shows a toast and disables the button. One grade is
     * selected and loaded at once. Several grades open a dialog, for example three grades give
     * three choices and a tap goes to onGradeClick. A null list returns early and also skips the
     * deep-link check below.
     */
    @Override
    public void onGradesLoaded(GradeResponse response) {
        progressBar.setVisibility(View.GONE);
        if (response.getGradeList() == null) return;
        if (response.getGradeList().isEmpty()) {
            showToast(getString(R.string.not_enabled_for_you));
            setDoHomeWorkEnabled(false);
        } else if (response.getGradeList().size() == 1) {
            selectedGrade = response.getGradeList().get(0);
            setDoHomeWorkEnabled(true);
            if (selectedUser != null)
                loadSubmissions(selectedUser, response.getGradeList().get(0).getGrade());
        } else {
            setDoHomeWorkEnabled(true);
            dialog = GradeDialogUtils.showGradeDialog(this, response.getGradeList(), this);
        }

        // For roles 7 and 3, the teacher_deeplink_flag extra opens the report as soon as grades
        // arrive, whichever grade branch ran above.
        if (selectedUser != null && (selectedUser.getUserRole().equalsIgnoreCase(String.valueOf(7)) || selectedUser.getUserRole().equalsIgnoreCase(String.valueOf(3)))) {
            if (getIntent().getBooleanExtra("teacher_deeplink_flag", false))
                openViewReport();
        }
    }

    /**
     * A failed grade fetch leaves no grade, so the do-homework button is disabled.
     */
    @Override
    public void onGradesError(String error) {
        progressBar.setVisibility(View.GONE);
        showToast(error);
        setDoHomeWorkEnabled(false);
    }

    /**
     * Sends an empty grade when none was chosen, which is always the case for roles that never
     * fetch grades.
     */
    void openHomeWork(EnglishLabUserModel selectedUser) {
        Intent intent = new Intent(this, EnglishLabWebViewActivity.class);
        intent.putExtra("user_id", selectedUser.getUserId());
        if (selectedGrade != null)
            intent.putExtra("grade", selectedGrade.getGrade());
        else intent.putExtra("grade", "");
        intent.putExtra("user_role", selectedUser.getUserRole());
        startActivity(intent);
    }

    /**
     * Appends rather than replaces, so pages add up: a first page of 10 and a second page of 10
     * show 20 rows. A new user or grade starts over only because loadSubmissions clears the list
     * first.
     */
    @Override
    public void onSubmissionsLoaded(ShowCaseResponseModel response) {
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        showCaseResponse = response;

        submissions.addAll(response.getData().getSelectedSubmissions());

        submissionAdapter.notifyDataSetChanged();
        setDoHomeWorkEnabled(true);
    }

    /**
     * With nothing loaded yet, it shows the empty view, logs the error and disables the button.
     * Once pages are shown, it only shows a toast, so the loaded rows stay visible.
     */
    @Override
    public void onSubmissionsError(String error) {
        if (submissions.isEmpty()) {
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            showToast(error);
            UoloLogger.log(TAG, error);
            setDoHomeWorkEnabled(false);
        } else {
            showToast(error);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // Routes taps from every view registered in setupListeners. The tutorial case wraps the
        // analytics push and the video dialog in a try, so any exception there is printed and the
        // tap does nothing else.
        switch (view.getId()) {
            case R.id.tvHomeWorkVideoTutorialText:
                try {
                    HashMap<String, Object> eventData = new HashMap<>();
                    eventData.put("user_id", selectedUser.getUserId());
                    CleverTapAnalyticsHelper.getInstance(UoloSpeakShowCaseActivity.this).pushEventWithData("Speak_showcase_tutorial_video_click", eventData);
                    Bundle bundle = new Bundle();
                    bundle.putString(BundleConstants.mediaUrl, "https://media-cdn.example/content/EnglishLabTutorial/default.m3u8");
                    PlayGetSchoolCodeVideo schoolCodeRequest = new PlayGetSchoolCodeVideo();
                    schoolCodeRequest.setArguments(bundle);
                    schoolCodeRequest.show(getSupportFragmentManager(), "PlayGetSchoolCodeVideo");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_drop_down:
            case R.id.tv_student_name:
                showStudentPicker();
                break;
            case R.id.iv_do_homework_btn:
            case R.id.ivDoHomeWork:
                // A single-user list always uses that user; otherwise selectedUser is used, and
                // the tap does nothing when no user has been picked yet.
                ChromeAndWebViewUtils.prepareWebView(this);
                if (userList != null && userList.size() == 1) {
                    trackUserEvent(userList.get(0), CleverTapAnalyticsConstants.speakDoHomeworkClick);
                    openHomeWork(userList.get(0));
                } else {
                    if (selectedUser != null) {
                        trackUserEvent(selectedUser, CleverTapAnalyticsConstants.speakDoHomeworkClick);
                        openHomeWork(selectedUser);
                    }
                }
                break;
            case R.id.ivViewReport:
                openViewReport();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Resets the playing position and stops the player, so audio does not keep playing after the
     * screen is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (submissionAdapter != null) {
            submissionAdapter.setPlayingPosition(-1);
            submissionAdapter.stopPlayer();
        }
    }
}
