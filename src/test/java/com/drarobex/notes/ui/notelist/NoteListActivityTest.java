package com.drarobex.notes.ui.notelist;

import static com.drarobex.notes.ui.Home.drawerRow;
import static com.drarobex.notes.ui.Home.logIn;
import static com.drarobex.notes.ui.Home.open;
import static com.drarobex.notes.ui.Home.openFromDrawer;
import static com.drarobex.notes.ui.Home.shows;
import static com.drarobex.notes.ui.Home.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.login.ui.login.LoginMainActivity;
import com.drarobex.notes.paymentgateway.PaymentActivity;
import com.drarobex.notes.services.GcmIntentService;
import com.drarobex.notes.ui.Home;
import com.drarobex.notes.ui.createnote.CreateAttachmentActivity;
import com.drarobex.notes.ui.createnote.CreateImageNoteActivity;
import com.drarobex.notes.ui.createnote.CreateNoteActivity;
import com.drarobex.notes.ui.createnote.CreateRSVPNoteActivity;
import com.drarobex.notes.ui.notedetail.NoteDetailsActivity;
import com.drarobex.standin.Store;
import com.veldeto.smartparent.smartparent.SmartParentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NoteListActivityTest {

    @After
    public void tearDown() {
        Home.close();
    }

    /** Log-in opens the home; the teacher (admin) gets the Inbox, Chats and Contacts tabs, her groups, chats and drawer. */
    @Test
    public void opensHomeWithTabs() {
        logIn("9876500001", "teacher1");
        Activity home = open();
        waitFor(() -> shows(home, "Chats") && shows(home, "Contacts") && shows(home, "Class 3 A") && shows(home, "Vikram Shah"));
        assertTrue(shows(home, "Parents of Class 3") && drawerRow(home, "Settings") >= 0);
    }

    /** The school's modules give the parent's drawer Nurture (the Smart Parent hub) and Payments, which open them. */
    @Test
    public void parentDrawerOpensNurtureAndPayments() {
        logIn("9876500002", "parent1");
        Activity home = open();
        assertEquals(PaymentActivity.class.getName(), openFromDrawer(home, "Payments").getComponent().getClassName());
        assertEquals(SmartParentActivity.class.getName(), openFromDrawer(home, "Nurture").getComponent().getClassName());
    }

    /** Typing in the home search lists the matching notes of the last 15 days (here one a parent just sent); a tap on one opens it. */
    @Test
    public void searchesNotes() {
        Store store = logIn("9876500001", "teacher1");
        Activity home = open();
        store.compose("201", "502", false, "Trip", "Bus leaves at 8");
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_search));
        ((EditText) home.findViewById(R.id.searchstring)).setText("Bus leaves");
        waitFor(() -> shows(home.findViewById(R.id.notes_search_list), "Bus leaves at 8"));
        Home.tap(((ViewGroup) home.findViewById(R.id.notes_search_list)).getChildAt(0).findViewById(R.id.container));
        assertEquals(NoteDetailsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** A search row that showed an untitled note shows the title of the titled note the next search puts there. */
    @Test
    public void searchRowShowsTitleAfterUntitledNote() {
        Store store = logIn("9876500001", "teacher1");
        Activity home = open();
        store.compose("201", "502", false, "", "Bus leaves at 8");
        store.compose("201", "502", false, "Trip", "Bus returns at 4");
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_search));
        ViewGroup list = home.findViewById(R.id.notes_search_list);
        ((EditText) home.findViewById(R.id.searchstring)).setText("leaves");
        waitFor(() -> shows(list, "Bus leaves at 8"));
        ((EditText) home.findViewById(R.id.searchstring)).setText("returns");
        waitFor(() -> shows(list, "Bus returns at 4"));
        assertTrue(list.getChildAt(0).findViewById(R.id.note_title).isShown());
    }

    /** The Inbox menu's compose popup shows each composer (text, picture, event, attachment) and opens it. */
    @Test
    public void composePopupOpensEachComposer() {
        logIn("9876500001", "teacher1");
        Activity home = open();
        ViewGroup popup = home.findViewById(R.id.action_popup_container);
        Class<?>[] composers = {CreateNoteActivity.class, CreateImageNoteActivity.class, CreateRSVPNoteActivity.class, CreateAttachmentActivity.class};
        for (int i = 0; i < composers.length; i++) {
            home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete));
            assertTrue(popup.getChildAt(i).isShown());
            popup.getChildAt(i).performClick();
            assertEquals(composers[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            waitFor(() -> !popup.isShown());
        }
    }

    /** A tap on the new-notes notification, with the home open, is recorded (the reminder's gap starts from it). */
    @Test
    public void newNotesNotificationTapIsRecorded() {
        Store store = logIn("9876500001", "teacher1");
        Activity home = open();
        store.compose("201", "502", false, "Trip", "Bus leaves at 8");
        waitFor(() -> notifications().getNotification(2) != null);
        tap(home, notifications().getNotification(2));
        assertTrue(NoteUtils.getPrefs(home).contains("note_notifcation_del_time"));
    }

    /** A Knit notification (a new discussion pushed) tapped with the home open shows the Knit tab. */
    @Test
    public void knitNotificationOpensKnitTab() {
        logIn("9876500002", "parent1");
        Activity home = open();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("event", "new_discussion").putExtra("from", "YOUR_GCM_SENDER_ID")
                .putExtra("data", "{\"data\":{\"msgdata\":{\"questionid\":\"\",\"title\":\"Knit\",\"msg\":\"A new question\",\"dl\":\"\",\"readlater\":false}}}");
        Robolectric.buildService(GcmIntentService.class, push).create().startCommand(0, 1);
        waitFor(() -> notifications().size() > 0);
        tap(home, notifications().getAllNotifications().get(0));
        ViewPager pager = home.findViewById(R.id.viewpager);
        assertEquals("Knit", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** As a tap on a notification while the home is open: the home gets its intent. */
    private static void tap(Activity home, Notification notification) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        ReflectionHelpers.callInstanceMethod(home, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
    }

    /** The Settings screen answers "log out": the server logs the session out and the log-in screen opens. */
    @Test
    public void logsOut() {
        logIn("9876500002", "parent1");
        NoteListActivity home = (NoteListActivity) open();
        home.onActivityResult(74, 98, null);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(LoginMainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
