/*
 * Builds the navigation action from the enter-mobile-number screen to the OTP screen, carrying the
 * strings "mobileNo" and "otpId". The factory takes no arguments, so both values start absent.
 * They are added through setters that reject null and return the action for chaining. getArguments
 * copies only the keys that were set into a Bundle, and a bundle missing either key makes
 * OtpVerificationFragmentArgs.fromBundle throw.
 */
package com.drarobex.onboarding.ui.enterMobileNo;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.drarobex.onboarding.R;

import java.util.HashMap;

public class EnterMobileNoFragmentDirections {
  @NonNull
  public static ActionEnterMobileNoFragmentToOtpVerificationFragment actionToOtpVerificationFragment(
      ) {
    return new ActionEnterMobileNoFragmentToOtpVerificationFragment();
  }

  public static class ActionEnterMobileNoFragmentToOtpVerificationFragment implements NavDirections {
    /**
     * Starts empty; a key appears only after its setter runs, and until then its getter returns
     * null.
     */
    private final HashMap arguments = new HashMap();

    private ActionEnterMobileNoFragmentToOtpVerificationFragment(
        ) {
    }


    @NonNull
    public ActionEnterMobileNoFragmentToOtpVerificationFragment setMobileNo(
        @NonNull String mobileNo) {
      if (mobileNo == null) {
        throw new IllegalArgumentException("Argument \"mobileNo\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("mobileNo", mobileNo);
      return this;
    }

    @NonNull
    public ActionEnterMobileNoFragmentToOtpVerificationFragment setOtpId(
        @NonNull String otpId) {
      if (otpId == null) {
        throw new IllegalArgumentException("Argument \"otpId\" is marked as non-null but was passed a null value.");
      }
      // Calling a setter again overwrites the earlier value.
      this.arguments.put("otpId", otpId);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getMobileNo() {
      return (String) arguments.get("mobileNo");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getOtpId() {
      return (String) arguments.get("otpId");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionEnterMobileNoFragmentToOtpVerificationFragment that = (ActionEnterMobileNoFragmentToOtpVerificationFragment) object;
      // For each key, presence is compared first and then the value, with null standing for an
      // unset key.
      if (arguments.containsKey("mobileNo") != that.arguments.containsKey("mobileNo")) {
        return false;
      }
      if (getMobileNo() != null ? !getMobileNo().equals(that.getMobileNo()) : that.getMobileNo() != null) {
        return false;
      }
      if (arguments.containsKey("otpId") != that.arguments.containsKey("otpId")) {
        return false;
      }
      if (getOtpId() != null ? !getOtpId().equals(that.getOtpId()) : that.getOtpId() != null) {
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
      // With neither key set, the two zero terms leave 31 * 31 * 31 = 29791 before the action id
      // is added.
      result = 31 * result + (getMobileNo() != null ? getMobileNo().hashCode() : 0);
      result = 31 * result + (getOtpId() != null ? getOtpId().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public int getActionId() {
      // This resource id names the navigation graph action the navigator follows for this
      // transition.
      return R.id.actionEnterMobileNoFragmentToOtpVerificationFragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // Only keys that were set are copied, so an unset value is absent from the bundle rather
      // than stored as null.
      if (arguments.containsKey("mobileNo")) {
        String mobileNo = (String) arguments.get("mobileNo");
        __result.putString("mobileNo", mobileNo);
      }
      if (arguments.containsKey("otpId")) {
        String otpId = (String) arguments.get("otpId");
        __result.putString("otpId", otpId);
      }
      return __result;
    }

    @Override
    public String toString() {
      return "ActionEnterMobileNoFragmentToOtpVerificationFragment(actionId=" + getActionId() + "){"
          + "mobileNo=" + getMobileNo()
          + ", otpId=" + getOtpId()
          + "}";
    }
  }
}
