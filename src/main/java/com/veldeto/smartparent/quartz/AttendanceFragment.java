/*
 * Shows one line of attendance status in a plain TextView, read from the local repository for the
 * hub's selected date and the studentId preference; refreshAttendance can be called again to
 * redraw it.
 */
package com.veldeto.smartparent.quartz;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drarobex.notes.commons.database.Data.AttendancesRepository;
import com.drarobex.notes.commons.database.model.Attendance;
import com.veldeto.smartparent.smartparent.SmartParentView;
import com.veldeto.smartparent.utils.CommonMethod;

import java.util.List;

/**
 * The attendance tab: the selected child's attendance on the date picked in the hub, from the
 * local attendance rows.
 */
public class AttendanceFragment extends Fragment {

    private TextView statusView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        statusView = new TextView(getActivity());
        refreshAttendance();
        return statusView;
    }

    public void refreshAttendance() {
        // Does nothing before onCreateView, or when the fragment is not hosted by a
        // SmartParentView, which includes when it is detached.
        if (statusView == null || !(getActivity() instanceof SmartParentView)) {
            return;
        }
        Context context = getActivity();
        String date = ((SmartParentView) getActivity()).getSelectedDate();
        // The stored id must be a decimal integer; "0" is used when none is stored.
        int studentId = Integer.parseInt(CommonMethod.getPreference(context, "studentId", "0"));
        List<Attendance> rows = new AttendancesRepository(context).findByDateAndStudent(date, studentId);
        if (rows.isEmpty()) {
            statusView.setText("No attendance data for " + date);
            return;
        }
        // Only the first matching row is shown.
        Attendance attendance = rows.get(0);
        // The checks run in order, so a holiday row shows Holiday even if it has an in-time.
        if (attendance.isHoliday()) {
            statusView.setText("Holiday");
        } else if (attendance.isNoWorkingDay()) {
            statusView.setText("No working day");
        } else if (attendance.getInTime() == null || attendance.getInTime().isEmpty()) {
            statusView.setText("Absent");
        } else {
            // A null out-time shows as a dash.
            statusView.setText("Present\nIn: " + attendance.getInTime() + "\nOut: "
                    + (attendance.getOutTime() == null ? "-" : attendance.getOutTime()));
        }
    }
}
