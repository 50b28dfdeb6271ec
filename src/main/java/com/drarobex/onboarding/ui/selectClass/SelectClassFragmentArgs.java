/*
 * Reads the single required navigation argument "selectClassInfo" from a Bundle and holds it for
 * the receiving screen. fromBundle either returns a fully populated instance or throws, so
 * getSelectClassInfo can rely on a non-null value, and equals, hashCode and toString work off that
 * one entry.
 */
package com.drarobex.onboarding.ui.selectClass;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import com.drarobex.onboarding.model.VerifySchoolCodeModel;

import java.io.Serializable;
import java.util.HashMap;

public class SelectClassFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private SelectClassFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static SelectClassFragmentArgs fromBundle(@NonNull Bundle bundle) {
    SelectClassFragmentArgs __result = new SelectClassFragmentArgs();
    // Points unmarshalling at this class's loader so that a VerifySchoolCodeModel stored in the
    // bundle can be rebuilt.
    bundle.setClassLoader(SelectClassFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("selectClassInfo")) {
      VerifySchoolCodeModel selectClassInfo;
      // The test is on the declared class, not the value, so it decides the same way on every
      // call. A model that is neither Parcelable nor Serializable fails here before anything is
      // read.
      if (Parcelable.class.isAssignableFrom(VerifySchoolCodeModel.class) || Serializable.class.isAssignableFrom(VerifySchoolCodeModel.class)) {
        selectClassInfo = (VerifySchoolCodeModel) bundle.get("selectClassInfo");
      } else {
        throw new UnsupportedOperationException(VerifySchoolCodeModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      // A key that is present with a null value is rejected just like a missing key below.
      if (selectClassInfo == null) {
        throw new IllegalArgumentException("Argument \"selectClassInfo\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("selectClassInfo", selectClassInfo);
    } else {
      throw new IllegalArgumentException("Required argument \"selectClassInfo\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  public VerifySchoolCodeModel getSelectClassInfo() {
    return (VerifySchoolCodeModel) arguments.get("selectClassInfo");
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || getClass() != object.getClass()) {
      return false;
    }
    SelectClassFragmentArgs that = (SelectClassFragmentArgs) object;
    if (arguments.containsKey("selectClassInfo") != that.arguments.containsKey("selectClassInfo")) {
      return false;
    }
    if (getSelectClassInfo() != null ? !getSelectClassInfo().equals(that.getSelectClassInfo()) : that.getSelectClassInfo() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // With one field the hash is 31 plus the model's hash, or 31 when the model is null.
    result = 31 * result + (getSelectClassInfo() != null ? getSelectClassInfo().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "SelectClassFragmentArgs{"
        + "selectClassInfo=" + getSelectClassInfo()
        + "}";
  }
}
