/*
 * Provides the one navigation action out of this screen as an ActionOnlyNavDirections built from
 * the action's resource id, carrying no arguments.
 */
package com.drarobex.onboarding.ui.schoolInfo;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.drarobex.onboarding.R;

public class SchoolAssociateInfoFragmentDirections {
  @NonNull
  public static NavDirections actionToVerifySchoolCodeFragment() {
    return new ActionOnlyNavDirections(R.id.action_schoolAssociateInfoFragment_to_verifySchoolCodeFragment);
  }
}
