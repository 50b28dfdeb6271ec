/*
 * Runs a contest video upload. After log-in, a three-byte temp file and a ContestModel are passed
 * to VideoOrImageUploaderService.startUpload, which queues a service start. The test takes that
 * intent from the shadow application and builds the service from it, so the service gets the same
 * extras. It waits until Store records a contest submission, then checks the submission fields and
 * reads the file back from the media storage URL.
 */
package com.drarobex.notes.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.drarobex.notes.App;
import com.drarobex.notes.testing.StandInServer;
import com.drarobex.notes.ui.fuzecontest.ContestModel;
import com.drarobex.standin.Store;
import com.google.gson.JsonObject;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** A Fuze contest entry: the video goes to the contest bucket through S3, then the submission to the server. */
@RunWith(RobolectricTestRunner.class)
public class VideoOrImageUploaderServiceTest {
    /**
     * Kept so that the After method can destroy the service built from the queued intent.
     */
    private ServiceController<VideoOrImageUploaderService> uploader;

    @After
    public void stop() {
        uploader.destroy();
    }

    @Test
    public void contestVideoIsUploadedAndSubmitted() throws Exception {
        Store store = StandInServer.start();
        WebSocketConnectionServiceTest.logIn("9876500001", "teacher1", "101");
        File video = File.createTempFile("entry", ".mp4");
        Files.write(video.toPath(), new byte[]{7, 7, 7});
        ContestModel contest = new ContestModel();
        contest.contestId = "c9";
        contest.title = "Draw your school";
        contest.fileType = "video";
        contest.grade = "3";
        contest.divId = "11";
        contest.userId = "101";
        contest.sizeVideo = "50";
        contest.timeLimitVideo = "60";
        contest.maxImageSize = "5";
        contest.expiryDate = "2099-12-31";

        VideoOrImageUploaderService.startUpload(App.getInstance(), video, contest, null);
        // startUpload only asks for the service to start; under Robolectric the intent stays
        // queued and is replayed below.
        Intent start = shadowOf(App.getInstance()).getNextStartedService();
        // create followed by startCommand(0, 1) delivers the queued intent, with flags 0 and start
        // id 1.
        uploader = Robolectric.buildService(VideoOrImageUploaderService.class, start).create().startCommand(0, 1);
        // A nonempty list is enough; only the first entry is examined.
        WebSocketConnectionServiceTest.waitFor(() -> !store.contestSubmissions().isEmpty());

        JsonObject entry = store.contestSubmissions().get(0);
        assertEquals("c9", entry.get("classId").getAsString());
        // mediaId is the storage key. For a temp file named entry42.mp4 it is hls/entry42.mp4, and
        // the same key is fetched below to compare the bytes.
        assertEquals("hls/" + video.getName(), entry.get("mediaId").getAsString());
        assertArrayEquals(new byte[]{7, 7, 7},
                new URL("https://com-uolo-media-legacy-prod.storage.example/hls/" + video.getName()).openStream().readAllBytes());
    }
}
