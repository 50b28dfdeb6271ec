/*
 * Logs in as a teacher and opens the showcase with a user list extra. A grade dialog opens by
 * itself, and picking its first row loads that grade's showcased submissions. Then the report and
 * homework buttons are tapped, and the activities they start are read in order from the shadow.
 */
package com.drarobex.notes.ui.englishlab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;
import com.drarobex.notes.ui.Home;
import com.drarobex.notes.ui.englishlab.dohomework.EnglishLabWebViewActivity;
import com.drarobex.notes.ui.englishlab.dohomework.UoloSpeakShowCaseActivity;
import com.drarobex.notes.ui.englishlab.dohomework.model.EnglishLabUserModel;
import com.drarobex.notes.ui.englishlab.viewreport.ViewReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** English lab showcase: a teacher picks a grade and hears its showcased submissions; report and homework open from it. */
@RunWith(RobolectricTestRunner.class)
public class ShowCaseTest {

    @Test
    public void teacherPicksGradeThenOpensReportAndHomework() {
        // The login happens before the activity is built, so the showcase runs as that teacher.
        Home.logIn("9876500001", "teacher1");
        ArrayList<EnglishLabUserModel> users = new ArrayList<>();
        users.add(new EnglishLabUserModel("101", "Tara Rao", "7", "", "11"));
        // The user list goes in as a parcelable extra under the key exactly as written.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UoloSpeakShowCaseActivity.class)
                .putParcelableArrayListExtra("ALL_uSers_LIST_DATA", users);
        UoloSpeakShowCaseActivity showcase = Robolectric.buildActivity(UoloSpeakShowCaseActivity.class, intent).setup().get();
        // Waits for a showing dialog, since the test never opens the grade picker itself.
        Home.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog gradeDialog = ShadowDialog.getLatestDialog();
        RecyclerView grades = find(gradeDialog.getWindow().getDecorView());
        // Measuring and laying out the list gives it a size, so it creates view holders. Without
        // this, findViewHolderForAdapterPosition returns null.
        grades.measure(0, 0);
        grades.layout(0, 0, 480, 800);
        grades.findViewHolderForAdapterPosition(0).itemView.performClick();  // Class 3

        RecyclerView submissions = showcase.findViewById(R.id.rv_selected_submission);
        Home.waitFor(() -> submissions.getAdapter().getItemCount() == 1);
        // The submissions list is not laid out, so a holder is created and bound by hand for row 0
        // and its view is searched for the title.
        RecyclerView.ViewHolder row = submissions.getAdapter().createViewHolder(submissions, submissions.getAdapter().getItemViewType(0));
        submissions.getAdapter().bindViewHolder(row, 0);
        assertTrue(Home.shows(row.itemView, "Week 1: My family"));

        Home.tap(showcase.findViewById(R.id.ivViewReport));
        // getNextStartedActivity removes each intent it returns, so the next call sees only the
        // homework intent.
        assertEquals(ViewReportActivity.class.getName(), shadowOf(showcase).getNextStartedActivity().getComponent().getClassName());
        Home.tap(showcase.findViewById(R.id.ivDoHomeWork));
        Intent homework = shadowOf(showcase).getNextStartedActivity();
        assertEquals(EnglishLabWebViewActivity.class.getName(), homework.getComponent().getClassName());
        // The grade extra "3" follows from picking row 0 in the dialog.
        assertEquals("3", homework.getStringExtra("grade"));
    }

    /**
     * Searches depth-first and returns the first RecyclerView found, or null if the tree has none.
     */
    private static RecyclerView find(android.view.View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
