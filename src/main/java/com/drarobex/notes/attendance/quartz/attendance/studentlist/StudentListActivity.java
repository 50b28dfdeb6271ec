/*
 * Shows the students of one class for a chosen date, read from the local database, and lets the
 * user check absentees when the date is today. Checked students reach selectedStudents through
 * onStudentsChanged. The submit buttons send that list to AttendanceListActivity for confirmation.
 * A confirmed result writes absent rows on a worker thread, reloads the list and starts a sync
 * chain: send pending attendance, system setup, paged student details, then month attendance and a
 * profile picture download. refreshList is the single place that sets the date mode flags, which
 * drive both the adapter and the date picker.
 */
package com.drarobex.notes.attendance.quartz.attendance.studentlist;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.android.material.snackbar.Snackbar;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.R;
import com.drarobex.notes.attendance.platform.common.KonnectEzUtil;
import com.drarobex.notes.attendance.platform.common.ModuleStateHelper;
import com.drarobex.notes.attendance.quartz.AsyncGetAttendanceDataForMonth;
import com.drarobex.notes.attendance.quartz.AsyncGetStudentDetails;
import com.drarobex.notes.attendance.quartz.AsyncSendAttendance;
import com.drarobex.notes.attendance.quartz.AsyncSystemsetup;
import com.drarobex.notes.attendance.quartz.ImageDownloadService;
import com.drarobex.notes.attendance.quartz.KonMeUtil;
import com.drarobex.notes.attendance.quartz.KonnectMeDataBase;
import com.drarobex.notes.attendance.quartz.ProfilePicUrl;
import com.drarobex.notes.attendance.quartz.attendance.attendancelist.AttendanceListActivity;
import com.drarobex.notes.commons.analytics.AnalyticsConstants;
import com.drarobex.notes.commons.analytics.FirebaseAnalyticsHelper;
import com.drarobex.notes.utils.TypefaceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StudentListActivity extends BaseActivity implements AttendanceCallback, DatePickerDialog.OnDateSetListener {
    Toolbar toolbar;
    SearchView searchView;
    LinearLayout dateLayout;
    CardView submitContainer;
    TextView classNameText;
    TextView absentText;
    TextView dateText;
    TextView emptyText;
    Button submitButton;
    Button submitSendButton;
    RecyclerView studentRecycler;

    DatePickerDialog datePicker;
    String selectedDate;
    private int selectedYear;
    /**
     * refreshList sets exactly one of these to true: canMarkAbsent for today, viewOnly for a past
     * date and futureDate for a later date.
     */
    boolean canMarkAbsent = true, viewOnly = false, futureDate = false;
    KonnectMeDataBase database;
    /**
     * students is the list handed to the adapter and is refilled in place by refreshList.
     * selectedStudents is the checked subset sent to the confirmation screen and then to
     * submitAbsentees.
     */
    ArrayList<StudentData> students, selectedStudents;
    SharedPreferences userPrefs;
    SharedPreferences.Editor prefsEditor;
    String classId, className;
    StudentObjectAdapter adapter;
    int groupType;
    StudentData currentStudent;
    AsyncGetAttendanceDataForMonth attendanceTask;
    ProgressDialog syncDialog, saveDialog;
    /**
     * Collects picture URLs across student-detail pages. They are only downloaded and cleared when
     * paging ends on the month-attendance branch.
     */
    ArrayList<ProfilePicUrl> profilePics;
    AsyncGetStudentDetails.CallBackStudentDetails studentDetailsCallback;
    AsyncGetStudentDetails studentDetailsTask;
    AsyncSystemsetup.CallBackSystemSetup systemSetupCallback;
    private Typeface titleTypeface, textTypeface;
    AsyncSystemsetup systemSetupTask;

    private void showDatePicker() {
        datePicker = new DatePickerDialog();
        datePicker.setVibrate(false);
        datePicker.setCloseOnSingleTapDay(false);
        datePicker.setOnDateSetListener(StudentListActivity.this);
        datePicker.show(getSupportFragmentManager(), "datepicker");

    }

    /**
     * Matches running services by a fixed class-name string. If ImageDownloadService is renamed or
     * moved without updating the string, this returns false every time, and downloadProfilePics
     * then starts the service whether or not it is running.
     */
    private boolean isImageServiceRunning() {
        boolean result = false;
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo runServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {

            if ("com.drarobex.notes.attendance.quartz.ImageDownloadService".equals(runServiceInfo.service.getClassName())) {
                result = true;
                break;
            }
        }
        return result;
    }


    /**
     * studentList only decides between the empty view and the list, while the adapter is built
     * from the students field, so callers fill students first. A new adapter is made on each call
     * so the current canMarkAbsent value takes effect. The submit bar stays hidden until
     * onStudentsChanged reports a checked student.
     */
    private void showStudents(ArrayList<HashMap<String, String>> studentList) {
        if (studentList.size() > 0) {

            emptyText.setVisibility(View.GONE);
            studentRecycler.setVisibility(View.VISIBLE);
            submitContainer.setVisibility(View.GONE);

            adapter = new StudentObjectAdapter(StudentListActivity.this, R.layout.student_list_item, students, canMarkAbsent);
            studentRecycler.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            studentRecycler.refreshDrawableState();
            searchView.setVisibility(View.VISIBLE);
            // Rebinds the search listener, which filters through whatever adapter this method just
            // created.
            setupSearch();

        } else {
            emptyText.setVisibility(View.VISIBLE);
            studentRecycler.setVisibility(View.GONE);
            searchView.setVisibility(View.GONE);
        }
    }


    /**
     * The send task is started and not waited on. The system-setup callback starts the
     * student-detail fetch, and the detail callback either fetches the next page or finishes with
     * the month fetch, so the callbacks must be assigned before systemSetupTask runs. The same
     * syncDialog is passed along the chain.
     */
    private void syncAll() {
        new AsyncSendAttendance(true, StudentListActivity.this, true, null, null).execute();
        studentDetailsCallback = new AsyncGetStudentDetails.CallBackStudentDetails() {
            @Override
            public void onDetailsFetched(ArrayList<ProfilePicUrl> url) {
                profilePics.addAll(url);
                // While the "moreStudent" preference reads 1, the same callback is reused for the
                // next page, so paging repeats until that value changes.
                if (userPrefs.getInt("moreStudent", 0) == 1) {

                    if (KonnectEzUtil.isNetworkConnected(StudentListActivity.this)) {
                        studentDetailsTask = new AsyncGetStudentDetails(StudentListActivity.this, true, null, null, syncDialog, studentDetailsCallback);
                        studentDetailsTask.setShowFailureUi(true);
                        studentDetailsTask.execute();
                    } else {

                        // When offline in the middle of paging, the dialog is only closed. The
                        // chain ends with no month fetch and no image download.
                        if (syncDialog != null && syncDialog.isShowing()) {
                            syncDialog.dismiss();
                        }
                    }

                } else {
                    attendanceTask = new AsyncGetAttendanceDataForMonth(StudentListActivity.this, true, null, null, syncDialog);
                    attendanceTask.setShowFailureUi(true);
                    attendanceTask.execute();
                    // downloadProfilePics copies these entries into its own list before the clear,
                    // so the clear does not empty what is handed to the service.
                    downloadProfilePics(profilePics);
                    profilePics.clear();
                }
            }
        };

        systemSetupCallback = new AsyncSystemsetup.CallBackSystemSetup() {
            @Override
            public void onFinished() {
                // Records once that a setup run has completed; later runs leave the value at 1.
                if (userPrefs.getInt("updatestatus", 0) == 0) {
                    prefsEditor.putInt("updatestatus", 1);
                    prefsEditor.apply();
                }

                KonMeUtil.applyQuartzAccess(new KonnectMeDataBase(StudentListActivity.this));

                studentDetailsTask = new AsyncGetStudentDetails(StudentListActivity.this, true, null, null, syncDialog, studentDetailsCallback);
                studentDetailsTask.setShowFailureUi(true);
                studentDetailsTask.execute();
            }
        };

        systemSetupTask = new AsyncSystemsetup(StudentListActivity.this, true, null, null, syncDialog, systemSetupCallback);
        systemSetupTask.setShowFailureUi(true);
        systemSetupTask.execute();
    }

    void setupSearch() {
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        // Lets the search field take the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                adapter.getFilter().filter(query);
                // Returning false leaves the SearchView's default submit handling in place after
                // filtering.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                adapter.getFilter().filter(query);
                return false;
            }
        });
    }

    /**
     * isSend is used as the request code, 0 for save and 1 for save and send, so onActivityResult
     * can tell which button was pressed. The list is passed as parcelables and depends on
     * StudentData's field order.
     */
    public void openAttendanceList(int isSend) {
        Intent i = new Intent(StudentListActivity.this, AttendanceListActivity.class);
        i.putParcelableArrayListExtra("attendance_list", selectedStudents);
        i.putExtra("classname", className);
        startActivityForResult(i, isSend);
    }

    /* Method to download profile pics from the URLs stored in local db */
    public void downloadProfilePics(ArrayList<ProfilePicUrl> profilePicUrls) {
        /* Getting list of students having profile pics */
        ArrayList<ProfilePicUrl> mergedProfilePics = new ArrayList<ProfilePicUrl>();
        // Starts with the URLs passed in, then adds database rows that the caller did not already
        // supply, that have a non-empty URL, and that have no picture on disk.
        ArrayList<ProfilePicUrl> localProfilePics = new ArrayList<ProfilePicUrl>();
        if ((profilePicUrls != null) && (profilePicUrls.size() != 0)) {
            mergedProfilePics.addAll(profilePicUrls);
        }
        ArrayList<HashMap<String, String>> studentRows = database.getPeopleImages();

        /* Pics which are found in local db and has to be downloaded */
        for (int i = 0; i < studentRows.size(); i++) {
            String peopleId = studentRows.get(i).get("peopleid");
            String url = studentRows.get(i).get("imageurl");
            String localImagePath = studentRows.get(i).get("imagelocalpath");
            // Any entry with the same peopleId means the caller already queued this student, so
            // the row is skipped to avoid a duplicate download.
            int count = 0;
            for (int j = 0; j < mergedProfilePics.size(); j++) {
                if (peopleId.equals(mergedProfilePics.get(j).getPeopleId())) {
                    count++;
                }
            }
            // A non-empty path is queued only when its file is missing. An empty-string path is
            // always queued, and a null path is never queued. For example, a URL with path "" is
            // added, while a path to an existing file is skipped.
            if ((count == 0) && (url != null && (!url.equals("")))) {
                if ((localImagePath != null) && (!localImagePath.equals(""))) {
                    File localImageFile = new File(localImagePath);
                    if (!localImageFile.exists()) {
                        localProfilePics.add(new ProfilePicUrl(peopleId, url));
                    }
                } else if ((localImagePath != null) && (localImagePath.equals(""))) {
                    localProfilePics.add(new ProfilePicUrl(peopleId, url));
                }

            }
        }
        if (localProfilePics.size() != 0) {
            mergedProfilePics.addAll(localProfilePics);
        }
        // If the service is already running, the list built here is not sent at all.
        if ((mergedProfilePics.size() != 0) && !isImageServiceRunning()) {
            Intent i = new Intent(StudentListActivity.this, ImageDownloadService.class);
            i.putParcelableArrayListExtra("profilepicurl", mergedProfilePics);
            this.startService(i);
        }
    }

    /**
     * Notifying the old adapter before removing views keeps the recycler from holding positions
     * that point past the now-empty list. Any compareDates result other than 3 or 2 falls into the
     * past-date branch and shows rows read-only.
     */
    public void refreshList() {
        students.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        studentRecycler.removeAllViews();
        int compareDate = KonMeUtil.compareDates(selectedDate,
                KonMeUtil.getTodayDate());
        // 3: selected date lies after today, 2: selected date is today
        if (compareDate == 3) {
            canMarkAbsent = false;
            futureDate = true;
            viewOnly = false;
            absentText.setText("Mark Absentees");
            KonMeUtil
                    .showAlert(StudentListActivity.this, "Warning",
                            "Future Date not allowed");
            // An empty list selects the empty view. students was already cleared above, so nothing
            // from the previous date remains.
            showStudents(new ArrayList<HashMap<String, String>>());

        } else {
            if (compareDate == 2) {
                absentText.setText("Mark Absentees");
                canMarkAbsent = true;
                viewOnly = false;
                futureDate = false;
            } else {
                absentText.setText("Absent Status");
                canMarkAbsent = false;
                viewOnly = true;
                futureDate = false;
            }

            // Each returned row becomes one StudentData built from its "peopleid", "fname",
            // "status" and "imagelocalpath" values.
            ArrayList<HashMap<String, String>> attendanceList = queryAttendance();
            for (int i = 0; i < attendanceList.size(); i++) {
                String empId = attendanceList.get(i).get(
                        "peopleid");
                String fName = attendanceList.get(i).get(
                        "fname");

                String status = attendanceList.get(i).get(
                        "status");
                String imgLocalPath = attendanceList.get(i).get(
                        "imagelocalpath");

                if (attendanceList.get(i).get("cdate") != null) {
                    String cmtDate = attendanceList.get(i).get(
                            "cdate");
                }

              currentStudent = new StudentData(empId, fName, status, imgLocalPath);
                students.add(currentStudent);

            }

            // The row count passed here equals the size of students, so showStudents picks the
            // right view.
            showStudents(attendanceList);
        }
    }


    /**
     * Runs on the worker thread started by submitAbsentees. It stores status "A" for selectedDate
     * and classId, uses the current time for both timestamps, and stores send as given. It then
     * sets the "ATTND_UN" module flag to enabled.
     */
    public void markAbsent(String empId, int send) {
        String dateTime = KonnectEzUtil.getCurrentDateTime();
        database.insertAttendance("",
                empId, "A", 0, "0",
                selectedDate, dateTime,
                dateTime, send, classId);
        ModuleStateHelper.updateModuleEnabled("ATTND_UN", true);
    }


    /**
     * A groupType of 5 switches the profile type from "S" to "E". Any other value, including 0
     * when the intent carried no "gtype" extra, keeps "S".
     */
    ArrayList<HashMap<String, String>> queryAttendance() {
        ArrayList<HashMap<String, String>> attendanceList = new ArrayList<HashMap<String, String>>();
        attendanceList.clear();
        String profileType = "S";
        if (groupType == 5) {
            profileType = "E";
        }
        attendanceList = database.getAttendanceList("all",
                selectedDate,
                classId, profileType);
        return attendanceList;
    }

    /**
     * Does nothing for a null or empty list. Inserts run off the UI thread behind a non-cancelable
     * progress dialog, and the UI work that follows is posted back with runOnUiThread.
     */
    public void submitAbsentees(ArrayList<StudentData> absentees, int send) {
        if (absentees != null && !absentees.isEmpty()) {
            saveDialog = ProgressDialog.show(StudentListActivity.this,
                    "Attendance", "wait..", true);
            Thread attendanceThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    for (int i = 0; i < absentees.size(); i++) {
                        markAbsent(absentees.get(i).peopleId, send);
                    }
                    // The count is taken before the clear, because the clear drops the size to 0.
                    // The clear empties the passed list itself, which from onActivityResult is
                    // selectedStudents.
                    String total = Integer.toString(absentees.size());
                    absentees.clear();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            saveDialog.dismiss();
                            submitContainer.setVisibility(View.GONE);
                            // Runs only after every absent row has been inserted, so the reload
                            // and the sync started next both see the new rows.
                            refreshList();
                            syncAll();
                            // Chooses singular or plural: a count of "1" gives "1 absentee", and 3
                            // gives "3 absentees".
                            if (total.equals("1")) {
                                KonnectEzUtil.showToast(StudentListActivity.this, total + " absentee  recorded. ");
                            } else {
                                KonnectEzUtil.showToast(StudentListActivity.this, total + " absentees  recorded. ");
                            }
                            if (send == 1) {
                                finish();
                            }

                        }
                    });
                }
            });
            attendanceThread.start();
        }
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int gYear, int gMonthOfYear, int gDayOfMonth) {

        FirebaseAnalyticsHelper.getInstance(StudentListActivity.this).logEvent(AnalyticsConstants.attendDateChange, null /* bundle */);
        selectedYear = gYear;
        int currentMonth = gMonthOfYear + 1;

        if (currentMonth >= 10 && gDayOfMonth >= 10) {
            selectedDate = gDayOfMonth + "-" + currentMonth + "-"
                    + selectedYear;
        } else if (currentMonth < 10 && gDayOfMonth < 10) {
            selectedDate = String.format("%s-%s-%d", String.format("%02d", gDayOfMonth), String.format("%02d", currentMonth), selectedYear);
        } else if (currentMonth < 10) {
            selectedDate = String.format("%d-%s-%d", gDayOfMonth, String.format("%02d", currentMonth), selectedYear);
        } else {
            selectedDate = String.format("%02d", gDayOfMonth) + "-" + currentMonth + "-" + selectedYear;
        }

        dateText.setText(selectedDate);
        // Reloading here also resets the mode flags for the new date.
        refreshList();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed result saves anything. Backing out of the confirmation screen leaves
        // the current selection untouched. notifyDataSetChanged runs right after the worker thread
        // starts, before the rows are saved.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                submitAbsentees(selectedStudents, 0);
                adapter.notifyDataSetChanged();
            } else if (requestCode == 1) {
                submitAbsentees(selectedStudents, 1);
                adapter.notifyDataSetChanged();
                // The screen closes once the insert thread has finished saving.
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_list_new);

        titleTypeface = TypefaceUtils.getTypeface(this, 11);
        textTypeface = TypefaceUtils.getTypeface(this, 12);
        toolbar = (Toolbar) findViewById(R.id.toolbar_student_list);
        searchView = (SearchView) findViewById(R.id.sv_student_list);
        ((TextView) searchView.findViewById(R.id.search_src_text)).setTypeface(textTypeface);
        dateLayout = (LinearLayout) findViewById(R.id.date_layout_attendance_list);
        submitContainer = (CardView) findViewById(R.id.cardView_Container_for_button);
        classNameText = (TextView) findViewById(R.id.class_text_for_navDrawer);
        classNameText.setTypeface(titleTypeface);
        absentText = (TextView) findViewById(R.id.absent_text_for_navDrawer);
        absentText.setTypeface(textTypeface);
        dateText = (TextView) findViewById(R.id.date_for_navDrawer);
        dateText.setTypeface(textTypeface);
        emptyText = (TextView) findViewById(R.id.no_student_textview);
        emptyText.setTypeface(titleTypeface);
        submitButton = (Button) findViewById(R.id.submit_attendance_button);
        submitSendButton = (Button) findViewById(R.id.submit_and_send_attendance_button);
        submitContainer.setVisibility(View.GONE);
        selectedDate = KonnectEzUtil.getCurrentDate();
        dateText.setText(selectedDate);
        toolbar.setNavigationIcon(R.drawable.ic_back_new_grey);
        setSupportActionBar(toolbar);

        Bundle extras = getIntent().getExtras();
        // Without extras, classId and className stay null and groupType stays 0.
        if (extras != null) {
            classId = extras.getString("classid");
            className = extras.getString("classname");
            groupType = extras.getInt("gtype");
        }
        profilePics = new ArrayList<>();
        classNameText.setText(className);
        studentRecycler = (RecyclerView) findViewById(R.id.student_recyclerview);
        studentRecycler.setLayoutManager(new LinearLayoutManager(StudentListActivity.this));
        // Any change in scroll state hides the soft keyboard opened by the search field.
        studentRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            }
        });

        database = new KonnectMeDataBase(this);
        students = new ArrayList<>();
        selectedStudents = new ArrayList<>();
        userPrefs = getSharedPreferences("UserDetails",
                Context.MODE_PRIVATE);
        prefsEditor = userPrefs.edit();
        refreshList();

        //Listeners
        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (students.size() > 0 && canMarkAbsent) {
                    showDatePicker();
                } else if (viewOnly) {
                    showDatePicker();
                } else if (futureDate) {
                    showDatePicker();
                }

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalyticsHelper.getInstance(StudentListActivity.this).logEvent(AnalyticsConstants.attendSave, null /* bundle */);
                openAttendanceList(0);
            }
        });

        submitSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalyticsHelper.getInstance(StudentListActivity.this).logEvent(AnalyticsConstants.attendSaveSend, null /* bundle */);
                openAttendanceList(1);
            }
        });

        //Dialog for sync process
        syncDialog = KonnectEzUtil.createProgressDialog(StudentListActivity.this,
                "Syncing...");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home button is handled, by closing the screen. true is returned for
        // every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void showMessage(String message) {
        Snackbar
                .make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                .setActionTextColor(Color.RED).show();
    }

    @Override
    public void onStudentsChanged(List<StudentData> studentData) {
        if (!studentData.isEmpty()) {
            // some or all items have been checked
            selectedStudents = (ArrayList<StudentData>) studentData;
            submitContainer.setVisibility(View.VISIBLE);
        } else {
            submitContainer.setVisibility(View.GONE);
        }

    }
}
