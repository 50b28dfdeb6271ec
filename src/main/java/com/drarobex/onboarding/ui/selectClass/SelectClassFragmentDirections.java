/*
 * Builds the navigation action from the class-selection screen to the student-list screen,
 * together with its three required arguments. The static factory delegates to a private
 * constructor that checks each argument for null and stores it in a map under a fixed string key.
 * getArguments later copies those entries into a Bundle, which StudentListFragmentArgs.fromBundle
 * reads back on the receiving side, so the key strings in both places must stay identical.
 * getActionId ties every instance to one navigation action resource, and equals and hashCode cover
 * both the arguments and that id.
 */
package com.drarobex.onboarding.ui.selectClass;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.drarobex.onboarding.R;
import com.drarobex.onboarding.model.StudentListResponseModel;
import com.drarobex.onboarding.model.VerifySchoolCodeModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class SelectClassFragmentDirections {
  @NonNull
  public static ActionSelectClassFragmentToStudentListFragment actionSelectClassFragmentToStudentListFragment(
      @NonNull VerifySchoolCodeModel selectClassInfo, @NonNull StudentListResponseModel studentList,
      @NonNull ArrayList selectedClassArray) {
    return new ActionSelectClassFragmentToStudentListFragment(selectClassInfo, studentList, selectedClassArray);
  }

  public static class ActionSelectClassFragmentToStudentListFragment implements NavDirections {
    /**
     * Raw map from argument name to value; each getter casts the value back to the type stored
     * under its key.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionSelectClassFragmentToStudentListFragment(
        @NonNull VerifySchoolCodeModel selectClassInfo, @NonNull StudentListResponseModel studentList,
        @NonNull ArrayList selectedClassArray) {
      // The checks run in parameter order, so when several arguments are null the exception names
      // the first one.
      if (selectClassInfo == null) {
        throw new IllegalArgumentException("Argument \"selectClassInfo\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("selectClassInfo", selectClassInfo);
      if (studentList == null) {
        throw new IllegalArgumentException("Argument \"studentList\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("studentList", studentList);
      if (selectedClassArray == null) {
        throw new IllegalArgumentException("Argument \"selectedClassArray\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("selectedClassArray", selectedClassArray);
    }

    @SuppressWarnings("unchecked")
    @Override
    @NonNull
    public Bundle getArguments() {
      // A fresh Bundle is built on each call from the map's current entries.
      Bundle __result = new Bundle();
      if (arguments.containsKey("selectClassInfo")) {
        VerifySchoolCodeModel selectClassInfo = (VerifySchoolCodeModel) arguments.get("selectClassInfo");
        // Parcelable is preferred over Serializable when the declared type allows both. The null
        // test cannot succeed because the constructor rejects nulls, so only the type test chooses
        // the branch.
        if (Parcelable.class.isAssignableFrom(VerifySchoolCodeModel.class) || selectClassInfo == null) {
          __result.putParcelable("selectClassInfo", (Parcelable) Parcelable.class.cast(selectClassInfo));
        } else if (Serializable.class.isAssignableFrom(VerifySchoolCodeModel.class)) {
          __result.putSerializable("selectClassInfo", (Serializable) Serializable.class.cast(selectClassInfo));
        } else {
          throw new UnsupportedOperationException(VerifySchoolCodeModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      if (arguments.containsKey("studentList")) {
        StudentListResponseModel studentList = (StudentListResponseModel) arguments.get("studentList");
        // The same choice applies to the student list: which put method runs depends only on
        // whether StudentListResponseModel implements Parcelable.
        if (Parcelable.class.isAssignableFrom(StudentListResponseModel.class) || studentList == null) {
          __result.putParcelable("studentList", (Parcelable) Parcelable.class.cast(studentList));
        } else if (Serializable.class.isAssignableFrom(StudentListResponseModel.class)) {
          __result.putSerializable("studentList", (Serializable) Serializable.class.cast(studentList));
        } else {
          throw new UnsupportedOperationException(StudentListResponseModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      if (arguments.containsKey("selectedClassArray")) {
        ArrayList selectedClassArray = (ArrayList) arguments.get("selectedClassArray");
        // ArrayList implements Serializable but not Parcelable, so this list always goes through
        // putSerializable, and its elements must themselves be serializable for the bundle to be
        // written out.
        if (Parcelable.class.isAssignableFrom(ArrayList.class) || selectedClassArray == null) {
          __result.putParcelable("selectedClassArray", (Parcelable) Parcelable.class.cast(selectedClassArray));
        } else if (Serializable.class.isAssignableFrom(ArrayList.class)) {
          __result.putSerializable("selectedClassArray", (Serializable) Serializable.class.cast(selectedClassArray));
        } else {
          throw new UnsupportedOperationException(ArrayList.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @Override
    public int getActionId() {
      // This id is constant for every instance, yet it is still mixed into equals and hashCode
      // below.
      return R.id.action_selectClassFragment_to_studentListFragment;
    }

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
      ActionSelectClassFragmentToStudentListFragment that = (ActionSelectClassFragmentToStudentListFragment) object;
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
      // ArrayList equality compares elements in order, so the same classes selected in a different
      // order make two actions unequal.
      if (getSelectedClassArray() != null ? !getSelectedClassArray().equals(that.getSelectedClassArray()) : that.getSelectedClassArray() != null) {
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
      // The fields fold in as (((31 + h1) * 31 + h2) * 31 + h3) * 31 + actionId, and int overflow
      // wraps silently. For example, with h1 = h2 = h3 = 0 the result is 31^4 = 923521 plus the
      // action id.
      result = 31 * result + (getSelectClassInfo() != null ? getSelectClassInfo().hashCode() : 0);
      result = 31 * result + (getStudentList() != null ? getStudentList().hashCode() : 0);
      result = 31 * result + (getSelectedClassArray() != null ? getSelectedClassArray().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Lists the action id first, then each argument through its own toString.
      return "ActionSelectClassFragmentToStudentListFragment(actionId=" + getActionId() + "){"
          + "selectClassInfo=" + getSelectClassInfo()
          + ", studentList=" + getStudentList()
          + ", selectedClassArray=" + getSelectedClassArray()
          + "}";
    }
  }
}
