/*
 * Downloads the media file of a note one at a time from an in-memory queue that is mirrored in
 * ServerRequestRepository and reloaded in onCreate. Requests arrive as MediaDownloaderEvent posts
 * through onEvent and go to enqueueRequest, which persists them and runs processQueue. A pass
 * starts downloadMedia for an idle request, which downloads on a worker thread and stores the
 * local path in the note. It then posts a response object with status 1 for success or 2 for
 * failure for types 6, 7, 10 and 8, removes the request on the handler's thread and schedules
 * another pass 20 seconds later. A "DownloadCnt" preference counts persisted type 8 downloads and
 * is zeroed when the queue empties and the service stops.
 */
package com.drarobex.notes.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.Data.ServerRequestRepository;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.ServerRequest;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.communication.MediaDownloaderEvent;
import com.drarobex.notes.noteobject.AudioDownloadResponseObject;
import com.drarobex.notes.noteobject.PDFDownloadResponseObject;
import com.drarobex.notes.ui.createnote.MediaDownloaderModel;
import com.drarobex.notes.vidcomprnupload.ui.VideoDownloadResponseObject;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class MediaDownloaderService extends Service {

    String logTag = "MediaDownloaderService";
    /**
     * Pending downloads keyed by request id, which is the note id, so re-queuing the same note
     * replaces its entry.
     */
    private HashMap<String, MediaRequestObject> requestQueue;
    EventBus eventBus;
    /**
     * Created in onCreate, so posts run on the service's main looper. The worker thread uses it to
     * remove requests and to show toasts there.
     */
    Handler handler;
    Runnable processQueueRunnable;
    /**
     * 20 * 1000 = 20000 ms between a finished download and the next pass.
     */
    long processQueueDelay = 20 * 1000;
    NoteRepository noteRepository;
    ServerRequestRepository serverRequestRepository;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        requestQueue = new HashMap<String, MediaRequestObject>();
        handler = new Handler();
        eventBus = EventBus.getDefault();
        eventBus.register(this);

        //initalize repository
        noteRepository = new NoteRepository(MediaDownloaderService.this);
        serverRequestRepository = new ServerRequestRepository(this);
        // Re-queues downloads persisted before a restart. Restored requests carry no view holder,
        // so their response events hold a null holder. Each enqueueRequest call also runs a pass.
        List<ServerRequest> serverRequests = serverRequestRepository.getAllRequests();
        if (serverRequests != null) {
            for (ServerRequest request : serverRequests) {
                if (MediaDownloaderEvent.eventType.equals(request.request)) {
                    try {
                        UoloLogger.info(logTag, "enque request");
                        UoloLogger.info(logTag, "updating onCreated server request message " + request.message);
                        enqueueRequest(new MediaRequestObject(request));
                    } catch (JSONException e) {
                        UoloLogger.logException(logTag, "JSONException", e);
                        Crashlytics.logException(
                                new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
                    }
                }
            }
        }

        processQueueRunnable = new Runnable() {
            @Override
            public void run() {
                processQueue();
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Returns START_STICKY; the intent itself is not read.
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    /**
     * Adds or replaces the request. The first time a request is persisted, it writes a
     * ServerRequest row from the note JSON, and a type 8 note also raises DownloadCnt by one. Ends
     * with an immediate pass.
     */
    public void enqueueRequest(MediaRequestObject requestObject) {

        UoloLogger.error(logTag, "Media Request enqueued");
        requestQueue.put(requestObject.getRequestId(), requestObject);
        if (!serverRequestRepository.requestIdExists(requestObject.getRequestId())) {
            ServerRequest request = new ServerRequest();
            request.id = requestObject.getRequestId();
            request.lastTryTS = requestObject.getLastTryTime();
            request.numTries = requestObject.getNumTries();
            request.request = MediaDownloaderEvent.eventType;

            if (requestObject.getNote().note_type == 8) {
                SharedPreferences pref = App.getInstance().getSharedPreferences("app_pref", MODE_PRIVATE);
                int dcount = pref.getInt("DownloadCnt", 0);
                //increment the count
                dcount++;

                SharedPreferences.Editor edit = pref.edit();
                edit.putInt("DownloadCnt", dcount);
                UoloLogger.info(logTag, "dcount :: " + dcount);
                edit.commit();
            }
            try {

                request.message = NoteUtils.getNoteJson(requestObject.getNote()).toString();
                UoloLogger.info(logTag, "updating enqueuing first time message :: " + request.message);
                serverRequestRepository.insertRequest(request);

            } catch (Exception e) {
                UoloLogger.logException(logTag, "JSONException", e);
                Crashlytics.logException(
                        new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
            }

        }


        processQueue();
    }

    /**
     * Removes the request from the queue and, if a row exists, from the repository. DownloadCnt is
     * lowered only for a persisted type 8 request and never below 0.
     */
    public void removeRequest(MediaRequestObject requestObject) {

        requestQueue.remove(requestObject.getRequestId());
        if (serverRequestRepository.requestIdExists(requestObject.getRequestId())) {
            serverRequestRepository.deleteRequestById(requestObject.getRequestId());

            if (requestObject.getNote().note_type == 8) {
                SharedPreferences pref = App.getInstance().getSharedPreferences("app_pref", MODE_PRIVATE);
                int dcount = pref.getInt("DownloadCnt", 0);
                //decrement the count

                if (dcount > 0) {
                    dcount--;
                }

                SharedPreferences.Editor edit = pref.edit();
                edit.putInt("DownloadCnt", dcount);
                UoloLogger.info(logTag, "dcount :: " + dcount);
                edit.commit();
            }
        }
    }

    /**
     * Marks the request in process, then downloads on a new thread so the caller is not blocked.
     * Any exception from the downloader leaves mediaPath null, and the download is handled as
     * failed.
     */
    public void downloadMedia(final MediaRequestObject mediaRequestObject, final RecyclerView.ViewHolder holder) {

        mediaRequestObject.setInProcess(true);
        new Thread(new Runnable() {
            @Override
            public void run() {

                Note note = mediaRequestObject.getNote();
                String mediaPath = null;

                try {
                    MediaDownloaderModel downloaderModel = new MediaDownloaderModel(MediaDownloaderService.this);
                    mediaPath = downloaderModel.download(note);
                } catch (Exception e) {
                    UoloLogger.logException(logTag, "Exception", e);
                    Crashlytics.logException(
                            new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
                }

                // The try count is raised, but the request is removed below whatever the outcome,
                // so a failed download is not tried again by this queue.
                mediaRequestObject.setNumTries(mediaRequestObject.getNumTries() + 1);

                if (!TextUtils.isEmpty(mediaPath)) {

                    Date currentDate = new Date();

                    if (note.systemUpdatedAt != null)
                        UoloLogger.info(logTag, "updating :: " + note.systemUpdatedAt.toString());
                    // On success the note records the local path, is marked read and gets the
                    // current time as its update time before its row is updated.
                    note.systemUpdatedAt = currentDate;
                    UoloLogger.info(logTag, "updating :: " + note.systemUpdatedAt.toString());

                    note.mmpath_local = mediaPath;
                    note.read_status = 1;
                    UoloLogger.info(logTag, "updating :: " + note.read_status);
                    // update database
                    noteRepository.updateNote(note);

                    UoloLogger.info(logTag, note.note_type + "");
                    if (note.note_type == 6) {
                        eventBus.post(new AudioDownloadResponseObject(note, 1, holder));
                    } else if (note.note_type == 7 || note.note_type == 10) {

                        File f;
                        try {
                            // mmsize is compared with the file length in units of 1024 bytes. With
                            // mmsize 500 and a 409600-byte file, round(409600 / 1024d) = 400 and
                            // 500 > 400, so the file is deleted and status 2 is posted; a
                            // 512000-byte file gives 500 and passes.
                            f = new File(note.mmpath_local);
                            UoloLogger.info("Size Test", "note size " + note.mmsize + " file sie: " + (f.length() / 1024));
                            // a file smaller than the announced size counts as a failed download
                            if (note.mmsize > (Math.round(f.length() / 1024d))) {
                                if (f.exists())
                                    f.delete();

                                eventBus.post(new PDFDownloadResponseObject(note, 2, holder));
                            } else {
                                eventBus.post(new PDFDownloadResponseObject(note, 1, holder));
                            }
                        } catch (Exception e) {
                            // A failure reading the file counts as a failed download. The toast
                            // goes through handler because a Toast must be shown from a looper
                            // thread, not from this worker.
                            UoloLogger.logException(logTag, "exception", e);
                            Crashlytics.logException(
                                    new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
                            eventBus.post(new PDFDownloadResponseObject(note, 2, holder));
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "File not found!", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    } else if (note.note_type == 8) {
                        eventBus.post(new VideoDownloadResponseObject(note, 1, holder));
                    }
                } else {
                    UoloLogger.error(logTag, "Download error");
                    if (note.note_type == 6) {
                        eventBus.post(new AudioDownloadResponseObject(note, 2, holder));

                    } else if (note.note_type == 7 || note.note_type == 10) {
                        eventBus.post(new PDFDownloadResponseObject(note, 2, holder));
                    } else if (note.note_type == 8) {
                        eventBus.post(new VideoDownloadResponseObject(note, 2, holder));
                    }
                }

                // Removal is posted to the handler's thread instead of changing requestQueue from
                // this worker thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeRequest(mediaRequestObject);
                    }
                });
                // The next pass runs 20 seconds later; postDelayed may be called from this worker
                // thread.
                scheduleProcessQueue();
            }
        }).start();
    }

    /**
     * Only events whose position equals MediaDownloaderEvent.priority are queued; other events are
     * ignored. EventBus calls onEvent on the posting thread.
     */
    public void onEvent(MediaDownloaderEvent event) {

        UoloLogger.error(logTag, "onEvent - MediaDownloaderEvent");

        if (event.getPosition() == MediaDownloaderEvent.priority) {
            enqueueRequest(new MediaRequestObject(event.getNote(), event.getHolder()));
        }
    }


    /**
     * Starts at most one download per pass. An empty queue resets DownloadCnt to 0 and stops the
     * service.
     */
    public void processQueue() {
        if (requestQueue.isEmpty()) {
            UoloLogger.info(logTag, "requestQueue is Empty. Stop the MediaDownloaderService");

            SharedPreferences pref = App.getInstance().getSharedPreferences("app_pref", MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putInt("DownloadCnt", 0);
            UoloLogger.info(logTag, "setting DownloadCnt to 0 :: 0");
            edit.commit();

            stopSelf();
            return;
        }

        Iterator iterator = requestQueue.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry request = (Map.Entry) iterator.next();
            MediaRequestObject mediaRequestObject = (MediaRequestObject) request.getValue();

            UoloLogger.info(logTag, "updating in processQueue " + new Gson().toJson(mediaRequestObject.getNote()));

            // A download in progress ends the pass, so only one download runs at a time.
            if (mediaRequestObject.isInProcess()) {
                UoloLogger.info(logTag, "in Process. skip this." + mediaRequestObject.getNote().id);
                return;
            }

            // Requests last tried under 15 seconds ago are skipped; one tried 5 s ago gives 5000 <
            // 15000 and is passed over. Only restored requests carry a last-try time, taken from
            // the persisted row.
            if (mediaRequestObject.getLastTryTime() != null &&
                    (new Date().getTime() - mediaRequestObject.getLastTryTime().getTime()) < 15 * 1000) {
                UoloLogger.info(logTag, "skip this - " + mediaRequestObject.getNote().id);
                continue;
            }
            try {
                downloadMedia(mediaRequestObject, mediaRequestObject.getViewHolder());
            } catch (Exception e) {
                UoloLogger.logException(logTag, "Exception", e);
                Crashlytics.logException(
                        new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
            }
            return;
        }
    }

    /**
     * Posts one delayed pass; onDestroy removes any pass still pending.
     */
    private void scheduleProcessQueue() {
        handler.postDelayed(processQueueRunnable, processQueueDelay);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(processQueueRunnable);
        eventBus.unregister(this);
    }

}
