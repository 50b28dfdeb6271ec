/*
 * Callback pair for a student-name selection: either a chosen UserModel or a cancellation.
 */
package com.drarobex.onboarding.ui.studentList;

import com.drarobex.onboarding.model.UserModel;

public interface OnStudentNameClickListener {
    void onStudentNameClicked(UserModel userModel);
    void onStudentNameClickCancel();
}
