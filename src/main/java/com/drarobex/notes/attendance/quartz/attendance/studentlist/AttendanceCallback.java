package com.drarobex.notes.attendance.quartz.attendance.studentlist;

import java.util.List;

// Callbacks from the student list to the screen that hosts it
public interface AttendanceCallback {
    void showMessage(String message);
    /**
     * Receives the students currently checked in the list; an empty list means none are checked.
     */
    void onStudentsChanged(List<StudentData> studentDataList);

}
