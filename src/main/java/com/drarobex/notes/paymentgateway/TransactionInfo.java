/*
 * Shows one payment's details, taken from string extras on the launching intent, and lets the user
 * open the full record in PaymentWebViewActivity. onCreate binds the views, sizes the rows from
 * the screen height, recomputes the total from the original amount, fee and tax, and fills the
 * text views. Back and the toolbar home button both finish with result code 301. The details
 * button passes the extras on and finishes this activity before starting the next.
 */
package com.drarobex.notes.paymentgateway;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarobex.notes.R;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.utils.TypefaceUtils;

import java.text.DecimalFormat;

public class TransactionInfo extends AppCompatActivity {
    String logTag = "MyTag TransactionInfo";


    String childName;
    String purpose;
    String schoolName;
    String originalAmount;
    String feeAmount;
    String serviceTax;
    String totalAmount;
    String createdTimestamp;

    TextView childNameView;
    TextView purposeView;
    TextView originalAmountView;
    TextView feeAmountView;
    TextView serviceTaxView;
    TextView totalAmountView;
    TextView schoolNameView;
    TextView labelView7;
    String transactionId;
    String userId;
    String link;
    TextView viewDetailsButton;
    String tail;
    LinearLayout row1Layout;
    LinearLayout row2Layout;
    LinearLayout row3Layout;
    LinearLayout row4Layout;
    LinearLayout row5Layout;
    LinearLayout row6Layout;
    LinearLayout row7Layout;
    TextView headerView;
    TextView labelView1;
    TextView labelView2;
    TextView labelView3;
    TextView labelView4;
    TextView labelView5;
    TextView labelView6;
    /**
     * Starts at zero and receives the original, fee and tax once in onCreate. The
     * totalAmountString extra is overwritten before display.
     */
    double totalSum = 0;
    /**
     * This pattern keeps at most two fraction digits and drops a zero integer part, so 0.5 formats
     * as .5. The checks in onCreate pad one-digit fractions.
     */
    DecimalFormat amountFormat = new DecimalFormat(".##");
    Typeface boldTypeface, regularTypeface;
    @Override
    public void onBackPressed() {
        // Result 301 is set before the default back handling finishes the activity.
        setResult(301);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean key = true;

            // Home goes through onBackPressed so that both exits return 301. Other items keep the
            // default handling.
            if (android.R.id.home == item.getItemId()) {
                UoloLogger.info(logTag, " Home button Clicked");
                onBackPressed();
            } else {
                key = super.onOptionsItemSelected(item);
            }


        return key;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_info);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        row1Layout = (LinearLayout) findViewById(R.id.row_1_layout);
        row2Layout = (LinearLayout) findViewById(R.id.row_2_layout);
        row3Layout = (LinearLayout) findViewById(R.id.row_3_layout);
        row4Layout = (LinearLayout) findViewById(R.id.row_4_layout);
        row6Layout = (LinearLayout) findViewById(R.id.row_6_layout);
        row7Layout = (LinearLayout) findViewById(R.id.row_7_layout);
        row5Layout = (LinearLayout) findViewById(R.id.row_5_layout);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        // Splits the screen height, minus twice the theme's action bar height, into 15 rows. For
        // example, 1920 px with an action bar of 112 gives (1920 - 224) / 15 = 113.
        TypedValue actionBarSize = new TypedValue();
        // Prefers the theme's action bar size. The live toolbar height is used only if the
        // attribute does not resolve.
        int actionBarHeight = getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, actionBarSize, true)
                ? TypedValue.complexToDimensionPixelSize(actionBarSize.data, displaymetrics)
                : getSupportActionBar().getHeight();
        int layoutHeight = (height - actionBarHeight * 2) / 15;

        regularTypeface = TypefaceUtils.getTypeface(getApplicationContext(), 1);
        boldTypeface = TypefaceUtils.getTypeface(getApplicationContext(), 5);


        childName = getIntent().getStringExtra("childNameString");
        purpose = getIntent().getStringExtra("purposeString");
        originalAmount = getIntent().getStringExtra("originalAmountString");
        feeAmount = getIntent().getStringExtra("feeAmountString");
        serviceTax = getIntent().getStringExtra("serviceTaxAmountString");
        totalAmount = getIntent().getStringExtra("totalAmountString");
        schoolName = getIntent().getStringExtra("schoolNameString");
        createdTimestamp = getIntent().getStringExtra("createdts");
        UoloLogger.info(logTag, createdTimestamp);
        link = getIntent().getStringExtra("link");
        transactionId = getIntent().getStringExtra("tId");
        userId = getIntent().getStringExtra("user_id");
        tail = getIntent().getStringExtra("args");


        childNameView = (TextView) findViewById(R.id.content_child_name_view);
        purposeView = (TextView) findViewById(R.id.content_purpose_view);
        originalAmountView = (TextView) findViewById(R.id.content_original_amount_view);
        feeAmountView = (TextView) findViewById(R.id.content_fee_amount_view);
        serviceTaxView = (TextView) findViewById(R.id.content_service_tax_amount_view);
        totalAmountView = (TextView) findViewById(R.id.content_total_amount_view);
        schoolNameView = (TextView) findViewById(R.id.content_school_name_view);
        labelView7 = (TextView) findViewById(R.id.label7);
        viewDetailsButton = (TextView) findViewById(R.id.content_view_details_view);
        headerView = (TextView) findViewById(R.id.child_header);
        labelView1 = (TextView) findViewById(R.id.label_1);
        labelView4 = (TextView) findViewById(R.id.label_4);
        labelView5 = (TextView) findViewById(R.id.label_5);
        labelView6 = (TextView) findViewById(R.id.label_6);
        labelView3 = (TextView) findViewById(R.id.label_3);
        labelView2 = (TextView) findViewById(R.id.label_2);
        Log.i(logTag, "" + layoutHeight);
        // True when the row height is at most 68 or at least 78, so values from 69 to 77 keep the
        // layout's own heights. For example, 113 caps to 78 and 60 stays 60. Some views get a
        // minimum height and others a fixed one.
        if (layoutHeight - 78 <= -10 || layoutHeight >= 78) {
            int minHeight = Math.min(78, layoutHeight);
            childNameView.setMinHeight(minHeight);
            purposeView.setMinHeight(minHeight);
            originalAmountView.setMinHeight(minHeight);
            feeAmountView.setHeight(minHeight);
            serviceTaxView.setHeight(minHeight);
            totalAmountView.setHeight(minHeight);
            schoolNameView.setHeight(minHeight);
            headerView.setMinHeight(minHeight);
            labelView1.setMinHeight(minHeight);
            labelView4.setMinHeight(minHeight);
            labelView5.setHeight(minHeight);
            labelView6.setHeight(minHeight);
            labelView3.setHeight(minHeight);
            labelView2.setHeight(minHeight);
        }

        childNameView.setTypeface(regularTypeface);
        purposeView.setTypeface(regularTypeface);
        originalAmountView.setTypeface(regularTypeface);
        feeAmountView.setTypeface(regularTypeface);
        serviceTaxView.setTypeface(regularTypeface);
        totalAmountView.setTypeface(regularTypeface);
        schoolNameView.setTypeface(regularTypeface);
        viewDetailsButton.setTypeface(regularTypeface);
        headerView.setTypeface(boldTypeface);
        labelView1.setTypeface(boldTypeface);
        labelView4.setTypeface(boldTypeface);
        labelView5.setTypeface(boldTypeface);
        labelView6.setTypeface(boldTypeface);
        labelView3.setTypeface(boldTypeface);
        labelView2.setTypeface(boldTypeface);
        labelView7.setTypeface(boldTypeface);

        // A missing extra makes parseDouble throw NullPointerException, and a non-numeric one
        // throws NumberFormatException; either stops onCreate. Example: 1000 + 20 + 3.5 = 1023.5.
        totalSum+=Double.parseDouble(originalAmount);
        totalSum+=Double.parseDouble(feeAmount);
        totalSum+=Double.parseDouble(serviceTax);
        totalAmount = amountFormat.format(totalSum);
        char decimalSeparator = amountFormat.getDecimalFormatSymbols().getDecimalSeparator();
        // Pads a single fraction digit, so 1023.5 becomes 1023.50. Whole sums such as 1000 have no
        // separator and stay as they are.
        if (totalAmount.length() > 1 && totalAmount.charAt(totalAmount.length() - 2) == decimalSeparator)
            totalAmount += "0";
        // Only the original amount and the total are reformatted. Fee and tax are shown as
        // received.
        originalAmount = amountFormat.format(Double.parseDouble(originalAmount));
        if (originalAmount.length() > 1 && originalAmount.charAt(originalAmount.length() - 2) == decimalSeparator)
            originalAmount += "0";

        childNameView.setText(childName);
        purposeView.setText(purpose);
        // Each value is appended after whatever text the layout already gives the view.
        originalAmountView.setText(originalAmountView.getText() + originalAmount);
        feeAmountView.setText(feeAmountView.getText() + feeAmount);
        serviceTaxView.setText(serviceTaxView.getText() + serviceTax);
        totalAmountView.setText(totalAmountView.getText() + totalAmount);
        schoolNameView.setText(schoolName);


        viewDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the recomputed total rather than the totalAmountString extra, along
                // with the ids, link and the other extras.
                Intent intent = new Intent(TransactionInfo.this, PaymentWebViewActivity.class);
                intent.putExtra("tail", tail);
                intent.putExtra("link", link);
                intent.putExtra("tid", transactionId);
                intent.putExtra("user_id", userId);
                UoloLogger.info(logTag, "User Id " + userId);
                intent.putExtra("amountIntent", totalAmount);
                intent.putExtra("purposeIntent", purpose);
                intent.putExtra("childNameIntent", childName);
                intent.putExtra("createdts", createdTimestamp);
                // finish runs before startActivity, so back from the web view does not return
                // here. setResult is not called on this path, unlike on back.
                finish();
                startActivity(intent);
            }
        });


    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }
}
