/*
 * Drives OnBoardActivity through the add-child flow against StandInServer. openSchoolCodeScreen
 * enters the mobile number, reads the OTP from the server's store, types it one digit per box and
 * continues to the school-code screen; two tests start from there. One picks the school, class and
 * student and expects NoteListActivity plus the child saved locally. Another opens the video
 * language list, recreates the activity and picks a language. A third publishes a student list
 * into the view model and checks search. The type and click helpers idle the main looper after
 * each action, and waitFor polls until the next screen appears.
 */
package com.drarobex.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.constant.BundleConstants;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.testing.StandInServer;
import com.drarobex.onboarding.data.repository.UserRepositoryImpl;
import com.drarobex.onboarding.di.OnBoardingPreferences;
import com.drarobex.onboarding.di.RetrofitClient;
import com.drarobex.onboarding.di.ViewModelFactory;
import com.drarobex.onboarding.model.ClassModel;
import com.drarobex.onboarding.model.StudentListResponseModel;
import com.drarobex.onboarding.model.StudentModel;
import com.drarobex.onboarding.model.UserModel;
import com.drarobex.onboarding.ui.OnBoardActivity;
import com.drarobex.onboarding.ui.studentList.SelectClassAndStudentListViewModel;
import com.drarobex.onboarding.ui.verifySchoolCode.PlayGetSchoolCodeVideo;
import com.drarobex.onboarding.ui.verifySchoolCode.VerifySchoolCodeFragment;
import com.drarobex.standin.Store;
import com.google.android.material.chip.ChipGroup;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Adding a child from the profile: mobile, typed OTP, school code, school, class, student, then the home. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AddChildOnBoardingTest {
    /**
     * The number typed at log-in. The OTP is looked up by it, and the saved preference is compared
     * to it.
     */
    private static final String PHONE = "9876500003";
    /**
     * Kept so a test can recreate the activity. After recreate, activity must be read from it
     * again.
     */
    private ActivityController<OnBoardActivity> screen;
    private OnBoardActivity activity;

    @Test
    public void addsTheChildAndOpensTheHome() throws Exception {
        openSchoolCodeScreen();
        type(R.id.etEnterSchoolCode, "GVS11SCH");
        click(R.id.btnContinue);
        // Each next screen arrives asynchronously, so each step waits for a view of that screen
        // before acting on it.
        waitFor(() -> view(R.id.btnConfirm) != null);
        click(R.id.btnConfirm);
        waitFor(() -> view(R.id.chipGroupClassName) != null);
        ChipGroup grades = (ChipGroup) view(R.id.chipGroupClassName);
        // Clicks only the chip whose tag is "3". Other chips are left as they are.
        for (int i = 0; i < grades.getChildCount(); i++) {
            if ("3".equals(grades.getChildAt(i).getTag())) grades.getChildAt(i).performClick();
        }
        click(R.id.btnContinue);
        waitFor(() -> view(R.id.rvStudentList) != null);

        RecyclerView students = (RecyclerView) view(R.id.rvStudentList);
        // Rows get view holders only once the list is measured and laid out, so it is laid out at
        // 1080x1920 before holders are looked up.
        students.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        students.layout(0, 0, 1080, 1920);
        for (int i = 0; i < students.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = students.findViewHolderForAdapterPosition(i);
            // A row with no holder yet is skipped instead of dereferenced.
            TextView name = row == null ? null : row.itemView.findViewById(R.id.tvStudentName);
            if (name != null && "Rohan Mehta".contentEquals(name.getText())) row.itemView.performClick();
        }
        click(R.id.btnContinue);

        // peek leaves the intent queued, so getNextStartedActivity on the next line still returns
        // it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.drarobex.notes.ui.notelist.NoteListActivity", home.getComponent().getClassName());
        // The home must open as from log-in (true), unlike the reopen case where from_login is
        // false.
        assertTrue(home.getBooleanExtra("from_login", false));
        // The added child's user record must already be saved locally when the home is launched.
        assertNotNull(new UserRepository(App.getContext()).getUserById("302"));
    }

    /** The school-code video's language list, open when the screen turns: it comes back with its languages, and a pick plays that video. */
    @Test
    public void languageListOutlivesARotationAndItsPickPlaysTheVideo() throws Exception {
        openSchoolCodeScreen();
        click(R.id.ivVideoIcon);
        // The language dialog shows after the click returns, so this waits until the dialog holds
        // the language list.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.languagesRecyclerView) != null);
        // recreate rebuilds the activity as on rotation. The field is reassigned because the old
        // instance is destroyed.
        screen.recreate();
        activity = screen.get();
        shadowOf(Looper.getMainLooper()).idle();

        // The latest dialog is read again after recreation, so the list checked is the one shown
        // after the rotation.
        RecyclerView languages = ShadowDialog.getLatestDialog().findViewById(R.id.languagesRecyclerView);
        languages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        languages.layout(0, 0, 1080, 1920);
        // Position 1 must read Hindi, so the list needs at least two rows.
        TextView hindi = languages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvLanguageText);
        assertEquals("Hindi", hindi.getText().toString());
        hindi.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The lookup uses VerifySchoolCodeFragment's class name as the tag and expects a
        // PlayGetSchoolCodeVideo there, carrying the Hindi media URL in its arguments.
        Fragment video = activity.getSupportFragmentManager().findFragmentByTag(VerifySchoolCodeFragment.class.getName());
        assertTrue(video instanceof PlayGetSchoolCodeVideo);
        assertEquals("https://media-cdn.example/onboarding/school-code-hi.mp4", video.requireArguments().getString(BundleConstants.mediaUrl));
    }

    /** Mobile number, typed OTP and the account's Continue: the school-code screen. */
    private void openSchoolCodeScreen() throws Exception {
        // Starts StandInServer and keeps its Store, which supplies the OTP issued to PHONE.
        Store store = StandInServer.start();
        screen = Robolectric.buildActivity(OnBoardActivity.class,
                new Intent(App.getContext(), OnBoardActivity.class).putExtra("add_child", true)).setup();
        activity = screen.get();

        type(R.id.etMobileNo, PHONE);
        click(R.id.btnContinue);
        waitFor(() -> view(R.id.etvOtpFirst) != null);
        String otp = store.otp(PHONE);
        // The OTP is split into its first four characters, one per box. An OTP shorter than four
        // characters would make substring throw.
        for (int i = 0; i < 4; i++) {
            type(new int[]{R.id.etvOtpFirst, R.id.etvOtpSecond, R.id.etvOtpThird, R.id.etvOtpFourth}[i], otp.substring(i, i + 1));
        }
        click(R.id.btnVerify);
        waitFor(() -> view(R.id.btnContinueWith) != null);
        // Verification must also have saved the number in OnBoardingPreferences.
        assertEquals(PHONE, OnBoardingPreferences.INSTANCE.getMobileNumber());

        click(R.id.btnContinueWith);
        waitFor(() -> view(R.id.etEnterSchoolCode) != null);
    }

    @Test
    public void searchNarrowsAsTheNameIsTypedAndFindsOthersLater() {
        // No server is started: the student list is published straight into the view model below.
        activity = Robolectric.buildActivity(OnBoardActivity.class).setup().get();
        List<UserModel> users = Arrays.asList(new UserModel("301", "Anya Shah", "", false, false),
                new UserModel("302", "Rohan Mehta", "", false, false), new UserModel("303", "Rohit Shah", "", false, false));
        // Obtained through a ViewModelProvider owned by the activity, so a fragment that asks the
        // activity for this view model gets the same instance.
        new ViewModelProvider(activity, new ViewModelFactory(new UserRepositoryImpl(RetrofitClient.INSTANCE.getInstance())))
                .get(SelectClassAndStudentListViewModel.class).publishStudentList(new StudentListResponseModel(
                        Collections.singletonList(new StudentModel(new ClassModel("3", "Class 3"), users))));
        Navigation.findNavController(activity, R.id.navHostFragment).navigate(R.id.searchStudentFragment);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) view(R.id.recyclerView);

        // For "rohan", one of the three names matches. After clearing, "shah" matches two of them.
        typeOneByOne("rohan");
        assertEquals(1, list.getAdapter().getItemCount());
        ((EditText) view(R.id.etSearch)).setText("");
        typeOneByOne("shah");
        assertEquals(2, list.getAdapter().getItemCount());
    }

    private void typeOneByOne(String text) {
        // append adds one character at a time, so the search sees each prefix in turn. The looper
        // idles once, after the last character.
        for (char c : text.toCharArray()) ((EditText) view(R.id.etSearch)).append(String.valueOf(c));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        // Asserts that performClick found a listener, so clicking a view with none fails at that
        // step.
        assertTrue(view(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 times, 50 ms apart (about 15 s in all). The real sleep lets background
        // threads move, and the idle runs main-thread work. The final assert fails with "timed
        // out".
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
