/*
 * Bottom sheet that lets the user pick one or more students and then adds or deletes a number for
 * them, depending on the source argument. `onCreate` reads the arguments set by `newInstance`,
 * `onViewCreated` fills the list from the host activity, and the action button sends the picked
 * ids through the presenter. The presenter answers through the four view callbacks. On success
 * this sheet closes, a short-lived confirmation sheet appears and the host reloads the profile. On
 * failure the progress overlay is hidden and the error is shown.
 */
package com.drarobex.notes.ui.profile.newProfile.selectStudent;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;
import com.drarobex.notes.commons.clevertapAnalytics.OnBoardCleverTapEventConstant;
import com.drarobex.notes.commons.database.model.AddOrDeleteRequestModel;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.ui.profile.newProfile.BaseBottomSheetFragment;
import com.drarobex.notes.ui.profile.newProfile.StudentNewProfileActivity;
import com.drarobex.onboarding.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class AddOrDeleteForFragment extends BaseBottomSheetFragment implements AddOrDeleteNoForStudentView {
    /**
     * Compared case-insensitively with "addNumber"; any other value takes the delete path for both
     * the labels and the request.
     */
    private String source;
    private String otpId;
    private String targetLoginId;

    /**
     * Student to pre-check in the list; handed to the adapter, which checks it on first display.
     */
    private User selectedUser;

    private AppCompatTextView titleView;
    private AppCompatImageButton closeButton;
    private AppCompatButton actionButton;
    private RecyclerView studentList;
    AddOrDeleteNoForStudentPresenter presenter;
    ConstraintLayout progressBar;
    /**
     * Stays null when no base activity was available in `onViewCreated`, and the action button
     * then treats it like an empty selection.
     */
    SelectStudentAdapter adapter = null;

    private void bindButtonListeners() {
        actionButton.setOnClickListener(view -> {
            // The selection is checked before connectivity, so an empty pick shows the select-user
            // message even when offline.
            if (!(adapter == null || adapter.getSelectedIds().isEmpty())) {
                if (NetworkUtils.isNetworkAvailable(requireContext(), true)) {

                    if (source.equalsIgnoreCase("addNumber")) {
                        // The overlay stays visible until one of the view callbacks hides it.
                        progressBar.setVisibility(View.VISIBLE);
                         // Login id and token come from stored session values; the body carries
                         // the otp id, the target login id and the adapter's live list of picked
                         // ids.
                         presenter.addNumber(NoteUtils.getLoginId(getContext()),
                                NoteUtils.getToken(getContext()),
                                new AddOrDeleteRequestModel(otpId,targetLoginId,adapter.getSelectedIds())
                        );
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        presenter.deleteNumber(NoteUtils.getLoginId(getContext()),
                                NoteUtils.getToken(getContext()),
                                new AddOrDeleteRequestModel(otpId,targetLoginId,adapter.getSelectedIds())
                        );
                    }
                } else {
                    showMessage(requireContext(), getString(R.string.no_internet));
                }
            } else {
                showMessage(requireContext(), getString(R.string.please_select_user));
            }
        });
        closeButton.setOnClickListener(view -> dismissAllowingStateLoss());
    }

    /**
     * param1 becomes the source, param2 the otp id and param3 the target login id; the selected
     * user travels in the arguments as a parcelable.
     */
    public static AddOrDeleteForFragment newInstance(String param1, String param2,String param3,User selectedUser) {
        AddOrDeleteForFragment fragment = new AddOrDeleteForFragment();
        Bundle args = new Bundle();
        args.putString("source", param1);
        args.putString("otpId", param2);
        args.putString("targetLoginId",param3);
        args.putParcelable("current_selected_user",selectedUser);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            source = getArguments().getString("source");
            otpId = getArguments().getString("otpId");
            targetLoginId = getArguments().getString("targetLoginId");
            selectedUser =  getArguments().getParcelable("current_selected_user");
        }
        // The presenter keeps this sheet as the view that receives the reply to every request it
        // sends.
        presenter = new AddOrDeleteNoForStudentPresenterImpl(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.bottom_sheet_delete_number_for_student, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With cancelling turned off, back presses and outside taps leave the sheet open; only the
        // close button or a successful request dismisses it.
        setCancelable(false);
        titleView = view.findViewById(R.id.tv_title);
        closeButton = view.findViewById(R.id.ib_close);
        actionButton = view.findViewById(R.id.btn_delete_or_add);
        progressBar  = view.findViewById(R.id.cl_progress_bar);

        if (source.equalsIgnoreCase("addNumber")){
            titleView.setText(getString(R.string.add_number_for));
            actionButton.setText(getString(R.string.add_number));
        }else{
            titleView.setText(getString(R.string.delete_number_for));
            actionButton.setText(getString(R.string.delete_number));
        }

        studentList = view.findViewById(R.id.rv_student_list);

        if (getBaseActivity() != null){
            // The host is cast to `StudentNewProfileActivity`, so the sheet has to be shown from
            // that activity; its student list is read, not changed.
            List<User> studentList = ((StudentNewProfileActivity) getBaseActivity()).getStudentList();
           List<User> filterList = new ArrayList<>();

           // only students with level1 access can be selected
           for (User user : studentList){
               if (user.access.equalsIgnoreCase("level1")){
                   filterList.add(user);
               }
           }
            adapter = new SelectStudentAdapter(filterList,requireContext(),selectedUser);
            this.studentList.setLayoutManager(new LinearLayoutManager(getContext()));
            this.studentList.setAdapter(adapter);
        }

        // Listeners are bound even when no adapter was created; the action button then only shows
        // the select-user message.
        bindButtonListeners();
        setCancelable(false);

    }

    /**
     * Shows a confirmation sheet for the same source and closes it after 4000 ms, so 4 seconds,
     * unless by then it is gone (closed, or destroyed with its recreated screen).
     */
    private void showSuccessAndDismiss(){


        AddOrDeleteSuccessFragment bottomSheetDialogFragment = AddOrDeleteSuccessFragment.newInstance(source,"");
        bottomSheetDialogFragment.show(getParentFragmentManager(), "AddOrDeleteSuccessFragmentTag");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (bottomSheetDialogFragment.isAdded())
                    bottomSheetDialogFragment.dismissAllowingStateLoss();
            }
        },4000L);
    }

   /**
    * Asks the host activity to fetch the profile again so the screen reflects the change; nothing
    * happens when no base activity is attached.
    */
   private void refreshStudentProfile(){
       if (getBaseActivity() != null){
           ((StudentNewProfileActivity) getBaseActivity()).fetchProfile();
       }

   }

    /**
     * Sends the named analytics event with no extra properties.
     */
    private void logCleverTapEvent(String event){
        CommonUtils.Companion.trackEvent(requireContext(), event, null);
    }


    @Override
    public void onAddSucceeded() {
       // A sheet closed while the request was pending has no host or context left, so the reply is
       // dropped.
       if (!isAdded())
           return;
       logCleverTapEvent(OnBoardCleverTapEventConstant.profileAddNumberSuccessPageView);
        progressBar.setVisibility(View.GONE);
        // The sheet is dismissed first, then the confirmation goes into the same parent fragment
        // manager and the host reloads the profile.
        dismissAllowingStateLoss();
        showSuccessAndDismiss();
        refreshStudentProfile();
    }

    @Override
    public void onDeleteSucceeded() {
        // Mirrors the add path with the delete success event, including the early return when the
        // sheet is no longer attached.
        if (!isAdded())
            return;
        logCleverTapEvent(OnBoardCleverTapEventConstant.profileDeleteNumberSuccessPageView);
        progressBar.setVisibility(View.GONE);
        dismissAllowingStateLoss();
        showSuccessAndDismiss();
        refreshStudentProfile();
    }

    @Override
    public void onAddFailed(String error) {
        // Failures only hide the overlay and show the error text; the sheet stays open so the user
        // can retry or close it.
        progressBar.setVisibility(View.GONE);
        showMessage(getContext(), error);
    }

    @Override
    public void onDeleteFailed(String error) {
        progressBar.setVisibility(View.GONE);
        showMessage(getContext(), error);
    }
}
