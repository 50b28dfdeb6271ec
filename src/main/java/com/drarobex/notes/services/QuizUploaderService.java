/*
 * Background service that uploads pending quiz submissions one at a time and retries the ones that
 * fail. Requests come from stored ServerRequest rows at creation and from QuizUploaderObject
 * events. They pass through enqueue into a priority queue, and processQueue moves one into
 * currentRequest, which startUpload sends through the Retrofit API. The upload callback either
 * deletes the stored row and advances, or records the attempt and puts the request back; failures
 * and requests not yet due are retried by posting processRunnable on the handler after
 * RETRY_DELAY_MS. currentRequest and its inProcess flag are the shared state that keeps a second
 * upload from starting while one is outstanding, and the service stops itself once the queue and
 * currentRequest are both empty.
 */
package com.drarobex.notes.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.Data.ServerRequestRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.communication.NetworkConnectivityEvent;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.ServerRequest;
import com.drarobex.notes.commons.database.model.quiz.QuizUploaderObject;
import com.drarobex.notes.commons.utils.DateUtils;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.NotesAPI;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.ui.quiz.QuizUploadResponse;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class QuizUploaderService extends Service {

    EventBus eventBus;
    NoteRepository noteRepository;
    UserRepository userRepository;
    ServerRequestRepository serverRequestRepository;
    String TAG = "QuizUploaderService";
    /**
     * Pending uploads other than currentRequest; enqueue keeps out duplicates by equals, and
     * polling order follows the PriorityQueue ordering of QuizUploaderObject.
     */
    private Queue<QuizUploaderObject> requestQueue;
    /**
     * Wait between retries; processQueue treats a request as due 5 s sooner, once 15 000 ms have
     * passed since its last try.
     */
    private final int RETRY_DELAY_MS = 20 * 1000;
    private Handler handler;
    private Runnable processRunnable;
    private boolean paused = false;
    private RestAdapter restAdapter;
    private NotesAPI notesApi;
    /**
     * Set when the instance is constructed and only used in log messages.
     */
    private long startTime = new Date().getTime();

    @Override
    public void onCreate() {
        // Registering makes EventBus deliver QuizUploaderObject and NetworkConnectivityEvent posts
        // to the onEvent methods below.
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        UoloLogger.error(TAG, "onCreate " + startTime + " ms");
        requestQueue = new PriorityQueue<>();
        userRepository = new UserRepository(this);
        noteRepository = new NoteRepository(this);
        serverRequestRepository = new ServerRequestRepository(this);
        // The handler and processRunnable must exist before loadSavedRequests, because enqueue can
        // reach scheduleProcessing, which posts to the handler.
        handler = new Handler();
        processRunnable =
            new Runnable() {
                @Override
                public void run() {
                    processQueue();
                }
            };
        // Runs before initApi; if an upload starts from here, startUpload creates the API itself
        // because notesApi is still null.
        loadSavedRequests();
        initApi();
    }

    /**
     * Queues persisted quiz submissions: only rows whose request equals the v3.0 quiz endpoint
     * name are used, and a row that fails to convert is logged and skipped without stopping the
     * others.
     */
    public void loadSavedRequests() {
        QuizUploaderObject quizUploaderObject;
        List<ServerRequest> requests = serverRequestRepository.getAllRequests();
        if (requests == null) {
            return;
        } else {
            for (ServerRequest serverRequest : requests) {
                if ("quiz_submit_data/v3.0".equals(serverRequest.request)) {
                    try {
                        UoloLogger.info(TAG, "enque request");
                        quizUploaderObject = new QuizUploaderObject(serverRequest, App.getInstance());
                        // false skips the repository existence check, since the row was just read
                        // from the repository.
                        enqueue(quizUploaderObject, false);
                    } catch (Exception ex) {
                        UoloLogger.logException(TAG, "JSONException", ex);
                    }

                }
            }
        }
    }

    /**
     * The request being uploaded or about to be; null when none has been taken from the queue. Its
     * inProcess flag is true only while a call is outstanding.
     */
    private QuizUploaderObject currentRequest = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed; the work is driven
        // from onCreate and events, not from the intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; other code reaches the service through EventBus and
        // startService.
        return null;
    }

    /**
     * With doUpdateCheck true, a request whose id is no longer stored in the repository is
     * dropped, so a submission already deleted is not sent again. Otherwise it is added unless it
     * equals one in the queue or currentRequest, and processQueue runs either way.
     */
    public synchronized void enqueue(QuizUploaderObject quizUploaderObject, boolean doUpdateCheck) {
        if (doUpdateCheck && !serverRequestRepository.requestIdExists(quizUploaderObject.getId())) {
            UoloLogger.info(TAG, "Request is not there in repository. Don't process " + quizUploaderObject.getId());
        } else {
            if (!requestQueue.contains(quizUploaderObject) &&
                (currentRequest == null || !currentRequest.equals(quizUploaderObject))) {
                requestQueue.add(quizUploaderObject);
                UoloLogger.info(TAG, "Enqueued size " + requestQueue.size() + " id-" + quizUploaderObject.getId());
            } else {
                UoloLogger.info(TAG, "this request is there already in queue. " + quizUploaderObject.getId());
            }
            processQueue();
        }
    }

    /**
     * Entry point for new submissions posted on EventBus; they are checked against the repository
     * before queueing.
     */
    public void onEvent(QuizUploaderObject event) {
        UoloLogger.error(TAG, "onEvent");
        enqueue(event, true);
    }

    /**
     * Chooses by state: stop when nothing is left, pick a due request when none is current, send a
     * current one that is idle, or leave one in flight alone.
     */
    public synchronized void processQueue() {
        if (requestQueue.isEmpty() && currentRequest == null) {
            UoloLogger.info(TAG, "requestQueue is Empty. Stop the service " + startTime);
            stopSelf();
        } else if (currentRequest == null) {
            int len = requestQueue.size();
            int i = 0;
            // Bounded by len + 1 polls, with each request that is not due put back. Example: a
            // request last tried 16 s ago is 16 000 ≥ 15 000 ms old and uploads at once; one tried
            // 10 s ago goes back in the queue.
            while (i <= len) { // This infinity has upper bound
                i++;
                currentRequest = requestQueue.poll();
                if (new Date().getTime() - currentRequest.getLastTryTS().getTime() >= RETRY_DELAY_MS - 5 * 1000) {
                    UoloLogger.info(TAG, "queue size " + len + " " + requestQueue.size());
                    startUpload();
                    return;
                } else {
                    requestQueue.add(currentRequest);
                }
            }
            // No request was due, so none stays current and the queue is checked again after
            // RETRY_DELAY_MS.
            currentRequest = null;
            scheduleProcessing();
        } else if (!currentRequest.isInProcess()) {
            UoloLogger.info(TAG,
                "ProcessQueu ele " + currentRequest.getId() + " " + currentRequest.isInProcess());
            startUpload();
        } else {
            UoloLogger.info(TAG, "Request already in progress " + currentRequest.getId());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UoloLogger.error(TAG, "onDestroy called");
        // Removes any pending processRunnable so processQueue does not run after the service is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        eventBus.unregister(this);
    }


    /**
     * Sends currentRequest, which callers must have set. With no connection it returns, leaving
     * the request current and not in process, so a later processQueue call, such as one from a
     * connectivity event, sends it.
     */
    public void startUpload() {
        try {
            if (!NetworkUtils.isNetworkConnected(this, false)) {
                UoloLogger.info(TAG, "Not connected to internet.");
            } else {
                if (notesApi == null) {
                    initApi();
                }
                // Marked before the call so that a processQueue call arriving meanwhile only logs
                // instead of sending the same request twice.
                currentRequest.setInProcess(true);
                UoloLogger.info(TAG,
                    "startUploading " + currentRequest.getId() + " " + currentRequest.isInProcess());
                notesApi.submitQuiz("quiz_submit_data/v3.0", "3.0",
                    NoteUtils.getLoggedInUserId(App.getInstance()),
                    NoteUtils.getLoginId(App.getInstance()), NoteUtils.getToken(App.getInstance()), currentRequest.getId(),
                    NoteUtils.getDeviceUniqueId(App.getInstance()),
                    NoteUtils.getQuizDataToUpload(currentRequest.getNote()).toString(),

                    DateUtils.getDefaultTimeZoneId(), DateUtils.getGmtZoneAbbreviation(),
                    uploadCallback);

                UoloLogger.info(TAG, "REQUEST SENDING ID - " + currentRequest.getId());

                UoloLogger.info(TAG, "Survey sending data " + NoteUtils.getQuizDataToUpload(currentRequest.getNote()).toString());
            }
        } catch (Exception ex) {
            // Any exception while building or sending clears inProcess and retries after
            // RETRY_DELAY_MS, with the request still current.
            UoloLogger.logException(TAG, "JSONException", ex);
            scheduleProcessing();
        }
    }

    /**
     * Handles the server reply for currentRequest. A readable body goes to handleUploadResponse,
     * which requeues or advances; a null body, an exception from it, or a network failure keeps
     * the request current and schedules a retry.
     */
    Callback<Response> uploadCallback = new Callback<Response>() {
        @Override
        public void success(Response response, Response response2) {
            UoloLogger.info(TAG, "quizSubmitResponse ");
            String result = NetworkUtils.readResponseBody(response);
            if (result == null) {
                UoloLogger.info(TAG, "response is null");
            } else {
                try {
                    UoloLogger.info(TAG, result);
                    handleUploadResponse(result);
                    return;
                } catch (Exception ex) {
                    UoloLogger.info(TAG, "Error Occued while getting LoginDetails :: " + ex.toString());
                }
            }
            scheduleProcessing();
        }

        @Override
        public void failure(RetrofitError error) {
            UoloLogger.error(TAG, "getting loginDetails Failed " + error.toString());
            scheduleProcessing();
        }
    };

    /**
     * Clears inProcess so the delayed processQueue call resends currentRequest instead of treating
     * it as still in flight.
     */
    private void scheduleProcessing() {
        if (currentRequest != null) {
            UoloLogger.info(TAG,
                "callProcessHandler " + currentRequest.getId() + " " + currentRequest.isInProcess());
            currentRequest.setInProcess(false);
        }
        handler.postDelayed(processRunnable, RETRY_DELAY_MS);
    }

    /**
     * Puts an unsuccessful currentRequest back without duplicating it and frees the slot, so
     * processQueue can look for another due request; the one just tried is not due again for 15 s.
     */
    private void requeueCurrent() {
        if (currentRequest != null) {
            currentRequest.setInProcess(false);
        }
        if (currentRequest != null && !requestQueue.contains(currentRequest)) {
            requestQueue.add(currentRequest);
        }
        currentRequest = null;
        processQueue();
    }

    /**
     * A nonzero success field in the JSON reply completes the request. Zero adds one try and
     * stamps the current time on both the in-memory object and the stored row, so the stored row
     * reflects the attempt. A parse error only stamps the try time. Every path except success ends
     * in requeueCurrent.
     */
    private void handleUploadResponse(String result) {
        try {
            UoloLogger.info(TAG, "parsed response " + result);
            Gson gson = new Gson();
            QuizUploadResponse quizUploadResponse = gson.fromJson(result, QuizUploadResponse.class);
            quizUploadResponse.getResponse_code();
            int success = quizUploadResponse.getSuccess();
            String requestId = quizUploadResponse.getRequestid();
            UoloLogger.info(TAG, "requestId :: " + requestId);
            UoloLogger.info(TAG, gson.toJson(quizUploadResponse));
            if (success != 0) {
                onUploadSuccess();
                return;
            }
            currentRequest.setLastTryTS(new Date());
            currentRequest.setNumTries(currentRequest.getNumTries() + 1);

            // The stored row may already be gone; then only the in-memory copy is updated.
            ServerRequest originalRequest = serverRequestRepository.getRequestById(currentRequest.getId());

            if (originalRequest != null) {
                originalRequest.numTries++;
                originalRequest.lastTryTS = currentRequest.getLastTryTS();
                serverRequestRepository.updateRequest(originalRequest);
            }

        } catch (Exception ex) {
            UoloLogger.logException(TAG, "JSONException", ex);
            Crashlytics.logException(ex);
            if (currentRequest != null) {
                currentRequest.setLastTryTS(new Date());
            }
        }
        requeueCurrent();
    }


    /**
     * Deletes the stored row so loadSavedRequests will not queue it again, clears currentRequest,
     * and moves to the next queued request or stops the service if none remain.
     */
    public void onUploadSuccess() {
        UoloLogger.info(TAG, currentRequest.getId() + " submitted .. dequeing ..");
        if (serverRequestRepository.requestIdExists(currentRequest.getId())) {
            serverRequestRepository.deleteRequestById(currentRequest.getId());
        }
        currentRequest = null;
        processQueue();
    }

    /**
     * Builds the Retrofit adapter and NotesAPI proxy; called from onCreate and, when notesApi is
     * still null, from startUpload.
     */
    private void initApi() {
        restAdapter =
            new RestAdapter.Builder().setEndpoint("https://app.service.example/").build();

        notesApi = restAdapter.create(NotesAPI.class);
    }

    /**
     * State 2 clears inProcess and schedules a delayed retry, state 3 processes the queue at once,
     * and other states are ignored; the log line is written for every state.
     */
    public void onEvent(NetworkConnectivityEvent event) {
        UoloLogger.info(TAG, "Connected to internet.");
        switch (event.getState()) {
            case 2:
                scheduleProcessing();
                break;
            case 3:
                processQueue();
                break;
            default:
                break;
        }
    }
}
