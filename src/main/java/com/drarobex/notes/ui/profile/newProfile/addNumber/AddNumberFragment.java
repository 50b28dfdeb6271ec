/*
 * Shows a bottom sheet that cannot be cancelled by back or outside touch, where the user picks a
 * country code and types a mobile number, then asks the server to send a one-time code for adding
 * that number. A spinner selection sets countryCode, the input length limit and the flag image.
 * Each text edit clears any error and enables or disables Continue. Continue checks the network
 * and the number format, shows the progress overlay and calls the presenter. The presenter answers
 * through showError or onOtpSent; onOtpSent closes this sheet and opens the code verification
 * sheet with the prefixed number, the code id and the user given at creation.
 */
package com.drarobex.notes.ui.profile.newProfile.addNumber;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.utils.ValidationUtils;
import com.drarobex.notes.ui.profile.newProfile.BaseBottomSheetFragment;
import com.drarobex.notes.ui.profile.newProfile.otp.VerifyOtpForAddOrDeleteNoFragment;
import com.drarobex.notes.utils.AppNoteUtils;

import java.util.Objects;

public class AddNumberFragment extends BaseBottomSheetFragment implements AddNumberView, AdapterView.OnItemSelectedListener {

    AppCompatImageButton closeButton;
    AppCompatButton continueButton;
    TextInputEditText mobileInput;
    AppCompatImageView editTextBg;
    Spinner countrySpinner;
    ConstraintLayout progressBar;
    AppCompatTextView errorText;
    AppCompatImageView flagImage;

    AddNumberPresenter presenter;
    /**
     * Empty until onItemSelected runs. While it is empty, validateMobile applies no check and the
     * number sent has no prefix.
     */
    private String countryCode = "";
    /**
     * Holds the "mobile" argument after onCreate. Continue replaces it with the prefixed number,
     * and onOtpSent passes that value on to the verification sheet.
     */
    private String mobileNo;
    private ConstraintLayout mainLayout;

    private User user;

    /**
     * Only "+91" and "+974" get a format check, and the case is ignored; any other code passes
     * unchecked. On failure it shows the error itself, so callers only act on the returned
     * boolean.
     */
    private boolean validateMobile(String mobileNo) {
        if (countryCode.equalsIgnoreCase("+91")) {
            //validate Indian Mobile Number
            if (!ValidationUtils.isValidIndianMobile(mobileNo)) {
                showErrorMessage(getString(R.string.invalid_mobile));
                return false;
            }
            return true;
        } else if (countryCode.equalsIgnoreCase("+974")) {
            if (!ValidationUtils.isValidQatarMobile(mobileNo)) {
                showErrorMessage(getString(R.string.invalid_mobile));
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Sets the enabled state and the matching background together, so the button's look always
     * matches whether it can be clicked.
     */
    private void setContinueEnabled(boolean enabled) {
        if (enabled) {
            continueButton.setEnabled(true);
            continueButton.setBackgroundResource(R.drawable.ic_button_active);
        } else {
            continueButton.setEnabled(false);
            continueButton.setBackgroundResource(R.drawable.ic_button_inactive);
        }
    }

    /**
     * Undoes showErrorMessage: hides the text and restores the normal field background.
     */
    private void clearError() {
        errorText.setText("");
        errorText.setVisibility(View.INVISIBLE);
        editTextBg.setImageResource(R.drawable.ic_edittext_bg);
    }

    private void setupListeners() {
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit hides a previous error. Continue stays enabled while the field holds
                // any text, so it is disabled only once the field is empty.
                clearError();
                if (charSequence.length() > 0) {
                    setContinueEnabled(true);
                } else {
                    setContinueEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Clears the old error first, so a retry never shows a stale message beside a new result.
        continueButton.setOnClickListener(view -> {
            clearError();
            if (NetworkUtils.isNetworkAvailable(requireContext(), true)) {
                // requireNonNull throws here if the field has no Editable. The number is trimmed
                // before it is validated.
                String mobile = Objects.requireNonNull(mobileInput.getText()).toString().trim();
                if (validateMobile(mobile)) {
                    // Builds the prefixed number, for example "+974" and "12345678" give
                    // "+97412345678". The prefix is added after validation, so the validators only
                    // see the local digits.
                    mobileNo = countryCode + mobileInput.getText().toString().trim();
                    // The overlay stays up until the presenter calls showError or onOtpSent, and
                    // both of them hide it.
                    progressBar.setVisibility(View.VISIBLE);
                    // "addNumber" goes to the server as the purpose, and onOtpSent passes the same
                    // word to the verification sheet.
                    presenter.sendOtp(NoteUtils.getLoginId(getContext()), NoteUtils.getToken(getContext()), mobileNo, "addNumber");
                }
            } else {
                showMessage(requireContext(), getString(R.string.no_internet));
            }

        });

        closeButton.setOnClickListener(view -> dismissAllowingStateLoss());
    }

    /**
     * The argument keys here must match the keys read in onCreate. The "source" value is stored
     * under its own key.
     */
    public static AddNumberFragment newInstance(String source, String mobileNo, User currentSelectedUser) {
        AddNumberFragment fragment = new AddNumberFragment();
        Bundle args = new Bundle();
        args.putString("source", source);
        args.putString("mobile", mobileNo);
        args.putParcelable("current_selected_user", currentSelectedUser);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, mobileNo and user stay null, and onOtpSent passes a null user on.
        if (getArguments() != null) {
            getArguments().getString("source");
            mobileNo = getArguments().getString("mobile");
            user = getArguments().getParcelable("current_selected_user");
        }
        // The presenter is created once per fragment instance and keeps this fragment as its view
        // for callbacks.
        presenter = new AddNumberPresenterImpl(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_add_number, container, false);
    }


    private void setupCountrySpinner() {
        ArrayAdapter<CharSequence> countryCodeAdapter = ArrayAdapter.createFromResource(getContext(),
                R.array.country_code, android.R.layout.simple_spinner_item);
        countryCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryCodeAdapter);
        countrySpinner.setOnItemSelectedListener(this);
    }

    private void showErrorMessage(String error) {
        errorText.setText(error);
        errorText.setVisibility(View.VISIBLE);
        editTextBg.setImageResource(R.drawable.ic_edittext_error_bg);
    }

    /**
     * An empty string is the presenter's signal that the server gave no message, so it is replaced
     * with the generic text. Any non-empty text is shown inline under the field.
     */
    @Override
    public void showError(String error) {
        progressBar.setVisibility(View.GONE);
        if(error.isEmpty()){
            showErrorMessage(requireContext().getString(R.string.something_went_wrong));
        } else {
            showErrorMessage(error);
        }
    }


    /**
     * Hides the overlay, closes this sheet, hides the keyboard, then shows the verification sheet
     * through the parent fragment manager, so it opens in the same manager this sheet used.
     */
    @Override
    public void onOtpSent(String otpId) {
        progressBar.setVisibility(View.GONE);
        dismissAllowingStateLoss();
        AppNoteUtils.hideKeyboard(getHostActivity());
        VerifyOtpForAddOrDeleteNoFragment.newInstance("addNumber", mobileNo, otpId, user).show(getParentFragmentManager(), "VerifyOtpForAddOrDeleteNoFragmentTag");
    }


    /**
     * The views must be found before setupListeners and setupCountrySpinner run, because both of
     * them use these fields. Continue starts disabled to match the empty field.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainLayout = view.findViewById(R.id.clMain);
        closeButton = view.findViewById(R.id.ib_close);
        continueButton = view.findViewById(R.id.btn_continue);
        mobileInput = view.findViewById(R.id.et_mobile);
        editTextBg = view.findViewById(R.id.et_bg);
        countrySpinner = view.findViewById(R.id.spinner_country);
        progressBar = view.findViewById(R.id.cl_progress_bar);
        errorText = view.findViewById(R.id.tv_error);
        flagImage = view.findViewById(R.id.iv_flag);
        setupListeners();
        setupCountrySpinner();
        setCancelable(false);
        setContinueEnabled(false);
    }

    /**
     * Any code other than "+91" gets an 8-digit limit and the Qatar flag; "+91" gets 10 digits and
     * the Indian flag. setFilters replaces the earlier filter rather than adding to it.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        countryCode = adapterView.getSelectedItem().toString();
        InputFilter[] fArray = new InputFilter[1];
        UoloLogger.log("CountryCode", countryCode);
        if (countryCode.equalsIgnoreCase("+91")) {
            fArray[0] = new InputFilter.LengthFilter(10);
            flagImage.setImageResource(R.drawable.ic_indian_flag);
        } else {
            fArray[0] = new InputFilter.LengthFilter(8);
            flagImage.setImageResource(R.drawable.qatar_flag);
        }
        mobileInput.setFilters(fArray);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

}
