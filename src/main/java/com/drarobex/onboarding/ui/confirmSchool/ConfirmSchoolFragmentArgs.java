/*
 * Rebuilds the confirm-school screen's single argument, a VerifySchoolCodeModel under the key
 * "selectClassInfo", from a navigation Bundle. The constructor is private, so fromBundle is the
 * only way to get an instance. fromBundle throws rather than return an object without the
 * argument, so the getter, equals, hashCode and toString all read a value that is present and
 * non-null.
 */
package com.drarobex.onboarding.ui.confirmSchool;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import com.drarobex.onboarding.model.VerifySchoolCodeModel;

import java.io.Serializable;
import java.util.HashMap;

public class ConfirmSchoolFragmentArgs implements NavArgs {
	private final HashMap arguments = new HashMap();

	private ConfirmSchoolFragmentArgs() {
	}

	@SuppressWarnings("unchecked")
	@NonNull
	public static ConfirmSchoolFragmentArgs fromBundle(@NonNull Bundle bundle) {
		ConfirmSchoolFragmentArgs __result = new ConfirmSchoolFragmentArgs();
		// The class loader must be set before bundle.get so that the stored model can be unpacked
		// into the app's own class.
		bundle.setClassLoader(ConfirmSchoolFragmentArgs.class.getClassLoader());
		if (bundle.containsKey("selectClassInfo")) {
			// The type check depends only on the model class, so for a given build this branch
			// either always reads the value or always throws.
			if (Parcelable.class.isAssignableFrom(VerifySchoolCodeModel.class)
				|| Serializable.class.isAssignableFrom(VerifySchoolCodeModel.class)) {
				VerifySchoolCodeModel selectClassInfo =
					(VerifySchoolCodeModel) bundle.get("selectClassInfo");
				if (selectClassInfo == null) {
					throw new IllegalArgumentException(
						"Argument \"selectClassInfo\" is marked as non-null "
							+ "but was passed a null value.");
				}
				__result.arguments.put("selectClassInfo", selectClassInfo);
			}
			else {
				throw new UnsupportedOperationException(
					VerifySchoolCodeModel.class.getName()
						+ " must implement Parcelable or Serializable or must"
						+ " be an Enum.");
			}
		}
		else {
			throw new IllegalArgumentException(
				"Required argument \"selectClassInfo\" is missing and does not"
					+ " have an android:defaultValue");
		}
		return __result;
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
		ConfirmSchoolFragmentArgs that =
			(ConfirmSchoolFragmentArgs) object;
		if (arguments.containsKey("selectClassInfo")
			!= that.arguments.containsKey("selectClassInfo")) {
			return false;
		}
		if (getSelectClassInfo() != null
			? !getSelectClassInfo().equals(that.getSelectClassInfo())
			: that.getSelectClassInfo() != null) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int result = 1;
		// With one field the result is 31 plus the model's hash, or 31 if it were null.
		result = 31 * result
			+ (getSelectClassInfo() != null ? getSelectClassInfo().hashCode()
			: 0);
		return result;
	}

	@Override
	public String toString() {
		return "ConfirmSchoolFragmentArgs{"
			+ "selectClassInfo=" + getSelectClassInfo()
			+ "}";
	}
}
