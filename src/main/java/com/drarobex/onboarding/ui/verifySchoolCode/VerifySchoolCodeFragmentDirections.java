// Written by hand as Safe Args would generate it (the build has no Safe Args plugin).
package com.drarobex.onboarding.ui.verifySchoolCode;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.drarobex.onboarding.R;
import com.drarobex.onboarding.model.VerifySchoolCodeModel;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Has no instances and only gives out actions through the static factory below.
 */
public class VerifySchoolCodeFragmentDirections {
  private VerifySchoolCodeFragmentDirections() {
  }

  /**
   * Builds the navigation action that carries the chosen school-code model as its only argument.
   */
  @NonNull
  public static ActionVerifySchoolCodeFragmentToConfirmSchoolFragment actionVerifySchoolCodeFragmentToConfirmSchoolFragment(
      @NonNull VerifySchoolCodeModel selectClassInfo) {
    return new ActionVerifySchoolCodeFragmentToConfirmSchoolFragment(selectClassInfo);
  }

  public static class ActionVerifySchoolCodeFragmentToConfirmSchoolFragment implements NavDirections {
    /**
     * Keeps arguments by name, and the same name is used as the Bundle key in getArguments.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionVerifySchoolCodeFragmentToConfirmSchoolFragment(
        @NonNull VerifySchoolCodeModel selectClassInfo) {
      // @NonNull is only an annotation, so a null from a Java caller is rejected here at
      // construction.
      if (selectClassInfo == null) {
        throw new IllegalArgumentException("Argument \"selectClassInfo\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("selectClassInfo", selectClassInfo);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public VerifySchoolCodeModel getSelectClassInfo() {
      // Unchecked cast. The constructor stores only a VerifySchoolCodeModel under this key.
      return (VerifySchoolCodeModel) arguments.get("selectClassInfo");
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("selectClassInfo")) {
        VerifySchoolCodeModel selectClassInfo = (VerifySchoolCodeModel) arguments.get("selectClassInfo");
        // Picks the Bundle type at runtime. Parcelable comes first and Serializable is the
        // fallback. A type that is neither makes getArguments throw, and the action can't be built
        // into a Bundle.
        if (Parcelable.class.isAssignableFrom(VerifySchoolCodeModel.class) || selectClassInfo == null) {
          __result.putParcelable("selectClassInfo", Parcelable.class.cast(selectClassInfo));
        } else if (Serializable.class.isAssignableFrom(VerifySchoolCodeModel.class)) {
          __result.putSerializable("selectClassInfo", Serializable.class.cast(selectClassInfo));
        } else {
          throw new UnsupportedOperationException(VerifySchoolCodeModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @Override
    public int getActionId() {
      // The action's id in the navigation graph, used by NavController to find the destination.
      return R.id.action_verifySchoolCodeFragment_to_confirmSchoolFragment;
    }
  }
}
