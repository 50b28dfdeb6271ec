/*
 * Publishes notes to Facebook from stored "publish_on_fb" server requests, one at a time. Each
 * start reloads those requests, and queueRequests wraps each one whose note exists and is not
 * already tracked in a QueueRunnable, which it passes to execute. execute keeps its own FIFO and
 * runs a single task at a time on a cached thread pool, and each task starts the next when it
 * finishes. A QueueRunnable starts a feed post or a link share and also receives the result.
 * Success, or failure after the retries run out, updates the note's share status, posts an
 * FbEventObject and sends a note update through a WebSocketRequestEvent. It then deletes the
 * request and stops the service once nothing is queued or awaiting a callback.
 */
package com.drarobex.notes.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.Sharer;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.Data.ServerRequestRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.ServerRequest;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.utils.WebSocketRequestEvent;
import com.drarobex.notes.noteobject.FbEventObject;
import com.drarobex.notes.utils.FbUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSharerService extends Service implements Executor {
    String logTag="FacebookSharerService";
    Queue<QueueRunnable> taskQueue;
    /**
     * Holds the message (the note's local id) of each request that is queued or awaiting a
     * Facebook callback. This stops a request from being queued twice across start commands and
     * keeps stopIfIdle from stopping the service while a callback is pending.
     */
    private final Set<Object> queuedMessages = Collections.synchronizedSet(new HashSet<Object>());
    NoteRepository noteRepository;
    ServerRequestRepository serverRequestRepository;
    List<ServerRequest> pendingRequests;
    Executor executor;
    EventBus eventBus;
    Runnable currentTask;
    private UserRepository userRepository;
    private User user;

    public FacebookSharerService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        taskQueue=new ArrayDeque<>();
        noteRepository=new NoteRepository(this);
        serverRequestRepository=new ServerRequestRepository(this);
        userRepository=new UserRepository(this);
        eventBus=EventBus.getDefault();
        executor = Executors.newCachedThreadPool();
        pendingRequests=serverRequestRepository.getRequestsByName("publish_on_fb");
        if(!eventBus.isRegistered(this)){
            eventBus.register(this);
        }
        // Initialize the Facebook SDK
        FacebookSdk.sdkInitialize(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.i(logTag, "FacebookSharerService Started");
        // Requests are re-read on every start, and queueRequests resets numTries to 0, so each
        // request not already tracked gets a fresh set of tries.
        pendingRequests=serverRequestRepository.getRequestsByName("publish_on_fb");
        Log.i(logTag, "Pending Request " + (pendingRequests==null?0:pendingRequests.size()));

        queueRequests(pendingRequests);

        if(taskQueue.isEmpty() && queuedMessages.isEmpty()){
            stopSelf();
        }

        // START_STICKY asks the system to recreate the service if it is killed. The recreated
        // start reloads pending requests from the repository.
        return START_STICKY;
    }

    /**
     * Serves as the queued task and as the callback for both share paths: GraphRequest.Callback
     * for plain feed posts and FacebookCallback for link shares.
     */
    class QueueRunnable implements FacebookCallback,GraphRequest.Callback, Runnable{
        Note note;
        ServerRequest request;
        QueueRunnable(Note note, ServerRequest request) {
            this.note = note;
            this.request = request;
        }

        /**
         * Used only by execute's wrapper, which overrides run and leaves note and request null.
         */
        QueueRunnable() {
        }

        @Override
        public void onSuccess(Object result) {
            onPostSuccess((Sharer.Result)result);
        }

        /**
         * Status 2 is written on success here and in onCompleted, and 3 once retries run out.
         */
        public void onPostSuccess(Sharer.Result result) {
            Log.i(logTag,"onSuccess : note posted on facebook ");
            deleteRequest(request);
            noteRepository.updateFbShareStatus(note.local_id, 2);
            UoloLogger.info(logTag, "Facebook printing original ids mapped by lid");
            eventBus.post(new FbEventObject(2, note.local_id));
            updateSharedStatus(note,2);
            stopIfIdle();

        }

        @Override
        public void onCancel() {
            Log.e(logTag,"onCancel");
            Log.i(logTag,"enQueued again..");
            // A cancelled share is queued again without incrementing numTries, so cancels are not
            // counted against the retry limit.
            execute(this);
        }

        @Override
        public void onError(FacebookException exception) {
            // Failures with numTries at 0, 1 and 2 retry and raise it to 1, 2 and 3. A request
            // therefore gets four attempts in all before status 3 is written.
            if(request.numTries < 3){
                request.numTries++;
                UoloLogger.info(logTag, "Failed to post. Trying again. "+request.numTries);
                execute(this);
            }else {
                Log.i(logTag, "onError : "+exception.getMessage());
                noteRepository.updateFbShareStatus(note.local_id, 3);
                eventBus.post(new FbEventObject(3, note.local_id));
                updateSharedStatus(note,3);
                deleteRequest(request);
                stopIfIdle();
            }
        }

        @Override
        public void run() {
            Log.i(logTag,"QuueueRunnable running..");
            // Type 1 goes to a plain feed post. Type 3 returns early only when shareNoteWithMedia
            // started a share. Any other type, or a refused media share, falls through to release
            // the message.
            switch (note.note_type) {
                case 1:
                    shareNote(note,this);
                    return;
                case 3:
                    if (shareNoteWithMedia(note,this)) return;
                    break;
            }
            // No share started, so no callback comes: a later start may queue the request again.
            queuedMessages.remove(request.message);
            stopIfIdle();
        }

        /**
         * Callback for feed post requests.
         *
         */
        @Override
        public void onCompleted(GraphResponse response) {
            Log.i(logTag, " GraphResponse "+response.getRawResponse());
            // A null raw response or an error response counts as a failure. It shares the same
            // retry counter and limit as onError.
            if(response.getError() == null && response.getRawResponse() != null){
                noteRepository.updateFbShareStatus(note.local_id, 2);
                eventBus.post(new FbEventObject(2, note.local_id));
                updateSharedStatus(note,2);
            }else {
                if(request.numTries < 3) {
                    request.numTries++;
                    UoloLogger.info(logTag, "Failed to post. Trying again. "+request.numTries);
                    execute(this);
                    return;
                }
                noteRepository.updateFbShareStatus(note.local_id, 3);
                eventBus.post(new FbEventObject(3, note.local_id));
                updateSharedStatus(note,3);
            }
            deleteRequest(request);
            stopIfIdle();
        }

        /**
         * Synchronized on the service, the same lock execute and runNextTask hold, so the
         * emptiness check sees the queue in a consistent state.
         */
        public void stopIfIdle() {
            // if runnable queue is empty, kill the service
            synchronized (FacebookSharerService.this) {
                if(taskQueue.isEmpty() && queuedMessages.isEmpty()){
                    Log.i(logTag,"destroy it, if TaskQueue is Empty");
                    stopSelf();
                }
            }
        }
    }

    /**
     * Serialises work: the wrapper runs the task, then polls the next one in finally, so only one
     * task is active even though the pool is cached. currentTask is null only when no task is
     * running, and that is when this call starts the chain.
     */
    @Override
    public synchronized void execute(final Runnable runnable) {
        Log.i(logTag, "executing Runnable from queue");
        taskQueue.offer(new QueueRunnable() {
            public void run() {
                try {
                    runnable.run();
                } finally {
                    runNextTask();
                }
            }
        });
        if (currentTask == null) {
            runNextTask();
        }
    }

    final synchronized void runNextTask() {
        Log.i(logTag, "scheduled next Runnable from queue");
        // poll returns null on an empty queue. That resets currentTask, so the next execute call
        // restarts the chain.
        if ((currentTask = taskQueue.poll()) != null) {
            executor.execute(currentTask);
        }
    }

    private void queueRequests(List<ServerRequest> reqList){
        for(ServerRequest request : reqList) {
            request.numTries = 0;

            Note note = noteRepository.getNoteByLocalId(request.message);
            // add returns false for a message already tracked, so a note that is queued or
            // awaiting its callback is not queued again. A request whose note no longer exists is
            // skipped and stays stored.
            if(note != null && queuedMessages.add(request.message)) {
                Log.i(logTag, "Note message: " + note.message + " " + note.fbshortlink);
                execute(new QueueRunnable(note, request));
            }
        }
        Log.i(logTag, "TaskQueue size : "+taskQueue.size());
    }


    private void shareNote(Note note, GraphRequest.Callback callback) {
        if(!FbUtils.isLoggedIn()){
            Log.e(logTag, "Can't Share a link after logged out from facebook");
        }
        FbUtils.postToFeed(note.title, note.message, callback);
    }


    private boolean shareNoteWithMedia(Note note, FacebookCallback<Sharer.Result> callback) {
        if(!FbUtils.isLoggedIn()){
            Log.e(logTag, "Can't Share a link after logged out from facebook");
        }
        // Returns false when there is no media path or no short link. run then releases the
        // message without any callback.
        if (TextUtils.isEmpty(note.mmpath)){
            Log.e(logTag, "can't proceed eith null media path");
            return false;
        }
        if(!TextUtils.isEmpty(note.fbshortlink)) {
            String lstring = note.fbshortlink;
            Uri uri = Uri.parse(lstring);
            UoloLogger.info(logTag, "fbshortlink : "+note.fbshortlink);
            UoloLogger.info(logTag, "uri : "+uri.getPath().toString());
            Uri Iuri = Uri.parse(note.mmpath);
            // The short link is shared as the content URL and the media path is parsed as the
            // image URI.
            FbUtils.shareLink(note.title, "Shared from Uolo Notes App", uri, Iuri, callback);
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(eventBus != null) {
            eventBus.unregister(this);
        }
    }

    public void onEvent(FbEventObject event) {
        // do nothing
    }

    /**
     * Untracking the message before the repository delete lets a later start queue the same note
     * again only if its request was stored anew.
     */
    private void deleteRequest(ServerRequest request) {
        queuedMessages.remove(request.message);
        serverRequestRepository.deleteRequest(request);
    }

    public void updateSharedStatus(Note note,int status) {
        try {
            // Each server id stored for this local id gets an entry with the status as a string.
            // For example, status 2 gives {"id": <id>, "sharedonfb": "2"}.
            List<Note> notes = noteRepository.getFacebookIdsByLocalId(note.local_id);
            // Nothing is sent when no logged-in user id is stored or the user is not found in the
            // repository.
            if(!loadLoggedInUser() || user == null){
                return;
            }
            JSONObject baseReq = NoteUtils.getBaseRequest(user, App.getInstance());
            baseReq.put("request", "update_notes/v3.1");
            baseReq.put("version", "3.1");

            JSONArray jsonArray = new JSONArray();
            for (Note note_temp:notes) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", note_temp.id);
                jsonObject.put("sharedonfb", "" + status);

                jsonArray.put(jsonObject);
            }

            baseReq.put("notes", jsonArray);
            UoloLogger.info(logTag, "send data to websocket: "+baseReq.toString());
            // The JSON is handed off as a WebSocketRequestEvent of type 2 instead of being sent
            // from here.
            eventBus.post(new WebSocketRequestEvent(2, baseReq.toString()));

        } catch (JSONException ex) {
            UoloLogger.logException(logTag, "JSONException", ex);
        }

    }

    /**
     * Reads the user id from "app_pref" under "logged_in_user". A null individual_channels is
     * replaced with an empty string before the user is used to build the base request.
     */
    private boolean loadLoggedInUser() {
        boolean loaded = false;
        SharedPreferences prefs = getSharedPreferences("app_pref", Context.MODE_PRIVATE);
        String userId = prefs.getString("logged_in_user", null);
        if (userId != null) {
            user = userRepository.getUserById(userId);
            if(user != null && user.individual_channels == null){
                user.individual_channels = "";
            }
            loaded = user != null;
        }
        return loaded;
    }
}
