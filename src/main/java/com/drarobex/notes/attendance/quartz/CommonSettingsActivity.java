/*
 * Screen that builds its layout in code (status text, count text, class list), syncs when the
 * intent extras ask for it or no master sync is recorded, and otherwise lists the local classes.
 * syncSystem chains tasks through callbacks: AsyncSystemsetup first, then AsyncGetStudentDetails
 * again while the moreStudent pref is 1. Only after the last page is the dialog dismissed, the
 * outcome shown and the class list loaded. The public static fields are shared with the tasks,
 * which clear syncSucceeded on an exception.
 */
package com.drarobex.notes.attendance.quartz;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.attendance.platform.common.GlobalParameters;
import com.drarobex.notes.attendance.platform.common.KonnectEzUtil;
import com.drarobex.notes.attendance.quartz.attendance.studentlist.StudentListActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The attendance module's home after log-in: syncs the system (master data, then the people of the
 * classes) when asked to (extras AutoSystemSetUp / Reset) or never synced, then lists the classes;
 * a class opens its student list for marking absentees.
 */
public class CommonSettingsActivity extends BaseActivity {
    /** False once the server said the device is not registered. */
    public static boolean deviceRegistered;
    /** Cleared by any failed step of a sync. */
    public static boolean syncSucceeded;
    /** Classes synced by the system setups of this process. */
    public static int totalSyncedCount;
    /** 1 while the module is set up; 0 after a log-out. */
    public static int settingsState;

    KonnectMeDataBase database;
    TextView statusView, countView;
    ListView classListView;
    ProgressDialog progressDialog;
    ArrayList<HashMap<String, String>> classes = new ArrayList<>();
    AsyncGetStudentDetails.CallBackStudentDetails studentDetailsCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        statusView = new TextView(this);
        countView = new TextView(this);
        classListView = new ListView(this);
        layout.addView(statusView);
        layout.addView(countView);
        // Height 0 with weight 1 lets the list fill the space left below the two text views.
        layout.addView(classListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        database = new KonnectMeDataBase(this);
        // deviceRegistered is taken from the stored credentials each time this screen is created.
        deviceRegistered = GlobalParameters.isRegistered();
        settingsState = 1;
        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row must carry classid, classname and gtype; Integer.parseInt throws on a
                // missing or non-numeric gtype.
                HashMap<String, String> row = classes.get(position);
                Intent intent = new Intent(CommonSettingsActivity.this, StudentListActivity.class);
                intent.putExtra("classid", row.get("classid"));
                intent.putExtra("classname", row.get("classname"));
                intent.putExtra("gtype", Integer.parseInt(row.get("gtype")));
                startActivity(intent);
            }
        });

        boolean autoSetUp = getIntent().getBooleanExtra("AutoSystemSetUp", false);
        boolean reset = getIntent().getBooleanExtra("Reset", false);
        // Either extra forces a sync even when Master_Sync_key is already stored.
        if (autoSetUp || reset || !GlobalParameters.isSystemSynced()) {
            syncSystem();
        } else {
            showClasses();
        }
    }

    /** Master data, then the people page by page; then the classes are shown. */
    void syncSystem() {
        // Reset before the chain so only failures of this run count.
        syncSucceeded = true;
        statusView.setText("Syncing...");
        // One dialog is shared by every task of the chain, and the student callback dismisses it
        // after the last page.
        progressDialog = KonnectEzUtil.createProgressDialog(this, "Syncing...");
        progressDialog.show();
        final SharedPreferences prefs = getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        // The callback refers to its own field to start the next page; the field is assigned
        // before the system setup starts, so it is set before any task can call it.
        studentDetailsCallback = new AsyncGetStudentDetails.CallBackStudentDetails() {
            @Override
            public void onDetailsFetched(ArrayList<ProfilePicUrl> url) {
                // A further page starts a new task with the same dialog and callback; these later
                // tasks do not set showFailureUi, so their errors do not show the red text.
                if (prefs.getInt("moreStudent", 0) == 1) {
                    new AsyncGetStudentDetails(CommonSettingsActivity.this, true, statusView, countView, progressDialog,
                            studentDetailsCallback).execute();
                    return;
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Success needs both no failed step and a stored Master_Sync_key; for example, a
                // page that threw leaves syncSucceeded false and shows the failure text even when
                // the master data synced.
                if (syncSucceeded && GlobalParameters.isSystemSynced()) {
                    statusView.setText("Sync completed");
                    statusView.setTextColor(Color.rgb(0, 128, 0));
                } else {
                    statusView.setText("Sync From Server Failed");
                    statusView.setTextColor(Color.RED);
                }
                // The classes are shown whether or not the sync succeeded, from whatever the
                // database holds.
                showClasses();
            }
        };
        AsyncSystemsetup systemSetup = new AsyncSystemsetup(this, true, statusView, countView, progressDialog,
                new AsyncSystemsetup.CallBackSystemSetup() {
                    @Override
                    public void onFinished() {
                        // Sets updatestatus to 1 the first time; an existing 1 is left alone.
                        if (prefs.getInt("updatestatus", 0) == 0) {
                            prefs.edit().putInt("updatestatus", 1).apply();
                        }
                        // Applied with a fresh database handle before any people are fetched.
                        KonMeUtil.applyQuartzAccess(new KonnectMeDataBase(CommonSettingsActivity.this));
                        AsyncGetStudentDetails details = new AsyncGetStudentDetails(CommonSettingsActivity.this, true,
                                statusView, countView, progressDialog, studentDetailsCallback);
                        // Only this first page shows the red failure text on an error.
                        details.setShowFailureUi(true);
                        details.execute();
                    }
                });
        systemSetup.setShowFailureUi(true);
        systemSetup.execute();
    }

    void showClasses() {
        // Replaces the list the click listener reads, so list positions match the adapter built
        // from the same rows.
        classes = database.getClasses();
        ArrayList<String> names = new ArrayList<>();
        for (HashMap<String, String> row : classes) {
            names.add(row.get("classname"));
        }
        classListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
