package com.drarobex.notes.utils;

import android.app.Activity;
import android.app.Dialog;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.ui.englishlab.dohomework.adapter.SelectGradeAdapter;
import com.drarobex.notes.ui.englishlab.dohomework.model.GradeModel;

import java.util.List;

/**
 * The dialog that lets a teacher pick one of their grades; the pick goes to the listener, which
 * dismisses the dialog.
 */
public class GradeDialogUtils {

    public static Dialog showGradeDialog(Activity activity, List<GradeModel> grades,
                                         SelectGradeAdapter.OnGradeItemClickListener listener) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new SelectGradeAdapter(grades, listener));
        Dialog dialog = new Dialog(activity);
        dialog.setTitle("Select Grade");
        dialog.setContentView(list);
        dialog.show();
        return dialog;
    }
}
