package com.drarobex.notes.ui.fuzecontest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;
import com.drarobex.notes.services.VideoOrImageUploaderService;
import com.drarobex.notes.ui.Home;
import com.drarobex.quiz.trimVideo.TrimmerActivity;
import com.drarobex.standin.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/** Fuze contest: a picked image is previewed, stored, submitted, and then listed among the sent submissions. */
@RunWith(RobolectricTestRunner.class)
public class UploadViewActivityTest {

    @Test
    public void pickedImageIsSubmittedAndListed() throws Exception {
        Store store = Home.logIn("9876500002", "parent1");
        // Robolectric's MimeTypeMap knows no extensions by default, so jpg is mapped before a
        // picked .jpg file is handed back.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        ContestModel contest = new ContestModel();
        contest.contestId = "fc1";
        contest.title = "Draw your school";
        contest.submissionName = "Drawing";
        contest.fileType = "image";
        contest.userId = "301";
        contest.divId = "11";
        contest.grade = "3";
        contest.maxImageSize = "5";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadViewActivity.class).putExtra("contest_extra", contest);
        // setup() runs the screen through create, start and resume, so the upload row exists to be
        // tapped.
        UploadViewActivity upload = Robolectric.buildActivity(UploadViewActivity.class, intent).setup().get();

        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "drawing.jpg");
        // The file only has to exist at this path; its three bytes are not a real JPEG.
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        // Both storage permissions are granted before the tap, because the next started activity
        // read below is expected to be the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Home.tap(upload.findViewById(R.id.iv_upload_view));  // the "Upload <title>" row
        Intent pick = shadowOf(upload).getNextStartedActivity();
        // The picker never runs; its result is delivered directly, with a file uri for the image
        // as the data.
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        Intent preview = shadowOf(upload).getNextStartedActivity();
        assertEquals(ImagePreViewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview screen is built from the very intent the upload screen started, so it gets
        // the same extras.
        ImagePreViewActivity previewScreen = Robolectric.buildActivity(ImagePreViewActivity.class, preview).setup().get();
        previewScreen.findViewById(R.id.btn_submit).performClick();
        // The preview's result code and intent are passed back as if it had finished, after which
        // the submission is expected to reach the store.
        shadowOf(upload).receiveResult(preview, shadowOf(previewScreen).getResultCode(), shadowOf(previewScreen).getResultIntent());

        Home.waitFor(() -> store.contestSubmissions().size() == 1);
        assertEquals("images/drawing.jpg", store.contestSubmissions().get(0).get("mediaId").getAsString());
        RecyclerView list = upload.findViewById(R.id.recyclerView);
        Home.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // The adapter is driven directly: a holder of view type 0 is created and bound to position
        // 0, and the contest title must appear in it.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertTrue(Home.shows(row.itemView, "Draw your school"));
    }

    /** A video contest of 50 MB and 30 s: a 125 s video is refused with the duration message, a 20 s one goes to upload. */
    @Test
    public void videoOverTheTimeLimitIsRefused() throws Exception {
        Home.logIn("9876500002", "parent1");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        ContestModel contest = new ContestModel();
        contest.contestId = "fc2";
        contest.fileType = "video";
        contest.userId = "301";
        contest.sizeVideo = "50";
        // The expected message shows the time limit is in seconds, while the durations passed to
        // pickVideo are in milliseconds.
        contest.timeLimitVideo = "30";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadViewActivity.class).putExtra("contest_extra", contest);
        UploadViewActivity upload = Robolectric.buildActivity(UploadViewActivity.class, intent).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");

        // 125000 ms is 125 s, over the 30 s limit, so a dialog with the duration message is
        // expected and no service may start.
        pickVideo(upload, "long.mp4", "125000");
        assertTrue(Home.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Video duration must not be more than 30 sec"));
        // getNextStartedService gives null when nothing was started, so the refusal came before
        // any upload.
        assertEquals(null, shadowOf(upload).getNextStartedService());
        pickVideo(upload, "short.mp4", "20000");
        // 20000 ms is 20 s, within 30 s, so the same flow now ends in the uploader service.
        assertEquals(VideoOrImageUploaderService.class.getName(), shadowOf(upload).getNextStartedService().getComponent().getClassName());
    }

    /** Opened without a contest, the screen still shows, with the default title. */
    @Test
    public void opensWithoutAContest() {
        Home.logIn("9876500002", "parent1");
        // Built with no intent at all, so the screen gets no contest extra.
        UploadViewActivity upload = Robolectric.buildActivity(UploadViewActivity.class).setup().get();
        assertTrue(Home.shows(upload, "Upload Submission"));
    }

    /** Picks a video of the given length and gives back, as the trimmer does, the path of the (uncut) file. */
    private static void pickVideo(UploadViewActivity upload, String name, String durationMs) throws Exception {
        File video = new File(upload.getCacheDir(), name);
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        // The shadow retriever reports metadata only for a registered data source; it is keyed by
        // the plain file path, the same value the trimmer result carries on the last line.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(upload, Uri.parse(video.getPath())), MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        Home.tap(upload.findViewById(R.id.iv_upload_view));  // the "Upload <title>" row
        Intent pick = shadowOf(upload).getNextStartedActivity();
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        Intent trim = shadowOf(upload).getNextStartedActivity();
        assertEquals(TrimmerActivity.class.getName(), trim.getComponent().getClassName());
        shadowOf(upload).receiveResult(trim, Activity.RESULT_OK, new Intent().setData(Uri.parse(video.getPath())));
    }
}
