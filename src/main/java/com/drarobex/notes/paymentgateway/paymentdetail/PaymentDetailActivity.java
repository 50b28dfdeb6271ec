/*
 * Runs a fee checkout screen: it loads the student and payment details through a presenter, lets
 * the user pick a payment method whose percentage sets a convenience charge, and offers either the
 * full amount or a partial amount. The presenter answers through the view callbacks here, and
 * those callbacks fill the views, derive amountPayable and minAmount, and build the method grid
 * and the partial options grid. Picking a method from the grid is needed before the full and
 * partial switches or the proceed button do anything, because each of them first checks
 * paymentMethod. The amount fields, the charge and isFullPayment are shared between the click
 * handlers, the two adapters' callbacks and the order request. Paying sends an order request to
 * the presenter, and a successful order starts the checkout activity with the amounts of the
 * chosen mode.
 */
package com.drarobex.notes.paymentgateway.paymentdetail;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.clevertapAnalytics.CleverTapAnalyticsHelper;
import com.drarobex.notes.commons.database.model.GenerateOrderRequestModel;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.paymentgateway.PaymentBaseActivity;
import com.drarobex.notes.utils.AppNoteUtils;
import com.drarobex.notes.utils.AppUtils;
import com.drarobex.notes.utils.GridItemDecorator;
import com.drarobex.quiz.dialog.SoundNetworkError;
import com.drarobex.quiz.dialog.SoundRecordBtnCallBack;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the presenter's view and as the click listener for both the payment method grid and the
 * partial amount grid, so all three feed the same fields below.
 */
public class PaymentDetailActivity extends PaymentBaseActivity implements PaymentDetailView,
        SelectPaymentDialogAdaptor.OnPaymentMethodClickListener, PartialPayAdapter.OnAmountSelectListener {

    /**
     * Intent extra key read in onCreate for the collection whose details are loaded, ordered and
     * passed on.
     */
    public static String EXTRA_COLLECTION_ID = "collectionId";
    /**
     * Intent extra key for the user id that is sent with every analytics event and passed to the
     * checkout activity.
     */
    public static String EXTRA_USER_ID = "userId";
    private String collectionId = "";
    private PaymentDetailPresenter presenter;
    private AppCompatImageView backButton;
    private AppCompatTextView schoolNameView;
    private AppCompatTextView studentNameView;
    private AppCompatTextView classNameView;
    private AppCompatTextView phoneNumberView;
    private RecyclerView paymentDetailsList;
    private RecyclerView paymentMethodList;
    private PaymentDetailAdapter paymentDetailAdapter;
    private MaterialCardView selectPaymentMethodCard;
    private AppCompatButton proceedToPayButton;
    private AppCompatButton proceedToPayFullButton;
    private AppCompatTextView totalValueView;
    /**
     * The amount of the last payment head, kept as a string and parsed wherever it is used; it
     * stays empty until the details load, and onPaymentMethodSelect returns early while it is
     * empty.
     */
    private String amountPayable = "";
    private Group partialPayGroup;
    private MaterialCardView partialViewCard;
    private ConstraintLayout selectPartialLayout;
    private RecyclerView selectAmountList;
    private ConstraintLayout payPartialLayout;
    private AppCompatEditText enterAmountInput;
    private ConstraintLayout partialCollapseLayout;
    private ConstraintLayout paymentDetailCollapseLayout;
    private AppCompatTextView editView;
    private AppCompatTextView selectedAmountView;
    private AppCompatTextView selectedChargeView;
    private AppCompatTextView selectedTotalAmountView;
    private AppCompatTextView selectedChargeLabelView;
    private AppCompatTextView payFullAmountView;
    private AppCompatTextView selectPaymentMethodErrorView;
    private AppCompatTextView enterAmountErrorView;
    private NestedScrollView scrollView;
    /**
     * Partial amount without the rupee prefix, set only through applyPartialAmount; it stays empty
     * until a preset or a custom amount is applied.
     */
    private String partialAmount = "";
    /**
     * Full amount plus the selected method's charge; it stays 0 until a payment method is
     * selected.
     */
    private double totalAmount = 0.0;
    /**
     * Partial amount plus its charge, computed in applyPartialAmount and used for the order and
     * the checkout extras in partial mode.
     */
    double partialTotalAmount = 0.0;
    private StudentDetailsModel studentDetails;
    private String razorPayKey = "";
    private String paymentMethod = "";
    private String currency = "";
    private String convenienceChargePercent = "";
    /**
     * Charge for the current mode: onPaymentMethodSelect and the full amount option store the
     * full-amount charge, and applyPartialAmount overwrites it with the partial one.
     */
    private double convenienceCharges = 0.0;
    /**
     * Lowest amount a partial payment may take, computed on load as amountPayable times minPercent
     * over 100; with 10000 and "25%" it is 2500.
     */
    double minAmount = 0.0;
    /**
     * Percentage from the details' minimum amount with the "%" removed; an empty value suppresses
     * the partial options grid.
     */
    String minPercent = "";
    /**
     * Refilled with the selected method's instruments on every selection and sent to the checkout
     * activity as a parcelable list.
     */
    private ArrayList<Object> selectedInstruments = new ArrayList<>();
    /**
     * True for full payment; the partial option sets it false and the full option sets it back to
     * true.
     */
    private boolean isFullPayment = true;
    /**
     * Result of the latest range check of the custom amount in the bottom sheet, read by its Done
     * button.
     */
    private boolean isAmountValid = false;
    /**
     * Kept so that selecting a payment method can dismiss a status dialog that is still showing.
     */
    private Dialog paymentStatusDialog;

    /**
     * Last custom amount confirmed with Done, without the prefix, used to prefill the sheet when
     * it opens again.
     */
    private String customAmount = "";
    private String userId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_detail_activity);
        // getStringExtra returns null for a missing extra, so collectionId and userId can become
        // null here.
        if (getIntent() != null) {
            collectionId = getIntent().getStringExtra(EXTRA_COLLECTION_ID);
            userId = getIntent().getStringExtra(EXTRA_USER_ID);
        }
        // The presenter reports back through this activity's PaymentDetailView methods.
        presenter = new PaymentDetailPresenterImpl(this, null);
        initViews();
        // Registered after the views so a finish broadcast can close the screen at any time after
        // creation.
        registerFinishReceiver();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Looks up every view first, because the load callbacks and the click handlers write into
     * these fields.
     */
    private void initViews() {

        //get view IDs
        backButton = findViewById(R.id.iv_back_btn);
        schoolNameView = findViewById(R.id.tv_school_name);
        studentNameView = findViewById(R.id.tv_student_name);
        classNameView = findViewById(R.id.tv_class_name);
        phoneNumberView = findViewById(R.id.tv_phone_no);
        paymentDetailsList = findViewById(R.id.rv_payment_details);
        paymentMethodList = findViewById(R.id.rvPaymentMethod);
        selectPaymentMethodCard = findViewById(R.id.cvSelectPaymentMethod);
        proceedToPayButton = findViewById(R.id.btn_proceed_to_pay);
        proceedToPayFullButton = findViewById(R.id.btn_proceed_to_pay_full);
        totalValueView = findViewById(R.id.tvTotalValue);
        partialPayGroup = findViewById(R.id.group_partial_pay_view);
        partialViewCard = findViewById(R.id.cvPartialView);
        selectPartialLayout = findViewById(R.id.clSelectPartial);
        payPartialLayout = findViewById(R.id.clPayPartial);
        partialCollapseLayout = findViewById(R.id.clPartialCollapse);
        paymentDetailCollapseLayout = findViewById(R.id.clPaymentDetailCollapse);
        selectAmountList = findViewById(R.id.rvSelectAmount);
        enterAmountInput = findViewById(R.id.etEnterAmount);
        editView = findViewById(R.id.tvEdit);
        selectedAmountView = findViewById(R.id.tvSelectedAmount);
        selectedChargeView = findViewById(R.id.tvSelectedCharge);
        selectedTotalAmountView = findViewById(R.id.tvSelectedTotalAmount);
        selectedChargeLabelView = findViewById(R.id.tvSelectedChargeLbl);
        payFullAmountView = findViewById(R.id.tvPayFullAmount);
        selectPaymentMethodErrorView = findViewById(R.id.tvSelectPaymentMethodError);
        enterAmountErrorView = findViewById(R.id.tvEnterAmountError);
        scrollView = findViewById(R.id.scrollView);


        // Starts the first load; the grids and the amounts are filled only when
        // onPaymentDetailsLoaded arrives.
        loadPaymentDetails();

        //configure button listeners, on button click listeners
        setupClickListeners();

        // track analytics event for "Page_view" on PaymentDetail screen
        trackAnalyticsEvent("PG_Checkout_Page_PageView", null, null, null);
    }

    /**
     * Load payment details
     */
    private void loadPaymentDetails() {
        if (NetworkUtils.isNetworkAvailable(this, true)) {
            // The progress bar is dismissed in onPaymentDetailsLoaded or onPaymentDetailsError.
            showProgressBar();
            presenter.getPaymentDetails(NoteUtils.getLoginId(this), NoteUtils.getToken(this), collectionId);
        } else {
            // The dialog's retry button calls this method again, so an offline start can be
            // retried without leaving the screen.
            showNetworkError(getString(R.string.no_internet_connection_text), ContextCompat.getDrawable(PaymentDetailActivity.this, R.drawable.ic_network_error_icon));

            //track event add event property
            trackAnalyticsEvent("PG_Error_State", null, null, getString(R.string.network_error));
        }
    }

    /**
     * Each handler that changes the payment mode or pays first calls validatePaymentMethodSelected
     * and stops on true, so none of them acts before a method is chosen.
     */
    private void setupClickListeners() {
        /**
         * Click listener for partial pay option
         */
        partialCollapseLayout.setOnClickListener(view -> {
            /*Validate payment method selection*/
            if (validatePaymentMethodSelected()) {
                return;
            }
            // Partial mode swaps the two collapse headers, shows the amount grid and hides the fee
            // breakdown list.
            paymentDetailCollapseLayout.setVisibility(View.VISIBLE);
            partialCollapseLayout.setVisibility(View.GONE);

            selectPartialLayout.setVisibility(View.VISIBLE);
            paymentDetailsList.setVisibility(View.GONE);
            isFullPayment = false;

            // Paying stays disabled until a preset amount is tapped in onAmountSelected or a valid
            // custom amount is confirmed with Done.
            setProceedButtonEnabled(false);

            //track partial pay click event
            trackAnalyticsEvent("PG_Checkout_Page_Partial_Payment_Click", null, null, null);
        });

        /**
         * Click listener for pay full amount option
         */
        paymentDetailCollapseLayout.setOnClickListener(view -> {
            /*Validate payment method selection*/
            if (validatePaymentMethodSelected()) {
                return;
            }
            // Full mode hides both partial layouts and shows the breakdown list again.
            paymentDetailCollapseLayout.setVisibility(View.GONE);
            partialCollapseLayout.setVisibility(View.VISIBLE);

            selectPartialLayout.setVisibility(View.GONE);
            payPartialLayout.setVisibility(View.GONE);
            paymentDetailsList.setVisibility(View.VISIBLE);
            // Partial mode may have put the partial total in the header and the partial charge in
            // convenienceCharges, so the full total and charge are restored.
            updateTotalText(totalAmount);
            // Reaching this line means a method was selected, so convenienceChargePercent is set;
            // with amountPayable "10000" and "2" the charge becomes 200.
            convenienceCharges = Double.parseDouble(amountPayable) * Double.parseDouble(convenienceChargePercent) / 100;
            isFullPayment = true;

            setProceedButtonEnabled(true);

            //track pay full amount click event
            trackAnalyticsEvent("PG_Checkout_Page_Pay_Full_Amount_Click", null, null, null);
        });

        /**
         * Click listener for edit partial amount
         */
        editView.setOnClickListener(view -> {
            // Reopens the amount grid without clearing partialAmount or isFullPayment, so the
            // earlier choice stays in force until a new one is applied.
            selectPartialLayout.setVisibility(View.VISIBLE);
            payPartialLayout.setVisibility(View.GONE);
        });

        /**
         * Click listener for back press
         */
        backButton.setOnClickListener(view -> finish());

        /**
         * Click listener for proceed to pay button
         */
        proceedToPayButton.setOnClickListener(view -> {
            /*Validate payment method selection*/
            if (validatePaymentMethodSelected()) {
                return;
            }
            // The order amount includes the charge, while amountToSchool excludes it; a partial
            // 3000 at 2% gives amount 3060 and amountToSchool 3000.
            GenerateOrderRequestModel model = new GenerateOrderRequestModel();
            if (isFullPayment) {
                model.setAmount(totalAmount);
                model.setAmountToSchool(Double.parseDouble(amountPayable));
                trackAnalyticsEvent("PG_Checkout_Page_Pay_Now_Click", null, amountPayable, null);
            } else {
                model.setAmount(partialTotalAmount);
                model.setAmountToSchool(Double.parseDouble(partialAmount));
                trackAnalyticsEvent("PG_Checkout_Page_Pay_Now_Click", null, partialAmount, null);
            }
            model.setCollectionId(collectionId);
            model.setCurrency(currency);
            // convenienceCharges is the chosen mode's charge: the partial one from applyPartialAmount,
            // or the full-amount one from onPaymentMethodSelect or the pay full amount option.
            model.setConvenienceCharges(convenienceCharges);
            if (NetworkUtils.isNetworkAvailable(this, true)) {
                // The progress bar is dismissed in onOrderGenerated or onOrderError.
                showProgressBar();
                presenter.generateOrder(model);
            } else {
                showNetworkError(getString(R.string.no_internet_connection_text), ContextCompat.getDrawable(PaymentDetailActivity.this, R.drawable.ic_network_error_icon));

                //track event add event property
                trackAnalyticsEvent("PG_Error_State", null, null, getString(R.string.network_error));
            }
        });

    }

    /**
     * Validation of valid payment method selection
     * @return boolean type value. True if no payment method is selected (error shown), False otherwise
     */
    boolean validatePaymentMethodSelected() {
        // Returns true when the selection is missing, so callers return on true; the red outline
        // and the error stay until onPaymentMethodSelect clears them.
        if (paymentMethod == null || paymentMethod.isEmpty()) {
            selectPaymentMethodErrorView.setVisibility(View.VISIBLE);
            selectPaymentMethodCard.setStrokeColor(getResources().getColor(R.color.red_two));
            selectPaymentMethodCard.setStrokeWidth(2);
            return true;
        }

        return false;
    }

    /**
     * Validation of min or max amount
     *
     * @param enterAmountInput = Edittext for entering amount
     * @param enterAmountErrorView = Text view for error message
     * @param proceedToPayButton = Button for proceed to pay
     */
    private void validateEnteredAmount(AppCompatEditText enterAmountInput, AppCompatTextView enterAmountErrorView, AppCompatButton proceedToPayButton) {

        // Moves the cursor to the end so typing always continues after the rupee prefix.
        if (enterAmountInput.getText() != null) {
            Selection.setSelection(enterAmountInput.getText(), enterAmountInput.getText().length());
        }
        // The sheet's text carries a rupee sign and space prefix, which is removed before parsing.
        String enteredAmount = enterAmountInput.getText().toString().replace("\u20b9 ", "");
        // A bare rupee sign, after its space was deleted, is left without validation or state
        // change.
        if (enteredAmount.equalsIgnoreCase("\u20b9")) {
            return;
        }

        // Empty input leaves the background and the error unchanged, but is no valid amount.
        if (!enteredAmount.isEmpty()) {
            // The valid range is inclusive on both ends: with minAmount 2500 and amountPayable
            // 10000, 2400 fails while 2500 and 10000 pass.
            if ((Double.parseDouble(enteredAmount) < minAmount) || Double.parseDouble(enteredAmount) > Double.parseDouble(amountPayable)) {
                enterAmountInput.setBackgroundResource(R.drawable.ic_edittext_error_bg);
                updateAmountValidation(enterAmountErrorView, proceedToPayButton, false);
            } else {
                enterAmountInput.setBackgroundResource(R.drawable.ic_edittext_bg);
                updateAmountValidation(enterAmountErrorView, proceedToPayButton, true);
            }
        } else {
            isAmountValid = false;
        }
    }

    /**
     * Registers a receiver that finishes this activity on the "finish_activity" broadcast
     */
    private void registerFinishReceiver() {
        // The filter and the action check both match "finish_activity", so any such broadcast
        // finishes this screen, even while the checkout activity is on top.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("finish_activity")) {
                    finish();
                }
            }
        }, new IntentFilter("finish_activity"));
    }

    /**
     * Setup data for pay partial amounts options
     */
    private void setupPartialPayOptions() {
        // Builds the options as minAmount cut to an int, then possibly two rounded middle amounts,
        // then "others"; the grid gets its adapter only when minPercent and amountPayable are set.
        List<AmountBreakUpModel> payOptions = new ArrayList<>();
        AmountBreakUpModel amountBreakUpModel1 = new AmountBreakUpModel();
        AmountBreakUpModel amountBreakUpModel4 = new AmountBreakUpModel();
        amountBreakUpModel1.setAmount(String.valueOf((int) minAmount));
        payOptions.add(amountBreakUpModel1);

        if (!minPercent.isEmpty() && !amountPayable.isEmpty()) {
            // Splits the percentage above the minimum into thirds; with minPercent 25 and
            // amountPayable 10000, diff is 25, x is 5000 and y is 7500.
            double diff = (100 - Double.parseDouble(minPercent)) / 3;
            double x = Double.parseDouble(amountPayable) * (Double.parseDouble(minPercent) + diff) / 100;
            double y = Double.parseDouble(amountPayable) * (Double.parseDouble(minPercent) + diff + diff) / 100;
            // The two middle options are added together or not at all: each must be at least 500
            // above the one before and still below the full amount after rounding up. In the
            // example 5000-2500 and 7500-5000 both pass, giving 2500, 5000, 7500 and others.
            if (((x - minAmount) >= 500) && ((y - x) >= 500) && (roundUpToHundred(x) < Double.parseDouble(amountPayable)) && (roundUpToHundred(y) < Double.parseDouble(amountPayable))) {
                AmountBreakUpModel amountBreakUpModel2 = new AmountBreakUpModel();
                AmountBreakUpModel amountBreakUpModel3 = new AmountBreakUpModel();
                amountBreakUpModel2.setAmount(String.valueOf((int) roundUpToHundred(x)));
                payOptions.add(amountBreakUpModel2);

                amountBreakUpModel3.setAmount(String.valueOf((int) roundUpToHundred(y)));
                payOptions.add(amountBreakUpModel3);
            }


            amountBreakUpModel4.setAmount("others");
            payOptions.add(amountBreakUpModel4);

            int params;
            // The value chosen by screen width is handed unchanged to the adapter.
            if (AppUtils.getScreenWidth(this) <= 720)
                params = 145;
            else
                params = 160;
            PartialPayAdapter adapter = new PartialPayAdapter(payOptions, this, params);
            // Two columns, with a decorator built from the same column count.
            selectAmountList.setLayoutManager(new GridLayoutManager(this, 2));
            selectAmountList.addItemDecoration(new GridItemDecorator(2,16));
            selectAmountList.setAdapter(adapter);
        }
    }

    /**
     * @param amount Value of amount which is round up to nearest hundred.
     * @return double type value which is round up to nearest hundred
     */
    private double roundUpToHundred(double amount) {
        // Rounds up only when there is a remainder: 4520 gives 20 and returns 4600, while 4500 is
        // returned as is.
        double remainder = amount % 100;
        if (remainder != 0)
            return amount + (100 - remainder);
        else
            return amount;
    }

    /**
     * Show Bottom sheet for adding partial amount
     */
    private void showAddAmountSheet() {
        // The sheet is expanded and shown before its views are checked, so a missing view leaves
        // it open with only the listeners set up to that point.
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogStyle);
        bottomSheetDialog.setContentView(R.layout.bottom_sheet_add_amount);
        AppCompatEditText etAmount = bottomSheetDialog.findViewById(R.id.etEnterAmount);
        ImageButton closeButton = bottomSheetDialog.findViewById(R.id.ib_close);
        AppCompatTextView errorView = bottomSheetDialog.findViewById(R.id.tv_error);
        AppCompatButton doneButton = bottomSheetDialog.findViewById(R.id.btnDone);
        BottomSheetBehavior<FrameLayout> behaviour = bottomSheetDialog.getBehavior();
        behaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetDialog.show();
        if (etAmount == null) {
            return;
        }
        // Prefills the prefix and the last confirmed custom amount, so the first opening shows
        // only the prefix.
        etAmount.setText("\u20b9 " + customAmount);
        etAmount.requestFocus();

        // validate entered amount (min & max)
        validateEnteredAmount(etAmount, errorView, doneButton);

        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // A cleared field is left alone, so the empty state does not trigger a reset loop.
                if (editable == null || editable.toString().isEmpty()) {
                    return;
                }
                // Restoring the prefix fires this watcher again on the new text, and that nested
                // pass validates the bare prefix.
                if (!editable.toString().contains("\u20b9 ")) {
                    etAmount.setText("\u20b9 ");
                }
                // validate entered amount (min & max)
                validateEnteredAmount(etAmount, errorView, doneButton);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
        });

        etAmount.setOnEditorActionListener((textView, i, keyEvent) -> {
            // The keyboard Done action only hides the keyboard; the amount is applied only through
            // the Done button.
            if (i == EditorInfo.IME_ACTION_DONE) {
                AppNoteUtils.hideKeyboard(this);
                return true;
            }
            return false;
        });
        if (doneButton == null) {
            return;
        }
        doneButton.setOnClickListener(view -> {
            // isAmountValid is the field last set by validateEnteredAmount. When it is false,
            // Done only closes the sheet, and paying stays disabled as onAmountSelected left it.
            if (isAmountValid) {
                setProceedButtonEnabled(true);
                if (etAmount.getText() != null) {
                    // Kept without the prefix so that choosing "others" again shows the same
                    // amount.
                    customAmount = etAmount.getText().toString().replace("\u20b9 ", "");
                    applyPartialAmount(etAmount.getText().toString().replace("\u20b9 ", ""));
                }
            }
            // The sheet closes whether or not the amount was applied.
            bottomSheetDialog.dismiss();
        });
        if (closeButton == null) {
            return;
        }
        closeButton.setOnClickListener(view -> bottomSheetDialog.dismiss());
    }

    /**
     * Function for update proceed button according to amount validation
     *
     * @param enterAmountErrorView = Text view for error message
     * @param proceedToPayButton   = Button for proceed to pay
     * @param isAmountValid        = Boolean value of amount valid or not
     */
    private void updateAmountValidation(AppCompatTextView enterAmountErrorView, AppCompatButton proceedToPayButton, boolean isAmountValid) {
        // When either view is missing, neither the button nor isAmountValid changes.
        if (enterAmountErrorView == null || proceedToPayButton == null) {
            return;
        }
        if (!isAmountValid) {
            enterAmountErrorView.setVisibility(View.VISIBLE);
            proceedToPayButton.setEnabled(false);
            // minAmount is a double and prints with a decimal, as in "2500.0", while amountPayable
            // prints as its stored string.
            enterAmountErrorView.setText("*Amount can be between ₹ " + minAmount + " and ₹ " + amountPayable);
            // Writes the field, not the parameter of the same name, so the sheet's Done button can
            // read the result.
            this.isAmountValid = false;
            proceedToPayButton.setBackgroundResource(R.drawable.disabled_reply_bg);
        } else {
            enterAmountErrorView.setVisibility(View.GONE);
            proceedToPayButton.setEnabled(true);
            this.isAmountValid = true;
            proceedToPayButton.setBackgroundResource(R.drawable.ic_pink_solid_button);
        }
    }

    /**
     * Affects only the main proceed button; the sheet's Done button is driven by
     * updateAmountValidation.
     */
    private void setProceedButtonEnabled(boolean isEnabled) {
        if (isEnabled) {
            proceedToPayButton.setBackgroundResource(R.drawable.ic_pink_solid_button);
        } else {
            proceedToPayButton.setBackgroundResource(R.drawable.disabled_reply_bg);
        }
        proceedToPayButton.setEnabled(isEnabled);
    }

    /**
     * Show warning/expiry status(success) dialog
     *
     * @param paymentStatusModel = Model class with details of payment status
     */
    private void showPaymentStatusDialog(PaymentStatus paymentStatusModel) {
        // A new dialog is built on each call and replaces the field, so onPaymentMethodSelect
        // dismisses only the latest one.
        paymentStatusDialog = new Dialog(this);
        paymentStatusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        paymentStatusDialog.setContentView(R.layout.dialog_payment_error_or_success);
        paymentStatusDialog.getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        paymentStatusDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Button ok = paymentStatusDialog.findViewById(R.id.btnOkay);
        TextView title = paymentStatusDialog.findViewById(R.id.tvPaymentStatusTitle);
        TextView message = paymentStatusDialog.findViewById(R.id.tvPaymentStatusMsg);
        AppCompatImageView paymentStatusImage = paymentStatusDialog.findViewById(R.id.ivPaymentStatus);
        paymentStatusDialog.setCancelable(true);

        // Code 1 shows the success image without a title, and code 2 shows the warning with a
        // title; any other code or a null model builds the dialog but never shows it.
        if (paymentStatusModel != null) {
            if (paymentStatusModel.getCode() == 1) {
                message.setText(paymentStatusModel.getMsg());
                title.setVisibility(View.GONE);
                paymentStatusImage.setImageResource(R.drawable.ic_already_paid_success_icon);
                paymentStatusDialog.show();
                // track event on payment status success screen view
                trackAnalyticsEvent("PG_Payment_Success_Popup_Pageview", null, null, null);
            } else if (paymentStatusModel.getCode() == 2) {
                message.setText(paymentStatusModel.getMsg());
                title.setVisibility(View.VISIBLE);
                title.setText("Oops!");
                paymentStatusImage.setImageResource(R.drawable.ic_warning);
                paymentStatusDialog.show();
                // track event on payment status warning screen view
                trackAnalyticsEvent("PG_Expiry_Popup_pageview", null, null, null);
            }
        }
        // Closing the dialog with OK also finishes the screen, for both codes.
        ok.setOnClickListener(view -> {
            paymentStatusDialog.dismiss();
            finish();
        });
    }

    /**
     * This method will be used to track analytics event
     *
     * @param nameEvent     is name of the event
     * @param paymentType   is payment method
     * @param amount        is amount of payment
     * @param errorMessage  is the error message
     */
    private void trackAnalyticsEvent(String nameEvent, String paymentType, String amount, String errorMessage) {
        // user_id is always sent, and each of the other three properties only when it is non-null.
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("user_id", userId);
        if(paymentType != null) {
            properties.put("payment_type", paymentType);
        }
        if(amount != null) {
            properties.put("amount", amount);
        }
        if(errorMessage != null) {
            properties.put("cause", errorMessage);
        }
        CleverTapAnalyticsHelper.getInstance(this).pushEventWithData(nameEvent, properties);
    }

    /**
     * Apply the selected partial amount together with the convenience charge of the selected payment method.
     */
    private void applyPartialAmount(String partialAmount) {
        // partialAmount is stored even when the charge cannot be computed; then the views stay as
        // they were.
        this.partialAmount = partialAmount;
        DecimalFormat df = new DecimalFormat("#.##");
        if (!convenienceChargePercent.isEmpty() && !partialAmount.isEmpty()) {
            // With partial "3000" and percent "2" the charge is 60 and the total 3060; "#.##"
            // prints them as "₹ 60" and "₹ 3060".
            convenienceCharges = (Double.parseDouble(partialAmount) * Double.parseDouble(convenienceChargePercent) / 100);
            partialTotalAmount = Double.parseDouble(partialAmount) + convenienceCharges;
            enterAmountInput.setVisibility(View.GONE);
            enterAmountErrorView.setVisibility(View.GONE);
            payPartialLayout.setVisibility(View.VISIBLE);

            String selectedAmount = "₹ " + df.format(partialTotalAmount);
            String selectedCharge = "₹ " + df.format(convenienceCharges);
            String selectedPartialAmount = "₹ " + df.format(Double.parseDouble(partialAmount));
            selectedChargeView.setText(selectedCharge);
            selectedAmountView.setText(selectedPartialAmount);
            selectedTotalAmountView.setText(selectedAmount);
            // The header total now shows the partial total; the full amount option puts
            // totalAmount back.
            updateTotalText(partialTotalAmount);
            String selectedChargeLabel;
            // The label joins the bare percentage with a "%" and the method name, such as "(2% -
            // name)".
            selectedChargeLabel = "(" + convenienceChargePercent + "% - " + paymentMethod + ")";
            selectedChargeLabelView.setText(selectedChargeLabel);
            selectPartialLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Load data of payment detail
     */
    @Override
    public void onPaymentDetailsLoaded(PaymentResponseModel data) {
        // The progress bar is dismissed even when the response or its data is null.
        dismissProgressBar();
        if (data != null && data.getData() != null) {
            studentDetails = data.getData().getStudentDetails();
            if (studentDetails != null) {
                studentNameView.setText(studentDetails.getStudentName());
                // A comma is appended because the class name is shown ahead of the school name.
                classNameView.setText(studentDetails.getClassGroup() + ",");
                phoneNumberView.setText(AppNoteUtils.formatPhoneNumber(studentDetails.getMobileNo()));
                schoolNameView.setText(studentDetails.getDivName());
            }
            if (data.getData().getPaymentDetails() != null) {
                currency = data.getData().getPaymentDetails().getCurrency();
                // This value is used as the minimum percentage for partial payment, not as a
                // charge.
                String convenienceCharge = data.getData().getPaymentDetails().getMinimumAmount();
                razorPayKey = data.getData().getPaymentDetails().getRazorPayKey();
                List<PaymentHeadsModel> paymentHeadsList = data.getData().getPaymentDetails().getPaymentHeads();
                if (paymentHeadsList != null && !paymentHeadsList.isEmpty()) {
                    // Only the last payment head supplies amountPayable, while the adapter below
                    // gets the whole list.
                    amountPayable = paymentHeadsList.get(paymentHeadsList.size() - 1).getAmount();
                }
                paymentDetailAdapter = new PaymentDetailAdapter(data.getData().getPaymentDetails().getPaymentHeads());
                paymentDetailsList.setLayoutManager(new LinearLayoutManager(this));
                paymentDetailsList.setAdapter(paymentDetailAdapter);
                if (convenienceCharge != null) {
                    minPercent = convenienceCharge.replace("%", "");
                    // Parses the percentage after removing "%": "25%" and amountPayable "10000"
                    // give minAmount 2500.
                    minAmount = Double.parseDouble(amountPayable) * Double.parseDouble(minPercent) / 100;
                }
            }

            List<PaymentMethodModel> paymentMethods = data.getData().getPaymentMethods();
            int params;
            // The width-based value is handed unchanged to the method adapter.
            if (AppUtils.getScreenWidth(this) <= 720)
                params = 96;
            else
                params = 105;
            SelectPaymentDialogAdaptor paymentDialogAdaptor = new SelectPaymentDialogAdaptor(paymentMethods,
                    this, params);
            // Three columns, with a decorator built from the same column count.
            paymentMethodList.setLayoutManager(new GridLayoutManager(this, 3));
            paymentMethodList.addItemDecoration(new GridItemDecorator(3, 16));
            paymentMethodList.setAdapter(paymentDialogAdaptor);
            // When partial payment is allowed, the card starts with the partial header shown and
            // both partial layouts hidden, so the amount grid appears only after the user opts in.
            if (data.getData().getPaymentDetails() != null && data.getData().getPaymentDetails().isPartialPaymentAllowed()) {
                partialViewCard.setVisibility(View.VISIBLE);
                partialCollapseLayout.setVisibility(View.VISIBLE);
                payPartialLayout.setVisibility(View.GONE);
                selectPartialLayout.setVisibility(View.GONE);
            } else {
                partialViewCard.setVisibility(View.GONE);
            }
            updateFullPayButtonVisibility();
            // Must run after amountPayable and minPercent are set above, because the options are
            // derived from them.
            setupPartialPayOptions();
            // Shows a dialog only for status codes 1 and 2, so a normal status leaves the checkout
            // usable.
            showPaymentStatusDialog(data.getData().getPaymentStatus());
        }
    }

    private void updateFullPayButtonVisibility() {
        // The full pay button is shown only while no payment method is selected.
        if (paymentMethod == null || paymentMethod.isEmpty()) {
            proceedToPayFullButton.setVisibility(View.VISIBLE);
        } else {
            proceedToPayFullButton.setVisibility(View.GONE);
        }
    }

    /**
     * Get error message
     */
    @Override
    public void onPaymentDetailsError(String error) {
        dismissProgressBar();
        // get server error message
        if(error != null && !error.isEmpty()) {
            showNetworkError(error, ContextCompat.getDrawable(this, R.drawable.ic_network_error_cat_icon));
        } else {
            showNetworkError(getString(R.string.something_went_wrong), ContextCompat.getDrawable(PaymentDetailActivity.this, R.drawable.ic_network_error_cat_icon));
        }
        //track event add event property
        trackAnalyticsEvent("PG_Error_State", null, null, getString(R.string.server_error));
    }

    private void showNetworkError(String errorMessage, Drawable errorImageResource) {
        // Retry always reloads the payment details, even when the dialog was opened for an order
        // failure, and the negative button closes the screen.
        SoundNetworkError dlg = new SoundNetworkError(this, new SoundRecordBtnCallBack() {
            @Override
            public void onPositiveButtonClick() {
                // get retry button action
                loadPaymentDetails();
            }

            @Override
            public void onNegativeButtonClick() {
                // get finish button action
                PaymentDetailActivity.this.finish();
            }
        }, errorMessage, getString(R.string.retry_text), getString(R.string.i_will_back), errorImageResource);
        dlg.show();
    }

    /**
     * @param paymentMethodModel Model class with details of payment methods
     */
    @Override
    public void onPaymentMethodSelect(PaymentMethodModel paymentMethodModel) {

        DecimalFormat df = new DecimalFormat("#.##");
        // Selections are ignored until the details load, so paymentMethod and the charge stay
        // unset.
        if (amountPayable.isEmpty()) {
            return;
        }
        // The charge string's "%" is removed before parsing: "2%" on 10000 gives 200, so
        // totalAmount becomes 10200.
        convenienceCharges = Double.parseDouble(amountPayable) * Double.parseDouble(paymentMethodModel.getConvenienceCharge().replace("%", "")) / 100;
        totalAmount = Double.parseDouble(amountPayable) + convenienceCharges;

        if (paymentStatusDialog != null) {
            paymentStatusDialog.dismiss();
        }
        paymentMethod = paymentMethodModel.getName();
        convenienceChargePercent = paymentMethodModel.getConvenienceCharge().replace("%", "");
        String selectedChargeLabel;
        selectedChargeLabel = "(" + paymentMethodModel.getConvenienceCharge() + " - " + paymentMethod + ")";
        // This local string hides the amountPayable field, so the field keeps the plain amount and
        // only the display gets the total.
        String amountPayable = "₹ " + df.format(totalAmount);
        totalValueView.setText(amountPayable);
        payFullAmountView.setText(amountPayable);
        // The previous method's instruments are cleared first so that the list holds only the
        // current method's.
        if (selectedInstruments != null) {
            selectedInstruments.clear();
            selectedInstruments.addAll(paymentMethodModel.getInstrument());
        }
        if (paymentDetailAdapter != null) {
            // The total reaches the adapter as String.valueOf(double), such as "10200.0".
            paymentDetailAdapter.addConvenienceCharge(convenienceCharges, selectedChargeLabel, String.valueOf(totalAmount));
        }
        // In partial mode the partial charge is recomputed with the new percentage, which replaces
        // the full-amount charge stored above while totalAmount keeps the full total.
        if (!isFullPayment) {
            applyPartialAmount(partialAmount);
        }
        updateFullPayButtonVisibility();

        // Clears the missing-method error set by validatePaymentMethodSelected.
        selectPaymentMethodErrorView.setVisibility(View.GONE);
        selectPaymentMethodCard.setStrokeWidth(0);
        trackAnalyticsEvent("PG_Checkout_Page_Payment_Method_Click", paymentMethod, null, null);
    }

    /**
     * Transmit data to razorpay with required details
     */
    @Override
    public void onOrderGenerated(GenerateOrderResponseModel data) {
        dismissProgressBar();
        if (data != null) {
            String orderId = data.getOrderId();
            // Only status code 0 continues to checkout; any other status goes to the status
            // dialog.
            if (data.getPaymentStatus() != null && data.getPaymentStatus().getCode() == 0) { // if orderId successfully return
                //intent call for razorpay transmit details
                Intent intent = new Intent(this, UoloRazorPayActivity.class);
                // Extras follow the current mode: total_amount is a double including the charge,
                // and amount_payable is the string amount without it.
                if (isFullPayment) {
                    intent.putExtra("total_amount", totalAmount);
                    intent.putExtra("amount_payable", amountPayable);
                }else {
                    intent.putExtra("total_amount", partialTotalAmount);
                    intent.putExtra("amount_payable", partialAmount);
                }
                intent.putExtra("currency", currency);
                intent.putExtra("order_id", orderId);
                intent.putExtra("razor_pay_key", razorPayKey);
                intent.putExtra("payment_method", paymentMethod);
                intent.putExtra("student_detail", studentDetails);
                intent.putExtra("collection_id", collectionId);
                intent.putExtra("user_id", userId);
                // The charge is passed as a string and is the one for the current mode.
                intent.putExtra("convenience_charge", String.valueOf(convenienceCharges));
                intent.putParcelableArrayListExtra("instrument", (ArrayList) selectedInstruments);
                startActivity(intent);
            } else {
                // With code 1 or 2 a dialog appears; any other code leaves the screen as it was.
                showPaymentStatusDialog(data.getPaymentStatus());
            }
        }
    }

    /**
     * Found error from server
     *
     * @param error error from server
     */
    @Override
    public void onOrderError(String error) {
        dismissProgressBar();
        // The server text is not shown; the user gets the generic message, and retry reloads the
        // details.
        showNetworkError(getString(R.string.something_went_wrong), ContextCompat.getDrawable(PaymentDetailActivity.this, R.drawable.ic_network_error_cat_icon));
        //track event add event property
        trackAnalyticsEvent("PG_Error_State", null, null, getString(R.string.server_error));
    }

    /**
     * @param amount selected partial amount, or "others" to enter a custom amount
     */
    @Override
    public void onAmountSelected(String amount) {
        // "others", in any case, opens the custom amount sheet and disables paying until Done
        // applies a valid amount.
        if (amount.equalsIgnoreCase("others")) {
            enterAmountInput.setVisibility(View.GONE);
            showAddAmountSheet();
            setProceedButtonEnabled(false);
        } else {
            setProceedButtonEnabled(true);
            // A preset amount comes from setupPartialPayOptions and is applied at once without a
            // range check.
            applyPartialAmount(amount);
        }
        //track partial amount selected event
        trackAnalyticsEvent("PG_Checkout_Page_Partial_Amount_selected", null, amount, null);
    }

    /**
     * @param fullTotal amount shown as the total payable
     */
    private void updateTotalText(double fullTotal) {
        // "#.##" drops trailing zeros and keeps at most two decimals: 10200.0 is shown as "₹
        // 10200" and 3060.5 as "₹ 3060.5".
        DecimalFormat df = new DecimalFormat("#.##");
        String amountPayable = "₹ " + df.format(fullTotal);
        totalValueView.setText(amountPayable);
    }
}
