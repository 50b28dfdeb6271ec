/*
 * Exposes the student-list screen's single outgoing navigation action, to the search screen, as an
 * ActionOnlyNavDirections with no arguments.
 */
package com.drarobex.onboarding.ui.studentList;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.drarobex.onboarding.R;

public class StudentListFragmentDirections {
  @NonNull
  public static NavDirections actionToSearchStudentFragment() {
    return new ActionOnlyNavDirections(R.id.action_studentListFragment_to_searchStudentFragment);
  }
}
