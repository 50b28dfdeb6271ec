/*
 * Shows the detail screen for one payment transaction identified by the "tid" intent extra. The
 * status text and icon come from the "success" extra. The other fields come from the locally
 * stored PaymentDetails for that transaction when one exists, and otherwise from the amount,
 * purpose, child name and timestamp extras. A stored record whose statusCode is 2 or 3 is deleted
 * once it has been shown. Leaving through the up arrow or the action_back item sets result code
 * 303 before going back.
 */
package com.drarobex.notes.paymentgateway;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.drarobex.notes.R;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.veldeto.smartparent.utils.CircularImageView;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.PaymentDetailsRepository;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.PaymentDetails;
import com.drarobex.notes.commons.utils.DateUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.utils.TypefaceUtils;

import java.util.Calendar;

public class PaymentInfo extends AppCompatActivity {
    CircularImageView statusIcon;
    TextView transactionIdView, dateView, amountView,
            childView, commentsView, statusView;

    String logTag = "MyTag PaymentInfo";
    String transactionId;
    Typeface headerTypeface,statusTypeface,bodyTypeface,labelTypeface;
    String[] monthNames = { "January","February","March","April","May","June","July","August","September","October","November","December"};
    /**
     * Fallback values, shown only when no stored record matches the transaction id.
     */
    String amountExtra, purposeExtra, childNameExtra;
    String createdTimestamp;
    String paymentState;

    DateUtils dateUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UoloLogger.info(logTag, "onCreate");

        dateUtils = new DateUtils();
        headerTypeface = TypefaceUtils.getTypeface(getBaseContext(), 5);
        statusTypeface = TypefaceUtils.getTypeface(getBaseContext(), 1);
        bodyTypeface = TypefaceUtils.getTypeface(getBaseContext(), 6);
        labelTypeface = TypefaceUtils.getTypeface(getBaseContext(), 2);
        PaymentDetailsRepository repository = new PaymentDetailsRepository(getApplicationContext());
        transactionId = getIntent().getStringExtra("tid");
        amountExtra = getIntent().getStringExtra("amountIntent");
        createdTimestamp = getIntent().getStringExtra("createdts");
        UoloLogger.info(logTag,createdTimestamp);
        purposeExtra = getIntent().getStringExtra("purposeIntent");
        childNameExtra = getIntent().getStringExtra("childNameIntent");
        // Looked up before the layout is set. A null result makes the extras fill the fields
        // further down.
        PaymentDetails paymentDetails = repository.getPaymentByTransactionId(transactionId);

        setContentView(R.layout.activity_payment_info);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        statusIcon = (CircularImageView) findViewById(R.id.status_icon);
        setSupportActionBar(toolbar);
        transactionIdView = (TextView) findViewById(R.id.transaction_id_view);
        dateView = (TextView) findViewById(R.id.transaction_date_view);
        amountView = (TextView) findViewById(R.id.transaction_amount_view);
        childView = (TextView) findViewById(R.id.transaction_child_view);
        commentsView = (TextView) findViewById(R.id.transaction_purpose_view);
        statusView = (TextView) findViewById(R.id.payment_status_view);

        // A missing "success" extra leaves this null, and the compareTo calls below then throw.
        paymentState = getIntent().getStringExtra("success");

        transactionIdView.setTypeface(bodyTypeface);
        dateView.setTypeface(bodyTypeface);
        amountView.setTypeface(bodyTypeface);
        childView.setTypeface(bodyTypeface);
        commentsView.setTypeface(bodyTypeface);
        statusView.setTypeface(statusTypeface);

        Log.i(logTag, paymentState);

        // "success" keeps the layout's own colour and icon. Values other than the four handled
        // here leave the status view as the layout defines it.
        if (paymentState.compareTo("success") == 0){
            statusView.setText("Payment Successful");
        }

        else if (paymentState.compareTo("fail") == 0) {
            // Html.fromHtml turns the <br/> into a line break inside a single TextView.
            statusView.setText( Html.fromHtml("Payment Failed<br/>If your money is deducted from your account it will be refunded within 10 working days.") );
            statusView.setTextColor(Color.RED);
            statusIcon.setImageDrawable(new IconicsDrawable(getApplicationContext(), GoogleMaterial.Icon.gmd_cancel).sizeDp(48).color(getResources().getColor(com.drarobex.notes.commons.R.color.white)).backgroundColor(getResources().getColor(R.color.red_primary)).contourColor(getResources().getColor(R.color.red_primary)).contourWidthDp(1));
        }
        else if (paymentState.compareTo("cancel") == 0) {
            // "cancel" is shown exactly like "inprogress", as awaiting confirmation with a white
            // outline icon.
            statusView.setText("Payment awaiting confirmation...");
            statusView.setTextColor(Color.DKGRAY);
            statusIcon.setImageDrawable(new IconicsDrawable(getApplicationContext(), GoogleMaterial.Icon.gmd_error_outline).sizeDp(48).color(getResources().getColor(com.drarobex.notes.commons.R.color.white)));
        }
        else if (paymentState.compareTo("inprogress") == 0){
            statusView.setText("Payment awaiting confirmation...");
            statusView.setTextColor(Color.DKGRAY);
            statusIcon.setImageDrawable(new IconicsDrawable(getApplicationContext(), GoogleMaterial.Icon.gmd_error_outline).sizeDp(48).color(getResources().getColor(com.drarobex.notes.commons.R.color.white)));
        }

            // A stored record takes priority over the extras.
            if(paymentDetails != null) {
                // Any exception here skips the remaining fields and the delete, and is only
                // reported to Crashlytics.
                try{
                    transactionIdView.setText(paymentDetails.transaction_id);


                    // Changes the record in memory only; this method writes it nowhere.
                    paymentDetails.success_state = paymentState;


                    Calendar c = Calendar.getInstance();
                    c.setTime(paymentDetails.created_at);

                    dateView.setText(dateUtils.formatDayMonthTime(c));
                    // Appends to the text the layout already gives the view; for example layout
                    // text "X" and amount "250" show "X 250".
                    amountView.setText(amountView.getText() + " " + paymentDetails.amount);
                    childView.setText(paymentDetails.paid_for_child);
                    commentsView.setText(paymentDetails.comments);
                    // Codes 2 and 3, which the history adapter maps to fail and success, remove
                    // the stored record after display. Reopening the same transaction then falls
                    // back to the extras.
                    if(paymentDetails.statusCode  == 2 || paymentDetails.statusCode == 3){
                        repository.deletePayment(paymentDetails);
                    }
                }catch (Exception exception){
                    Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), exception, null).toString()));
                }
            }
            else{
                // The "createdts" extra is shown as given, not formatted like the stored date.
                dateView.setText(createdTimestamp);
                transactionIdView.setText(transactionId);
                amountView.setText(amountView.getText() + " " + amountExtra);
                childView.setText(childNameExtra);
                commentsView.setText(purposeExtra);
            }
        // Must follow setSupportActionBar above, otherwise there is no action bar to configure.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_payment_info, menu);
        return true;
    }

    /**
     * Both exits set result 303 before the back press. A system back press does not go through
     * here, so it leaves the activity's default RESULT_CANCELED unless something else set a
     * result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (android.R.id.home == itemId) {
            UoloLogger.info(logTag, " Home button Clicked");
            setResult(303);
            onBackPressed();
            return true;
        } else if (itemId == R.id.action_back) {
            UoloLogger.info(logTag, " Back button Clicked");
            setResult(303);
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
