/*
 * Builds the navigation action from the confirm-school screen to the select-class screen, carrying
 * one VerifySchoolCodeModel under the key "selectClassInfo". The static factory passes the model
 * to a private constructor that rejects null. setSelectClassInfo replaces the model in the same
 * map and returns the action for chaining. getArguments packs the map into a Bundle under the same
 * key that ConfirmSchoolFragmentArgs reads. Two actions are equal only when their model and action
 * id match.
 */
package com.drarobex.onboarding.ui.confirmSchool;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.drarobex.onboarding.R;
import com.drarobex.onboarding.model.VerifySchoolCodeModel;

import java.io.Serializable;
import java.util.HashMap;

public class ConfirmSchoolFragmentDirections {
  @NonNull
  public static ActionConfirmSchoolFragmentToSelectClassFragment actionToSelectClassFragment(
      @NonNull VerifySchoolCodeModel selectClassInfo) {
    return new ActionConfirmSchoolFragmentToSelectClassFragment(selectClassInfo);
  }

  public static class ActionConfirmSchoolFragmentToSelectClassFragment implements NavDirections {
    /**
     * Keyed by argument name; the constructor always fills "selectClassInfo", so the getter never
     * returns null.
     */
    private final HashMap arguments = new HashMap();

    private ActionConfirmSchoolFragmentToSelectClassFragment(
        @NonNull VerifySchoolCodeModel selectClassInfo) {
      if (selectClassInfo == null) {
        throw new IllegalArgumentException("Argument \"selectClassInfo\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("selectClassInfo", selectClassInfo);
    }

    @NonNull
    public ActionConfirmSchoolFragmentToSelectClassFragment setSelectClassInfo(
        @NonNull VerifySchoolCodeModel selectClassInfo) {
      if (selectClassInfo == null) {
        throw new IllegalArgumentException("Argument \"selectClassInfo\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("selectClassInfo", selectClassInfo);
      // Returning this lets callers chain the setter onto the factory call.
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public VerifySchoolCodeModel getSelectClassInfo() {
      return (VerifySchoolCodeModel) arguments.get("selectClassInfo");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionConfirmSchoolFragmentToSelectClassFragment that = (ActionConfirmSchoolFragmentToSelectClassFragment) object;
      if (arguments.containsKey("selectClassInfo") != that.arguments.containsKey("selectClassInfo")) {
        return false;
      }
      if (getSelectClassInfo() != null ? !getSelectClassInfo().equals(that.getSelectClassInfo()) : that.getSelectClassInfo() != null) {
        return false;
      }
      // Both sides return the same resource constant, so this check never fails once the classes
      // match.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getSelectClassInfo() != null ? getSelectClassInfo().hashCode() : 0);
      // For example, a model hash of h gives (31 + h) * 31 plus the action id.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public int getActionId() {
      return R.id.action_confirmSchoolFragment_to_selectClassFragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("selectClassInfo")) {
        VerifySchoolCodeModel selectClassInfo = (VerifySchoolCodeModel) arguments.get("selectClassInfo");
        // Parcelable is preferred over Serializable; a null value would also take this branch,
        // though the constructor and setter never store null.
        if (Parcelable.class.isAssignableFrom(VerifySchoolCodeModel.class) || selectClassInfo == null) {
          __result.putParcelable("selectClassInfo", (Parcelable) Parcelable.class.cast(selectClassInfo));
        } else if (Serializable.class.isAssignableFrom(VerifySchoolCodeModel.class)) {
          __result.putSerializable("selectClassInfo", (Serializable) Serializable.class.cast(selectClassInfo));
        } else {
          // Reached only when the model class is neither Parcelable nor Serializable.
          throw new UnsupportedOperationException(VerifySchoolCodeModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @Override
    public String toString() {
      return "ActionConfirmSchoolFragmentToSelectClassFragment(actionId=" + getActionId() + "){"
          + "selectClassInfo=" + getSelectClassInfo()
          + "}";
    }
  }
}
