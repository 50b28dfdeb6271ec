/*
 * Runs a support form where the user picks a category and writes a description, then sends it
 * through the presenter. A submit tap checks the input, shows the loading indicator, pushes an
 * analytics event and hands the values to the presenter. The presenter calls back into this
 * activity three times: populateCategories during onCreate, and showSuccess or showError once the
 * network reply arrives. onCreate must run initViews before creating the presenter, because
 * populateCategories writes to the spinner that initViews finds. On success the inputs are locked
 * and a dialog that cannot be cancelled is shown; its button closes the screen.
 */
package com.drarobex.notes.support;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.clevertapAnalytics.CleverTapAnalyticsConstants;
import com.drarobex.notes.commons.clevertapAnalytics.CleverTapAnalyticsHelper;
import com.drarobex.notes.commons.utils.CustomDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class WriteToUsActivity extends BaseActivity implements WriteToUsView, View.OnClickListener {

    private AppCompatTextView toolTitleView;
    private AppCompatTextView categoryErrorView;
    private AppCompatTextView descriptionErrorView;
    private Button submitButton;
    public Spinner categorySpinner;
    private EditText descriptionEditText;
    private WriteToUsPresenter presenter;

    /**
     * Error views and backgrounds are reset first, so an error from an earlier attempt disappears
     * on retry. Checks run in order and stop at the first failure, so at most one error shows. A
     * category failure only shows the text; the spinner background is not changed.
     */
    private boolean validateInput() {

        categoryErrorView.setVisibility(View.INVISIBLE);
        descriptionErrorView.setVisibility(View.INVISIBLE);
        categorySpinner.setBackground(ContextCompat.getDrawable(WriteToUsActivity.this, R.drawable.ic_spinner_bg));
        descriptionEditText.setBackground(ContextCompat.getDrawable(WriteToUsActivity.this, R.drawable.ic_edittext_bg));

        // The placeholder is found by its literal text, so the first entry of the category array
        // must read exactly "Select".
        if (categorySpinner.getSelectedItem().toString().equals("Select")) {
            categoryErrorView.setVisibility(View.VISIBLE);
            return false;
        }

        if (TextUtils.isEmpty(descriptionEditText.getText().toString())) {
            descriptionErrorView.setText(R.string.description_not_blank_error_text);
            descriptionErrorView.setVisibility(View.VISIBLE);
            descriptionEditText.setBackground(ContextCompat.getDrawable(WriteToUsActivity.this, R.drawable.ic_edittext_error_bg));
            return false;
        } else if (descriptionEditText.getText().toString().length() <= 30) {
            descriptionErrorView.setText(R.string.description_error_text);
            descriptionErrorView.setVisibility(View.VISIBLE);
            descriptionEditText.setBackground(ContextCompat.getDrawable(WriteToUsActivity.this, R.drawable.ic_edittext_error_bg));
            return false;
        }

        return true;
    }

    private void initViews() {
        toolTitleView = (AppCompatTextView) findViewById(R.id.mToolTV);
        categoryErrorView = (AppCompatTextView) findViewById(R.id.tvCategoryError);
        descriptionErrorView = (AppCompatTextView) findViewById(R.id.tvDescriptionError);
        categorySpinner = (Spinner) findViewById(R.id.mSelectCategorySpinner);
        descriptionEditText = (EditText) findViewById(R.id.mAddDescriptionET);
        submitButton = (Button) findViewById(R.id.mSubmitBtn);
        ImageView backButton = (ImageView) findViewById(R.id.mBackBtn);

        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void populateCategories() {
        String[] catArray = getResources().getStringArray(R.array.category_options);
        // Arrays.asList returns a fixed-size view, so the entries are copied into a modifiable
        // ArrayList for the adapter.
        ArrayList<String> categoryList = new ArrayList<>(Arrays.asList(catArray));
        SpinnerAdapter categoriesAdapter = new SpinnerAdapter(this, categoryList);
        categorySpinner.setAdapter(categoriesAdapter);
    }

    @Override
    public void showError() {
        // This clears the indicator that onClick showed before the request.
        hideLoading();
        showToast(getResources().getString(R.string.try_again));
    }

    /**
     * Lint flags switching on resource ids, because ids may not be compile-time constants in
     * library modules.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mSubmitBtn:
                if (validateInput()) {
                    // The indicator stays up until the presenter calls showSuccess or showError.
                    showLoading();
                    CleverTapAnalyticsHelper.getInstance(WriteToUsActivity.this).pushEvent(CleverTapAnalyticsConstants.supportWriteToUsSubmitClick);
                    // The values are read again here, and they are the same ones validateInput
                    // just accepted.
                    presenter.submitRequest(categorySpinner.getSelectedItem().toString(), descriptionEditText.getText().toString());
                }
                break;

            case R.id.mBackBtn:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_request);
        initViews();
        presenter = new WriteToUsPresenterImpl(this, this);
        // This fills the spinner through populateCategories, so the presenter must be created
        // after initViews has run.
        presenter.onCreate(savedInstanceState);
    }

    @Override
    public void showSuccess() {
        // The inputs are locked so the form cannot be sent a second time while or after the dialog
        // shows.
        submitButton.setEnabled(false);
        categorySpinner.setEnabled(false);
        descriptionEditText.setEnabled(false);
        hideLoading();
        CustomDialog dialog = new CustomDialog(this);
        dialog.setDescription(getResources().getString(R.string.write_to_us_thanks_msg));
        // The dialog cannot be cancelled, so its single button, which finishes the activity, is
        // the only way out.
        dialog.setCancelable(false);
        dialog.setHideNegativeButton(true);
        dialog.setHideTitle(true);
        dialog.setPositiveButton("Submit", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                closeScreen();
            }
        });
        dialog.show();
    }

    public void closeScreen() {
        finish();
    }
}
