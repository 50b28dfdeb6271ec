/*
 * Shows one class group's student-wise homework report in a dialog. onCreateView builds the list
 * and starts a ClassGroupPresenterImpl fetch, and the presenter answers through the ClassGroupView
 * methods. A report fills the list with the rows ClassGroupListActivity.rows builds, and an error
 * shows a toast and closes the dialog.
 */
package com.drarobex.notes.ui.englishlab.viewreport.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;
import com.drarobex.notes.ui.englishlab.dohomework.model.EnglishLabUserModel;
import com.drarobex.notes.ui.englishlab.viewreport.model.DetailClassGroupRespModel;

import java.util.Calendar;

/**
 * Dialog over the detail tab: the homework submissions of each student of one class group (its "HW not done"
 * cell was tapped).
 */
public class ClassGroupHomeWorkDoneDialogFragment extends DialogFragment implements ClassGroupView {

    private final int groupId;
    private final String userId;
    private final String title;
    private final EnglishLabUserModel userModel;
    private RecyclerView studentList;

    /**
     * The values are kept in final fields and read in onCreateView: title goes to the header and
     * groupId goes into the request.
     */
    public ClassGroupHomeWorkDoneDialogFragment(int groupId, String userId, String title, EnglishLabUserModel userModel) {
        this.groupId = groupId;
        this.userId = userId;
        this.title = title;
        this.userModel = userModel;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.english_report_class_group_dialog_layout, container, false);
        ((AppCompatTextView) view.findViewById(R.id.tvTitle)).setText(title);
        // The cross icon closes the dialog without waiting for the fetch.
        view.findViewById(R.id.ivCrossIcon).setOnClickListener(v -> dismiss());
        studentList = view.findViewById(R.id.rvStudentList);
        studentList.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Fetches with the same arguments ClassGroupListActivity passes: the group id as a string,
        // then the current calendar year and the same fixed values. A new presenter is built each
        // time onCreateView runs.
        new ClassGroupPresenterImpl(requireActivity(), this).fetchClassGroupData(String.valueOf(groupId),
                Calendar.getInstance().get(Calendar.YEAR), "true", "", 0, 50);
        return view;
    }

    @Override
    public void showClassGroupReport(DetailClassGroupRespModel data) {
        // studentList is only set once onCreateView has run, so a report that arrives before that
        // is dropped.
        if (studentList != null) {
            studentList.setAdapter(new ClassGroupListDialogFragmentAdapter(ClassGroupListActivity.rows(data)));
        }
    }

    @Override
    public void showError(String error) {
        // getContext() is null once the dialog is detached, and then neither the toast nor dismiss
        // runs.
        if (getContext() != null) {
            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }

    /**
     * The dialog shows no progress indicator, so there is nothing to hide.
     */
    @Override
    public void hideLoading() {
    }

    @Override
    public void showDownloadError(String error) {
        showError(error);
    }
}
