/*
 * Lists one class group's students with their latest homework submissions. onCreate fills the
 * toolbar and the last-updated line from the intent extras, shows the progress bar and asks
 * ClassGroupPresenterImpl for the report. The presenter calls back showClassGroupReport or one of
 * the error methods, which hide the progress bar and then fill the list or show a message. The
 * static rows method turns an answer into adapter rows and is also used by
 * ClassGroupHomeWorkDoneDialogFragment.
 */
package com.drarobex.notes.ui.englishlab.viewreport.detail;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.utils.DateUtils;
import com.drarobex.notes.ui.englishlab.viewreport.model.DetailClassGroupRespModel;
import com.drarobex.notes.utils.BundleUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Student-wise English report of one class group (extras BundleUtils.GROUP_ID, GROUP_NAME, LAST_UPDATED and
 * "user_id"), from the detail tab of ViewReportActivity.
 */
public class ClassGroupListActivity extends BaseActivity implements ClassGroupView, View.OnClickListener {

    private ClassGroupPresenterImpl presenter;
    private RecyclerView studentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.english_report_class_group_list_activity_layout);
        Toolbar toolbar = findViewById(R.id.toolBar);
        ((AppCompatTextView) toolbar.findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra(BundleUtils.GROUP_NAME));
        toolbar.findViewById(R.id.backBtn).setOnClickListener(this);
        ((AppCompatTextView) findViewById(R.id.tvTimeInfo)).setText("Last Updated on : "
                + DateUtils.formatDateTime(getIntent().getStringExtra(BundleUtils.LAST_UPDATED)));
        studentList = findViewById(R.id.rvStudentList);
        studentList.setLayoutManager(new LinearLayoutManager(this));

        presenter = new ClassGroupPresenterImpl(this, this);
        showProgressBar();
        // A missing GROUP_ID extra falls back to 0, which is sent as "0".
        presenter.fetchClassGroupData(String.valueOf(getIntent().getIntExtra(BundleUtils.GROUP_ID, 0)),
                Calendar.getInstance().get(Calendar.YEAR), "true", "", 0, 50);
    }

    /** The header row, then one row per student, or the empty row. */
    static ArrayList<Object> rows(DetailClassGroupRespModel data) {
        // For example, three students give ["HEADER_VIEW", s1, s2, s3], and a null or empty list
        // gives ["HEADER_VIEW", "EMPTY_VIEW"]. The header is always first and the list is never
        // empty.
        ArrayList<Object> items = new ArrayList<>();
        items.add("HEADER_VIEW");
        if (data.getData() == null || data.getData().isEmpty()) {
            items.add("EMPTY_VIEW");
        } else {
            items.addAll(data.getData());
        }
        return items;
    }

    @Override
    public void showClassGroupReport(DetailClassGroupRespModel data) {
        hideProgressBar();
        // Each report replaces the whole adapter instead of updating the rows of the old one.
        studentList.setAdapter(new ClassGroupListDialogFragmentAdapter(rows(data)));
    }

    @Override
    public void showError(String error) {
        hideProgressBar();
        showMessage(error);
    }

    @Override
    public void hideLoading() {
        hideProgressBar();
    }

    @Override
    public void showDownloadError(String error) {
        // Only shows the message and leaves the progress bar as it is.
        showMessage(error);
    }

    @Override
    public void onClick(View view) {
        // The toolbar's back button is the only view registered with this listener.
        if (view.getId() == R.id.backBtn) {
            finish();
        }
    }
}
