/*
 * Runs a Razorpay checkout for one order whose id, currency, amount, key and student details
 * arrive as intent extras, then verifies the payment and shows the outcome. onCreate reads the
 * extras and opens the checkout form, and Razorpay calls back onPaymentSuccess or onPaymentError.
 * A success hands the order id, payment id and signature to the presenter and keeps the
 * PaymentData in pendingPaymentData, so the retry dialog can resend it until showPaymentStatus
 * clears it. The status dialog shows success, failure or pending, offers an invoice download on
 * success, and its buttons finish the activity. Analytics events go out through trackPaymentEvent,
 * each carrying the user id.
 */
package com.drarobex.notes.paymentgateway.paymentdetail;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;
import com.drarobex.notes.App;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.clevertapAnalytics.CleverTapAnalyticsHelper;
import com.drarobex.notes.commons.database.model.PaymentStatusRequestModel;
import com.drarobex.notes.commons.utils.DateUtils;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.utils.AppUtils;
import com.drarobex.notes.utils.FileUtils;
import com.drarobex.quiz.dialog.SoundNetworkError;
import com.drarobex.quiz.dialog.SoundRecordBtnCallBack;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves both as the Razorpay result listener and as the view passed to the presenter, so checkout
 * results and presenter results meet in one instance.
 */
public class UoloRazorPayActivity extends BaseActivity implements PaymentResultWithDataListener, UoloRazorPayView {

    private static final String TAG = UoloRazorPayActivity.class.getName();

    /**
     * These empty-string defaults only last until onCreate, which overwrites them with whatever
     * the intent holds, including null when an extra is missing.
     */
    private String orderId = "";
    private String currency = "";
    private double totalAmount = 0.0;
    private String razorPayKey = "";
    private String collectionId = "";
    private String userId = "";
    private StudentDetailsModel studentDetails;
    private PaymentDetailPresenter paymentPresenter;
    private Dialog paymentDialog;
    /**
     * Parcelables passed in under "instrument" and turned into JSON by Gson for the checkout's
     * custom payment block; null or empty leaves the block without an instruments list.
     */
    private ArrayList<Parcelable> instruments;
    /**
     * The last PaymentData sent for verification, kept so the retry dialog can resend it;
     * showPaymentStatus sets it to null once a result arrives.
     */
    private PaymentData pendingPaymentData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and later the status bar is made transparent and the navigation bar white over
        // the rectangle_white_bg drawable; older versions keep the theme's window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            Drawable background = this.getResources().getDrawable(R.drawable.rectangle_white_bg);
            window.setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(this.getResources().getColor(android.R.color.white));
            window.setBackgroundDrawable(background);
        }
        // Preloads Razorpay checkout resources so that the later open call is quicker.
        Checkout.preload(this);
        // Missing string extras become null and a missing total_amount becomes 0.
        if (getIntent() != null) {
            orderId = getIntent().getStringExtra("order_id");
            currency = getIntent().getStringExtra("currency");
            totalAmount = getIntent().getDoubleExtra("total_amount", 0);
            razorPayKey = getIntent().getStringExtra("razor_pay_key");
            collectionId = getIntent().getStringExtra("collection_id");
            userId = getIntent().getStringExtra("user_id");
            studentDetails = getIntent().getParcelableExtra("student_detail");
            instruments = getIntent().getParcelableArrayListExtra("instrument");
        }
        paymentPresenter = new PaymentDetailPresenterImpl(null, this);

        /*
         * startCheckout will display the Razorpay checkout form
         */
        if (studentDetails != null) {
            // Checkout opens only when the student_detail extra was present; otherwise nothing
            // further is started from here.
            startCheckout(studentDetails);
        }
    }

    /**
     * Start Razorpay payment to display checkout form
     */
    public void startCheckout(StudentDetailsModel studentDetails) {
        final Checkout co = new Checkout();


        // The merchant key must be set on this Checkout before open is called below.
        co.setKeyID(razorPayKey);
        try {
            JSONObject options = new JSONObject();
            // Name, logo and phone prefill are added only when details exist, while order,
            // currency and amount are added in every case.
            if (studentDetails != null) {
                options.put("name", studentDetails.getDivName());
                options.put("image", studentDetails.getSchoolLogo());
                String mobilePrefill = "";
                // Prefill rules, checked in order: a number already containing +91 or +974 is kept
                // as is, a 10-digit number gets +91 (1234567890 becomes +911234567890), an 8-digit
                // number gets +974 (12345678 becomes +97412345678), and anything else leaves an
                // empty prefill.
                if (studentDetails.getMobileNo().contains("+91")) {
                    mobilePrefill = studentDetails.getMobileNo();
                } else if (studentDetails.getMobileNo().length() == 10) {
                    mobilePrefill = "+91" + studentDetails.getMobileNo();
                } else if (studentDetails.getMobileNo().contains("+974")) {
                    mobilePrefill = studentDetails.getMobileNo();
                } else if (studentDetails.getMobileNo().length() == 8) {
                    mobilePrefill = "+974" + studentDetails.getMobileNo();
                }
                options.put("prefill.contact", mobilePrefill);
            }
            options.put("order_id", orderId);
            options.put("theme.color", "#c748a4");
            options.put("currency", currency);
            // The customer is not remembered on the device; onDestroy also clears the SDK's stored
            // user data.
            options.put("remember_customer", false);
            options.put("send_sms_hash", true);

            options.put("allow_rotation", true);

            // Razorpay takes the amount in the currency's smallest unit, so 499.5 becomes 49950.0
            // here.
            double totalRupees = totalAmount * 100;
            options.put("amount", totalRupees);

            // These objects build config.display as blocks {code: {name, instruments}}, sequence
            // ["block.code"] and preferences {show_default_blocks: false}, so checkout shows only
            // this one custom block.
            JSONObject preferenceJSONObj = new JSONObject();
            JSONObject displayJSONObj = new JSONObject();
            JSONObject blocksJSONObj = new JSONObject();
            JSONObject codeJSONObj = new JSONObject();
            JSONObject configJSONObj = new JSONObject();

            codeJSONObj.put("name", "Pay Using Method");
            if (instruments != null && !instruments.isEmpty()) {
                JSONArray instrumentsArray = new JSONArray(new Gson().toJson(instruments));
                codeJSONObj.put("instruments", instrumentsArray);
            }

            blocksJSONObj.put("code", codeJSONObj);

            displayJSONObj.put("blocks", blocksJSONObj);

            configJSONObj.put("display", displayJSONObj);

            options.put("config", configJSONObj);

            preferenceJSONObj.put("show_default_blocks", false);



            List<String> sequence = new ArrayList<>();
            sequence.add("block.code");

            // sequence and preferences are put into displayJSONObj after it is already nested
            // inside options; org.json keeps the reference, so they still reach the options given
            // to open.
            JSONArray sequenceArray = new JSONArray(new Gson().toJson(sequence));
            displayJSONObj.put("sequence", sequenceArray);
            displayJSONObj.put("preferences", preferenceJSONObj);


            co.setFullScreenDisable(true);

            co.open(this, options);
            UoloLogger.debug(TAG, options.toString());
        } catch (Exception e) {
            UoloLogger.error(TAG, "Error in starting Razorpay Checkout", e);
            AppUtils.showToast(getString(R.string.something_went_wrong), this);
            finish();
        }
    }

    /**
     * Called by Razorpay when the payment succeeds; sends the payment data for verification.
     */
    @Override
    public void onPaymentSuccess(String razorpayPaymentID, PaymentData paymentData) {
        // An exception during verification is only logged, so in that case no dialog appears and
        // the activity stays open.
        UoloLogger.debug(TAG, "onPaymentSuccess============> " + razorpayPaymentID);
        try {
            verifyPayment(paymentData);
        } catch (Exception e) {
            e.printStackTrace();
            UoloLogger.debug(TAG, "Exception in onPaymentSuccess=======> " + e);
        }
    }


    /**
     * A null PaymentData does nothing, so no dialog appears. When offline, the error is tracked
     * and a dialog offering to retry the verification or close the activity is shown.
     */
    private void verifyPayment(PaymentData paymentData) {
        if (paymentData != null) {
            // Stored before the network check so the offline dialog's retry has something to
            // resend.
            pendingPaymentData = paymentData;
            PaymentStatusRequestModel model = new PaymentStatusRequestModel();
            model.setOrderId(paymentData.getOrderId());
            model.setPaymentId(paymentData.getPaymentId());
            model.setSignature(paymentData.getSignature());

            // Online, the model goes to the presenter; offline, nothing is sent, an error event is
            // tracked and the retry dialog is shown.
            if (NetworkUtils.isNetworkAvailable(this, true)) {
                paymentPresenter.sendPaymentStatus(model);
            } else {
                trackPaymentEvent("PG_Error_State", null, null, getString(R.string.network_error));
                showNetworkErrorDialog(getString(R.string.no_internet_connection_text), ContextCompat.getDrawable(this, R.drawable.ic_network_error_icon));
            }
        }


    }

    /**
     * The retry button sends the pending payment again when there is one, otherwise it finishes;
     * the other button ends this activity.
     */
    private void showNetworkErrorDialog(String s, Drawable drawable) {
        SoundNetworkError dialog = new SoundNetworkError(this, new SoundRecordBtnCallBack() {
            @Override
            public void onPositiveButtonClick() {
                // Retrying calls verifyPayment again, which shows a fresh copy of this dialog if
                // still offline, so the user can keep retrying until connected.
                if (pendingPaymentData != null) {
                    verifyPayment(pendingPaymentData);
                } else {
                    finish();
                }
            }

            @Override
            public void onNegativeButtonClick() {
                finish();
            }
        }, s, getString(R.string.retry_text).toString(), getString(R.string.i_will_back).toString(), drawable);
        dialog.show();
    }

    /**
     * Called by Razorpay when the payment fails; shows the failed status dialog.
     */
    @Override
    public void onPaymentError(int code, String response, PaymentData paymentData) {
        UoloLogger.debug(TAG, "onPaymentError============> " + code + "<==>" + response);
        try {
            // The time is passed in whole seconds and multiplied back by 1000 in the dialog, so
            // 12345 ms becomes 12 s and then 12000 ms, dropping the sub-second part.
            showPaymentStatusDialog("failed", Calendar.getInstance().getTimeInMillis() / 1000, orderId);


        } catch (Exception e) {
            e.printStackTrace();
            UoloLogger.debug(TAG, "Exception in onPaymentError=======> " + e);
        }
    }

    @Override
    protected void onDestroy() {
        UoloLogger.debug(TAG, "onDestroy");
        // Removes user data the Razorpay SDK stored during checkout before the activity goes away.
        Checkout.clearUserData(this);
        super.onDestroy();
    }

    /**
     * Builds a full-screen translucent dialog for one status string; createdAt is in seconds and
     * the order id and amount come from the caller and the activity fields.
     */
    private void showPaymentStatusDialog(String paymentStatus, long createdAt, String orderId) {
        paymentDialog = new Dialog(UoloRazorPayActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        paymentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        paymentDialog.setContentView(R.layout.layout_payment_success);
        paymentDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Window window = paymentDialog.getWindow();
        // Not cancellable, so back and outside taps do nothing and only the dialog's buttons close
        // it.
        paymentDialog.setCancelable(false);
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        paymentDialog.getWindow().getAttributes().windowAnimations = R.style.StreakDialogAnimation;


        AppCompatTextView tvOrderId = paymentDialog.findViewById(R.id.tv_order_id);
        AppCompatTextView tvPaymentStatus = paymentDialog.findViewById(R.id.tv_payment_status);

        LottieAnimationView lottieAnimationView = paymentDialog.findViewById(R.id.lottieAnimationView);
        ConstraintLayout clPaymentStatus = paymentDialog.findViewById(R.id.clPaymentStatus);
        AppCompatTextView tvPaymentStatusDescription = paymentDialog.findViewById(R.id.tvPaymentStatusDescription);
        AppCompatTextView tvAmount = paymentDialog.findViewById(R.id.tvAmount);

        tvOrderId.setText(":   " + orderId);
        AppCompatTextView tvDate = paymentDialog.findViewById(R.id.tv_date);
        // createdAt arrives in seconds and DateUtils.formatDate is given milliseconds.
        tvDate.setText(":   " + DateUtils.formatDate(createdAt * 1000));

        AppCompatButton btnDownloadInvoice = paymentDialog.findViewById(R.id.btn_download_invoice);
        AppCompatButton btnTryAgain = paymentDialog.findViewById(R.id.btn_try_again);

        double price = totalAmount;

        // The pattern drops trailing zeros and keeps at most two decimals: 10.0 shows as 10 and
        // 10.25 as 10.25.
        DecimalFormat formatter = new DecimalFormat("#.##");

        tvAmount.setText("\u20B9" + formatter.format(price));
        // A status equal, ignoring case, to R.string.captured selects success and to
        // R.string.failed selects failure; any other value falls to pending. onPaymentError passes
        // the literal "failed", which takes the failure branch only when that resource matches it
        // ignoring case.
        if (paymentStatus.equalsIgnoreCase(getString(R.string.captured))) {
            tvPaymentStatus.setText(getString(R.string.payment_success));
            lottieAnimationView.setAnimation(R.raw.payment_success);
            lottieAnimationView.playAnimation();
            tvPaymentStatusDescription.setText(getString(R.string.get_your_receipt_by_clicking_on_the_button_given_below));
            btnDownloadInvoice.setVisibility(View.VISIBLE);
            btnTryAgain.setVisibility(View.GONE);
            clPaymentStatus.setBackgroundColor(getResources().getColor(R.color.greeny_blue_10));
            trackPaymentEvent("PG_User_Payment_Status_Pageview", getString(R.string.payment_success), null, null);
        } else if (paymentStatus.equalsIgnoreCase(getString(R.string.failed))) {
            tvPaymentStatus.setText(getString(R.string.payment_failed));
            tvPaymentStatus.setTextColor(getResources().getColor(R.color.dark_coral));
            lottieAnimationView.setAnimation(R.raw.payment_failed);
            lottieAnimationView.playAnimation();
            tvPaymentStatusDescription.setText(getString(R.string.in_case_amount_deducted));
            btnDownloadInvoice.setVisibility(View.GONE);
            btnTryAgain.setVisibility(View.VISIBLE);
            clPaymentStatus.setBackgroundColor(getResources().getColor(R.color.dark_coral_10));
            trackPaymentEvent("PG_User_Payment_Status_Pageview", getString(R.string.payment_failed), null, null);
        } else {
            tvPaymentStatus.setText(getString(R.string.payment_pending));
            tvPaymentStatus.setTextColor(getResources().getColor(R.color.yellowish_orange));
            lottieAnimationView.setAnimation(R.raw.payment_pending);
            lottieAnimationView.playAnimation();
            tvPaymentStatusDescription.setText(getString(R.string.payment_interrupted_text));
            btnDownloadInvoice.setVisibility(View.GONE);
            btnTryAgain.setVisibility(View.GONE);
            clPaymentStatus.setBackgroundColor(getResources().getColor(R.color.yellowish_orange_10));
            trackPaymentEvent("PG_User_Payment_Status_Pageview", getString(R.string.payment_pending), null, null);
        }

        // Download shows progress and asks the presenter for the invoice by collection id; offline
        // it only toasts and tracks an error event.
        btnDownloadInvoice.setOnClickListener(v -> {
            if (NetworkUtils.isNetworkAvailable(UoloRazorPayActivity.this, true)) {
                showProgress();
                paymentPresenter.downloadInvoice(collectionId);
                trackPaymentEvent("PG_User_View_Report_Click", null, getString(R.string.payment_success_page), null);
            } else {
                AppUtils.showToast(App.getInstance().getString(R.string.no_internet), App.getInstance());
                trackPaymentEvent("PG_Error_State", null, null, getString(R.string.network_error));
            }
        });

        // Try again only dismisses and finishes, sending no finish_activity broadcast, unlike the
        // close button.
        btnTryAgain.setOnClickListener(v -> {
            paymentDialog.dismiss();
            finish();
            trackPaymentEvent("PG_User_Payment_Failed_TryAgain_Click", null, null, null);
        });
        // Close dismisses, broadcasts finish_activity, then finishes this activity.
        paymentDialog.findViewById(R.id.ib_close).setOnClickListener(v -> {
            paymentDialog.dismiss();
            sendFinishActivityBroadcast();
            finish();
        });
        paymentDialog.show();
    }

    private void sendFinishActivityBroadcast() {
        // Sent as an implicit broadcast, so any receiver registered for the finish_activity action
        // gets it.
        sendBroadcast(new Intent("finish_activity"));
    }

    /**
     * user_id is always sent, while status, source and cause are added only when non-null, so
     * callers pass null for fields they do not use.
     */
    private void trackPaymentEvent(String eventName, String status, String source, String cause) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("user_id", userId);
        if (status != null)
            map.put("status", status);
        if (source != null)
            map.put("source", source);
        if (cause != null)
            map.put("cause", cause);
        CleverTapAnalyticsHelper.getInstance(this).pushEventWithData(eventName, map);
    }

    @Override
    public void showServerError(String message) {
        hideProgress();
        trackPaymentEvent("PG_Error_State", null, null, getString(R.string.server_error));
        // The dialog shown here retries the pending payment or closes the activity.
        showNetworkErrorDialog(getString(R.string.something_went_wrong), ContextCompat.getDrawable(this, R.drawable.ic_network_error_cat_icon));
    }

    @Override
    public void showPaymentStatus(SendPaymentStatusModel sendPaymentStatusModel) {
        hideProgress();
        // The payment is verified, so a later retry (after a failed invoice download) only closes.
        pendingPaymentData = null;
        // A Dialog shown on an activity that is already finishing can fail, so the status dialog
        // is skipped then, and a null model shows nothing either.
        if (!isFinishing() && sendPaymentStatusModel != null) {
            showPaymentStatusDialog(sendPaymentStatusModel.getStatus(), sendPaymentStatusModel.getCreatedAt(), sendPaymentStatusModel.getOrderId());
        }
    }

    @Override
    public void showMessage(String message) {
        hideProgress();
        AppUtils.showToast(message, this);
    }

    @Override
    public void showInvoice(String base64File) {
        hideProgress();
        // A null or empty path from FileUtils.saveFile counts as failure and only shows a toast;
        // otherwise the file is opened and success is announced.
        String filePath = FileUtils.saveFile(base64File, this);
        if (filePath != null && !filePath.isEmpty()) {
            AppUtils.openFile(filePath, this);
            AppUtils.showToast(getString(R.string.pdf_downloaded_successfully), this);
        } else {
            AppUtils.showToast(getString(R.string.something_went_wrong), this);
        }

    }
}
