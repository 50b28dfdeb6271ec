/*
 * Shows the support screen and wires its four controls. Back closes the activity, rate opens a web
 * link, write opens the write-to-us screen, and call opens the phone dialer. The write and call
 * taps first log a named analytics event and push a helper event before acting. Views are looked
 * up in onCreate right after setContentView, and the listeners are set there, so every handler can
 * use them.
 */
package com.drarobex.notes.ui.support;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.drarobex.notes.App;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.clevertapAnalytics.CleverTapAnalyticsConstants;
import com.drarobex.notes.commons.clevertapAnalytics.CleverTapAnalyticsHelper;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.support.WriteToUsActivity;

public class SupportUsActivity extends BaseActivity {

    /**
     * These fields are filled in onCreate and are null until then.
     */
    private ImageView backButton;
    private TextView rateUsTextView;
    private TextView callUsTextView;
    private TextView writeUsTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        backButton = findViewById(R.id.iv_back_btn);
        rateUsTextView = findViewById(R.id.tv_rate_us);
        callUsTextView = findViewById(R.id.tv_call_us);
        writeUsTextView = findViewById(R.id.tv_write_us);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // This call must come after the findViewById calls above, because it dereferences the
        // three text views.
        setupClickListeners();
    }

    private void setupClickListeners() {
        rateUsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAppStoreLink();
            }
        });

        writeUsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event is logged before the next screen starts, so it is recorded even if
                // starting that screen fails.
                logAnalyticsEvent("Write To Us");
                CleverTapAnalyticsHelper.getInstance(SupportUsActivity.this).pushEvent(CleverTapAnalyticsConstants.supportWriteToUsInitiateClick);
                Intent writeToUsIntent = new Intent(SupportUsActivity.this, WriteToUsActivity.class);
                // Forwards the teacher flag this screen was started with, using false when the
                // extra is absent.
                writeToUsIntent.putExtra("is_teacher", getIntent().getBooleanExtra("is_teacher", false));
                startActivity(writeToUsIntent);
            }
        });

        callUsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logAnalyticsEvent("Call_Us");
                CleverTapAnalyticsHelper.getInstance(SupportUsActivity.this).pushEvent(CleverTapAnalyticsConstants.supportCallUsClick);
                dialSupportNumber();
            }
        });
    }

    private void openAppStoreLink() {
            final String appStoreLink = "http://short.example/notes_app";

            // If no app can open the link, startActivity throws. The error is then logged, wrapped
            // through NoteUtils and recorded with Crashlytics instead of crashing the screen.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appStoreLink));
                startActivity(intent);
            } catch (Exception e) {
                UoloLogger.error("SupportUsActivity", e.toString());
                FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(
                        App.getAppContext(), e, null).toString()));
            }
    }

    private void dialSupportNumber() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL only fills in the number in the dialer and the user still has to place the
        // call, so no call permission is needed.
        intent.setData(Uri.parse("tel:5550100199"));
        startActivity(intent);
    }

    private void logAnalyticsEvent(final String eventName) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // A null bundle logs the event with no parameters.
        Bundle firebaseEventBundle = null;
        firebaseAnalytics.logEvent(eventName, firebaseEventBundle);
    }
}
