/*
 * Saves notes with state 0 whose local_id is a time in the past, then runs the job's work method
 * twice. The ninety-minute note must give exactly one notification over both runs and end up
 * flagged. The ten-minute note gives none.
 */
package com.drarobex.notes.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.model.Note;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A note still unsent after 1-2 hours raises one "not delivered" notification; a fresh one none. */
@RunWith(RobolectricTestRunner.class)
public class CheckMsgNotDeliveredJobIntentServiceTest {

    /**
     * local_id holds a time in milliseconds that is ageMs before now. The note is saved, so the
     * job finds it through the repository.
     */
    private Note unsent(String id, long ageMs) {
        Note note = new Note();
        note.id = id;
        note.local_id = String.valueOf(System.currentTimeMillis() - ageMs);
        note.note_type = 1;
        note.state = 0;
        note.channel_id = "502";
        note.composer_id = "201";
        note.message = "See you";
        new NoteRepository(App.getInstance()).saveNote(note);
        return note;
    }

    @Test
    public void oldUnsentNoteIsReportedOnce() {
        // Ninety minutes old falls inside the 1-2 hour window, and ten minutes falls before it.
        unsent("l1", 90 * 60 * 1000L);
        unsent("l2", 10 * 60 * 1000L);
        CheckMsgNotDeliveredJobIntentService job = Robolectric.setupService(CheckMsgNotDeliveredJobIntentService.class);
        // onHandleWork is called directly, twice. The second run checks that a note already
        // reported adds no second notification.
        job.onHandleWork(new Intent());
        job.onHandleWork(new Intent());
        NotificationManager nm = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // The flag is set on the reported note, which is the only one in the window.
        assertTrue(new NoteRepository(App.getInstance()).getNote("l1").isNotify);
    }
}
