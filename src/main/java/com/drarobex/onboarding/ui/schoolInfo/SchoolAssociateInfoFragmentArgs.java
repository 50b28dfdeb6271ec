/*
 * Rebuilds the optional boolean navigation argument "isAssociate" from a Bundle through
 * fromBundle, and offers equals, hashCode and toString based on its value. The value lives in a
 * private map, so whether it was supplied shows as whether the key is present, with no default
 * value.
 */
package com.drarobex.onboarding.ui.schoolInfo;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class SchoolAssociateInfoFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private SchoolAssociateInfoFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static SchoolAssociateInfoFragmentArgs fromBundle(@NonNull Bundle bundle) {
    SchoolAssociateInfoFragmentArgs __result = new SchoolAssociateInfoFragmentArgs();
    bundle.setClassLoader(SchoolAssociateInfoFragmentArgs.class.getClassLoader());
    // A missing key is not an error here; the map simply stays empty.
    if (bundle.containsKey("isAssociate")) {
      boolean isAssociate;
      isAssociate = bundle.getBoolean("isAssociate");
      __result.arguments.put("isAssociate", isAssociate);
    }
    return __result;
  }

  public boolean isAssociate() {
    // Unboxes the stored Boolean. If the bundle lacked the key, the map returns null and the cast
    // throws NullPointerException, so call this only when the key is known to be present.
    return (boolean) arguments.get("isAssociate");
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
    SchoolAssociateInfoFragmentArgs that = (SchoolAssociateInfoFragmentArgs) object;
    if (arguments.containsKey("isAssociate") != that.arguments.containsKey("isAssociate")) {
      return false;
    }
    if (arguments.containsKey("isAssociate") && isAssociate() != that.isAssociate()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // An absent value and false both hash to 31*1+0 = 31, and true hashes to 32.
    result = 31 * result + (arguments.containsKey("isAssociate") && isAssociate() ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "SchoolAssociateInfoFragmentArgs{"
        + "isAssociate=" + arguments.get("isAssociate")
        + "}";
  }
}
