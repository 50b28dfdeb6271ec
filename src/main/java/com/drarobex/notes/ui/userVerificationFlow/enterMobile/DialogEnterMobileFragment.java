/*
 * Dialog that asks for a complete mobile number for the User passed in its arguments. It validates
 * the number against the country code chosen in the spinner and asks EnterMobilePresenter to send
 * an OTP. The presenter answers through onOtpSent, which closes this dialog and opens
 * DialogOtpVerificationFragment with the full number, or through showError, which shows the text
 * under the input. onCreate runs before onViewCreated in the fragment lifecycle, so user and
 * presenter are set before the views read them. countryCode is shared state: the spinner writes
 * it, and validation and the sent number read it.
 */
package com.drarobex.notes.ui.userVerificationFlow.enterMobile;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.utils.ValidationUtils;
import com.drarobex.notes.ui.userVerificationFlow.BaseDialogFragment;
import com.drarobex.notes.ui.userVerificationFlow.otp.DialogOtpVerificationFragment;
import com.drarobex.notes.utils.AppNoteUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DialogEnterMobileFragment extends BaseDialogFragment implements EnterMobileView, AdapterView.OnItemSelectedListener {

    ProgressBar dialogProgressBar;
    private ConstraintLayout mainLayout;
    private AppCompatTextView errorText;
    private AppCompatTextView mobileNosText;
    private TextInputEditText mobileInput;
    private Spinner countrySpinner;
    private AppCompatButton verifyButton;
    private AppCompatImageButton dismissButton;
    private AppCompatImageView editBackground;
    private AppCompatImageView flagImage;
    /**
     * The full number with its country code, set on a valid verify tap and read later in
     * onOtpSent.
     */
    String mobileNumber;
    private User user;
    /**
     * Empty until the spinner reports a selection; while empty, validateMobile checks only that
     * the input is non-empty, and no prefix is added.
     */
    private String countryCode = "";
    private EnterMobilePresenter presenter;

    /**
     * Stores the User under "user" so that onCreate can read it back after the fragment is
     * recreated.
     */
    public static DialogEnterMobileFragment newInstance(User param1, String param2) {
        DialogEnterMobileFragment fragment = new DialogEnterMobileFragment();
        Bundle args = new Bundle();
        args.putParcelable("user", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.dialog_verifyflow_enter_mobile_no, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainLayout = view.findViewById(R.id.clMain);
        errorText = view.findViewById(R.id.tv_error);
        mobileNosText = view.findViewById(R.id.tv_mobile_nos);
        mobileInput = view.findViewById(R.id.et_mobile);
        countrySpinner = view.findViewById(R.id.spinner_country);
        verifyButton = view.findViewById(R.id.btn_verify);
        editBackground = view.findViewById(R.id.et_bg);
        dialogProgressBar = view.findViewById(R.id.progressBar);
        dismissButton = view.findViewById(R.id.iv_dismiss);
        flagImage = view.findViewById(R.id.iv_flag);
        setupListeners();
        setupCountrySpinner();
        // user.mobiles is a comma-separated list; each entry is formatted and the results are
        // joined with ", ", so "a,b" becomes "format(a), format(b)".
        String[] temp = user.mobiles.split(",");
        List<String> numbers = new ArrayList<>(Arrays.asList(temp));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < numbers.size(); i++) {
            sb.append(AppNoteUtils.formatMobileNumber(numbers.get(i)));
            if (i != numbers.size() - 1) {
                sb.append(", ");
            }
        }
        String info = getString(R.string.provide_complete_phone_number) + " " + sb;
        mobileNosText.setText(info);
        // Verify stays disabled until the text watcher sees a non-empty input.
        setVerifyButtonEnabled(false);
    }

    private void setVerifyButtonEnabled(boolean enabled) {
        if (enabled) {
            verifyButton.setEnabled(true);
            verifyButton.setBackgroundResource(R.drawable.ic_button_active);
        } else {
            verifyButton.setEnabled(false);
            verifyButton.setBackgroundResource(R.drawable.ic_button_inactive);
        }
    }

    private void setupListeners() {
        // The tap goes through four checks in order: an attached context, network availability,
        // non-null input text, then validateMobile. validateMobile shows its own error, so a
        // failed check needs no extra handling here.
        verifyButton.setOnClickListener(view -> {
            if (getContext() != null) {
                if (NetworkUtils.isNetworkAvailable(getContext(), true)) {
                    if (mobileInput.getText() != null) {
                        String mobile = mobileInput.getText().toString().trim();
                        boolean valid = validateMobile(mobile);
                        if (valid) {
                            clearError();
                            // For example, code "+91" and input "9000000000" give "+919000000000",
                            // the value sent to the server.
                            mobileNumber = countryCode.trim() + mobileInput.getText().toString().trim();
                            // The progress bar stays visible until the presenter calls onOtpSent
                            // or showError; both hide it.
                            showDialogProgress();
                            presenter.sendOtp(NoteUtils.getLoginId(getContext()), NoteUtils.getToken(getContext()), user.id, mobileNumber);
                        }
                    }
                } else {
                    showToast(getString(R.string.no_internet));
                }
            }
        });
        // dismissAllowingStateLoss avoids the exception that plain dismiss throws once the
        // activity state is saved.
        dismissButton.setOnClickListener(view -> dismissAllowingStateLoss());

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears a shown error, and Verify is enabled exactly when the input is
                // non-empty.
                clearError();
                if (s.toString().isEmpty()) {
                    setVerifyButtonEnabled(false);
                } else {
                    setVerifyButtonEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setupCountrySpinner() {

        // Each entry of the country_code array is shown as-is and later used directly as the code
        // prefix.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.country_code, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        countrySpinner.setAdapter(adapter);
        // Spinner selections arrive in onItemSelected, which this fragment implements.
        countrySpinner.setOnItemSelectedListener(this);
    }

    /**
     * Pairs the message with the error background; clearError below reverses both.
     */
    private void showErrorMessage(String err) {
        errorText.setText(err);
        errorText.setVisibility(View.VISIBLE);
        editBackground.setImageResource(R.drawable.ic_edittext_error_bg);
    }

    private void clearError() {
        errorText.setText("");
        errorText.setVisibility(View.INVISIBLE);
        editBackground.setImageResource(R.drawable.ic_edittext_bg);

    }

    private void hideDialogProgress() {
        dialogProgressBar.setVisibility(View.GONE);
    }

    private void showDialogProgress() {
        dialogProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onOtpSent() {
        hideDialogProgress();
        dismissAllowingStateLoss();
        // The OTP dialog is shown through the activity's fragment manager because this fragment
        // has just been dismissed.
        DialogFragment dialogOtpVerificationFragment = DialogOtpVerificationFragment.newInstance(user, mobileNumber);
        try {
            // show can throw IllegalStateException once the activity state is saved; the exception
            // is printed and the OTP dialog is simply not shown.
            dialogOtpVerificationFragment.show(requireActivity().getSupportFragmentManager(), "DialogOtpVerificationFragmentTag");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showError(String err) {
        hideDialogProgress();
        showErrorMessage(err);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Fills user before onViewCreated reads user.mobiles.
            user = getArguments().getParcelable("user");
            getArguments().getString("param2");
        }
        // The presenter gets this fragment as its view, so its callbacks land in onOtpSent and
        // showError.
        presenter = new EnterMobilePresenterImpl(this);

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Stores the selected entry as the code. "+91" limits input to 10 characters and shows the
        // Indian flag; any other code limits it to 8 and shows the other flag.
        countryCode = adapterView.getItemAtPosition(i).toString();
        UoloLogger.log("countryCode=========>", countryCode);
        InputFilter[] filters = new InputFilter[1];
        if (countryCode.equalsIgnoreCase("+91")) {
            filters[0] = new InputFilter.LengthFilter(10);
            flagImage.setImageResource(R.drawable.ic_indian_flag);
        } else {
            filters[0] = new InputFilter.LengthFilter(8);
            flagImage.setImageResource(R.drawable.qatar_flag);
        }
        // setFilters replaces the input's existing filters with this single length limit.
        mobileInput.setFilters(filters);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Returns false after showing an error for empty input, or for a number that fails the check
     * of its code (+91 or +974). Any other code passes once the input is non-empty.
     */
    boolean validateMobile(String no) {
        if (no.isEmpty()) {
            showErrorMessage(getString(R.string.empty_field));
            return false;
        } else if (countryCode.equalsIgnoreCase("+91")) {
            if (!ValidationUtils.isValidIndianMobile(no)) {
                showErrorMessage(getString(R.string.invalid_mobile));
                return false;
            }
        } else if (countryCode.equalsIgnoreCase("+974")) {
            if (!ValidationUtils.isValidQatarMobile(no)) {
                showErrorMessage(getString(R.string.invalid_mobile));
                return false;
            }
        }
        return true;
    }
}
