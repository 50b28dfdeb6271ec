/*
 * Lets the user pick one or more grades from the summary's grade list and returns them through
 * BtnClickListener. When the view is created, populateGradeList turns each grade of the summary
 * into a GradeListModel, marks those already in selectedGrades, and hands the models to a
 * DetailGradeListAdapter. On submit, the flags in gradeModels are read back into selectedGrades,
 * which is the same list object the caller passed in, and the listener receives it. The cross icon
 * closes the dialog without calling the listener.
 */
package com.drarobex.notes.ui.englishlab.viewreport.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;
import com.drarobex.notes.ui.englishlab.viewreport.model.DivSummaryRespModel;
import com.drarobex.notes.ui.englishlab.viewreport.model.GradeListModel;
import com.drarobex.notes.ui.userVerificationFlow.BaseDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * 1. Show the list of grades
 * 2. on clicking on grade count, it should get updated.
 * 3. on click of done, return back with the selected list of grades.
 * */
public class DetailShowGradeListDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    private final BtnClickListener listener;
    private final DivSummaryRespModel summary;
    private RecyclerView recyclerView;
    /**
     * Shared with the caller: it is read to preselect rows, then cleared and refilled in place on
     * submit.
     */
    private final ArrayList<Integer> selectedGrades;
    private final HashMap<Integer, String> gradeNames;
    /**
     * Passed to the adapter, then read back in submitSelection to build the result.
     */
    private ArrayList<GradeListModel> gradeModels;


    DetailShowGradeListDialogFragment(ArrayList<Integer> selectedGrades, DivSummaryRespModel summary, HashMap<Integer, String> gradeNames, BtnClickListener listener) {
        this.gradeNames = gradeNames;
        this.listener = listener;
        this.summary = summary;
        this.selectedGrades = selectedGrades;
    }

    /*
     * dismiss the dialog
     * */
    private void dismissDialog() {
        try {
            // dismissAllowingStateLoss lets the dialog close even after the host has saved its
            // state; any exception from dismissing is printed rather than thrown.
            dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * function to make grade list
     * add list of grades
     * notify data set changing and set adapter to recyclerview
     * */
    private void populateGradeList() {
        ArrayList<Integer> grades = summary.getSummaryData().getGrades();
        // The list is reused and cleared when the view is created again, so rows do not pile up.
        if (gradeModels == null) {
            gradeModels = new ArrayList<>();
        } else {
            gradeModels.clear();
        }
        for (int i = 0; i < grades.size(); i++) {
            GradeListModel model = new GradeListModel();
            // Example: grades [1, 2, 3] with selected [2] gives rows 1 off, 2 on, 3 off. The inner
            // loop stops at the first match, so a later mismatch cannot reset the flag. With no
            // selection, every row starts off.
            if (!selectedGrades.isEmpty()) {
                for (int j = 0; j < selectedGrades.size(); j++) {
                    int selectedGrade = selectedGrades.get(j);
                    // grades.get(i) is an Integer compared with an int, so it is unboxed and
                    // compared by value.
                    if (grades.get(i) == selectedGrade) {
                        model.setSelected(true);
                        break;
                    } else {
                        model.setSelected(false);
                    }
                }
            } else {
                model.setSelected(false);
            }
            model.setGradeId(grades.get(i));
            gradeModels.add(model);
        }

        DetailGradeListAdapter adapter = new DetailGradeListAdapter(gradeModels, gradeNames);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    /*
     * function to update grade list
     * according to last clicked on particular grade
     * pass list to listener interface function.
     * */
    private void submitSelection() {
        // The list is rebuilt from the row flags, in the order of the summary's grades.
        selectedGrades.clear();
        for (int i = 0; i < gradeModels.size(); i++) {
            GradeListModel model = gradeModels.get(i);
            if (model.isSelected()) {
                selectedGrades.add(model.getGradeId());
            }
        }
        // At least one grade is required; with none, a toast is shown and the dialog stays open.
        if (selectedGrades.isEmpty()) {
            showToast(requireContext().getString(R.string.please_select_one_grade));
        } else {
            listener.onGradesSelected(selectedGrades);
            dismissDialog();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSubmit) {
            submitSelection();
        } else if (view.getId() == R.id.ivCrossIcon) {
            dismissDialog();
        }
    }

    // make the dialog non-cancelable
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With cancel off, back press and outside taps do not close the dialog, so the way out is
        // submit or the cross icon.
        setCancelable(false);
    }

    /*
     * inflate the dialog layout
     * */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.english_report_display_grade_list_layout, container, false);
    }


    /*
     * function to initialized the ui element
     * set on click listener of done and cross button
     * */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // recyclerView must be assigned before populateGradeList runs, since that method sets the
        // adapter on it.
        recyclerView = view.findViewById(R.id.rvGradeList);
        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        View ivCrossBtn = view.findViewById(R.id.ivCrossIcon);
        AppCompatTextView tvGradeInfo = view.findViewById(R.id.tvMultiSelectGrade);
        tvGradeInfo.setVisibility(View.VISIBLE);
        ivCrossBtn.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        populateGradeList();
    }

    /*
     * callback for the selected grades
     * */
    interface BtnClickListener {
        void onGradesSelected(ArrayList<Integer> selectedGradesList);
    }
}
