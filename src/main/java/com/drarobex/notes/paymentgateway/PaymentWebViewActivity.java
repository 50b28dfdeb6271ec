/*
 * Hosts a payment page in a WebView, turns its outcome into a stored payment status, and then
 * hands off to PaymentInfo. onCreate reads the link, user and transaction extras and loads the
 * page. The chrome client watches load progress: when the URL reaches the host's
 * generatepaymenturl path, it stops loading and asks the server for the transaction status.
 * statusCallback asks again while the answer is 1, and the retry limit is shared with failed
 * requests. Each outcome writes paymentDetails through the repository and calls openPaymentInfo:
 * success 3, fail 2, in-progress 1 (after retries, a parse error or a five-minute stall), or a
 * user cancel 4. The timer, callback and dialog share the awaitingStatus, requestSent and
 * infoStarted flags, so only the first outcome starts PaymentInfo.
 */
package com.drarobex.notes.paymentgateway;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.github.mrengineer13.snackbar.SnackBar;
import com.veldeto.smartparent.R;
import com.drarobex.notes.App;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.commons.database.Data.PaymentDetailsRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.PaymentDetails;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.NotesAPI;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.utils.TypefaceUtils;

import org.json.JSONObject;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class PaymentWebViewActivity extends BaseActivity {
    final String logTag = "MyTag PaymentWebView";
    Activity activity = this;

    WebView webView;
    TextView statusText;

    String link, transactionId;
    PaymentDetails paymentDetails;
    PaymentDetailsRepository paymentRepository;
    /**
     * awaitingStatus becomes false once an outcome is decided, so later status replies and the
     * timer stop acting. infoStarted keeps openPaymentInfo from starting PaymentInfo twice.
     * requestSent lets the status query fire once until an outcome handler resets it. loaded marks
     * that a page has finished while a status was still awaited.
     */
    boolean loaded = false, awaitingStatus = true, infoStarted = false, requestSent = false;
    String userId;
    User user;
    CountDownTimer timeoutTimer;
    /**
     * Counts both status replies of 1 and failed requests. The sixth such event (count above 5)
     * ends polling with an in-progress result, so two failures plus four pending replies also end
     * it.
     */
    int retryCount = 0;
    String amount;
    String purpose;
    String childName;
    String createdAt;
    /**
     * Set once a finished page's URL no longer starts with link. It then decides whether some
     * pages keep the loading panel shown instead of the WebView.
     */
    boolean bankPageReached = false;
    AlertDialog.Builder dialogBuilder;


    /**
     * Built when the field is initialised; the api proxy is created from it in onCreate, before
     * any status request can be sent.
     */
    RestAdapter restAdapter = new RestAdapter.Builder()
            .setEndpoint("https://app.payhost.example/")
            .build();
    NotesAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        paymentRepository = new PaymentDetailsRepository(getApplicationContext());

        UoloLogger.info(logTag, "onCreate");

        headerTypeface = TypefaceUtils.getTypeface(getApplicationContext(), 1);
        bodyTypeface = TypefaceUtils.getTypeface(getApplicationContext(), 3);
        buttonTypeface = TypefaceUtils.getTypeface(getApplicationContext(), 5);

        // requestWindowFeature has to run before any content is set, which is why it precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setProgressBarVisibility(true);


        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_web_view);

        api = restAdapter.create(NotesAPI.class);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        link = getIntent().getStringExtra("link");
        userId = getIntent().getStringExtra("user_id");

        UserRepository userRepository = new UserRepository(getApplicationContext());
        // user can come back null for an unknown id; the first status request is then skipped and
        // only logged.
        user = userRepository.getUserById(userId);

        transactionId = getIntent().getStringExtra("tid");
        amount = getIntent().getStringExtra("amountIntent");
        purpose = getIntent().getStringExtra("purposeIntent");
        childName = getIntent().getStringExtra("childNameIntent");
        createdAt = getIntent().getStringExtra("createdts");

        // Every outcome handler mutates and saves this object, so it must match the transaction id
        // passed in the intent.
        paymentDetails = paymentRepository.getPaymentByTransactionId(transactionId);

        webView = (WebView) findViewById(R.id.webView);
        statusText = (TextView) findViewById(R.id.webViewloadingText);
        dialogBuilder = new AlertDialog.Builder(this);

        // JavaScript is enabled so the loaded payment pages can run their scripts.
        webView.getSettings().setJavaScriptEnabled(true);

        final LinearLayout statusLayout = (LinearLayout) findViewById(R.id.statusLayout);

        // The page loaded is link followed by tail. A non-null tail is also required before
        // bankPageReached can be set.
        final String tail = getIntent().getStringExtra("tail");

        webView.setWebChromeClient(new WebChromeClient() {
            // Text shown in the loading panel; it switches to the processing message once the
            // status request has been sent.
            String statusMessage = "Payment In Progress...";

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The URL is read on every progress event because redirects change it while the
                // page loads.
                String statusURL = webView.getUrl();
                setTitle("Payment");
                // Fires once on the host's generatepaymenturl page: the first progress event there
                // sets requestSent, so later events on the same page send no second request, and
                // nothing is sent after PaymentInfo started.
                if (statusURL != null && statusURL.indexOf("app.payhost.example/payment/generatepaymenturl") >= 0 &&
                        !requestSent && !infoStarted) {

                    requestSent = true;

                    UoloLogger.info(logTag, "Merchant page found. So requesting the server for status");
                    // Loading stops so the page goes no further while the server is asked for the
                    // outcome.
                    webView.stopLoading();

                    UoloLogger.info(logTag, "webview stopped loading further page");

                    statusMessage = "Processing Payment...";
                    if (user != null) {
                        UoloLogger.info(logTag, "Sent a request to server...");
                        // The reply arrives in statusCallback, which decides the outcome or asks
                        // again.
                        api.getTransactionStatus("txn_details", user.id, user.authtoken, transactionId, statusCallback);
                    } else {
                        UoloLogger.info(logTag, "User is null" + user + " " + userId);
                        Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), new Exception("User is null" + userId), null).toString()));
                    }
                }

                // The previous timer is cancelled before a new one is made, so only one countdown
                // is ever pending.
                if (timeoutTimer != null)
                    timeoutTimer.cancel();


                // restarted on every progress change; fires if the page stalls for 5 minutes
                timeoutTimer = new CountDownTimer(300000, 1000) {
                    public void onTick(long miliseconds) {

                    }

                    // When no progress change came for the whole countdown, awaitingStatus is
                    // cleared first so a late status reply does nothing, and the payment is
                    // recorded as in-progress (statusCode 1) unless PaymentInfo already started.
                    public void onFinish() {

                        UoloLogger.info(logTag, infoStarted + " Time out");

                        awaitingStatus = false;

                        if (!infoStarted) {
                            try {
                                paymentDetails.statusCode = 1;
                                paymentDetails.success_state = "inprogress";
                                paymentRepository.updatePayment(paymentDetails);
                                requestSent = false;
                                openPaymentInfo("inprogress");
                            } catch (Exception e) {
                                UoloLogger.info(logTag, "Failed with status 2 " + e.toString());
                                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
                                openPaymentInfo("inprogress");
                            }
                        }
                    }
                };

                timeoutTimer.start();

                // A progress of 100 means the current page finished loading.
                if (newProgress == 100) {
                    if (awaitingStatus) {
                        loaded = true;
                        // The WebView is revealed only off the status-query URL and not on the
                        // excluded pages once bankPageReached is set; otherwise the loading panel
                        // stays up.
                        if (statusURL != null && !(statusURL.indexOf("app.payhost.example/payment/generatepaymenturl") >= 0) &&
                                !(bankPageReached && (statusURL.startsWith("https://www.instamojo.com") || statusURL.startsWith("https://www.instamojo.com")))) {
                            statusLayout.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                        }

                        try {
                            UoloLogger.info(logTag, bankPageReached + " " + statusURL);
                        } catch (Exception e) {
                            UoloLogger.info(logTag, e.toString());
                        }


                        // For example, a redirect from link to another host makes the finished URL
                        // no longer start with link, which marks the bank page as reached.
                        if (statusURL != null && link != null && tail != null && !statusURL.startsWith(link)) {
                            bankPageReached = true;
                        }
                    }
                } else {
                    // While a page loads (progress below 100), the panel replaces the WebView. Its
                    // text is only updated once some page has loaded before.
                    if (statusLayout.getVisibility() != View.VISIBLE) {
                        if (loaded)
                            statusText.setText(statusMessage);
                        statusLayout.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                    }

                    // After the status request the panel always reads as processing, even if
                    // statusMessage was not yet shown.
                    if (requestSent)
                        statusText.setText("Processing Payment...");
                }

                UoloLogger.info(logTag, " bankPageReached " + bankPageReached);
            }
        });

        webView.setWebViewClient(new WebViewClient() {


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // Only a snackbar is shown; the page state and the timer are left as they are, so
                // the timeout still applies.
                new SnackBar.Builder(((Activity) PaymentWebViewActivity.this))
                        .withMessage("Unable to connect to internet. Make sure that you are connected to Internet and Try again.")
                        .withStyle(SnackBar.Style.ALERT)
                        .show();
            }
        });

        webView.loadUrl(link + getIntent().getStringExtra("tail"));
    }

    @Override
    public void onResume() {
        super.onResume();
        UoloLogger.info(logTag, "onResume");
    }

    @Override
    public void onBackPressed() {
        // Back always goes through the cancel confirmation instead of leaving the page directly.
        showCancelDialog();

    }

    /**
     * Builds the PaymentInfo intent from the transaction id, the outcome and the display extras
     * read in onCreate. This activity finishes on every call.
     */
    public void openPaymentInfo(String success) {
        Intent intent = new Intent(this, PaymentInfo.class);
        intent.putExtra("tid", transactionId);
        intent.putExtra("success", success);
        intent.putExtra("amountIntent", amount);
        intent.putExtra("purposeIntent", purpose);
        intent.putExtra("childNameIntent", childName);
        intent.putExtra("createdts", createdAt);

        activity.finish();
        finish();

        // Repeated calls from the timer, callback or dialog still finish this activity but never
        // start a second PaymentInfo.
        if (!infoStarted) {
            UoloLogger.info(logTag, "Starting PaymentActivity with status " + success);
            infoStarted = true;
            startActivity(intent);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        UoloLogger.info(logTag, "onStop");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar up button leads to the same cancel confirmation as back; the settings item
        // is consumed without action.
        if (android.R.id.home == id) {
            showCancelDialog();
            return true;
        } else if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps the countdown from firing onFinish and writing a status after the
        // activity is gone.
        if (timeoutTimer != null)
            timeoutTimer.cancel();
        UoloLogger.info(logTag, "onDestroy");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        UoloLogger.info(logTag, "onActivityResult");
    }

    /**
     * Asks the user to confirm; confirming records the payment as cancelled and opens PaymentInfo,
     * while declining just closes the dialog and leaves the payment page running.
     */
    private void showCancelDialog() {
        try {
            MaterialDialog mdDialog = new MaterialDialog.Builder(PaymentWebViewActivity.this)
                    .title("Transaction")
                    .content("Pressing back would cancel the transaction. Do you want to Cancel?")
                    .typeface(headerTypeface, buttonTypeface)
                    .positiveText("Yes")
                    .negativeText("No")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            try {
                                UoloLogger.info(logTag, "onPositive");

                                // Repository and record are re-created if missing; the record
                                // falls back to getPaymentById with the transaction id.
                                if (paymentRepository == null)
                                    paymentRepository = new PaymentDetailsRepository(getApplicationContext());

                                if (paymentDetails == null)
                                    paymentDetails = paymentRepository.getPaymentById(transactionId);

                                if (paymentDetails != null) {
                                    // A cancel is stored as success_state "cancel" with statusCode
                                    // 4.
                                    paymentDetails.success_state = "cancel";
                                    paymentDetails.statusCode = 4;
                                    paymentRepository.updatePayment(paymentDetails);
                                } else {
                                    UoloLogger.info(logTag, " payment details null");
                                }

                                dialog.dismiss();
                                // PaymentInfo opens with "cancel" whether or not the record was
                                // found, and also from the catch if saving throws.
                                openPaymentInfo("cancel");
                            } catch (Exception e) {
                                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
                                openPaymentInfo("cancel");
                            }
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            dialog.dismiss();
                        }
                    })
                    .build();
            mdDialog.show();
        } catch (Exception e) {
            UoloLogger.info(logTag, e.toString());
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
        }
    }

    /**
     * Set in onCreate; the header and button faces style the cancel dialog.
     */
    private Typeface headerTypeface, bodyTypeface, buttonTypeface;

    /**
     * Handles each reply to the transaction-status request sent from the chrome client or re-sent
     * from here.
     */
    retrofit.Callback<Response> statusCallback = new retrofit.Callback<Response>() {
        @Override
        public void success(Response s, Response response) {

            UoloLogger.info(logTag, "onSuccess");
            // The raw body is parsed as JSON and the status is read from
            // response.txndetails.status.
            String json = new String(((TypedByteArray) s.getBody()).getBytes());
            try {

                JSONObject resp = new JSONObject(json).getJSONObject("response").getJSONObject("txndetails");
                UoloLogger.info(logTag, resp.toString());
                int status = resp.getInt("status");
                UoloLogger.info(logTag, "" + status);


                // 3 is success, 2 is fail, 1 is still pending. Any other value, or awaitingStatus
                // already false, does nothing here, so the pending timeout can still end the
                // screen.
                if (awaitingStatus && status == 3) {
                    awaitingStatus = false;
                    if (!infoStarted) {
                        try {
                            paymentDetails.statusCode = 3;
                            paymentDetails.success_state = "success";
                            paymentRepository.updatePayment(paymentDetails);
                            requestSent = false;
                            UoloLogger.info(logTag, "onSuccess Requests status " + status);
                            openPaymentInfo("success");
                        } catch (Exception e) {
                            openPaymentInfo("success");
                        }
                    }
                } else if (awaitingStatus && status == 2) {

                    UoloLogger.info(logTag, infoStarted + " got with status 2");

                    awaitingStatus = false;

                    if (!infoStarted) {
                        try {
                            paymentDetails.statusCode = 2;
                            paymentDetails.success_state = "fail";
                            paymentRepository.updatePayment(paymentDetails);
                            requestSent = false;
                            UoloLogger.info(logTag, "onSuccess Requests status " + status);
                            openPaymentInfo("fail");
                        } catch (Exception e) {
                            UoloLogger.info(logTag, "Failed with status 2 " + e.toString());
                            openPaymentInfo("fail");
                        }
                    }
                } else if (awaitingStatus && status == 1) {
                    // Example: pending replies 1 to 5 each re-send the request at once; the sixth
                    // makes retryCount 6, above 5, and ends with in-progress.
                    retryCount++;

                    if (retryCount > 5) {
                        awaitingStatus = false;

                        if (!infoStarted) {
                            try {
                                paymentDetails.statusCode = 1;
                                paymentDetails.success_state = "inprogress";
                                paymentRepository.updatePayment(paymentDetails);
                                requestSent = false;
                                UoloLogger.info(logTag, "onSuccess Requests status " + status);
                                openPaymentInfo("inprogress");
                            } catch (Exception e) {
                                openPaymentInfo("inprogress");
                            }
                        }
                    } else {
                        UoloLogger.info(logTag, "onSuccess Requests status " + status);
                        UoloLogger.info(logTag, "onSuccess Requesting again");
                        // The request is re-sent immediately with no delay between attempts.
                        api.getTransactionStatus("txn_details", user.id, user.authtoken, transactionId, statusCallback);
                    }
                }
            } catch (Exception je) {
                // A body that does not parse, or lacks the expected fields, is reported and
                // treated like a pending payment that gave up.
                UoloLogger.info("retrofit", je.toString());
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), je, null).toString()));

                awaitingStatus = false;
                if (!infoStarted) {
                    try {
                        paymentDetails.statusCode = 1;
                        paymentDetails.success_state = "inprogress";
                        paymentRepository.updatePayment(paymentDetails);
                        requestSent = false;
                        UoloLogger.info(logTag, "onSuccess Requests status 1");
                        openPaymentInfo("inprogress");
                    } catch (Exception e) {
                        openPaymentInfo("inprogress");
                    }
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            try {
                UoloLogger.info(logTag, error.toString());

                UoloLogger.info(logTag, "while getting status code encountered an error, so trying again");

                // A network or HTTP error uses up the same retry budget as a pending reply.
                retryCount++;

                if (retryCount > 5) {

                    awaitingStatus = false;
                    if (!infoStarted) {
                        paymentDetails.statusCode = 1;
                        paymentDetails.success_state = "inprogress";
                        paymentRepository.updatePayment(paymentDetails);
                        requestSent = false;
                        UoloLogger.info(logTag, "onSuccess Requests status 1");
                        openPaymentInfo("inprogress");
                    }
                } else {
                    // Any exception in this handler is only reported, with no outcome and no
                    // further request; the timer is then left to end the screen.
                    api.getTransactionStatus("txn_details", user.id, user.authtoken, transactionId, statusCallback);
                }
            } catch (Exception e) {
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
            }

        }


    };


}
