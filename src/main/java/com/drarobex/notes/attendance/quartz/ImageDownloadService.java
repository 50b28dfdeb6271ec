/*
 * Downloads each picture in the intent's list into a folder under the app's internal files and
 * records the saved path for that person. Intents are handled one after another on the
 * IntentService worker thread. Each picture is independent, so a failed download is logged and the
 * loop moves on. Files are named by people id, so a later download for the same person overwrites
 * the earlier file.
 */
package com.drarobex.notes.attendance.quartz;

import android.app.IntentService;
import android.content.Intent;

import com.drarobex.notes.attendance.platform.common.KonnectEzUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads the people's pictures (extra "profilepicurl": ProfilePicUrl list) into the app's files
 * and stores each local path in kmepeoplemaster.imagelocalpath.
 */
public class ImageDownloadService extends IntentService {

    public ImageDownloadService() {
        super("ImageDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ArrayList<ProfilePicUrl> pictures = intent.getParcelableArrayListExtra("profilepicurl");
        if (pictures == null) {
            return;
        }
        KonnectMeDataBase database = new KonnectMeDataBase(this);
        File folder = new File(getFilesDir(), "attendance_pictures");
        // mkdirs returns false when the folder already exists; the result is not needed.
        folder.mkdirs();
        for (ProfilePicUrl picture : pictures) {
            File file = new File(folder, picture.getPeopleId() + ".jpg");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(picture.getUrl()).openConnection();
                // A non-200 answer is skipped, leaving any earlier file and stored path as they
                // were.
                if (connection.getResponseCode() != 200) {
                    KonnectEzUtil.logMessage("ImageDownloadService", picture.getUrl() + ": " + connection.getResponseCode());
                    continue;
                }
                try (InputStream in = connection.getInputStream();
                     FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    connection.disconnect();
                }
                // The path is stored only after the copy finishes without an exception.
                database.updatePeopleImagePath(file.getAbsolutePath(), picture.getPeopleId());
            } catch (Exception e) {
                KonnectEzUtil.logMessage("ImageDownloadService", "Exception : " + e);
            }
        }
    }
}
