/*
 * Exercises the reminder alarm: remindAt writes an unread note and a snooze minute into the app's
 * database and preferences, calls LocalNotificationAlarmHandler.handleAlarm once, as the alarm
 * would, and reads the posted notification from the NotificationManager shadow. Closing goes
 * through the reminder's first action, whose saved intent is fed to NewNoteNotifDeleteHandler as a
 * started service. Robolectric gives each test a new application, so notes and preferences saved
 * in one test are absent from the next.
 */
package com.drarobex.notes.localNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A due snooze with unread notes shows the reminder (id 2); its close action removes it. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    /** Saves an unread note, sets the snooze to the given minute of the day and runs the alarm; gives the reminder (id 2). */
    private static Notification remindAt(int minute) {
        Note note = new Note();
        note.id = "9100";
        note.channel_id = "501";
        note.composer_id = "101";
        note.message = "Homework";
        note.read_status = 2;
        new NoteRepository(App.getInstance()).saveNote(note);
        // The snooze time is minutes since midnight, so 14:30 is 14 × 60 + 30 = 870; commit writes
        // it at once so handleAlarm reads it.
        NoteUtils.getPrefs(App.getInstance()).edit().putInt("snooze_time", minute).commit();
        LocalNotificationAlarmHandler.handleAlarm(App.getInstance());
        NotificationManager nm = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(2);
    }

    @Test
    public void dueSnoozeShowsReminderAndCloseRemovesIt() {
        Calendar now = Calendar.getInstance();
        // The current minute makes the snooze due right now.
        Notification reminder = remindAt(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE));
        assertNotNull(reminder);
        // Handling a due snooze removes the key from the preferences.
        assertFalse(NoteUtils.getPrefs(App.getInstance()).contains("snooze_time"));
        NotificationManager nm = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        // The pending intent's saved intent is what the action would send; starting the service
        // with it plays the close tap.
        Intent close = shadowOf(reminder.actions[0].actionIntent).getSavedIntent();
        Robolectric.buildService(NewNoteNotifDeleteHandler.class, close).create().startCommand(0, 1);
        assertNull(shadowOf(nm).getNotification(2));
    }

    /** The reminder's close action still removes it after the end-of-day notification has been shown too. */
    @Test
    public void reminderCloseStillWorksAfterEndOfDayNotification() {
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        Notification reminder = remindAt(minute);
        NotificationManager nm = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        // The end-of-day time and the alarm list both name the current hour and minute, so the
        // next alarm run finds them due as well.
        NoteUtils.getPrefs(App.getInstance()).edit().putInt("eodtime", minute).putString("alarmtimes", "[{\"hour\":\"" + now.get(Calendar.HOUR_OF_DAY)
                + "\",\"minutes\":\"" + now.get(Calendar.MINUTE) + "\"}]").commit();
        LocalNotificationAlarmHandler.handleAlarm(App.getInstance());
        // Id 13 is the end-of-day notification, posted while the reminder is still up.
        assertNotNull(shadowOf(nm).getNotification(13));

        Intent close = shadowOf(reminder.actions[0].actionIntent).getSavedIntent();
        Robolectric.buildService(NewNoteNotifDeleteHandler.class, close).create().startCommand(0, 1);
        assertNull(shadowOf(nm).getNotification(2));
    }

    @Test
    public void stickyRestartWithoutIntentStopsQuietly() {
        NewNoteNotifDeleteHandler service = Robolectric.buildService(NewNoteNotifDeleteHandler.class).create().get();
        // A null intent is what a sticky restart passes; the service must stop itself rather than
        // fail.
        service.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void noReminderWithoutUnreadNotes() {
        Calendar now = Calendar.getInstance();
        // The snooze is due but no note was saved, so nothing at all may be posted.
        NoteUtils.getPrefs(App.getInstance()).edit().putInt("snooze_time", now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)).commit();
        LocalNotificationAlarmHandler.handleAlarm(App.getInstance());
        NotificationManager nm = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
