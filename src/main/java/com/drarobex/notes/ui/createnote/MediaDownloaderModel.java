/*
 * Downloads a note's media over HTTP into a new local file and returns that file's absolute path.
 * download prefers the CDN path over the plain path, opens the connection and picks a writer by
 * note type: audio goes to the audio directory as .m4a, document types to a folder chosen by
 * extension, and video to the videos directory as .mp4. Each writer copies the stream in 1 KB
 * chunks and closes it; for any other note type nothing is written and null is returned.
 */
package com.drarobex.notes.ui.createnote;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.Constants;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.utils.NotetypeUtils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MediaDownloaderModel
{
    String logTag = MediaDownloaderModel.class.getSimpleName();

    Context context;

    public MediaDownloaderModel(Context context){
        this.context = context;
    }

    /**
     * Failures in URL parsing, connecting or opening the stream (including an HTTP error status)
     * propagate as IOException; failures while copying are logged inside the writers, so the path
     * of a partial file can still be returned.
     */
    public String download(Note note) throws IOException{

        String downloadPath = null;
        UoloLogger.error(logTag, "downloadAudioNote");
        UoloLogger.info(logTag, "Downloading Path : " + note.mmpathcdn);

        // A null or empty mmpathcdn falls back to mmpath.
        String urlStr = note.mmpathcdn != null && !note.mmpathcdn.isEmpty() ? note.mmpathcdn : note.mmpath;
        URL targetURL = new URL(urlStr);
        HttpURLConnection urlConnection = (HttpURLConnection) targetURL.openConnection();
        BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
        UoloLogger.info(logTag, "InputStream to pdf file");

        // 6: audio, 7 and 10: document, 8: video
        if (note.note_type == 6) {
            downloadPath = saveStreamToAudioFile(in);
        } else if (note.note_type == 7 || note.note_type == 10) {
            downloadPath = saveStreamToPdfFile(in, note);
        } else if (note.note_type == 8) {
            downloadPath = saveStreamToVideoFile(in);
        }
        // Disconnects only after the writer returns, since the writers read from and close the
        // stream themselves.
        urlConnection.disconnect();
        UoloLogger.info(logTag, "Downloaded path : " + downloadPath);
        return downloadPath;
    }

    /**
     * Names the file AUD_<millis>.m4a in the same directory recordings use. Every IOException here
     * is caught and logged, so the returned path may point to an empty or partial file.
     */
    private String saveStreamToAudioFile(InputStream in){
        UoloLogger.error(logTag, "InputStream to file");
        String outputRootPath = Constants.audioDirectory;
        File outputdir = new File(outputRootPath);
        String sFileName = Constants.audioDirectory + File.separator + "AUD_" + System.currentTimeMillis() + ".m4a";
        File file = new File(sFileName);
        if (!outputdir.exists()) {
            outputdir.mkdirs();
        }
        try
        {
            file.createNewFile();
        } catch (IOException e) {
            UoloLogger.logException(logTag, "IOException", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(),e,null).toString()));
        }

        OutputStream output = null;
        try {
            output = new FileOutputStream(file);

            byte data[] = new byte[1024];
            int count;
            while ((count = in.read(data)) > 0) {
                output.write(data, 0, count);
            }

            // closeQuietly in finally repeats these closes, so both streams are closed even when
            // the copy fails part way.
            output.close();
            in.close();
        } catch (IOException e) {

            UoloLogger.logException(logTag, "IOException", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(),e,null).toString()));
        } finally {
            closeQuietly(output);
            closeQuietly(in);
        }

        return file.getAbsolutePath();
    }

    /**
     * Skips null, so an output stream that never opened is ignored; close errors are logged and
     * not thrown.
     */
    private void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
            UoloLogger.logException(logTag, "IOException", e);
        }
    }


    /**
     * Type 7 is forced to the pdf extension; for other types extension_type must already be set,
     * since it chooses the folder, the file label and the suffix, giving
     * <folder>/<label>_<millis>.<ext>.
     */
    private String saveStreamToPdfFile(InputStream in, Note note) throws IOException{
        UoloLogger.error(logTag, "InputStream to pdf file");

        // This writes into the Note passed in, so the caller's note also carries the pdf extension
        // afterwards.
        if (note.note_type == 7)
            note.extension_type = "pdf";

        String outputRootPath = NotetypeUtils.getTypeFolder(note.extension_type);
        UoloLogger.info(logTag, " out put root path " + outputRootPath);
        File outputdir = new File(outputRootPath);
        String sFileName = outputRootPath + File.separator + NotetypeUtils.getTypeLabel(note.extension_type)+"_" + System.currentTimeMillis() + "." + note.extension_type;
        UoloLogger.info(logTag, " sFileName " + sFileName);
        File file = new File(sFileName);
        if (!outputdir.exists()) {
            outputdir.mkdirs();
        }
        try
        {
            file.createNewFile();
        } catch (IOException e) {
            UoloLogger.logException(logTag, "IOException", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(),e,null).toString()));
        }

        OutputStream output = null;
        try {
            output = new FileOutputStream(file);

            byte data[] = new byte[1024];
            int count;
            while ((count = in.read(data)) > 0) {
                output.write(data, 0, count);
            }
        } catch (IOException e) {
            UoloLogger.logException(logTag, "IOException", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(),e,null).toString()));
        } finally {
            // Copy errors are swallowed above, but a failure while closing here propagates as
            // IOException to download's caller.
            if (output != null)
                output.close();
            in.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * Same copy as the document writer, into VIDEO_<millis>.mp4 under the videos directory; close
     * failures likewise propagate.
     */
    private String saveStreamToVideoFile(InputStream in) throws IOException{
        UoloLogger.error(logTag, "InputStream to video file");

        String outputRootPath = Constants.videosDirectory;
        UoloLogger.info(logTag, " out put root path " + outputRootPath);
        File outputdir = new File(outputRootPath);
        String sFileName = Constants.videosDirectory + File.separator + "VIDEO_" + System.currentTimeMillis() + ".mp4";
        UoloLogger.info(logTag, " sFileName " + sFileName);
        File file = new File(sFileName);
        if (!outputdir.exists()) {
            outputdir.mkdirs();
        }
        try
        {
            file.createNewFile();
        } catch (IOException e) {
            UoloLogger.logException(logTag, "IOException", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(),e,null).toString()));
        }

        OutputStream output = null;
        try {
            output = new FileOutputStream(file);

            byte data[] = new byte[1024];
            int count;
            while ((count = in.read(data)) > 0) {
                output.write(data, 0, count);
            }
        } catch (IOException e) {
            UoloLogger.logException(logTag, "IOException", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(),e,null).toString()));
        } finally {
            if (output != null)
                output.close();
            in.close();
        }
        return file.getAbsolutePath();
    }

}
