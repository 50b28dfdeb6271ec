/*
 * Starts AudioPlayerService with an intent naming a temporary audio file, and collects the
 * AudioPlayerObject events it posts on the default EventBus. Robolectric's ShadowMediaPlayer is
 * given the file's length, so playback finishes inside the simulated time. The tests also cover a
 * path that does not exist and a second start replacing the first player.
 */
package com.drarobex.notes.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.drarobex.notes.noteobject.AudioPlayerObject;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** An audio note plays: progress events while playing, then the finished event with its length. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerServiceTest {
    /**
     * Filled by onEvent in the order the service posts, so index 0 is the first event and the last
     * index is the last.
     */
    private final List<AudioPlayerObject> events = new ArrayList<>();

    /**
     * The de.greenrobot EventBus finds subscriber methods by the name onEvent and the parameter
     * type.
     */
    public void onEvent(AudioPlayerObject event) {
        events.add(event);
    }

    /**
     * The default bus is a process-wide singleton, so a subscriber left registered would keep
     * taking events from later tests.
     */
    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void audioNotePlaysToTheEnd() throws Exception {
        EventBus.getDefault().register(this);
        Robolectric.buildService(AudioPlayerService.class, playIntent()).create().startCommand(0, 1);
        // Four simulated seconds run past the 3000 ms length set in playIntent, so the finished
        // event is posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(3, events.get(0).getAction());
        assertEquals("9003", events.get(0).getNoteId());
        AudioPlayerObject last = events.get(events.size() - 1);
        assertEquals(4, last.getAction());
        // The 3000 ms length shows here as 3, so progress is counted in whole seconds.
        assertEquals(3, last.getProgress());
        assertEquals("row7", last.getTag());
    }

    @Test
    public void missingFilePlaysNothing() {
        EventBus.getDefault().register(this);
        Intent start = new Intent().putExtra("tag", "row7").putExtra("note_id", "9003")
                .putExtra("audiofilepath", "/no/such/file.amr");
        Robolectric.buildService(AudioPlayerService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Registered, yet nothing arrived: a missing file posts no progress event and no finished
        // event.
        assertTrue(events.isEmpty());
    }

    @Test
    public void secondAudioStopsTheFirst() throws Exception {
        org.robolectric.android.controller.ServiceController<AudioPlayerService> player =
                Robolectric.buildService(AudioPlayerService.class, playIntent()).create().startCommand(0, 1);
        // The field is read straight from the service, so the first player can be checked after it
        // is replaced.
        android.media.MediaPlayer first = player.get().mediaPlayer;
        player.withIntent(playIntent()).startCommand(0, 2);
        // ShadowMediaPlayer reaches END after release(), so the second start released the first
        // player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        player.destroy();
    }

    private Intent playIntent() throws Exception {
        File audio = File.createTempFile("note", ".amr");
        Files.write(audio.toPath(), new byte[]{1, 2, 3});
        // Ties the file's URI to a 3000 ms length with no preparation delay, and the shadow player
        // reports these values when it opens the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(audio)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        return new Intent().putExtra("tag", "row7").putExtra("note_id", "9003").putExtra("audiofilepath", audio.getPath());
    }
}
