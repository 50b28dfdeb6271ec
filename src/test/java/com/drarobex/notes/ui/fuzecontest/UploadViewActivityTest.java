package com.drarobex.notes.ui.fuzecontest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.recyclerview.widget.RecyclerView;

import com.drarobex.notes.R;
import com.drarobex.notes.ui.Home;
import com.drarobex.standin.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Fuze contest: a picked image is previewed, stored, submitted, and then listed among the sent submissions. */
@RunWith(RobolectricTestRunner.class)
public class UploadViewActivityTest {

    @Test
    public void pickedImageIsSubmittedAndListed() throws Exception {
        Store store = Home.logIn("9876500002", "parent1");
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
        UploadViewActivity upload = Robolectric.buildActivity(UploadViewActivity.class, intent).setup().get();

        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "drawing.jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        upload.findViewById(R.id.iv_upload_view).performClick();
        Intent pick = shadowOf(upload).getNextStartedActivity();
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        Intent preview = shadowOf(upload).getNextStartedActivity();
        assertEquals(ImagePreViewActivity.class.getName(), preview.getComponent().getClassName());
        ImagePreViewActivity previewScreen = Robolectric.buildActivity(ImagePreViewActivity.class, preview).setup().get();
        previewScreen.findViewById(R.id.btn_submit).performClick();
        shadowOf(upload).receiveResult(preview, shadowOf(previewScreen).getResultCode(), shadowOf(previewScreen).getResultIntent());

        Home.waitFor(() -> store.contestSubmissions().size() == 1);
        assertEquals("images/drawing.jpg", store.contestSubmissions().get(0).get("mediaId").getAsString());
        RecyclerView list = upload.findViewById(R.id.recyclerView);
        Home.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertTrue(Home.shows(row.itemView, "Draw your school"));
    }
}
