/*
 * Records on the voice screen by clicking the voice view twice, sends, and waits for an .m4a voice
 * note in the store. It then waits until NoteRepository holds that note under the server's id.
 * Only then does it open the group's channel, tap play, and look for an AudioPlayerService start.
 * The other tests check a shared path whose file is gone and a send with nothing recorded.
 */
package com.drarobex.notes.ui.createnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.drarobex.notes.App;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.services.AudioPlayerService;
import com.drarobex.notes.services.MediaUploaderService;
import com.drarobex.notes.ui.Home;
import com.drarobex.notes.ui.channel.ChannelActivity;
import com.google.gson.JsonObject;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowStatFs;

/** Tap to record, tap to stop, send: the recording is uploaded and goes to the group as a voice note, which the group's channel plays. */
@RunWith(RobolectricTestRunner.class)
public class CreateVoiceNoteActivityTest {
    private Compose compose;

    @Before
    public void setUp() throws Exception {
        compose = new Compose();
    }

    @After
    public void tearDown() {
        compose.close();
    }

    @Test
    public void recordedVoiceNoteIsUploadedAndSent() {
        // Registers StatFs figures for external storage, so free-space queries under Robolectric
        // return nonzero block counts.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Robolectric.buildService(MediaUploaderService.class).create();
        CreateVoiceNoteActivity screen = Robolectric.buildActivity(CreateVoiceNoteActivity.class,
                Compose.intent(CreateVoiceNoteActivity.class)).setup().get();
        // The first click starts recording and the second stops it, with idle time between them.
        // hasRecording must be true before send is pressed.
        screen.findViewById(R.id.voice_view).performClick();
        Compose.idle(30);
        screen.findViewById(R.id.voice_view).performClick();
        assertTrue(screen.voicePresenter.hasRecording());
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_note_send));

        // As in the other upload tests, the note is found by its mmpath ending.
        Compose.waitFor(() -> compose.store.notes().stream().anyMatch(n -> n.get("mmpath").getAsString().endsWith(".m4a")));
        JsonObject sent = compose.store.notes().stream().filter(n -> n.get("mmpath").getAsString().endsWith(".m4a")).findFirst().get();
        assertEquals(6, sent.get("notetype").getAsInt());
        assertEquals(Compose.GROUP, sent.get("group").getAsString());
        assertTrue(screen.isFinishing());
        Compose.waitFor(() -> new NoteRepository(App.getInstance()).getNote(sent.get("id").getAsString()) != null);  // the app has the server's reply: sent

        // Built only after the note is stored locally. The wait below covers the play button
        // appearing after the list has filled.
        ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class, Compose.intent(ChannelActivity.class)).setup().get();
        Compose.waitFor(() -> channel.findViewById(R.id.imageview_audio_play) != null);
        Home.tap(channel.findViewById(R.id.imageview_audio_play));
        Intent started;
        // Takes started services one at a time until AudioPlayerService appears or none are left.
        // A null result means it was never started, which fails the assertNotNull with its
        // message.
        do {
            started = shadowOf(channel).getNextStartedService();
        } while (started != null && !started.getComponent().getClassName().equals(AudioPlayerService.class.getName()));
        assertNotNull("the voice note is played", started);
    }

    @Test
    public void sharedRecordingThatIsGoneOpensTheScreen() {
        // The mmpath_local path points to a file that was never written.
        Intent intent = Compose.intent(CreateVoiceNoteActivity.class)
                .putExtra("mmpath_local", new File(App.getInstance().getCacheDir(), "gone.m4a").getPath());
        CreateVoiceNoteActivity screen = Robolectric.buildActivity(CreateVoiceNoteActivity.class, intent).setup().get();
        // The screen still builds and reports a recording even though the file is missing.
        assertTrue(screen.voicePresenter.hasRecording());
    }

    @Test
    public void nothingRecordedNothingSent() {
        CreateVoiceNoteActivity screen = Robolectric.buildActivity(CreateVoiceNoteActivity.class,
                Compose.intent(CreateVoiceNoteActivity.class)).setup().get();
        // Nothing was recorded, so send must leave the screen open.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_note_send));
        assertTrue(!screen.isFinishing());
    }
}
