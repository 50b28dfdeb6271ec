/*
 * Reconstructs the three arguments the student-list screen needs, "selectClassInfo", "studentList"
 * and "selectedClassArray", from the Bundle that SelectClassFragmentDirections' action produces.
 * fromBundle checks them in that order and throws on the first one that is missing or null. An
 * instance that exists therefore always holds all three, and the @NonNull getters can return their
 * casts directly. equals, hashCode and toString compare and print the same three entries.
 */
package com.drarobex.onboarding.ui.studentList;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import com.drarobex.onboarding.model.StudentListResponseModel;
import com.drarobex.onboarding.model.VerifySchoolCodeModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class StudentListFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private StudentListFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static StudentListFragmentArgs fromBundle(@NonNull Bundle bundle) {
    StudentListFragmentArgs __result = new StudentListFragmentArgs();
    // Lets the bundle rebuild the two model objects with this class's loader when their values are
    // unmarshalled.
    bundle.setClassLoader(StudentListFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("selectClassInfo")) {
      VerifySchoolCodeModel selectClassInfo;
      // The check is on the declared model type, so it decides the same way on every call, before
      // the value is read.
      if (Parcelable.class.isAssignableFrom(VerifySchoolCodeModel.class) || Serializable.class.isAssignableFrom(VerifySchoolCodeModel.class)) {
        selectClassInfo = (VerifySchoolCodeModel) bundle.get("selectClassInfo");
      } else {
        throw new UnsupportedOperationException(VerifySchoolCodeModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      if (selectClassInfo == null) {
        throw new IllegalArgumentException("Argument \"selectClassInfo\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("selectClassInfo", selectClassInfo);
    } else {
      throw new IllegalArgumentException("Required argument \"selectClassInfo\" is missing and does not have an android:defaultValue");
    }
    // This point is reached only after selectClassInfo has been stored. If studentList is then
    // missing, the partly filled instance is discarded along with the exception.
    if (bundle.containsKey("studentList")) {
      StudentListResponseModel studentList;
      if (Parcelable.class.isAssignableFrom(StudentListResponseModel.class) || Serializable.class.isAssignableFrom(StudentListResponseModel.class)) {
        studentList = (StudentListResponseModel) bundle.get("studentList");
      } else {
        throw new UnsupportedOperationException(StudentListResponseModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      if (studentList == null) {
        throw new IllegalArgumentException("Argument \"studentList\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("studentList", studentList);
    } else {
      throw new IllegalArgumentException("Required argument \"studentList\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("selectedClassArray")) {
      ArrayList selectedClassArray;
      // ArrayList implements Serializable, so this test always passes.
      if (Parcelable.class.isAssignableFrom(ArrayList.class) || Serializable.class.isAssignableFrom(ArrayList.class)) {
        // The cast is to the raw ArrayList, so element types are not checked here; a wrong element
        // type only shows up where the list is used.
        selectedClassArray = (ArrayList) bundle.get("selectedClassArray");
      } else {
        throw new UnsupportedOperationException(ArrayList.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      // An empty list passes; only a null value is rejected.
      if (selectedClassArray == null) {
        throw new IllegalArgumentException("Argument \"selectedClassArray\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("selectedClassArray", selectedClassArray);
    } else {
      throw new IllegalArgumentException("Required argument \"selectedClassArray\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  /**
   * Returns the map entry without a null check. This holds because the constructor is private and
   * fromBundle builds instances only with all three entries present.
   */
  @NonNull
  public VerifySchoolCodeModel getSelectClassInfo() {
    return (VerifySchoolCodeModel) arguments.get("selectClassInfo");
  }

  @NonNull
  public StudentListResponseModel getStudentList() {
    return (StudentListResponseModel) arguments.get("studentList");
  }

  @NonNull
  public ArrayList getSelectedClassArray() {
    return (ArrayList) arguments.get("selectedClassArray");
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
    StudentListFragmentArgs that = (StudentListFragmentArgs) object;
    if (arguments.containsKey("selectClassInfo") != that.arguments.containsKey("selectClassInfo")) {
      return false;
    }
    if (getSelectClassInfo() != null ? !getSelectClassInfo().equals(that.getSelectClassInfo()) : that.getSelectClassInfo() != null) {
      return false;
    }
    if (arguments.containsKey("studentList") != that.arguments.containsKey("studentList")) {
      return false;
    }
    if (getStudentList() != null ? !getStudentList().equals(that.getStudentList()) : that.getStudentList() != null) {
      return false;
    }
    if (arguments.containsKey("selectedClassArray") != that.arguments.containsKey("selectedClassArray")) {
      return false;
    }
    // List equality is element by element in order, so the same classes selected in a different
    // order make two instances unequal.
    if (getSelectedClassArray() != null ? !getSelectedClassArray().equals(that.getSelectedClassArray()) : that.getSelectedClassArray() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Unlike the action's hash, this one has no action-id term: with all three field hashes at 0
    // the result is 31*31*31 = 29791.
    result = 31 * result + (getSelectClassInfo() != null ? getSelectClassInfo().hashCode() : 0);
    result = 31 * result + (getStudentList() != null ? getStudentList().hashCode() : 0);
    result = 31 * result + (getSelectedClassArray() != null ? getSelectedClassArray().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "StudentListFragmentArgs{"
        + "selectClassInfo=" + getSelectClassInfo()
        + ", studentList=" + getStudentList()
        + ", selectedClassArray=" + getSelectedClassArray()
        + "}";
  }
}
