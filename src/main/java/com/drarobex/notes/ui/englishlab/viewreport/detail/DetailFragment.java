/*
 * Shows a paged, grade-filtered detail report. When no grades are chosen, onResume opens the grade
 * selector. Its callback resets to page 1 and calls loadReport, which asks DetailPresenterImpl for
 * data; the presenter answers through the DetailView callbacks showDetail, showError,
 * showDownloadError and hideProgress. User and summary data come from the hosting
 * ViewReportActivity in onCreate, and views are bound in onViewCreated, so both must run before
 * any click or presenter callback arrives. showDetail refills one shared items list and one lazily
 * created DetailListAdapter, then starts a chain of coach marks guarded by the pending-tip flags.
 */
package com.drarobex.notes.ui.englishlab.viewreport.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;
import com.drarobex.notes.commons.clevertapAnalytics.CleverTapAnalyticsHelper;
import com.drarobex.notes.commons.utils.DateUtils;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.ui.englishlab.dohomework.model.EnglishLabUserModel;
import com.drarobex.notes.ui.englishlab.viewreport.BaseFragment;
import com.drarobex.notes.ui.englishlab.viewreport.ViewReportActivity;
import com.drarobex.notes.ui.englishlab.viewreport.model.DetailGradeWiseReportModel;
import com.drarobex.notes.ui.englishlab.viewreport.model.DetailRespDataModel;
import com.drarobex.notes.ui.englishlab.viewreport.model.DivSummaryRespModel;
import com.drarobex.notes.utils.BundleUtils;
import com.drarobex.quiz.dialog.SoundNetworkError;
import com.drarobex.quiz.dialog.SoundRecordBtnCallBack;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.deanwild.materialshowcaseview.IShowcaseListener;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * Acts as its own click listener for the grade selector, next, previous and download controls
 * wired in onViewCreated.
 */
public class DetailFragment extends BaseFragment implements DetailView, View.OnClickListener {

    /**
     * Grade ids picked in the selector dialog, sent with both fetch and download requests. While
     * it is empty, every onResume reopens the selector, and the dialog callback replaces the whole
     * list.
     */
    private ArrayList<Integer> selectedGrades = new ArrayList<>();
    /**
     * One-based page of the report; reset to 1 whenever the grade selection changes, raised by
     * Next and lowered by Previous but not below 1.
     */
    private int page = 1;
    /**
     * Summary from the host activity; its grade list decides whether the selector can open, and
     * its last-updated value feeds the time label and group screen extras.
     */
    private DivSummaryRespModel summaryResp;
    private RecyclerView gradeList;
    private DetailPresenterImpl presenter;
    private EnglishLabUserModel userModel;
    private AppCompatTextView selectGradeView, timeInfoText, nextText, previousText;
    private AppCompatImageView downloadIcon;
    private DetailListAdapter adapter;
    /**
     * Same list object the adapter holds, created once and then cleared and refilled in place, so
     * notifyDataSetChanged shows the new rows without a new adapter.
     */
    private ArrayList<Object> items;
    /**
     * Total rows reported by the server, compared with page times page size to decide which paging
     * buttons show.
     */
    private int totalCount = 0;
    /**
     * True until that tip has been started; never set back, so after the first full chain a later
     * showDetail only starts the class-status tip and dismissing it starts nothing else.
     */
    private boolean homeWorkTipPending = true, participationTipPending = true;

    /**
     * Shows one coach mark over the given view. statusCode comes from getStatusCodes. The
     * listener's onShowcaseDismissed callback starts the next pending tip, so the calls nest: class status, then
     * homework status, then participation status.
     */
    private void showTutorial(View view, String statusCode, String title, String desc) {
        MaterialShowcaseView.Builder builder = new MaterialShowcaseView.Builder(requireActivity());
        builder.setDismissText("GOT IT");
        builder.withRectangleShape();
        // The status code is the single-use id, so the library records it and does not show a
        // showcase with the same id again.
        builder.singleUse(statusCode);
        builder.setTarget(view);
        builder.setTitleText(title);
        builder.setContentText(desc);
        builder.setDelay(1);
        builder.setMaskColour(Color.parseColor("#99000000"));
        builder.setListener(new IShowcaseListener() {
            @Override
            public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {
            }

            @Override
            public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
                // Chain the coach marks: homework status first, then participation status
                if (homeWorkTipPending) {
                    homeWorkTipPending = false;
                    showTutorial(getView().findViewById(R.id.llSecond),
                            getStatusCodes().get(requireContext().getString(R.string.home_work_status)),
                            requireContext().getString(R.string.homework_not_done),
                            requireContext().getString(R.string.by_clicking_on_no_you_view));
                } else if (participationTipPending) {
                    participationTipPending = false;
                    showTutorial(getView().findViewById(R.id.llFourth),
                            getStatusCodes().get(requireContext().getString(R.string.participation_status)),
                            requireContext().getString(R.string.participation_status),
                            requireContext().getString(R.string.by_clicking_on_participation_status));
                    // This is the last tip in the chain, so the coach-mark container that
                    // showDetail made INVISIBLE is now removed from layout.
                    if (getView() != null) {
                        getView().findViewById(R.id.llCoachMarks).setVisibility(View.GONE);
                    }
                }
            }
        });
        builder.show();
    }

    /**
     * Retry reloads with the current page and grades, which may reopen this dialog if the load
     * fails again; the other button finishes the host activity.
     */
    private void showErrorDialog(String title, Drawable drawable) {
        new SoundNetworkError(requireContext(), new SoundRecordBtnCallBack() {
            @Override
            public void onPositiveButtonClick() {
                loadReport();
            }

            @Override
            public void onNegativeButtonClick() {
                requireActivity().finish();
            }
        }, title, getString(R.string.retry_text), getString(R.string.i_will_back), drawable)
                .show();
    }

    /**
     * Sends an analytics event with the user's id, name and division id, and does nothing when the
     * user model or base activity is missing. Role "7" is labelled Teacher and "3" Client Admin;
     * any other role sends no user_type. Source and group are added only when non-empty, so a
     * grade choice of 5 and 6 sends group "[5, 6]".
     */
    private void trackEvent(String eventName, String title, String desc) {
        if (userModel != null && getBaseActivity() != null) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("user_id", userModel.getUserId());
            data.put("user_name", userModel.getUserName());
            data.put("user_divId", userModel.getDivId());

            if (userModel.getUserRole().equalsIgnoreCase(String.valueOf(7))) {
                data.put("user_type", "Teacher");
            } else if (userModel.getUserRole().equalsIgnoreCase(String.valueOf(3))) {
                data.put("user_type", "Client Admin");
            }
            if (!TextUtils.isEmpty(title)) {
                data.put("source", title);
            }
            if (!TextUtils.isEmpty(desc)) {
                data.put("group", desc);
            }
            CleverTapAnalyticsHelper.getInstance(requireActivity()).pushEventWithData(eventName, data);
        }
    }

    /**
     * Keys match the participation status values DetailListAdapter compares case-insensitively;
     * the map is built once because the adapter is created only once.
     */
    private HashMap<String, Drawable> getStatusDrawables() {
        HashMap<String, Drawable> drawables = new HashMap<>();
        drawables.put("low", ContextCompat.getDrawable(requireContext(), R.drawable
                .ic_red_border_with_5_round_corner_solid_red_bg));
        drawables.put("average", ContextCompat.getDrawable(requireContext(), R.drawable
                .ic_yellow_border_with_5_round_corner_solid_yellow_bg));
        drawables.put("high", ContextCompat.getDrawable(requireContext(), R.drawable
                .ic_green_with_5_round_corner_solid_green_bg));
        return drawables;
    }

    /**
     * Shows the progress bar before the request; the presenter's callbacks hide it. When offline,
     * no request is made and the retry dialog calls this method again.
     */
    private void loadReport() {
        if (NetworkUtils.isNetworkAvailable(requireContext(), true)) {
            showProgressBar();
            presenter.fetchDetailData("YOUR_API_KEY", userModel.getDivId(), userModel.getUserId(),
                    page, selectedGrades);
        } else {
            showErrorDialog(requireContext().getString(R.string.no_internet_connection_text),
                    ContextCompat.getDrawable(requireContext(), R.drawable.ic_network_error_icon));
        }
    }

    /**
     * Grade id to display name as supplied by ViewReportActivity; any other host gives an empty
     * map, so name lookups return null.
     */
    private HashMap<Integer, String> getGradeNames() {
        HashMap<Integer, String> grades = new HashMap<>();
        if (getBaseActivity() instanceof ViewReportActivity) {
            grades = ((ViewReportActivity) getBaseActivity()).getClassNames();
        }
        return grades;
    }

    /**
     * Rebuilt on every call; the keys are localized labels, and the values serve as the single-use
     * ids for the three coach marks.
     */
    private HashMap<String, String> getStatusCodes() {
        HashMap<String, String> codes = new HashMap<>();
        codes.put(requireContext().getString(R.string.class_status), "001");
        codes.put(requireContext().getString(R.string.home_work_status), "002");
        codes.put(requireContext().getString(R.string.participation_status), "003");
        return codes;
    }

    /**
     * Needs summaryResp set in onCreate. With grades available, the dialog returns the new choice;
     * without them, an empty report is shown instead.
     */
    private void showGradeSelector() {
        if (!summaryResp.getSummaryData().getGrades().isEmpty()) {
            DetailShowGradeListDialogFragment dialogFragment = new DetailShowGradeListDialogFragment(selectedGrades,
                    summaryResp, getGradeNames(), grades -> {
                // A new selection always starts at page 1; picking two grades, for example, shows
                // "2  Selected" and reloads.
                page = 1;
                selectedGrades = grades;
                downloadIcon.setVisibility(View.VISIBLE);
                selectGradeView.setVisibility(View.VISIBLE);
                selectGradeView.setText(selectedGrades.size() + "  Selected");
                loadReport();
                trackEvent("english_report_class_select", "", selectedGrades.toString());
            });
            dialogFragment.show(requireActivity().getSupportFragmentManager(),
                    "DetailShowGradeListDialogFragment");
        } else {
            showSnackbar(getBaseActivity().getString(R.string.no_data_for_grade), selectGradeView);
            // A fresh model renders the header plus the empty-state row; the visibility changes
            // that follow must come after it because showDetail sets the paging buttons itself.
            showDetail(new DetailRespDataModel());
            nextText.setVisibility(View.INVISIBLE);
            previousText.setVisibility(View.INVISIBLE);
            timeInfoText.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void showDetail(DetailRespDataModel data) {
        // Presenter success path: ends the spinner started by loadReport, then rebuilds the list.
        hideProgressBar();
        totalCount = data.getTotalCount();
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        // The header marker is always at index 0, so report models start at index 1 and adapter
        // positions equal items indexes, which onRemarkClick relies on.
        items.add(0, "HEADER_VIEW");
        ArrayList<DetailGradeWiseReportModel> wiseReportModels = data.getGradeWiseReports();
        if (wiseReportModels != null && !wiseReportModels.isEmpty()) {
            items.addAll(wiseReportModels);
        } else {
            // Null or empty report lists get the empty-state marker right after the header.
            items.add(1, "EMPTY_VIEW");
        }
        // The adapter and its listener are made once; the listener reads the items field, which
        // keeps pointing at the same list on later calls.
        if (adapter == null) {
            adapter = new DetailListAdapter(items, getStatusDrawables(),
                    new DetailListAdapter.ViewClickListener() {
                        @Override
                        public void onHomeWorkClick(int groupId, String title) {
                            // Needs a connection because the dialog for this group's homework
                            // opens with the group id and user.
                            if (NetworkUtils.isNetworkAvailable(requireContext(), true)) {
                                ClassGroupHomeWorkDoneDialogFragment dialogFragment =
                                        new ClassGroupHomeWorkDoneDialogFragment(groupId, userModel.getUserId(),
                                                title, userModel);
                                dialogFragment.show(requireActivity().getSupportFragmentManager(),
                                        "ClassGroupHomeWorkDoneDialogFragment");
                            } else {
                                showSnackbar(requireContext().getString(R.string.no_internet_connection_text),
                                        timeInfoText);
                            }
                        }

                        @Override
                        public void onRemarkClick(int position) {
                            // position comes from the adapter and indexes the shared list; header
                            // and empty markers are skipped, and rows without a remark open
                            // nothing.
                            Object obj = items.get(position);
                            if (obj instanceof DetailGradeWiseReportModel) {
                                DetailGradeWiseReportModel model = (DetailGradeWiseReportModel) obj;
                                if (!TextUtils.isEmpty(model.getRemark())) {
                                    new RemarkDialog(requireContext(), model.getRemark()).show();
                                }
                            }
                        }

                        @Override
                        public void onGroupClick(int groupId, String gradeName) {
                            if (NetworkUtils.isNetworkAvailable(requireContext(), true)) {
                                // Opens the group list screen with the group id, user id, class
                                // name and the summary's last-updated time.
                                Intent intent = new Intent(requireContext(), ClassGroupListActivity.class);
                                intent.putExtra(BundleUtils.GROUP_ID, groupId);
                                intent.putExtra("user_id", userModel.getUserId());
                                intent.putExtra(BundleUtils.GROUP_NAME, gradeName);
                                intent.putExtra(BundleUtils.LAST_UPDATED, summaryResp.getSummaryData().getLastUpdated());
                                startActivity(intent);
                            } else {
                                showSnackbar(requireContext().getString(R.string.no_internet_connection_text),
                                        timeInfoText);
                            }
                        }
                    });
        }
        gradeList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        timeInfoText.setText("Last Updated on : " + DateUtils.formatDateTime(summaryResp.getSummaryData().getLastUpdated()));
        // Example with page size 10 and totalCount 25: page 1 shows only Next (10 < 25), page 2
        // shows both (20 < 25), page 3 shows only Previous (30 >= 25). With totalCount 8, page 1
        // shows neither.
        if (page == 1 && page * data.getPageSize() >= totalCount) {
            nextText.setVisibility(View.GONE);
            previousText.setVisibility(View.GONE);
        } else if (page == 1 && page * data.getPageSize() < totalCount) {
            nextText.setVisibility(View.VISIBLE);
            previousText.setVisibility(View.GONE);
        } else if (page != 1 && page * data.getPageSize() >= totalCount) {
            nextText.setVisibility(View.GONE);
            previousText.setVisibility(View.VISIBLE);
        } else {
            nextText.setVisibility(View.VISIBLE);
            previousText.setVisibility(View.VISIBLE);
        }
        // Starts the coach-mark chain on every render with the class-status tip; INVISIBLE keeps
        // the container's space until the last tip hides it.
        if (getView() != null) {
            getView().findViewById(R.id.llCoachMarks).setVisibility(View.INVISIBLE);
            showTutorial(getView().findViewById(R.id.llFirst), getStatusCodes().get(requireContext().getString(R.string.class_status)),
                    requireContext().getString(R.string.class_status), requireContext().getString(R.string.by_clicking_on_class_name));
        }
    }

    /**
     * Presenter callback after a download; ends the spinner started by the download click.
     */
    public void onDownloadSuccess() {
        hideProgressBar();
        showSnackbar(requireContext().getString(R.string.document_download_successfully), timeInfoText);
    }

    @Override
    public void showDownloadError(String errorReport) {
        hideProgressBar();
        showSnackbar(errorReport, timeInfoText);
    }

    @Override
    public void hideProgress() {
        hideProgressBar();
    }

    @Override
    public void showError(String errMsg) {
        hideProgressBar();
        // A failed load offers the same retry or leave choice as the offline case, with a
        // different icon.
        showErrorDialog(errMsg, ContextCompat.getDrawable(requireContext(),
                R.drawable.ic_network_error_cat_icon));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvSelectGrade) {
            showGradeSelector();
        } else if (v.getId() == R.id.tvNextText) {
            // Next is visible only when more rows remain, per showDetail, so the increment moves
            // to an existing page.
            page++;
            loadReport();
        } else if (v.getId() == R.id.tvPreviousText) {
            if (page > 1) page--;
            loadReport();
        } else if (v.getId() == R.id.ivDownload) {
            // Downloads the report for the whole grade selection, not only the current page.
            showProgressBar();
            trackEvent("english_report_download_report_click", "user details", "");
            presenter.downloadReport("YOUR_API_KEY", userModel.getDivId(), userModel.getUserId(),
                    selectedGrades);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is made before any view exists; user and summary stay null unless the host
        // is ViewReportActivity.
        presenter = new DetailPresenterImpl(requireActivity(), this);
        if (getBaseActivity() instanceof ViewReportActivity) {
            userModel = ((ViewReportActivity) getBaseActivity()).getUserModel();
            summaryResp = ((ViewReportActivity) getBaseActivity()).getSummaryResponse();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.english_report_detail_fragment_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the selector on each resume until a grade has been chosen.
        if (selectedGrades.isEmpty()) {
            showGradeSelector();
        }
        trackEvent("english_report_detailed_view", "", "");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        timeInfoText = view.findViewById(R.id.tvTimeInfo);
        nextText = view.findViewById(R.id.tvNextText);
        downloadIcon = view.findViewById(R.id.ivDownload);
        gradeList = view.findViewById(R.id.rvGradeWiseList);
        selectGradeView = view.findViewById(R.id.tvSelectGrade);
        previousText = view.findViewById(R.id.tvPreviousText);
        // The fragment handles all four controls in onClick by view id.
        downloadIcon.setOnClickListener(this);
        nextText.setOnClickListener(this);
        selectGradeView.setOnClickListener(this);
        previousText.setOnClickListener(this);
    }
}
