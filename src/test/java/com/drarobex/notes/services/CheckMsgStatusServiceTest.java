/*
 * Moves the default time zone so that it is noon locally and the fetch window is open. It then
 * logs in a teacher, saves a note left unsent for ninety minutes and starts CheckMsgStatusService.
 * The test expects one warning on the "message_not_sent" channel, the note flagged, and note 9001
 * fetched from the server. The zone and the socket client singleton are put back after each test.
 */
package com.drarobex.notes.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.testing.StandInServer;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The undelivered check warns of a note unsent for 1-2 h and, by day, fetches the notes through the sync client. */
@RunWith(RobolectricTestRunner.class)
public class CheckMsgStatusServiceTest {
    private TimeZone zone;

    @Before
    public void midday() {
        // a zone where it is about noon now: inside the 05:59-18:59 fetch window
        zone = TimeZone.getDefault();
        // For example, with the UTC hour at 15, the offset is 12 - 15 = -3, the format gives
        // "GMT-03:00", and the local hour is 12. The offsets run from +12 at hour 0 down to -11 at
        // hour 23.
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - hour)));
    }

    @After
    public void restore() {
        // TimeZone.setDefault changes the whole JVM, so leaving it changed would shift every later
        // test.
        TimeZone.setDefault(zone);
        // Drops the singleton client so the next test does not reuse this test's connection.
        UoloWebSocketClient.destroyInstance();
    }

    @Test
    public void unsentNoteIsReportedAndNotesAreFetched() throws Exception {
        // Cleared before the test as well, in case an earlier test left a client behind.
        UoloWebSocketClient.destroyInstance();
        StandInServer.start();
        WebSocketConnectionServiceTest.logIn("9876500001", "teacher1", "101");
        Note note = new Note();
        note.id = "l1";
        note.local_id = String.valueOf(System.currentTimeMillis() - 90 * 60 * 1000L);
        note.channel_id = "501";
        note.composer_id = "101";
        note.message = "Sports day";
        note.state = 0;
        NoteRepository notes = new NoteRepository(App.getInstance());
        notes.saveNote(note);

        Robolectric.buildService(CheckMsgStatusService.class).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Only notifications on the "message_not_sent" channel are counted, so other notifications
        // posted during the run are ignored.
        long warnings = shadowOf(nm).getAllNotifications().stream()
                .filter(n -> "message_not_sent".equals(n.getChannelId())).count();
        assertEquals(1, warnings);
        assertTrue(notes.getNote("l1").isNotify);
        // user 101's phone ends in 1: the fetch goes out after 100 ms
        WebSocketConnectionServiceTest.waitFor(() -> notes.getNote("9001") != null);
        // Note 9001 exists only after the fetch from the server has run.
        assertNotNull(notes.getNote("9001"));
    }
}
