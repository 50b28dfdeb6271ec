/*
 * Uploads image notes (note_type 3) to the server one at a time from an in-memory queue. The queue
 * is mirrored in ServerRequestRepository, so pending uploads survive a restart and are reloaded in
 * onCreate. enqueueRequest stores a request and runs processQueue, which picks an entry that is
 * not flagged as in flight and was not tried in the last 15 seconds, and hands it to
 * startUploading. The result comes back through uploaderCallback into handleUploadResponse, which
 * replaces the local note with the server copy, retries it or drops the request. The callbacks
 * schedule the next pass 20 seconds later, and a pass that finds the queue empty stops the service
 * unless a start command is pending.
 */
package com.drarobex.notes.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.AssetDiskCacheRepository;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.Data.ServerRequestRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.ServerRequest;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.utils.WebSocketRequestEvent;
import com.drarobex.notes.communication.NewMyNoteEvent;
import com.drarobex.notes.ui.createnote.ImageUploaderModel;
import com.drarobex.notes.ui.createnote.MediaUploaderModel;
import com.drarobex.notes.ui.createnote.UploaderCallback;
import com.drarobex.notes.utils.AppNoteUtils;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploaderService extends Service {

    private final String logTag = "ImageUploaderService";
    /**
     * Delay in milliseconds before a scheduled queue pass: 20 * 1000 = 20000, i.e. 20 seconds.
     * This is separate from the 15-second minimum gap between tries of one request, which
     * processQueue checks.
     */
    private final int processQueueDelay = 20 * 1000;
    /**
     * Pending uploads keyed by note id (getNoteId), so enqueuing the same note again replaces its
     * entry instead of adding a second one. Each entry is mirrored by a ServerRequest row with the
     * same id.
     */
    private HashMap<String, ImageRequestObject> requestQueue;
    private ImageUploaderModel imageUploaderModel;
    private UserRepository userRepository;
    private NoteRepository noteRepository;
    private AssetDiskCacheRepository assetDiskCacheRepository;
    private ServerRequestRepository serverRequestRepository;
    /**
     * Key of the last entry processQueue examined. When a pass starts an upload, this is that
     * upload's note id, and resetCurrentRequest uses it to clear the in-flight flag.
     */
    private String currentRequestId;
    private Handler processQueueHandler;
    private Runnable processQueueRunnable;
    private EventBus eventBus;
    /**
     * Set by onStartCommand and cleared when an upload starts. While it is true, processQueue does
     * not call stopSelf on an empty queue.
     */
    private boolean startRequested = false;

    public ImageUploaderService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }

    @Override
    public void onCreate() {
        requestQueue = new HashMap<String, ImageRequestObject>();
        eventBus = EventBus.getDefault();
        eventBus.register(this);

        imageUploaderModel = new ImageUploaderModel(this);

        userRepository = new UserRepository(this);
        noteRepository = new NoteRepository(this);
        assetDiskCacheRepository = new AssetDiskCacheRepository(this);
        serverRequestRepository = new ServerRequestRepository(this);

        processQueueHandler = new Handler();
        processQueueRunnable = new Runnable() {
            @Override
            public void run() {
                runProcessQueue();
            }
        };

        // Restores uploads persisted before the service last stopped; only rows with the image
        // attachment tag whose note is type 3 are re-queued. Each enqueueRequest call also runs a
        // pass, so the first restored request can start uploading during onCreate. A row whose
        // message fails to parse is logged and left in the repository.
        List<ServerRequest> serverRequests = serverRequestRepository.getAllRequests();

        if (serverRequests != null) {
            for (ServerRequest request : serverRequests) {
                if ("compose_note_attachment/v3.0".equals(request.request)) {
                    try {
                        ImageRequestObject requestObject = new ImageRequestObject(request);
                        if (requestObject.getNote().note_type == 3) {
                            enqueueRequest(requestObject);
                            UoloLogger.info(logTag, "enque request");
                        }
                    } catch (JSONException e) {
                        UoloLogger.logException(logTag, "JSONException", e);
                        Crashlytics.logException(
                                new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
                    }
                }
            }
        }

        UoloLogger.info(logTag, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is not read; a start command only raises startRequested, so the next pass
        // does not stop the service for an empty queue.
        UoloLogger.info(logTag, "onStartCommand");
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.

        startRequested = true;
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending delayed pass so the runnable never runs after the service is
        // destroyed, then stops receiving EventBus posts.
        processQueueHandler.removeCallbacks(processQueueRunnable);
        eventBus.unregister(this);
    }

    /**
     * Starts one upload. A request whose note is null, or whose creator is not in UserRepository,
     * is removed from both the queue and the repository instead of being sent. For a sent request
     * the result arrives through uploaderCallback, which either handles the response or clears the
     * flag so a later pass retries.
     */
    private void startUploading(ImageRequestObject requestObject) {

        Note imageNote = requestObject.getNote();
        if (imageNote == null) {
            removeRequest(requestObject);
            Crashlytics.logException(
                    new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(),
                            new Exception("Unusual Exceptione :: imageNote is null in startUploading"), null).toString()));
            return;
        }
        User user = userRepository.getUserById(imageNote.systemCreatedBy);

        if (user == null) {
            removeRequest(requestObject);
            // No upload callback comes for it, so the next pass is scheduled here.
            scheduleProcessQueue();
            return;
        }

        try {
            UoloLogger.info(logTag, "start uploading: " + imageNote.id + " " + imageNote.title);
            new MediaUploaderModel(this).uploadNoteMedia(imageNote, user, uploaderCallback);

            // The entry is marked in flight after the upload call, so processQueue stops at it
            // until a callback clears the flag. The persisted row's try count is also incremented
            // and given the object's last-try time, so both survive a restart.
            requestObject.setFlagged(true);
            requestObject.setNumTries(requestObject.getNumTries() + 1);

            ServerRequest request = serverRequestRepository.getRequestById(requestObject.getNoteId());
            if (request != null) {
                request.numTries++;
                request.lastTryTS = requestObject.getLastTryTs();
                serverRequestRepository.updateRequest(request);
            }
        } catch (JSONException e) {
            UoloLogger.logException(logTag, "JSONException", e);
            Crashlytics.logException(
                    new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
            // On a JSON failure the request stays queued and a pass is scheduled so it is tried
            // again.
            scheduleProcessQueue();
        }
    }

    /**
     * Runs one pass. It stops the service when the queue is empty and no start command is pending;
     * otherwise it starts at most one upload. HashMap iteration order is unspecified, so waiting
     * requests are not taken in the order they were enqueued.
     */
    private void processQueue() {
        if (requestQueue.isEmpty() && !startRequested) {
            UoloLogger.info(logTag, "requestQueue is Empty. Stop the service");
            stopSelf();
            return;
        }

        Iterator iterator = requestQueue.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry request = (Map.Entry) iterator.next();
            currentRequestId = (String) request.getKey();
            ImageRequestObject imageRequestObject = (ImageRequestObject) request.getValue();
            // An in-flight entry ends the whole pass, not just this entry, so only one upload runs
            // at a time. If a flagged entry comes before any idle one, nothing starts in this
            // pass.
            if (imageRequestObject.isFlagged()) {
                UoloLogger.info(logTag, "in Process. skip this." + imageRequestObject.getNote().id);
                return;
            }

            // Entries tried less than 15 seconds ago are passed over for the next one. With the
            // last try 10 s ago, 10000 < 15000 and the entry is skipped; at 20 s it is uploaded.
            // An entry with no last-try time is always eligible.
            if (imageRequestObject.getLastTryTs() != null &&
                    (new Date().getTime() - imageRequestObject.getLastTryTs().getTime()) < 15 * 1000) {
                UoloLogger.info(logTag, "skip this - " + imageRequestObject.getNote().id);
                continue;
            }
            // Clearing this here means a later empty queue will stop the service.
            startRequested = false;
            startUploading(imageRequestObject);
            return;
        }
    }

    /**
     * Clears the in-flight flag of the entry named by currentRequestId so a later pass can retry
     * it. If that entry has already been removed, get returns null and the resulting exception is
     * caught and logged.
     */
    private void resetCurrentRequest() {
        try {
            requestQueue.get(currentRequestId).setFlagged(false);
        } catch (Exception e) {
            UoloLogger.error(logTag, e.toString());

            Crashlytics.logException(
                    new Exception(NoteUtils.logExceptionOnCrashlytics(getBaseContext(), e, null).toString()));
        }
    }

    /**
     * Target of processQueueRunnable, so delayed passes run processQueue on the looper thread that
     * processQueueHandler was created on in onCreate.
     */
    private void runProcessQueue() {
        processQueue();
    }

    /**
     * Removes a request by a server-reported id from both the queue and the repository. An id
     * present in neither has no effect.
     */
    private void removeRequestById(String id) {
        requestQueue.remove(id);
        if (serverRequestRepository.requestIdExists(id)) {
            serverRequestRepository.deleteRequestById(id);
        }
    }

    /**
     * Same as removeRequestById, keyed by the request object's note id.
     */
    private void removeRequest(ImageRequestObject request) {
        requestQueue.remove(request.getNoteId());
        if (serverRequestRepository.requestIdExists(request.getNoteId())) {
            serverRequestRepository.deleteRequestById(request.getNoteId());
        }
    }

    /**
     * Adds or replaces the request in the queue, persists it only if no row with that id exists
     * yet, then runs a pass at once instead of waiting for the delay. If the note cannot be turned
     * into JSON, the request stays queued in memory but is not persisted, so it will not survive a
     * restart.
     */
    private void enqueueRequest(ImageRequestObject requestContainer) {

        requestQueue.put(requestContainer.getNoteId(), requestContainer);

        if (!serverRequestRepository.requestIdExists(requestContainer.getNoteId())) {
            ServerRequest request = new ServerRequest();
            request.id = requestContainer.getNoteId();
            request.lastTryTS = requestContainer.getLastTryTs();
            request.numTries = requestContainer.getNumTries();
            request.request = "compose_note_attachment/v3.0";
            try {
                request.message = NoteUtils.getNoteJson(requestContainer.getNote()).toString();
                serverRequestRepository.insertRequest(request);
            } catch (JSONException e) {
                UoloLogger.logException(logTag, "JSONException", e);
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
            }
        }

        runProcessQueue();
    }

    /**
     * Interprets the server JSON after an upload. A zero success field selects an error branch by
     * response_code; otherwise the returned notes replace their local drafts. Each branch, and a
     * caught JSON parse failure, ends by scheduling the next pass.
     */
    private void handleUploadResponse(String responseStr, User user, Note note) {
        try {
            JSONObject response = new JSONObject(responseStr);
            int response_code = response.getInt("response_code");
            if (response.getInt("success") == 0) {
                // For 502 the request is kept and only unflagged, a new token is requested for the
                // user, and the upload is retried on a later pass.
                if (response_code == 502) {
                    Toast.makeText(this, "Unable to upload image. Please try again", Toast.LENGTH_SHORT).show();
                    AppNoteUtils.requestNewToken(user);
                    resetCurrentRequest();
                    scheduleProcessQueue();
                    return;
                } else if (response_code == 603) {
                    String requestId = response.getString("requestid");
                    String notificationJson = AppNoteUtils.buildDuplicateNoteRequest(user, note, requestId);
                    if (notificationJson != null && !notificationJson.isEmpty()) {
                        EventBus.getDefault().post(new WebSocketRequestEvent(2, notificationJson.toString()));
                        UoloLogger.info(logTag, notificationJson);
                    }
                    removeRequestById(requestId);

                } else if (response_code == 503 || response_code == 501) {
                    // 501 and 503 are not retried. The note with requestid is marked failed with
                    // the server's errmsg (empty when absent), the stored request is logged along
                    // with the response, and the request is removed. Failures while reporting are
                    // caught, so the removal still happens.
                    String requestId = response.getString("requestid");
                    UoloLogger.info(logTag, "wrong request s cenario");

                    try {
                        String errMsg = "";
                        if (response.has("errmsg")) {
                            errMsg = response.getString("errmsg");
                        }
                        NoteUtils.markNoteAsFailed(noteRepository, requestId, errMsg);
                        ServerRequest request = this.serverRequestRepository.getRequestById(requestId);
                        Crashlytics.logException(
                                new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(),
                                        new Exception("INCORRECT_DATA or WRONG_REQUEST"),
                                        responseStr + " Request::-" + new Gson().toJson(request).toString()).toString()));
                    } catch (Exception e) {
                        UoloLogger.logException(logTag, "exception", e);
                        Crashlytics.logException(
                                new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, responseStr).toString()));
                    }
                    removeRequestById(requestId);
                } else {
                    // Any other code may be retried: the local note is re-queued under a fresh id
                    // while its retry_count is at most 3. A note starting at 0 is re-sent with
                    // counts 1, 2, 3 and 4; a failure at count 4 only re-stores the note and posts
                    // a NewMyNoteEvent for it.
                    String requestId = response.getString("requestid");
                    UoloLogger.info(logTag, "test note request id: " + requestId);

                    if (noteRepository.getNote(requestId) != null) {
                        Note failedNote = noteRepository.getNote(requestId);
                        if (failedNote.retry_count <= 3) {
                            UoloLogger.info(logTag, "No of Retry: " + failedNote.retry_count + " " + failedNote.message);
                            noteRepository.deleteNote(failedNote);

                            // The note is deleted and re-inserted under a new id taken from the
                            // current time in milliseconds. The retry therefore becomes a new
                            // request, and the row under the old requestid is removed below.
                            failedNote.local_id = String.valueOf(new Date().getTime());
                            failedNote.id = failedNote.local_id;
                            failedNote.retry_count++;
                            if (response.has("errmsg")) {
                                failedNote.errormessage = response.getString("errmsg");
                            }

                            // 611 is not retried: retry_count is forced to 4 so the note counts as
                            // exhausted. It is then stored and posted in a NewMyNoteEvent with
                            // true, as in the exhausted-retries case below.
                            if (response_code != 611) {
                                noteRepository.insertNote(failedNote);

                                // Only type 3 notes are re-queued; a note of another type is
                                // stored under its new id with no upload request.
                                switch (failedNote.note_type) {
                                    case 3:
                                        ImageRequestObject imageContainer = new ImageRequestObject(failedNote);
                                        enqueueRequest(imageContainer);
                                        break;
                                }
                            } else {
                                failedNote.retry_count = 4;
                                noteRepository.insertNote(failedNote);
                                eventBus.post(new NewMyNoteEvent(failedNote, true));
                            }
                        } else {
                            noteRepository.insertNote(failedNote);
                            eventBus.post(new NewMyNoteEvent(failedNote, true));
                        }
                    }
                    // The request under the server's old id is dropped in every case, including
                    // when the note was re-queued under its new id.
                    removeRequestById(requestId);
                }

                scheduleProcessQueue();

                return;
            }

            // Success path: each returned note that names a local_id replaces the local note with
            // that id. It carries over the locally kept media path, share status and bitmap
            // resolution before the local row is deleted.
            JSONObject responseObj = response.getJSONObject("response");
            List<Note> notes = NoteUtils.getNotes(App.getInstance(), responseObj, false);

            for (Note note1 : notes) {
                UoloLogger.info(logTag, "id: " + note1.id);
                UoloLogger.info(logTag, "local_id: " + note1.local_id);

                if (note1.local_id != null && !note1.local_id.isEmpty()) {
                    Note note1Old = noteRepository.getNote(note1.local_id);
                    if (note1Old != null) {

                        UoloLogger.info(logTag, "Delete local note: " + note1Old.id + " " + note1Old.title);

                        note1.mmpath_local = note1Old.mmpath_local;
                        note1.fb_share_status = note1Old.fb_share_status;
                        note1.bitmap_resolution = note1Old.bitmap_resolution;

                        UoloLogger.info(logTag, "local path: " + note1.mmpath_local);
                        // delete local note
                        noteRepository.deleteNote(note1Old);
                    }
                }

                // Server copies are stored as state 1 and read. For mtype 2 the channel id is
                // creator id, comma, recipient id; creator 12 and recipient 34 give "12,34".
                note1.state = 1;
                note1.read_status = 1;
                if (note1.mtype == 2) {
                    note1.channel_id = note1.systemCreatedBy + "," + note1.recipient_id;
                }
                // insert the server note
                noteRepository.insertNote(note1);
                // cache note data
                assetDiskCacheRepository.cacheNote(note1);
                // event bus
                eventBus.post(new NewMyNoteEvent(note1));
                // remove request
                ImageRequestObject requestContainer = requestQueue.get(note1.local_id);
                // The queue entry is looked up by the returned local_id. A note with no matching
                // entry is only logged, and its request is left in place.
                if (requestContainer != null) {
                    removeRequest(requestContainer);
                } else {
                    UoloLogger.error(logTag, "null request object");
                }
            }

        } catch (JSONException e) {
            UoloLogger.logException(logTag, "JSONException", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, responseStr).toString()));
            // An unparsable response keeps the request and only clears its in-flight flag, so it
            // is retried on a later pass.
            resetCurrentRequest();
        }

        scheduleProcessQueue();
    }

    /**
     * Posts processQueueRunnable once after processQueueDelay. Repeated calls add further posts
     * instead of replacing a pending one, since postDelayed does not remove earlier posts.
     */
    private void scheduleProcessQueue() {
        try {
            if (processQueueHandler == null) {
                processQueueHandler = new Handler();
                UoloLogger.info(logTag, "processQueueHandler is null..so re initialized it");
            }
            processQueueHandler.postDelayed(processQueueRunnable, processQueueDelay);
        } catch (Exception e) {
            UoloLogger.logException(logTag, "exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
        }

    }

    //------------------------------
    // Upload Callback
    //------------------------------
    UploaderCallback uploaderCallback = new UploaderCallback() {
        @Override
        public void onSuccess(JsonObject response, String err) {

        }
        // Handles the upload's response. Only a response that parses and has a request member goes
        // to handleUploadResponse; anything else clears the flag of the entry named by
        // requestObjectRequestId and schedules a retry pass.
        @Override
        public void onSuccess(JsonObject response, String requestObjectRequestId,
                      User user, Note note) {

            // parse response; a "request" member marks a valid answer
            boolean success = false;
            UoloLogger.info(logTag, "success: " + response);

            try {
                JSONObject json = new JSONObject(response.toString());
                if (json.has("request")) {
                    success = true;
                } else {
                    success = false;
                }
            } catch (JSONException e) {
                UoloLogger.logException(logTag, "JSONException", e);
                Crashlytics.logException(
                        new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
            }

            if (!success) {
                UoloLogger.error(logTag, "some error in the response");
                ImageRequestObject requestContainer = requestQueue.get(requestObjectRequestId);
                if (requestContainer != null) {
                    requestContainer.setFlagged(false);
                }

                scheduleProcessQueue();
                return;
            }

            handleUploadResponse(response.toString(), user, note);
            UoloLogger.info(logTag, "Facebook onSuccess-sendFacebookPendingPost " + note.fb_share_status);
        }

        // On upload failure the request stays queued with its flag cleared, and a pass is
        // scheduled 20 seconds later. Whether it is tried then also depends on the 15-second gap
        // since its last try.
        @Override
        public void onError(Exception e, String requestObjectRequestId) {
            UoloLogger.logException(logTag, "onError", e);
            UoloLogger.error(logTag, "error in uploading : " + requestObjectRequestId);

            ImageRequestObject requestContainer = requestQueue.get(requestObjectRequestId);
            if (requestContainer != null) {
                requestContainer.setFlagged(false);
            }

            scheduleProcessQueue();
        }
    };
}
