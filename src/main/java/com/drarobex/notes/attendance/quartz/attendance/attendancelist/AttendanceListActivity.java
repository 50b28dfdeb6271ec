/*
 * Builds a confirmation screen in code, with no layout file. A title shows the class name and the
 * number of absentees, a list shows their names, and Confirm or Cancel sets the activity result
 * and closes the screen.
 */
package com.drarobex.notes.attendance.quartz.attendance.attendancelist;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.attendance.quartz.attendance.studentlist.StudentData;

import java.util.ArrayList;

/**
 * Shows the absentees checked in the student list (extra "attendance_list") of a class (extra
 * "classname") for a last look: Confirm returns RESULT_OK (the list screen then records them),
 * Cancel returns without a result.
 */
public class AttendanceListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<StudentData> absentees = getIntent().getParcelableArrayListExtra("attendance_list");
        // A missing extra is treated as an empty list, so the screen still opens and shows "0
        // absent" with an empty list.
        if (absentees == null) {
            absentees = new ArrayList<>();
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        // Example: class "7B" with three absentees gives the title "7B: 3 absent".
        title.setText(getIntent().getStringExtra("classname") + ": " + absentees.size() + " absent");
        layout.addView(title);
        ArrayList<String> names = new ArrayList<>();
        for (StudentData student : absentees) {
            names.add(student.getName());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // Height 0 with weight 1 makes the list take only the space the title and buttons leave,
        // so the buttons stay on screen however long the list is.
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button confirm = new Button(this);
        confirm.setText("Confirm");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller checks for RESULT_OK before it records the absentees.
                setResult(RESULT_OK);
                finish();
            }
        });
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel sets RESULT_CANCELED explicitly, so the caller sees the same result as
                // when the user presses back.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        layout.addView(confirm);
        layout.addView(cancel);
        setContentView(layout);
    }
}
