/*
 * Shows a bottom sheet that cannot be cancelled by back or outside touch, asking whether to remove
 * the mobile number passed in. "Yes" checks the network, shows the progress overlay and asks the
 * presenter for a code with the purpose "deleteNumber". The presenter answers through showError,
 * which hides the overlay and shows a message, or onOtpSent. onOtpSent closes this sheet and opens
 * the verification sheet with the number, the code id and the user. "Keep" and close only dismiss
 * the sheet.
 */
package com.drarobex.notes.ui.profile.newProfile.deleteNumber;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.ui.profile.newProfile.BaseBottomSheetFragment;
import com.drarobex.notes.ui.profile.newProfile.otp.VerifyOtpForAddOrDeleteNoFragment;

public class DeleteNumberFragment extends BaseBottomSheetFragment implements DeleteNoView {

    private AppCompatImageButton closeButton;
    private AppCompatButton yesButton;
    private AppCompatButton keepButton;
    ConstraintLayout progressBar;

    DeleteNoPresenter presenter;

    /**
     * ARG_PARAM1 carries the number that is shown on screen and sent to the server.
     */
    private static final String ARG_PARAM1 = "mobileNo";
    private static final String ARG_PARAM2 = "param2";

    private String mobileNo;

    private User user;

    /**
     * Keep and close both just dismiss the sheet and send no request.
     */
    private void setupListeners() {
        keepButton.setOnClickListener(view -> dismissAllowingStateLoss());
        yesButton.setOnClickListener(view -> {
            if (NetworkUtils.isNetworkAvailable(requireContext(), true)) {
                // The overlay stays up until showError or onOtpSent hides it.
                progressBar.setVisibility(View.VISIBLE);
                // The number is sent exactly as it was passed in; no country prefix is added here.
                presenter.sendOtp(NoteUtils.getLoginId(getContext()), NoteUtils.getToken(getContext()), mobileNo, "deleteNumber");
            } else {
                showMessage(requireContext(), getString(R.string.no_internet));
            }
        });
        closeButton.setOnClickListener(view -> dismissAllowingStateLoss());
    }

    public DeleteNumberFragment() {
        // Required empty public constructor
    }

    /**
     * param1 is the mobile number, stored under ARG_PARAM1 so that onCreate can read it back.
     */
    public static DeleteNumberFragment newInstance(String param1, String param2, User currentSelectedUser) {
        DeleteNumberFragment fragment = new DeleteNumberFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putParcelable("current_selected_user", currentSelectedUser);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Errors are shown through showMessage rather than inline, because this layout has no error
     * field.
     */
    @Override
    public void showError(String error) {
        progressBar.setVisibility(View.GONE);
        showMessage(getContext(), error);
    }

    @Override
    public void onOtpSent(String requestId) {
        progressBar.setVisibility(View.GONE);
        dismissAllowingStateLoss();
        VerifyOtpForAddOrDeleteNoFragment.newInstance("deleteNumber", mobileNo, requestId, user).show(getParentFragmentManager(), "VerifyOtpForAddOrDeleteNoFragmentTag");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, mobileNo and user stay null. The number text is then empty, and a
        // null number is sent.
        if (getArguments() != null) {
            mobileNo = getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
            user = getArguments().getParcelable("current_selected_user");
        }
        presenter = new DeleteNoPresenterImpl(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.bottom_sheet_delete_number, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast assumes tv_mobile_no is an AppCompatTextView in the layout; any other view type
        // would throw here.
        TextView mobileText = (AppCompatTextView) view.findViewById(R.id.tv_mobile_no);
        closeButton = view.findViewById(R.id.ib_close);
        yesButton = view.findViewById(R.id.btn_yes_delete);
        keepButton = view.findViewById(R.id.btn_no_keep);
        progressBar = view.findViewById(R.id.cl_progress_bar);
        // The number is shown exactly as it is stored, with no formatting.
        mobileText.setText(mobileNo);
        setupListeners();
        setCancelable(false);
    }


}
