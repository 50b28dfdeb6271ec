/*
 * Keeps a background upload queue for note media attachments and also downloads welcome images one
 * at a time. Upload requests arrive from a MediaUploaderEvent, from attachment records restored
 * out of the server-request repository in onCreate, or from failed replies that re-create a note.
 * Each request is held in mediaRequests, keyed by request id, and is written to the repository
 * when it is not already there. processQueue starts at most one upload, and its callback either
 * calls scheduleRetry, which reruns processQueue after a delay, or calls processResult, which
 * stores the server's notes, drops the finished request and calls processQueue again. An
 * "UploadCnt" preference counts queued note_type 8 requests, and processQueue reads the
 * downloader's downloadInProgress flag when deciding whether the queue is idle.
 */
package com.drarobex.notes.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.communication.WelcomeImageEvent;
import com.drarobex.notes.commons.database.Data.AssetDiskCacheRepository;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.Data.ServerRequestRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.ExtraDetails;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.ScheduledNoteUpdate;
import com.drarobex.notes.commons.database.model.ServerRequest;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.Constants;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.utils.WebSocketRequestEvent;
import com.drarobex.notes.communication.MediaUploaderEvent;
import com.drarobex.notes.communication.NewMyNoteEvent;
import com.drarobex.notes.ui.createnote.MediaUploaderModel;
import com.drarobex.notes.ui.createnote.UploaderCallback;
import com.drarobex.notes.utils.AppNoteUtils;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaUploaderService extends Service{
	
	
	String logTag = "MediaUploaderService";
	/**
	 * Pending upload requests keyed by request id; entries leave only through removeRequest or
	 * removeRequestById, which also delete the stored copy.
	 */
	private HashMap<String,MediaRequestObject> mediaRequests;
	/**
	 * Set by onStartCommand so that processQueue does not take its idle path while the map is
	 * still empty; cleared once an upload actually starts.
	 */
	private boolean startRequested = false;
	EventBus eventBus;
    UserRepository userRepository;
    NoteRepository noteRepository;
    ServerRequestRepository serverRequestRepository;
    private AssetDiskCacheRepository assetDiskCacheRepository;
	private Handler handler;
	private Runnable uploadRunnable;
	/**
	 * Delay of 20 seconds before uploadRunnable reruns processQueue after a failure.
	 */
	private final int retryDelayMs = 20000;
	
	/**
	 * Checked by uploadRunnable; while it is true, a scheduled retry does nothing.
	 */
	private boolean uploadPaused = false;
	
	/**
	 * Welcome-image URLs waiting to download; as a PriorityQueue it hands them out in natural
	 * string order, not in insertion order.
	 */
	Queue<String> imageQueue = new PriorityQueue<String>();
	/**
	 * True while a DownloadFileFromURL task runs; processQueue treats the service as busy while it
	 * is set.
	 */
	boolean downloadInProgress = false;
	@Override
	public void onCreate() {
		
		super.onCreate();
		UoloLogger.error(logTag, "onCreate");
		eventBus = EventBus.getDefault();
		// Registration lets the onEvent methods receive MediaUploaderEvent and WelcomeImageEvent
		// posts; onDestroy unregisters.
		eventBus.register(this);
		mediaRequests = new HashMap<String, MediaRequestObject>();
		userRepository = new UserRepository(this);
		noteRepository = new NoteRepository(this);
		assetDiskCacheRepository = new AssetDiskCacheRepository(this);
		serverRequestRepository = new ServerRequestRepository(this);
		// Created in onCreate, which runs on the main thread, so retries posted to this handler
		// run processQueue on that thread.
		handler = new Handler();

        // re-enqueue pending media uploads persisted from an earlier run
        List<ServerRequest> reqList = serverRequestRepository.getAllRequests();
		if(reqList != null){
		    for (ServerRequest req: reqList){
                // Only attachment-upload records are restored; records with other request names in
                // the same table are not touched here.
                if("compose_note_attachment/v3.0".equals(req.request)){
                    try {
                        UoloLogger.info(logTag, "enque request");
                        MediaRequestObject requestObject = new MediaRequestObject(req);
                        // Restores only notes whose note_type is 3, 6, 7 or 8, or that carry a
                        // schedule timestamp. Each restored request goes through enqueueRequest,
                        // which finds the id already stored, so it neither inserts the record
                        // again nor raises UploadCnt, but it still calls processQueue.
                        if(requestObject.getNote().note_type == 8
                                || requestObject.getNote().note_type == 7
                                || requestObject.getNote().note_type == 3
                                || requestObject.getNote().note_type == 6
                                || requestObject.getNote().schedulets != null){
                            UoloLogger.info(logTag,"Scheduled ts " +requestObject.getNote().schedulets);
                            enqueueRequest(requestObject);
                        }

                    } catch (JSONException e) {
                        // A record whose message cannot be turned back into a request is logged
                        // and skipped, and it stays in the repository.
                        UoloLogger.logException(logTag, "JSONException", e);
                        Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
                    }
                }

            }
		}


		
		// Posted by scheduleRetry after failures so that processQueue runs again once the delay
		// has passed.
		uploadRunnable = new Runnable() {
			
			@Override
			public void run() {
				if(!uploadPaused){
					processQueue();
				}
				
			}
		};
		
	}

	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound; it is driven through startService and
		// EventBus events.
		return null;
	}
	
    @Override
    public int onStartCommand(Intent  intent, int flags, int startId) {
    	UoloLogger.info(logTag, "onStartCommand");
		// Keeps processQueue from treating an empty map as idle until the next upload starts.
		startRequested = true;
    	// START_STICKY asks the system to recreate the service after it is killed; onCreate then
    	// reloads the stored requests.
    	return START_STICKY;
    }
	
	
	/**
	 * Adds or replaces the in-memory entry for the request id, stores the request if the id is
	 * new, and then tries to start an upload. Enqueuing the same id twice still leaves one map
	 * entry and one stored record.
	 */
	public void enqueueRequest(MediaRequestObject request){
		UoloLogger.error(logTag, "Media Request enqueued");
		mediaRequests.put(request.getRequestId(), request);
		// Only a new id is stored and counted, so enqueuing a restored request again does not
		// inflate UploadCnt.
		if(!serverRequestRepository.requestIdExists(request.getRequestId())){
            ServerRequest req = new ServerRequest();
            req.id = request.getRequestId();
            req.lastTryTS = request.getLastTryTime();
            req.numTries = request.getNumTries();
            req.request = "compose_note_attachment/v3.0";
            try {
                // The stored message is the note's JSON, which onCreate later hands back to
                // MediaRequestObject after a restart.
                req.message = NoteUtils.getNoteJson(request.getNote()).toString();
                serverRequestRepository.insertRequest(req);

            } catch (JSONException e) {
                UoloLogger.logException(logTag, "JSONException", e);
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
            }

            // UploadCnt counts only note_type 8 requests; for example, two new type-8 requests
            // raise it from 0 to 2. removeRequest lowers it, and processQueue resets it to 0 when
            // the queue is idle.
            SharedPreferences prefs = getSharedPreferences("app_pref", 0);
            int uploadCount = prefs.getInt("UploadCnt", 0);
            if (request.getNote().note_type == 8) {
                uploadCount += 1;
                UoloLogger.info(logTag+"UploadCount", "" + uploadCount);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("UploadCnt", uploadCount);
                editor.commit();
            }
        }else{
            UoloLogger.info(logTag, "Request is already there..");
        }

        // Runs even for a duplicate id, so enqueuing again also prompts the queue.
        processQueue();
		
	}
	/**
	 * Drops the request from the map and the repository, and lowers UploadCnt for note_type 8
	 * without letting it fall below 0.
	 */
	public void removeRequest(MediaRequestObject request){
        mediaRequests.remove(request.getRequestId());
        if(serverRequestRepository.requestIdExists(request.getRequestId())){
            serverRequestRepository.deleteRequestById(request.getRequestId());
        }
        SharedPreferences prefs = App.getInstance().getSharedPreferences("app_pref", 0);
        int uploadCount = prefs.getInt("UploadCnt", 0);
        if (request.getNote().note_type == 8 && uploadCount>0) {
            uploadCount -= 1;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("UploadCnt", uploadCount);
            editor.commit();
        }
	}
	
	public void onEvent(MediaUploaderEvent mediaUploaderEvent){
		UoloLogger.error(logTag, "onEvent");
		// Only an event whose progress equals 1 creates a request; other progress values are
		// ignored here.
		if(mediaUploaderEvent.getProgress()==1){
			enqueueRequest(new MediaRequestObject(mediaUploaderEvent.getNote(), null));
		}
	}
	
	
	/**
	 * Starts at most one upload per call. When nothing is queued, no start was requested and no
	 * image is downloading, it only resets UploadCnt to 0. Otherwise it scans the map in HashMap
	 * iteration order, which is unspecified.
	 */
	public void processQueue(){
		if(mediaRequests.isEmpty() && !startRequested && !downloadInProgress){
			UoloLogger.info(logTag, "requestQueue is Empty. Stop the service");

			UoloLogger.info(logTag, "Setting upload count to 0");
			SharedPreferences prefs = getSharedPreferences("app_pref", 0);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("UploadCnt", 0);
			editor.commit();

			return;
		}else{
			UoloLogger.info(logTag, "processing the request");
			for(Map.Entry<String, MediaRequestObject> entry: mediaRequests.entrySet()){
				MediaRequestObject requestObject = entry.getValue();
				// Any request already in flight ends the whole scan, so only one upload runs at a
				// time; the callback clears the flag before the next attempt.
				if(requestObject.isInProcess()){
					UoloLogger.info(logTag, "in Process. skip this."+requestObject.getNote().id+ " "+requestObject.getNote().message );
					return;
				}
				// A request tried less than 15 seconds ago is passed over in favour of later
				// entries, and if every entry is that recent, nothing starts on this call. For
				// example, a last try 10000 ms ago gives diff 10000, which is below 15000, so the
				// entry is skipped.
				if(requestObject.getLastTryTime()!=null){
					long diff = new Date().getTime() - requestObject.getLastTryTime().getTime();
					if(diff < 15000){//15 secs delay
						UoloLogger.info(logTag, "skip this - "+requestObject.getNote().id);
						continue;
					}	
				}
				// Cleared just before an upload starts, so the idle path can be taken again once
				// the map empties.
				startRequested = false;
                try {

                    UoloLogger.info(logTag, "Uploading the file " + requestObject.getNote().id);
                    uploadRequest(requestObject);
                    // Stops after the first request handed to uploadRequest, whether that call
                    // returns normally or throws.
                    break;
                }catch (Exception e){

                    UoloLogger.logException(logTag, "Exception", e);
                    Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
                    break;
                }
			}
		}
	}

    /**
     * Looks up the sending user, hands the note to MediaUploaderModel with the shared callback,
     * then marks the request as in process and counts the try, both in memory and in the
     * repository. A missing user drops the request instead of retrying it.
     */
    public void uploadRequest(MediaRequestObject requestObject){
        Note note = requestObject.getNote();

        if(note == null){
            removeRequest(requestObject);
        }else{
            UoloLogger.info(logTag,"media Note is not null");
        }
        UoloLogger.info(logTag,"systemCreatedBy "+ note.systemCreatedBy);
        UoloLogger.info(logTag,"composer_id "+ note.composer_id);
        User user = userRepository.getUserById(note.systemCreatedBy);
        if(user==null){
            UoloLogger.info(logTag,"user is null");
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), new Exception("user is null"), null).toString()));
            removeRequest(requestObject);
            return;
        }


        try {
            // The callbacks look the entry up in mediaRequests by the localId they receive, so
            // that value has to match the request id used as the map key.
            new MediaUploaderModel(this).uploadNoteMedia(note, user, uploaderCallback);
            // Set only after uploadNoteMedia returns; if it throws JSONException, the flag and try
            // counts are left as they were and a delayed retry is scheduled.
            requestObject.setInProcess(true);

            requestObject.setNumTries(requestObject.getNumTries() + 1);
            ServerRequest req = serverRequestRepository.getRequestById(requestObject.getRequestId());
            // The stored numTries and lastTryTS are updated only when a record with this id exists
            // in the repository.
            if (req != null) {
                req.numTries += 1;
                req.lastTryTS = requestObject.getLastTryTime();
                serverRequestRepository.updateRequest(req);
            }
        }catch (JSONException e){
            UoloLogger.logException(logTag, "JSONException", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
            scheduleRetry();
        }


    }
	/**
	 * Shared by every upload; each outcome either schedules a retry or passes the reply to
	 * processResult, which moves the queue on.
	 */
	UploaderCallback uploaderCallback = new UploaderCallback() {
		
		@Override
		public void onSuccess(JsonObject jsonObject, String localId,
				User sender, Note note) {
			UoloLogger.info(logTag, "success: "+jsonObject);
            boolean isValidJson = false;
            try {
                // A reply counts as valid only if its top level has a "request" key; any other
                // reply takes the retry path.
                if(new JSONObject(jsonObject.toString()).has("request")){
                    isValidJson = true;

                }
            } catch (JSONException e) {
                UoloLogger.logException(logTag, "JSONException", e);
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
            }
            if(!isValidJson){
                UoloLogger.error(logTag, "some error in the response");
                // Clearing inProcess lets processQueue pick this request again when the retry
                // fires.
                MediaRequestObject mediaRequestObject = mediaRequests.get(localId);
                if(mediaRequestObject != null){
                    mediaRequestObject.setInProcess(false);
                }
                scheduleRetry();
            }else{
                processResult(jsonObject.toString(),sender,note);
                // After each valid reply, the sharer service is started if stored publish requests
                // exist.
                sendPendingFacebookPosts();
            }
			
		}

		
		@Override
		public void onError(Exception e, String localId) {
			UoloLogger.error(logTag, "onError ::"+e.toString());
			UoloLogger.error(logTag, "error in uploading : "+localId);
			// An unknown localId only skips the flag reset; a retry is still scheduled.
			MediaRequestObject mediaRequestObject = mediaRequests.get(localId);
			if(mediaRequestObject!=null){
				mediaRequestObject.setInProcess(false);	
			}
			scheduleRetry();
		}

		// This two-argument form does nothing here.
		@Override
		public void onSuccess(JsonObject jsonObject, String localId) {
			
		}
	};
	
	/**
	 * Each failure posts another delayed run and earlier posts are not cancelled, so several
	 * failures close together lead to several processQueue runs.
	 */
	private void scheduleRetry(){
		handler.postDelayed(uploadRunnable, retryDelayMs);
	}
	
	
	/**
	 * Handles a valid server reply. With success 0, it sorts the failure by response_code, drops
	 * or re-creates the request, schedules a retry and returns. Otherwise it stores the returned
	 * notes in place of the local ones, removes their requests and calls processQueue for the next
	 * upload. Any exception thrown inside is logged, and processQueue still runs.
	 */
	private void processResult(String response,User sender,Note note ){
		 UoloLogger.info(logTag,"processResult "+response);
		 try{
			 JSONObject jsonObject = new JSONObject(response);
			 // Read before the success check, so a reply without response_code throws and goes to
			 // the outer catch.
			 int responseCode = jsonObject.getInt("response_code");
			 if(jsonObject.getInt("success")==0){
                 // Returns before processQueue after posting a retry, and leaves the request in
                 // the map and in the repository.
                 if(responseCode == 502){
                     AppNoteUtils.requestNewToken(sender);
                     Toast.makeText(MediaUploaderService.this, "Unable to upload. Please try again", Toast.LENGTH_SHORT).show();
                     for(MediaRequestObject pending : mediaRequests.values()){
                         pending.setInProcess(false);
                     }
                     scheduleRetry();
                     return;
                 }else if(responseCode == 603){
                     // For a duplicate, a replacement request built from the server's requestid is
                     // posted as WebSocketRequestEvent(2, ...), and the local request is dropped
                     // only if that message could be built.
                     String requestId = jsonObject.getString("requestid");
                     String requestMessage = AppNoteUtils.buildDuplicateNoteRequest(sender, note, requestId);
                     if(requestMessage !=null && !requestMessage.isEmpty()) {
                         EventBus.getDefault().post(new WebSocketRequestEvent(2, requestMessage));
                         UoloLogger.info(logTag, requestMessage);
                         removeRequestById(requestId);
                     }
                 }else if(responseCode == 503 || responseCode == 501){
                     UoloLogger.info(logTag,"wrong request s cenario");
                     String requestId = jsonObject.getString("requestid");
                     try{
                         // A rejected request is not retried: the note is marked failed with the
                         // server's errmsg, or with an empty string, and the request is removed
                         // even if marking or logging throws.
                         NoteUtils.markNoteAsFailed(noteRepository, requestId, jsonObject.has("errmsg")?jsonObject.getString("errmsg"):"");
                         ServerRequest serverRequest = serverRequestRepository.getRequestById(requestId);
                         Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), new Exception("INCORRECT_DATA or WRONG_REQUEST"), response+" Request::-"+new Gson().toJson(serverRequest).toString()).toString()));

                     }catch(Exception ex){
                         UoloLogger.logException(logTag, "exception", ex);
                         Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), ex, response).toString()));
                     }
                     removeRequestById(requestId);

                 } else{
                     // Any other failure code re-creates the note under a fresh id so that it can
                     // be sent again, up to a limit kept in retry_count.
                     String requestId = jsonObject.getString("requestid");
                     UoloLogger.info(logTag, "test note request id: "+requestId);
                     if(noteRepository.getNote(requestId)!=null){
                         Note retryNote = noteRepository.getNote(requestId);
                         // A retry_count from 0 to 3 allows another attempt, so a note is
                         // re-created at most four times. For example, retry_count 3 becomes 4
                         // here, and the next failure lands in the else branch below.
                         if(retryNote.retry_count <= 3){
                             UoloLogger.info(logTag,"No of Retry: "+retryNote.retry_count+" "+retryNote.message);
                             noteRepository.deleteNote(retryNote);
                             // The note is deleted and inserted again with id and local_id set to
                             // the current time in milliseconds, so the new request gets its own
                             // map key instead of reusing the one being removed.
                             retryNote.local_id = String.valueOf(new Date().getTime());
                             retryNote.id = retryNote.local_id;
                             retryNote.retry_count = retryNote.retry_count + 1;

                             if(jsonObject.has("errmsg")){
                                 retryNote.errormessage = jsonObject.getString("errmsg");
                             }

                             // For codes 611, 513 and 504, the note is saved with retry_count 4,
                             // which is past the limit, so it is not sent again; 513 and 504
                             // announce it as a scheduled-note update, and 611 announces it as a
                             // new note.
                             if(responseCode == 611 || responseCode == 513|| responseCode == 504 ){
                                 retryNote.retry_count = 4;
                                 UoloLogger.info(logTag, "SETTING RETRY COUNT " + retryNote.retry_count);
                                 noteRepository.insertNote(retryNote);

                                 if(responseCode == 513 || responseCode == 504){
                                     eventBus.post(new ScheduledNoteUpdate(retryNote));
                                 }else{
                                     eventBus.post(new NewMyNoteEvent(retryNote, true));
                                 }
                             }else{
                                 noteRepository.insertNote(retryNote);

                                 // Only note types 3, 6, 7 and 8 are queued again; a note of any
                                 // other type is saved under its new id but gets no new upload
                                 // request.
                                 switch(retryNote.note_type){
                                     case 3: {
                                         enqueueRequest(new MediaRequestObject(retryNote, null));
                                         break;
                                     }
                                     case 6: {
                                         enqueueRequest(new MediaRequestObject(retryNote, null));
                                         break;
                                     }
                                     case 7: {
                                         enqueueRequest(new MediaRequestObject(retryNote, null));
                                         break;
                                     }
                                     case 8: {
                                         enqueueRequest(new MediaRequestObject(retryNote, null));
                                         break;
                                     }
                                 }

                             }

                         }else{
                             // Past the limit, the note is only saved and announced, and unlike
                             // the branch above, only 513 is treated as a scheduled-note update
                             // here.
                             noteRepository.insertNote(retryNote);
                             if(responseCode == 513){
                                 eventBus.post(new ScheduledNoteUpdate(retryNote));
                             }else{
                                 eventBus.post(new NewMyNoteEvent(retryNote,true));
                             }
                         }
                     }

                     // The old request id is removed whether or not a local note was found, and
                     // UploadCnt is left unchanged.
                     removeRequestById(requestId);
                 }
				 // The next processQueue run happens through the delayed retry, not right away.
				 scheduleRetry();
	
				 return;
             }
			 List<Note> noteList = null;
             try {
                 // If getNotes throws JSONException, the reply is read instead as one scheduled
                 // note taken from response.notes.
                 noteList = NoteUtils.getNotes(App.getInstance(), jsonObject.getJSONObject("response"),false);
             }catch (JSONException e){
                 try{
                     UoloLogger.error(logTag, "scheduled note found "+e.toString());
                     Note scheduledNote = NoteUtils.parseScheduledNote(App.getInstance(), jsonObject.getJSONObject("response").getJSONObject("notes"), false);
                     // The local copy is found by the local_id the server sends back; it is saved
                     // again with schedulestate 2 and the server's id, mmpath and mmsize, and its
                     // request, keyed by that local_id, is removed.
                     Note localNote = noteRepository.getNoteByLocalId(scheduledNote.local_id);

                     if(localNote!=null){
                         noteRepository.deleteNote(localNote);
                         localNote.schedulestate = 2;
                         localNote.id = scheduledNote.id;
                         localNote.mmpath = scheduledNote.mmpath;
                         localNote.mmsize = scheduledNote.mmsize;
                         noteRepository.insertNote(localNote);
                         UoloLogger.info(logTag, "scheduled note updated with state success");

                         MediaRequestObject requestObject = this.mediaRequests.get(localNote.local_id);
                         if(requestObject != null){
                             removeRequest(requestObject);
                         }else{
                             UoloLogger.error(logTag, "null request object");
                         }

                         eventBus.post(new ScheduledNoteUpdate(localNote));

                     }

                 }catch (Exception ex){
                    UoloLogger.info(logTag, ex.toString());
                     Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), ex, response)));
                 }
             }
             if(noteList != null){
            	  for(Note newNote: noteList){
                      UoloLogger.info(logTag, "id: "+newNote.id);
                      UoloLogger.info(logTag, "local_id: "+newNote.local_id);
                      UoloLogger.info(logTag, "new Note Type ::"+newNote.note_type);
                      // A returned note that carries a local_id replaces the local note stored
                      // under that id, after the device-side media path is copied from it.
                      if(newNote.local_id != null && !newNote.local_id.isEmpty()){
                          Note n = noteRepository.getNote(newNote.local_id);
                          if(n != null){
                              UoloLogger.info(logTag, "Delete local note: "+n.id+" "+n.title);
                              newNote.mmpath_local = n.mmpath_local;
                              UoloLogger.info(logTag,"Video local path: "+newNote.mmpath_local);
                              noteRepository.deleteNote(n);
                          }
                      }


            		  newNote.state = 1;
            		  newNote.read_status=1;
            		  // For mtype 2, channel_id joins the creator and the recipient with a comma;
            		  // for example, creator 12 and recipient 34 give "12,34".
            		  if(newNote.mtype == 2){
            			  newNote.channel_id = newNote.systemCreatedBy+","+newNote.recipient_id;
            		  }
            		  noteRepository.insertNote(newNote);
                      eventBus.post(new NewMyNoteEvent(newNote));
                      // Only note_type 3 notes are also written to the asset disk cache.
                      if(newNote.note_type == 3){
                          assetDiskCacheRepository.cacheNote(newNote);

                      }
                      // The request is found by the note's local_id, so a returned note without a
                      // matching local_id leaves its request in the map.
                      MediaRequestObject requestObject = this.mediaRequests.get(newNote.local_id);
                      if(requestObject != null){
                          removeRequest(requestObject);
                      }else{
                          UoloLogger.error(logTag, "null request object");
                      }

            	  }
            	  
              }
		 }catch(Exception e){
             UoloLogger.logException(logTag, "JSONException", e);
             Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
		 }

		// Reached after a successful reply or after an exception, and starts the next queued
		// upload.
		processQueue();
	}
	/**
	 * Used where only the server's requestid is at hand; an id that is in neither the map nor the
	 * repository changes nothing.
	 */
	private void removeRequestById(String requestId){
        mediaRequests.remove(requestId);
        if(serverRequestRepository.requestIdExists(requestId)){
            serverRequestRepository.deleteRequestById(requestId);
        }
    }


	@Override
	public void onDestroy() {
		UoloLogger.info(logTag, "onDestroy");
		// Cancels any pending delayed retry so that it does not run after the service is gone.
		handler.removeCallbacks(uploadRunnable);
		super.onDestroy();
		eventBus.unregister(this);
	}

    /**
     * Adds each image URL that is not already waiting in the queue, then starts the next download;
     * a null list does nothing.
     */
    public void queueWelcomeImages(List<ExtraDetails> extraDetailList){
        if(extraDetailList!=null){
            for (ExtraDetails extra : extraDetailList){
                if(!imageQueue.contains(extra.value))
                    imageQueue.add(extra.value);
            }
            startNextImageDownload();
        }
    }

    public synchronized void startNextImageDownload(){
        UoloLogger.info(logTag,"started downloading welcome images");
        // Polls one URL per call; the download's onPostExecute calls back here, so the queue is
        // worked through one image at a time.
        if(imageQueue.size()>0){
            String imageUrl = imageQueue.poll();
            // Without a connection, the polled URL is dropped and the chain stops until
            // queueWelcomeImages is called again.
            if(NetworkUtils.isNetworkConnected(getBaseContext(), true)){
                new DownloadFileFromURL(imageUrl).execute();
            }else{
                downloadInProgress = false;
            }
        }else{
            downloadInProgress = false;
        }
    }

    /**
     * Downloads one URL into Constants.welcomeImagesDirectory under the last path segment of the
     * URL; for example, a URL ending in "/b.png" is saved as b.png, replacing any file of that
     * name.
     */
    class DownloadFileFromURL extends AsyncTask<Void, Void, Void> {
        String url = "";
        public DownloadFileFromURL(String url){
            this.url = url;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the main thread before the background work starts, and cleared by
            // startNextImageDownload once the queue is empty or there is no network.
            downloadInProgress = true;
        }

        /**
         * Downloading file in background thread
         * */
        @Override
        protected Void doInBackground(Void... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {

                URL urlO = new URL(url);
                URLConnection conection = urlO.openConnection();
                conection.connect();
                String[] tokens =  url.split("/");
                UoloLogger.info(logTag,tokens[tokens.length-1]);

                // input stream to read file - with 8k buffer
                input = new BufferedInputStream(urlO.openStream(), 8192);
                File imgFile = new  File(Constants.welcomeImagesDirectory);
                if(!imgFile.exists()) {
                    // mkdir creates only the last directory, so the parent of
                    // welcomeImagesDirectory must already exist.
                    imgFile.mkdir();
                }
                File file = new File(Constants.welcomeImagesDirectory, tokens[tokens.length-1]);
                // Output stream to write file
                output = new FileOutputStream(file);
                byte data[] = new byte[1024];

                // read returns -1 at the end of the stream, and each pass writes only the number
                // of bytes actually read into the 1024-byte buffer.
                while ((count = input.read(data)) != -1) {
                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                UoloLogger.info(logTag, "Download Complete!");

            } catch (Exception e) {
                // A failed download is logged, and the chain still continues through
                // onPostExecute.
                UoloLogger.info(logTag, e.toString());
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
            } finally {
                try {
                    if (output != null) output.close();
                } catch (Exception ignored) {
                }
                try {
                    if (input != null) input.close();
                } catch (Exception ignored) {
                }
            }

            return null;
        }

        /**
         * After completing background task
         * **/
        @Override
        protected void onPostExecute(Void file_url) {
            // Runs on the main thread after each download, whether it succeeded or failed, and
            // starts the next one.
            startNextImageDownload();

        }

    }

    /**
     * NetworkChangeReceiver posts this event when a network connects, so welcome images are
     * fetched again each time connectivity returns.
     */
    public void onEvent(WelcomeImageEvent event){
        queueSplashImages();
    }

    public void queueSplashImages(){
        queueWelcomeImages(NoteUtils.getExtraDetailsSplashScreens(getBaseContext()));
    }

    /**
     * Only checks that stored requests named for publishing exist; when any do, the sharer service
     * is started.
     */
    private void sendPendingFacebookPosts(){

        List<ServerRequest> pendingPostList = serverRequestRepository.getRequestsByName("publish_on_fb");
        UoloLogger.info(logTag, "Facebook sendFacebookPendingPost"+pendingPostList);
        if(!pendingPostList.isEmpty()){

            startFacebookSharer();
        }

    }

    private void startFacebookSharer(){
        Intent i = new Intent(this, FacebookSharerService.class);
        startService(i);
    }
}
