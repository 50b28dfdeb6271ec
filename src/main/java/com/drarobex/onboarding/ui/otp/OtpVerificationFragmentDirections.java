/*
 * Builds the navigation action from the OTP screen to the school-associate screen with one
 * optional boolean, "isAssociate". The factory leaves it unset. setAssociate stores it boxed in
 * the map and returns the action for chaining. getArguments writes it to the Bundle only when it
 * has been set.
 */
package com.drarobex.onboarding.ui.otp;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.drarobex.onboarding.R;

import java.util.HashMap;

public class OtpVerificationFragmentDirections {
  @NonNull
  public static ActionOtpVerificationFragmentToSchoolAssociateInfoFragment actionToSchoolAssociateInfoFragment(
      ) {
    return new ActionOtpVerificationFragmentToSchoolAssociateInfoFragment();
  }

  public static class ActionOtpVerificationFragmentToSchoolAssociateInfoFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionOtpVerificationFragmentToSchoolAssociateInfoFragment(
        ) {
    }


    @NonNull
    public ActionOtpVerificationFragmentToSchoolAssociateInfoFragment setAssociate(
        boolean associate) {
      this.arguments.put("isAssociate", associate);
      return this;
    }

    @SuppressWarnings("unchecked")
    public boolean isAssociate() {
      // Unboxing throws NullPointerException if setAssociate was never called, because the map
      // then holds no value.
      return (Boolean) arguments.get("isAssociate");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionOtpVerificationFragmentToSchoolAssociateInfoFragment that = (ActionOtpVerificationFragmentToSchoolAssociateInfoFragment) object;
      if (arguments.containsKey("isAssociate") != that.arguments.containsKey("isAssociate")) {
        return false;
      }
      // The value is read only after presence matches and the key exists, so equals never unboxes
      // a missing value.
      if (arguments.containsKey("isAssociate") && isAssociate() != that.isAssociate()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // The && guard keeps an unset flag from being unboxed; unset and false both contribute 0,
      // and true contributes 1.
      result = 31 * result + (arguments.containsKey("isAssociate") && isAssociate() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public int getActionId() {
      return R.id.actionOtpVerificationFragment_to_schoolAssociateInfoFragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("isAssociate")) {
        boolean isAssociate = (Boolean) arguments.get("isAssociate");
        __result.putBoolean("isAssociate", isAssociate);
      }
      return __result;
    }

    @Override
    public String toString() {
      return "ActionOtpVerificationFragmentToSchoolAssociateInfoFragment(actionId=" + getActionId() + "){"
          + "isAssociate=" + arguments.get("isAssociate")
          + "}";
    }
  }
}
