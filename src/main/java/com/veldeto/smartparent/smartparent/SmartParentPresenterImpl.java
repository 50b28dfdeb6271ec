/*
 * Resolves the logged-in user from the loggedInUserId preference on each call and looks up the
 * children listed in that user's child_list JSON array of ids. Their first names and class names
 * become drawer profiles. selectUser stores the chosen id in the same "testpref" file
 * AttendanceFragment reads, then asks the view to refresh. Every call back to the view is skipped
 * once destroy has cleared it.
 */
package com.veldeto.smartparent.smartparent;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.Data.StudentRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.Student;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.veldeto.smartparent.edairy.NutritionFragment;
import com.veldeto.smartparent.quartz.AttendanceFragment;
import com.veldeto.smartparent.tracking.TrackingFragment;
import com.veldeto.smartparent.utils.CommonMethod;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Reads the logged-in parent and their children (the account header profiles), keeps the selected
 * child in "testpref" studentId and builds the hub's tab fragments.
 */
public class SmartParentPresenterImpl implements SmartParentPresenter {

    private static final String TAG = "SmartParentPresenter";

    private final Context context;
    /**
     * Not final because destroy sets it to null; each use checks for null.
     */
    private SmartParentView view;
    private final UserRepository userRepository;
    private final StudentRepository studentRepository;

    public SmartParentPresenterImpl(Context context, SmartParentView view) {
        this.context = context;
        this.view = view;
        userRepository = new UserRepository(context);
        studentRepository = new StudentRepository(context);
    }

    private User loggedInUser() {
        String userId = CommonMethod.getPreference(context, "loggedInUserId", "");
        // An empty stored id means no login and skips the database lookup.
        return userId.isEmpty() ? null : userRepository.getUserById(userId);
    }

    @Override
    public void resume() {
        if (view != null) {
            // The count is cast to int for the view.
            view.updateUnreadCount((int) new NoteRepository(context).countUnreadNotes());
        }
    }

    @Override
    public boolean isLoggedIn() {
        return loggedInUser() != null;
    }

    @Override
    public Vector<Fragment> getFragments() {
        // Tab order is attendance, nutrition, tracking, and each call creates new fragment
        // instances.
        Vector<Fragment> fragments = new Vector<>();
        fragments.add(new AttendanceFragment());
        fragments.add(new NutritionFragment());
        fragments.add(new TrackingFragment());
        return fragments;
    }

    private List<Student> children() {
        List<Student> students = new ArrayList<>();
        User user = loggedInUser();
        // A missing user or child list gives an empty list rather than null.
        if (user == null || user.child_list == null) {
            return students;
        }
        try {
            JSONArray ids = new JSONArray(user.child_list);
            for (int i = 0; i < ids.length(); i++) {
                Student student = studentRepository.getStudentById(ids.getString(i));
                // Ids with no stored student are skipped.
                if (student != null) {
                    students.add(student);
                }
            }
        } catch (JSONException e) {
            // A malformed list stops the loop; children already found are still returned.
            UoloLogger.logException(TAG, "JSONException", e);
        }
        return students;
    }

    @Override
    public List<IProfile> getProfiles() {
        List<IProfile> profiles = new ArrayList<>();
        for (Student student : children()) {
            // The profile name is the child's first name, which resolveUserId maps back through
            // getPidByFirstName.
            profiles.add(new ProfileDrawerItem().withName(student.fname).withEmail(student.class_name));
        }
        return profiles;
    }

    @Override
    public void selectUser(String userId) {
        if (userId == null) {
            return;
        }
        // Written with apply, so the file is updated in the background while the in-memory value
        // is visible at once to the fragments refreshed next.
        context.getSharedPreferences("testpref", Context.MODE_PRIVATE).edit().putString("studentId", userId).apply();
        if (view != null) {
            view.refreshFragments();
        }
    }

    @Override
    public void refreshProfiles() {
        if (view != null) {
            // Only hides the progress dialog; the profile list itself is rebuilt by getProfiles.
            view.hideProgressDialog();
        }
    }

    @Override
    public void destroy() {
        view = null;
    }

    @Override
    public String resolveUserId(String id) {
        return studentRepository.getPidByFirstName(id);
    }
}
