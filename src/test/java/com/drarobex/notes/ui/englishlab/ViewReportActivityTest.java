/*
 * Starts the server, opens a teacher's report, and waits for a student name on the first page. It
 * then moves to the second page, picks the first grade in its dialog, and checks the class rows.
 * Last, it taps download and reads the sheet file until it has the picked class. The second test
 * opens a class group's student list from intent extras.
 */
package com.drarobex.notes.ui.englishlab;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.drarobex.notes.R;
import com.drarobex.notes.testing.StandInServer;
import com.drarobex.notes.ui.Home;
import com.drarobex.notes.ui.englishlab.dohomework.model.EnglishLabUserModel;
import com.drarobex.notes.ui.englishlab.viewreport.ViewReportActivity;
import com.drarobex.notes.ui.englishlab.viewreport.detail.ClassGroupListActivity;
import com.drarobex.notes.utils.BundleUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** English lab: a teacher's report (top students; classes of a picked grade; the download) and a class's students. */
@RunWith(RobolectricTestRunner.class)
public class ViewReportActivityTest {

    @Test
    public void summaryThenDetailOfPickedGrade() {
        // The server must be running before the activity is built, since the activity asks for its
        // data during setup.
        StandInServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewReportActivity.class)
                .putExtra("english_report_selected_teacher_grade", new EnglishLabUserModel("101", "Tara Rao", "7", "", "11"));
        ViewReportActivity activity = Robolectric.buildActivity(ViewReportActivity.class, intent).setup().get();
        Home.waitFor(() -> Home.shows(activity, "Anya Shah"));

        ((ViewPager2) activity.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        // After the move to page 1, the grade dialog is found by its simple class name through
        // dialog(). The wait lasts until its view exists.
        Home.waitFor(() -> dialog(activity) != null && dialog(activity).getView() != null);
        View picker = dialog(activity).getView();
        RecyclerView grades = picker.findViewById(R.id.rvGradeList);
        // Measured and laid out so row 0 has a holder, as in the showcase test.
        grades.measure(0, 0);
        grades.layout(0, 0, 480, 800);
        // The click goes to the grade text inside row 0, not the row itself, and is then confirmed
        // with submit.
        grades.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvGradeText).performClick();
        picker.findViewById(R.id.btnSubmit).performClick();
        RecyclerView classes = activity.findViewById(R.id.rvGradeWiseList);
        Home.waitFor(() -> classes.getAdapter() != null && classes.getAdapter().getItemCount() == 2);
        // Row 1 of the two classes is bound by hand to check its label.
        RecyclerView.ViewHolder row = classes.getAdapter().createViewHolder(classes, classes.getAdapter().getItemViewType(1));
        classes.getAdapter().bindViewHolder(row, 1);
        assertTrue(Home.shows(row.itemView, "Class 3 A"));

        Home.tap(activity.findViewById(R.id.ivDownload));
        File sheet = new File(Environment.getExternalStorageDirectory(), "Download/ExampleApp/exampleapp_student_report.xlsx");
        Home.waitFor(sheet::exists);
        // read returns an empty string on IOException, so the wait keeps polling while the file is
        // unreadable. The sheet must name the picked class and not the other grade's class.
        Home.waitFor(() -> read(sheet).contains("Class 3 A") && !read(sheet).contains("Class 4 B"));
    }

    @Test
    public void classGroupListsItsStudents() {
        StandInServer.start();
        // Group id 501, group name, last-updated time, and user id are all passed as extras to the
        // activity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassGroupListActivity.class)
                .putExtra(BundleUtils.GROUP_ID, 501).putExtra(BundleUtils.GROUP_NAME, "Class 3 A")
                .putExtra(BundleUtils.LAST_UPDATED, "2024-06-10 10:00:00").putExtra("user_id", "101");
        ClassGroupListActivity activity = Robolectric.buildActivity(ClassGroupListActivity.class, intent).setup().get();
        Home.waitFor(() -> Home.shows(activity, "Rohan Mehta"));
    }

    /**
     * Decodes the whole file as UTF-8 and returns an empty string if reading fails.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Returns the first fragment that is a DialogFragment with that simple name, or null until it
     * has been added.
     */
    private static DialogFragment dialog(ViewReportActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.getClass().getSimpleName().equals("DetailShowGradeListDialogFragment")) {
                return (DialogFragment) f;
            }
        }
        return null;
    }
}
