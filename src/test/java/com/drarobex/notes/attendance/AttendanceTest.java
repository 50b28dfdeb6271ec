/*
 * Runs the attendance module end to end under Robolectric against StandInServer. logIn starts the
 * server, posts the credentials over HTTP and opens LoginActivity with the returned user id and
 * token as extras. synced carries that log-in on to CommonSettingsActivity and waits for "Sync
 * completed", so later tests begin with a synced database and a stored token. Each test then
 * drives activities, async tasks or alarms and checks the outcome in three places: the
 * "UserDetails" preferences, KonnectMeDataBase, and the Store's attendance records. waitFor polls
 * until the asynchronous work is done, and the store field exists only after logIn has run.
 */
package com.drarobex.notes.attendance;

import static com.drarobex.notes.ui.Home.shows;
import static com.drarobex.notes.ui.Home.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;
import com.drarobex.notes.attendance.platform.common.KonnectEzUtil;
import com.drarobex.notes.attendance.quartz.AsyncPingServer;
import com.drarobex.notes.attendance.quartz.AsyncSystemsetup;
import com.drarobex.notes.attendance.quartz.CommonSettingsActivity;
import com.drarobex.notes.attendance.quartz.KonnectMeDataBase;
import com.drarobex.notes.attendance.quartz.LoginActivity;
import com.drarobex.notes.attendance.quartz.attendance.attendancelist.AttendanceListActivity;
import com.drarobex.notes.attendance.quartz.attendance.studentlist.StudentListActivity;
import com.drarobex.notes.testing.StandInServer;
import com.drarobex.standin.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/** The attendance module against the stand-in: log-in, system sync, absentees, token refresh, alarms, file log. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by logIn and null before it, so any test that reads store.attendance() must call logIn
     * or synced first.
     */
    private Store store;

    /** Logs a user into the notes app over REST, then opens the attendance log-in with that session. */
    private LoginActivity logIn(String phone, String password) throws Exception {
        // Keeps the running server's Store so assertions can read what the server received, such
        // as marks, pings and token state.
        store = StandInServer.start();
        HttpURLConnection c = (HttpURLConnection) new URL("https://app.notes.example/rest/loginuser/3.1").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The header value is "phone:password" in Base64. NO_WRAP keeps Base64 from adding a line
        // break, which would break the header.
        c.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((phone + ":" + password).getBytes(), Base64.NO_WRAP));
        c.getOutputStream().write("deviceinfo={}".getBytes());
        JSONObject data;
        // Reads the whole reply and keeps its "data" object. A reply without it throws
        // JSONException and fails the test here.
        try (InputStream in = c.getInputStream()) {
            data = new JSONObject(new String(in.readAllBytes())).getJSONObject("data");
        }
        // Passes only the first user in the "users" array, together with the session token from
        // "logindetails".
        Intent intent = new Intent(app, LoginActivity.class)
                .putExtra("KEYUSERID_USERID", data.getJSONArray("users").getJSONObject(0).getString("id"))
                .putExtra("KEYUSERID_KEY_AUTH_TOKEN", data.getJSONObject("logindetails").getString("token"));
        // setup() takes the activity through create, start and resume to a visible state before it
        // is returned.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** The teacher logged in and the system synced: the settings screen listing the classes. */
    private CommonSettingsActivity synced() throws Exception {
        LoginActivity login = logIn("9876500001", "teacher1");
        // peek leaves the intent queued. The getNext call below consumes it to build the settings
        // screen.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        CommonSettingsActivity settings = Robolectric.buildActivity(CommonSettingsActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        waitFor(() -> shows(settings, "Sync completed"));
        return settings;
    }

    private SharedPreferences prefs() {
        // Private preferences file where the tests read the stored "user_id" and "token".
        return app.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
    }

    @Test
    public void teacherLogsInAndSettingsOpenForSetUp() throws Exception {
        LoginActivity login = logIn("9876500001", "teacher1");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        // A teacher is forwarded to settings with AutoSystemSetUp set. The user id and an "att-"
        // token are stored, and QUARTZ-ACCESS is "1" in the local database.
        assertEquals(CommonSettingsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("AutoSystemSetUp", false));
        assertEquals("101", prefs().getString("user_id", ""));
        assertTrue(prefs().getString("token", "").startsWith("att-"));
        assertEquals("1", new KonnectMeDataBase(app).getSettingValue("QUARTZ-ACCESS"));
    }

    @Test
    public void parentIsRefusedTheModule() throws Exception {
        logIn("9876500002", "parent1");
        // The refusal arrives as an alert dialog. Its message is compared through String.valueOf
        // so that a null message does not throw while polling.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("Attendance module is not enabled"));
        // The "" default means the user id was never written for the refused parent.
        assertEquals("", prefs().getString("user_id", ""));
    }

    @Test
    public void systemSyncStoresClassesAndPeople() throws Exception {
        CommonSettingsActivity settings = synced();
        assertTrue(shows(settings, "Class 3 A"));
        // Two people of type "S" are expected in class 501 after the sync.
        assertEquals(2, new KonnectMeDataBase(app).countPeopleInClass("501", "S"));
    }

    @Test
    public void markedAbsenteeIsSavedAndSent() throws Exception {
        CommonSettingsActivity settings = synced();
        ListView classes = findList(settings);
        // Taps the first class row, using the row view the adapter builds for position 0.
        classes.performItemClick(classes.getAdapter().getView(0, null, classes), 0, 0);
        StudentListActivity list = Robolectric.buildActivity(StudentListActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        RecyclerView students = list.findViewById(R.id.student_recyclerview);
        // A RecyclerView has no child views until it is measured and laid out. Without this,
        // getChildAt(0) below would return null.
        students.measure(0, 0);
        students.layout(0, 0, 480, 800);
        assertEquals(2, students.getAdapter().getItemCount());
        // Ticks the checkbox of the first student, which the server assertion below expects to be
        // person 301.
        students.getChildAt(0).findViewById(R.id.atteudance_checkbox).performClick();
        list.findViewById(R.id.submit_attendance_button).performClick();
        Intent confirm = shadowOf(list).getNextStartedActivity();
        assertEquals(AttendanceListActivity.class.getName(), confirm.getComponent().getClassName());
        AttendanceListActivity check = Robolectric.buildActivity(AttendanceListActivity.class, confirm).setup().get();
        assertTrue(shows(check, "Class 3 A: 1 absent"));
        click(check.getWindow().getDecorView(), "Confirm");
        // Robolectric does not hand the confirm screen's result back by itself, so the test passes
        // its result code to the student list.
        shadowOf(list).receiveResult(confirm, shadowOf(check).getResultCode(), null);
        // The mark is sent asynchronously. The wait ends when the server holds exactly one mark,
        // which must carry today's date.
        waitFor(() -> store.attendance().marks().size() == 1);
        assertEquals("301", store.attendance().marks().get(0).get("peopleid").getAsString());
        assertEquals(KonnectEzUtil.getCurrentDate(), store.attendance().marks().get(0).get("cdate").getAsString());
        // After the upload the local database must report no unsynced attendance.
        waitFor(() -> !new KonnectMeDataBase(app).hasUnsyncedAttendance());
    }

    @Test
    public void pingReachesTheServer() throws Exception {
        synced();
        new AsyncPingServer(app, 1).execute();
        // Executing AsyncPingServer once must raise the server's ping count to 1.
        waitFor(() -> store.attendance().pings() == 1);
    }

    @Test
    public void expiredTokenIsRefreshed() throws Exception {
        synced();
        String old = prefs().getString("token", "");
        // Expiring the tokens on the server makes the next system set-up use a refreshed token.
        // The test waits for the stored token to change and checks that the new one still starts
        // with "att-".
        store.attendance().expireTokens();
        new AsyncSystemsetup(app, false, null, null, null, null).execute();
        waitFor(() -> !prefs().getString("token", "").equals(old));
        assertTrue(prefs().getString("token", "").startsWith("att-"));
    }

    @Test
    public void revokedUserIsLoggedOut() throws Exception {
        synced();
        // After user 101 is revoked, system set-up must send the app back to LoginActivity. The
        // activity is started from the application context, which is why shadowOf(app) is
        // inspected.
        store.attendance().revoke("101");
        new AsyncSystemsetup(app, false, null, null, null, null).execute();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The "x" default makes this pass only if the token key is present and empty, not merely
        // missing. Classes are also cleared and settingsState is reset to 0.
        assertEquals("", prefs().getString("token", "x"));
        assertEquals(0, new KonnectMeDataBase(app).getClasses().size());
        assertEquals(0, CommonSettingsActivity.settingsState);
    }

    @Test
    public void updatedOperationWindowSetsAlarmsAndTheRegularAlarmSendsAttendance() throws Exception {
        synced();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        new AsyncSystemsetup(app, false, null, null, null, null).execute();
        // Running set-up again must leave exactly two alarms scheduled.
        waitFor(() -> shadowOf(alarms).getScheduledAlarms().size() == 2);
        String now = KonnectEzUtil.getCurrentDateTime();
        // Adds a local attendance row for person 302 in class 501. This gives the alarm something
        // unsent to upload.
        new KonnectMeDataBase(app).insertAttendance("", "302", "A", 0, "0", KonnectEzUtil.getCurrentDate(), now, now, 0, "501");
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Only repeating alarms, those with an interval above zero, are fired. The server must
            // then receive exactly one mark, for person 302.
            if (alarm.getIntervalMs() > 0) {
                alarm.operation.send();
            }
        }
        waitFor(() -> store.attendance().marks().size() == 1);
        assertEquals("302", store.attendance().marks().get(0).get("peopleid").getAsString());
    }

    @Test
    public void databaseFromVersionOneIsUpgradedWithTheSpecialAttendanceFlag() {
        android.database.sqlite.SQLiteDatabase old = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(
                app.getDatabasePath("konnectme"), null);
        old.execSQL("CREATE TABLE konnectmedivision (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, crte_ts TEXT, updt_ts TEXT)");
        old.setVersion(1);
        old.close();
        assertEquals("1", new KonnectMeDataBase(app).getSplAttendance());
    }

    @Test
    public void logLinesGoToTheLogFileAndOldLogsArePruned() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // Forces SDK level 28 for the log path code. The finally block restores the real value so
        // later tests do not inherit it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            File logs = new File(Environment.getExternalStorageDirectory(), "Logs");
            logs.mkdirs();
            // Creates four old log files with modification times 0, 1000, 2000 and 3000 ms, so the
            // pruning has a clear order by age.
            for (int i = 0; i < 4; i++) {
                File old = new File(logs, "old" + i + ".txt");
                old.createNewFile();
                old.setLastModified(1000L * i);
            }
            String path = KonnectEzUtil.getLogFilePath(true);
            KonnectEzUtil.logMessage("Attendance", "marked 3");
            KonnectEzUtil.deleteOldLogs();
            // The log line must appear as "tag: \tmessage". After pruning, exactly three files
            // must remain in the Logs folder.
            assertTrue(new String(Files.readAllBytes(new File(path).toPath())).contains("Attendance: \tmarked 3"));
            assertEquals(3, logs.listFiles().length);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /**
     * Searches the view tree depth first for a Button whose text equals the given text exactly. It
     * clicks the first match and returns what performClick returns.
     */
    private static boolean click(android.view.View view, String text) {
        if (view instanceof android.widget.Button && ((android.widget.Button) view).getText().toString().equals(text)) {
            return view.performClick();
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                // A false result from a match, meaning no click listener handled it, does not stop
                // the search. The loop goes on to the next sibling.
                if (click(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static ListView findList(CommonSettingsActivity settings) {
        // The first child of the content frame is taken as the layout root. Only its direct
        // children are searched, so a ListView nested deeper is not found.
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof ListView) {
                return (ListView) root.getChildAt(i);
            }
        }
        // No direct ListView child fails the test with this message.
        throw new AssertionError("no class list");
    }
}
