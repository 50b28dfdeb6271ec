/*
 * Drives the newer student profile screen of parent 201 while the home is open, so its sync runs,
 * and checks the results in the Store: child 301's mobiles, access and document. open writes the
 * child's access level into the local database before the screen is built, which decides which
 * panels the test can use. Each flow runs through bottom sheets that sheet finds by fragment tag,
 * and confirm completes the shared OTP-then-pick-child steps. close tears down the screen, then
 * the home, then the websocket client singleton, so the next test starts without them.
 */
package com.drarobex.notes.ui.profile;

import static com.drarobex.notes.ui.Home.logIn;
import static com.drarobex.notes.ui.Home.shows;
import static com.drarobex.notes.ui.Home.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.services.UoloWebSocketClient;
import com.drarobex.notes.ui.Home;
import com.drarobex.notes.ui.profile.newProfile.StudentNewProfileActivity;
import com.drarobex.onboarding.ui.OnBoardActivity;
import com.drarobex.standin.Store;
import com.goodiebag.pinview.Pinview;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The newer student profile of the parent (201): numbers, verification, document, add child. */
@RunWith(RobolectricTestRunner.class)
public class StudentNewProfileActivityTest {
    /**
     * Returned by logIn; used to read OTPs and the server-side user records.
     */
    private Store store;
    private StudentNewProfileActivity screen;
    /**
     * Kept so that close and recreate can drive the screen's lifecycle.
     */
    private ActivityController<StudentNewProfileActivity> controller;

    /** Opened while the home's sync runs, whose profile updates refresh the student carousel. */
    private void open(String access) {
        store = logIn("9876500002", "parent1");
        Home.open();
        // The access level is written to the local database before the screen is built, so the
        // screen reads it on creation: tests using the verify and upload panels pass "level2", and
        // tests of numbers and add-child pass "level1".
        UserRepository users = new UserRepository(RuntimeEnvironment.getApplication());
        User child = users.getUserById("301");
        child.access = access;
        users.updateUser(child);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentNewProfileActivity.class).putExtra("user_id", "201");
        // setup runs create, start and resume, so the views exist when the test continues.
        controller = Robolectric.buildActivity(StudentNewProfileActivity.class, intent).setup();
        screen = controller.get();
        // The child's name shows only once the data has loaded, so tests start from a filled
        // screen.
        waitFor(() -> shows(screen, "Anya"));
    }

    /** The screen leaves EventBus and the sync client (which "fetch profile" starts) goes. */
    @After
    public void close() {
        // Null when open never ran or failed before building the screen.
        if (controller != null) controller.pause().stop().destroy();
        Home.close();
        // Drops the singleton so that the next test's client is created fresh.
        UoloWebSocketClient.destroyInstance();
    }

    /**
     * The sheet's fragment is added asynchronously and its view is created after that, so both are
     * awaited before the view is returned.
     */
    private View sheet(String tag) {
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
        Fragment f = screen.getSupportFragmentManager().findFragmentByTag(tag);
        waitFor(() -> f.getView() != null);
        return f.getView();
    }

    /**
     * The position must already be laid out; otherwise findViewHolderForAdapterPosition returns
     * null and this throws.
     */
    private static View row(View list, int position, int id) {
        return ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The OTP sheet, then the pick-the-child sheet; returns when the stand-in has the child's numbers changed. */
    private void confirm(String phone, String mobiles) {
        View otp = sheet("VerifyOtpForAddOrDeleteNoFragmentTag");
        ((Pinview) otp.findViewById(R.id.pin_view_otp)).setValue(store.otp(phone));
        otp.findViewById(R.id.btn_submit).performClick();
        View pick = sheet("AddOrDeleteForFragmentTag");
        // Ticks the first child in the list so that the change applies to child 301.
        row(pick.findViewById(R.id.rv_student_list), 0, R.id.cb_select_student).performClick();
        pick.findViewById(R.id.btn_delete_or_add).performClick();
        // The Store keeps the mobiles as one comma-joined string, so the whole list is compared.
        waitFor(() -> mobiles.equals(store.user("301").get("mobiles").getAsString()));
    }

    @Test
    public void addNumberByOtp() {
        open("level1");
        screen.findViewById(R.id.tv_add_new_no).performClick();
        View add = sheet("AddNumberFragmentTag");
        ((EditText) add.findViewById(R.id.et_mobile)).setText("9876500009");
        add.findViewById(R.id.btn_continue).performClick();
        // Child 301 starts with 9876500002 and 9876500005, so the new number is expected at the
        // end of the list.
        confirm("+919876500009", "9876500002,9876500005,9876500009");
    }

    /** The screen turned while the note of success shows, before it closes itself. */
    @Test
    public void turnWhileTheSuccessNoteShows() {
        // Reuses the whole add flow so that the success sheet is the next one to appear.
        addNumberByOtp();
        sheet("AddOrDeleteSuccessFragmentTag");
        // Destroys the screen and builds it again while the success sheet is up.
        controller.recreate();
        // Runs five seconds of main-thread tasks, including the delayed close, against the
        // recreated screen; the test passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** A number corrected by deleting a digit can still go on. */
    @Test
    public void continueAfterDeletingADigit() {
        open("level1");
        screen.findViewById(R.id.tv_add_new_no).performClick();
        View add = sheet("AddNumberFragmentTag");
        EditText mobile = add.findViewById(R.id.et_mobile);
        mobile.setText("9876500009");
        // Removes the tenth and last digit, leaving "987650000", nine digits, in the field.
        mobile.getText().delete(9, 10);
        assertTrue(add.findViewById(R.id.btn_continue).isEnabled());
    }

    @Test
    public void deleteNumberByOtp() {
        open("level1");
        // Waits for the second number, so that row 1 exists before it is used.
        waitFor(() -> shows(screen, "9876500005"));
        // Row 1 holds 9876500005, the child's second number.
        Home.tap(row(screen.findViewById(R.id.rv_mobile_nos), 1, R.id.ib_delete));
        sheet("DeleteNumberFragmentTag").findViewById(R.id.btn_yes_delete).performClick();
        // Deleting 9876500005 leaves only the parent's own number in the list.
        confirm("9876500005", "9876500002");
    }

    @Test
    public void verifyMobileRegisteredWithSchool() {
        open("level2");
        screen.findViewById(R.id.ll_verify_no).performClick();
        View list = sheet("UserListDialogFragmentATag");
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildCount() > 0);
        row(list.findViewById(R.id.recyclerView), 0, R.id.tv_verify).performClick();
        View mobile = sheet("DialogEnterMobileFragmentTag");
        ((EditText) mobile.findViewById(R.id.et_mobile)).setText("9876500002");
        mobile.findViewById(R.id.btn_verify).performClick();
        View otp = sheet("DialogOtpVerificationFragmentTag");
        String code = store.otp("+919876500002");
        int[] fields = {R.id.etvOtpFirst, R.id.etvOtpSecond, R.id.etvOtpThird, R.id.etvOtpFourth};
        // The code is split one character per field across the four OTP boxes, so it must be at
        // least four characters long.
        for (int i = 0; i < 4; i++) ((EditText) otp.findViewById(fields[i])).setText(code.substring(i, i + 1));
        otp.findViewById(R.id.btn_verify).performClick();
        // A verified mobile is expected to raise the child's access from level2 to level1 on the
        // server.
        waitFor(() -> "level1".equals(store.user("301").get("access").getAsString()));
    }

    /** The limited-access panels fold away and come back under their Hide / Show button. */
    @Test
    public void hideAndShowVerificationPanels() {
        open("level2");
        View panel = screen.findViewById(R.id.ll_verify_no);
        Home.tap(screen.findViewById(R.id.closeBtn));
        Home.tap(screen.findViewById(R.id.closeBtn));
        // Two taps leave the panel gone and a third brings it back; the assertions are written for
        // exactly that count.
        assertEquals(View.GONE, panel.getVisibility());
        Home.tap(screen.findViewById(R.id.closeBtn));
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void uploadDocument() throws Exception {
        open("level2");
        // Granted ahead of time so the upload tap goes straight on to start the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        row(uploadList(), 0, R.id.ib_upload).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        File photo = File.createTempFile("birth-certificate", ".jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        // Sends the answer back for the intent that was started, so the screen gets it under its
        // own request code.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> store.user("301").has("document"));
        // A fresh upload is expected to wait for review, with status "pending".
        assertEquals("pending", store.user("301").getAsJsonObject("document").get("status").getAsString());
    }

    /** A row that showed a child with full access, bound again to a child whose document waits for review. */
    @Test
    public void pendingRowRecycledFromAFullAccessRow() {
        open("level2");
        RecyclerView rows = uploadList();
        // The test expects the adapter to bind from this same User object, so changing its fields
        // and binding again acts like the row being recycled.
        User child = screen.getSupportFragmentManager().findFragmentByTag("UserListDialogFragmentATag").getArguments()
                .<User>getParcelableArrayList("userList").get(0);
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(0);
        child.access = "level1";
        // The first bind uses full access, then the same holder is bound for level2 with a pending
        // document; the message must show and the status must not.
        rows.getAdapter().bindViewHolder(holder, 0);
        child.access = "level2";
        child.setDocUploadStatus("pending");
        rows.getAdapter().bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.tv_msg).getVisibility());
        assertNotEquals(View.VISIBLE, holder.itemView.findViewById(R.id.tv_status).getVisibility());
    }

    /** "Upload" opens the sheet that lists the children; its rows, once shown. */
    private RecyclerView uploadList() {
        screen.findViewById(R.id.ll_upload).performClick();
        // Awaits the sheet's list and then its first rows, so callers can reach row 0.
        RecyclerView rows = sheet("UserListDialogFragmentATag").findViewById(R.id.recyclerView);
        waitFor(() -> rows.getChildCount() > 0);
        return rows;
    }

    @Test
    public void addChildThroughOnboarding() {
        open("level1");
        screen.findViewById(R.id.tv_add_child).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(OnBoardActivity.class.getName(), started.getComponent().getClassName());
        // The onboarding screen is started with add_child set to true.
        assertTrue(started.getBooleanExtra("add_child", false));
    }
}
