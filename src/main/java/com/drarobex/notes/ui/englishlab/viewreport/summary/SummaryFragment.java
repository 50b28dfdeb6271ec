package com.drarobex.notes.ui.englishlab.viewreport.summary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;
import com.drarobex.notes.commons.utils.DateUtils;
import com.drarobex.notes.ui.englishlab.viewreport.BaseFragment;
import com.drarobex.notes.ui.englishlab.viewreport.ViewReportActivity;
import com.drarobex.notes.ui.englishlab.viewreport.detail.SchoolDataAdapter;
import com.drarobex.notes.ui.englishlab.viewreport.model.DivSummaryRespModel;
import com.drarobex.notes.ui.englishlab.viewreport.model.ShowCaseTopStudents;

import java.util.ArrayList;

/**
 * Summary tab of the English report: the showcase's top students of the school and across India, whose
 * recordings can be played (one at a time). The summary comes from the host ViewReportActivity.
 */
public class SummaryFragment extends BaseFragment {

    private SchoolDataAdapter schoolAdapter;
    private SchoolDataAdapter indiaAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.english_report_summary_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!(getBaseActivity() instanceof ViewReportActivity)) {
            return;
        }
        ViewReportActivity host = (ViewReportActivity) getBaseActivity();
        DivSummaryRespModel.SummaryData summary = host.getSummaryResponse().getSummaryData();
        ((AppCompatTextView) view.findViewById(R.id.tvTimeInfo)).setText("Last Updated on : " + DateUtils.formatDateTime(summary.getLastUpdated()));
        // Playing a recording in one list stops the other list's.
        schoolAdapter = new SchoolDataAdapter(rows(summary.getSchoolTopStudents()), host.getUserModel(), false, () -> indiaAdapter.stopPlayback());
        indiaAdapter = new SchoolDataAdapter(rows(summary.getIndiaTopStudents()), host.getUserModel(), true, () -> schoolAdapter.stopPlayback());
        setList(view.findViewById(R.id.rvSchoolList), schoolAdapter);
        setList(view.findViewById(R.id.rvIndiaList), indiaAdapter);
    }

    /** The header row, then the students, or the empty row when there are none. */
    private ArrayList<Object> rows(ArrayList<ShowCaseTopStudents> students) {
        ArrayList<Object> items = new ArrayList<>();
        items.add("HEADER_VIEW");
        if (students == null || students.isEmpty()) {
            items.add("EMPTY_VIEW");
        } else {
            items.addAll(students);
        }
        return items;
    }

    private void setList(RecyclerView list, SchoolDataAdapter adapter) {
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setNestedScrollingEnabled(false);
        list.setAdapter(adapter);
    }

    /**
     * Called by the host on every page change: a recording still playing stops.
     */
    public void onTabChanged() {
        if (schoolAdapter != null) {
            schoolAdapter.stopPlayback();
            indiaAdapter.stopPlayback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onTabChanged();
    }
}
