package com.drarobex.notes.services;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import androidx.core.app.NotificationCompat;
import androidx.core.util.Pair;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.Picasso;
import com.drarobex.notes.App;
import com.drarobex.notes.R;
import com.drarobex.notes.backgroundtasks.PeriodicJobsUtil;
import com.drarobex.notes.commons.analytics.FirebaseAnalyticsHelper;
import com.drarobex.notes.commons.communication.MainUserChanged;
import com.drarobex.notes.commons.constant.PreferencesConstants;
import com.drarobex.notes.commons.database.Data.AppInstallsRepository;
import com.drarobex.notes.commons.database.Data.ChannelRepository;
import com.drarobex.notes.commons.database.Data.LoginDetailsRepository;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.Data.ServerRequestRepository;
import com.drarobex.notes.commons.database.Data.StudentRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.communication.IncomingNoteEvent;
import com.drarobex.notes.commons.database.communication.NetworkConnectivityEvent;
import com.drarobex.notes.commons.database.communication.ServerFetchEvent;
import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.ServerRequest;
import com.drarobex.notes.commons.database.model.Student;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.database.model.quiz.Quiz;
import com.drarobex.notes.commons.database.user.UserObject;
import com.drarobex.notes.commons.database.utils.RequestObject;
import com.drarobex.notes.commons.interfaces.ServerFetchRequest;
import com.drarobex.notes.commons.login.utils.PlayServicesUtils;
import com.drarobex.notes.commons.utils.DateUtils;
import com.drarobex.notes.commons.utils.DeviceDetailsUtils;

import com.drarobex.notes.commons.utils.LocalNotifcationutils;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.NotesAPI;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.utils.WebSocketRequestEvent;
import com.drarobex.notes.communication.AlarmEvent;
import com.drarobex.notes.communication.AppServerEvent;
import com.drarobex.notes.communication.AppUpGradeEvent;
import com.drarobex.notes.communication.FeedEvent;
import com.drarobex.notes.communication.GCMIntentServiceEvent;
import com.drarobex.notes.communication.LocationServiceResponseEvent;
import com.drarobex.notes.communication.MediaDownloaderEvent;
import com.drarobex.notes.communication.MediaUploaderEvent;
import com.drarobex.notes.communication.NewMyNoteEvent;
import com.drarobex.notes.communication.NotificationCommunicationEvent;
import com.drarobex.notes.communication.ResponseEvent;
import com.drarobex.notes.communication.RetrievedNotesEvent;
import com.drarobex.notes.communication.SuccessEvent;
import com.drarobex.notes.communication.UpdateRequestEvent;
import com.drarobex.notes.communication.UserEngagementEvent;
import com.drarobex.notes.communication.WebSocketConnectionEvent;
import com.drarobex.notes.communication.WebSocketResponseEvent;
import com.drarobex.notes.community.events.CommunityEvent;
import com.drarobex.notes.localNotification.NewNoteNotifDeleteHandler;
import com.drarobex.notes.paymentgateway.PaymentActivity;
import com.drarobex.notes.ui.channel.ChannelActivity;
import com.drarobex.notes.ui.community.ViewQuestionActivity;
import com.drarobex.notes.ui.notelist.NoteListActivity;
import com.drarobex.notes.ui.notelist.grouplist.GroupListEvent;
import com.drarobex.notes.ui.profile.studentprofile.StudentProfileActivity;
import com.drarobex.notes.utils.AppNoteUtils;
import com.drarobex.notes.utils.CommunityUtils;
import com.drarobex.notes.utils.DailyPrefsUtils;
import com.drarobex.notes.utils.ImageUploaderUtils;
import com.drarobex.notes.utils.LetterTileProvider;
import com.drarobex.notes.utils.NotetypeUtils;
import com.drarobex.notes.utils.NotificationUtil;
import com.drarobex.notes.utils.UpdateAppUtils;
import com.drarobex.onboarding.di.OnBoardingPreferences;

import de.greenrobot.event.EventBus;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;

/**
 * Process-wide singleton that owns the websocket connection to the notes server. It keeps an
 * in-memory queue of outgoing requests keyed by request id, and part of that queue is also
 * persisted through ServerRequestRepository so it survives a restart. Server replies are
 * dispatched on their "request" field into the local repositories and notifications. A request
 * leaves the queue only when dequeueRequest sees a reply carrying its "requestid".
 */
public class UoloWebSocketClient implements ServerFetchRequest {

	private static final String TAG = "UoloWebSocketClient";
	private static UoloWebSocketClient instance;
	private Application app;
	private WebSocketClient socket;
	private int letterTileColor;
	/**
	 * Keyed by channel id. The Integer is the kind of change: 1 new group, 2 deleted group, 3
	 * added subscribers, 4 removed subscribers. Removals are stored under the channel id plus "r",
	 * so one channel can hold an add and a remove at once. Entries accumulate here, and the whole
	 * map is posted with the 42 and 47 response events.
	 */
	HashMap<String, Pair<Set<String>,Integer>> channelSubscriberChanges = new HashMap<>();
	/**
	 * Counts restarts of processRequestQueue after a ConcurrentModificationException; it is reset
	 * to 0 after a clean pass or after the third retry.
	 */
	int retryCount = 0;
	/**
	 * Used only to run socketCheckTask, so that isSocketConnected can put a timeout on the check.
	 */
	ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * Each key in the reply is optional and stored independently; a failed call is only logged and
	 * leaves the stored communities and their sync timestamp untouched.
	 */
	Callback<JsonObject> communitiesCallback = new Callback<JsonObject>() {
		@Override
		public void success(JsonObject jsonObject, Response response) {
			UoloLogger.debug(TAG, jsonObject.toString());
			if (jsonObject.has("communities")) {
				JsonArray jsonPosts = jsonObject.get("communities").getAsJsonArray();
				CommunityUtils.saveCommunities(App.getAppContext(), jsonPosts);
			}
			if (jsonObject.has("lastsyncts")) {
				CommunityUtils.setLastSyncTimeCommunities(jsonObject.get("lastsyncts").getAsString(), App.getAppContext());
			}
		}

		@Override
		public void failure(RetrofitError error) {
			UoloLogger.debug(TAG, error.toString());
		}
	};
	/**
	 * Same handling as communitiesCallback, for templates and their own sync timestamp.
	 */
	Callback<JsonObject> templatesCallback = new Callback<JsonObject>() {
		@Override
		public void success(JsonObject jsonObject, Response response) {
			UoloLogger.debug(TAG, jsonObject.toString());
			if (jsonObject.has("templates")) {
				JsonArray jsonPosts = jsonObject.get("templates").getAsJsonArray();
				CommunityUtils.saveTemplates(App.getAppContext(), jsonPosts);
			}
			if (jsonObject.has("lastsyncts")) {
				CommunityUtils.setLastSyncTimeTemplates(jsonObject.get("lastsyncts").getAsString(), App.getAppContext());
			}
		}

		@Override
		public void failure(RetrofitError error) {
			UoloLogger.debug(TAG, error.toString());
		}
	};
	private HashMap<String, UserObject> userObjects;
	private LetterTileProvider letterTileProvider;
	private int avatarSize;
	private NoteRepository noteRepo;
	private UserRepository userRepo;
	private ChannelRepository channelRepo;
	private ServerRequestRepository serverRequestRepo;
	private Date lastConnectAttempt;
	private Handler mainHandler;
	private Runnable reconnectTask;

	/**
	 * Runs the open-state check off the calling thread so isSocketConnected can wait at most 10
	 * seconds for it. A null socket, an Exception or an AssertionError all yield false rather than
	 * propagating.
	 */
	Callable<Boolean> socketCheckTask = new Callable<Boolean>() {
		@Override
		public Boolean call() {
			if (socket == null) {
				return false;
			}

            UoloLogger.debug(TAG, "checking websocket connection");
			try {
				return socket.getConnection().isOpen();
			} catch (AssertionError e) {
                UoloLogger.logThrowable(TAG, "AssertionError", e);
				FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e,
						null).toString()));
				return false;
			} catch (Exception e) {
                UoloLogger.logException(TAG, "Exception", e);
				FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e,
						null).toString()));
				return false;
			}
		}
	};
	private NotesAPI notesApi;
	private User loggedInUser;
	private int prefsMode = 0;
	private HashMap<String, RequestObject> requestQueue;
	private SharedPreferences notifPrefs;
    List<Note> pendingNotes;
    private int reconnectAttempts = 0;
    private long lastPeriodicSyncTime = -1;

    private boolean notifMain;
	private boolean notifSound;
	private boolean notifVibrate;
	private Handler handler;
	private boolean notifFuze, notifCommunity;
    private boolean notifLocal;
	private Notification pendingNotification;
	private NotificationManager notificationManager;

	/**
	 * Static and shared by the notification helpers below, except notifyAddedToGroup, which checks
	 * for its own channel. On Android O and later a helper
	 * creates a channel only while this is still null, so only the first helper to run creates one
	 * through this field.
	 */
	public static NotificationChannel notificationChannel;
	/**
	 * Static, defaults to true. It is set to false when the persisted login-details flag is set,
	 * or on an upgrade event with version 1. While it is false, sendRequest writes nothing to the
	 * socket and starts fetchLoginDetails instead.
	 */
	private static boolean loginDetailsFetched = true;
	/**
	 * Keeps fetchLoginDetails from starting a second HTTP call while one is in flight; both
	 * callback paths clear it.
	 */
	private static boolean loginDetailsInProgress;
	/**
	 * Local logout cleanup runs on success and on failure alike, so an unreachable server still
	 * leaves the device logged out.
	 */
	Callback<Response> logoutCallback = new Callback<Response>() {
		@Override
		public void success(Response response, Response response2) {
			UoloLogger.debug(TAG, "logout is success");
			onLogoutComplete();
		}

		@Override
		public void failure(RetrofitError error) {
			UoloLogger.debug(TAG, "logout call failed " + error.toString());
			onLogoutComplete();
		}
	};
	private String notesSyncTs;
	private String groupsSyncTs;
	private String usersSyncTs;
	/**
	 * A reply with "success" equal to 1 stores the details, clears the persisted flag, marks them
	 * fetched and flushes the requests that were held back. A "response_code" of 502 ends the
	 * session and returns early, so the in-progress flag is not cleared and jobs are not scheduled
	 * on that path.
	 */
	Callback<Response> loginDetailsCallback = new Callback<Response>() {
        @Override
        public void success(Response jsonObject, Response response2) {
            UoloLogger.debug(TAG, "loginDetails response success");
            String responseText = NetworkUtils.readResponseBody(jsonObject);
            // A null body is only logged; building the JSONObject below then fails and is handled
            // by the catch.
            if(responseText == null) {
                UoloLogger.debug(TAG, "response is null");
            }
            try {
                UoloLogger.debug(TAG, responseText);
                int code = new JSONObject(responseText).getInt("success");
                if (code == 1) {
                    NoteUtils.updateLoginDetails(new JSONObject(responseText), app.getBaseContext());
                    NoteUtils.setLoginDetailsFlag(app.getBaseContext(), false);
                    loginDetailsFetched = true;
                    processRequestQueue();
                }else {
                    // The same 502 code is treated as an expired token in onSocketMessage; here it
                    // ends the session instead.
                    if(new JSONObject(responseText).getInt("response_code") == 502){
                        onLogoutComplete();
                        return;
                    }
                }
            } catch (Exception e) {
                UoloLogger.debug(TAG, "Error Occued while getting LoginDetails :: "+e.toString());
                FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(),e,null).toString()));
            }
            UoloLogger.debug(TAG, "getting login details completed");
            // Reached on success, on a non-502 failure code and after a parse error alike.
            loginDetailsInProgress = false;
            PeriodicJobsUtil.scheduleJobs(App.getAppContext());
        }

        @Override
        public void failure(RetrofitError error) {
            UoloLogger.warn(TAG, "getting loginDetails Failed "+error.toString());
            loginDetailsInProgress = false;
        }
    };

	/**
	 * Drops all in-memory session state, the stored notes sync timestamp, the periodic jobs and
	 * every shown notification. It then unregisters push, which also closes the socket on a
	 * background thread. Requests persisted in ServerRequestRepository are not touched here.
	 */
	private void clearData() {
		UoloLogger.debug(TAG, "clread data");
		requestQueue.clear();
		pendingNotes.clear();
		userObjects.clear();
		channelCache.clear();
		loggedInUser = null;

		// With the stored timestamp cleared, the next fetchNotes falls back to the newest local
		// note's creation time, or to "-1" when there are no notes.
		notesSyncTs = null;
                NoteUtils.setLastTimeSyncFlag(App.getAppContext(), null);
                PeriodicJobsUtil.cancelJobs(App.getAppContext());
		notificationManager.cancelAll();
        UoloLogger.debug(TAG, "Deleting Welcome Images");
        clearWelcomeImages();
	}

	private HashMap<String, Channel> channelCache;

	/**
	 * Private; callers go through getInstance or init. The order matters: the queue, repositories
	 * and main handler must exist before persisted requests are replayed, and the logged-in user
	 * must be loaded before the login-details check below.
	 */
	private UoloWebSocketClient(Application app) {

		this.app = app;
		requestQueue = new HashMap<>();
		pendingNotes = new ArrayList<>();
		userObjects = new HashMap<>();
		channelCache = new HashMap<>();
		noteRepo = new NoteRepository(app);
		userRepo = new UserRepository(app);
		channelRepo = new ChannelRepository(app);
		serverRequestRepo = new ServerRequestRepository(app);

		mainHandler = new Handler(Looper.getMainLooper());
        // The persisted flag outlives the process, so a login-details fetch that was still pending
        // resumes after a restart.
        if(NoteUtils.getLoginDetailsFlag(app.getBaseContext())){
            loginDetailsFetched = false;
        }
		// restore pending requests; media and quiz uploads are handed to their services
		List<ServerRequest> requests = serverRequestRepo.getAllRequests();
		// Each flag only records that at least one such request exists; the matching service is
		// started once no matter how many requests there are.
		boolean msgPostSent, mDownloaderPend, quizQueueSend;
		msgPostSent = mDownloaderPend = quizQueueSend = false;
		if (requests != null && !requests.isEmpty()) {
			for (ServerRequest request : requests) {
				if ("compose_note_attachment/v3.0".equals(request.request)) {
					msgPostSent = true;
				} else if (MediaDownloaderEvent.eventType.equals(request.request)) {
					mDownloaderPend = true;
				} else if ("quiz_submit_data/v3.0".equals(request.request)) {
					quizQueueSend = true;
				} else if ("publish_on_fb".equals(request.request)) {
					UoloLogger.warn(TAG, "Facebook requests got in place");
				} else {
					// Passed with storeNotes false because these requests are already in the
					// repository; re-persisting them would duplicate rows.
					this.queueRequest(new RequestObject(request), false);
				}
			}
		}

		// The service start is delayed 5 seconds and posted to the main looper; a failure to start
		// is reported to Crashlytics and not retried.
		if (msgPostSent) {
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					final Intent intent = new Intent(app, MediaUploaderService.class);
					try {
						app.startService(intent);
					} catch (Exception e) {
						e.printStackTrace();
						FirebaseCrashlytics.getInstance().recordException(e);
					}
				}
			}, 5000);
		}

		if (mDownloaderPend) {
			try {
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						final Intent intent = new Intent(app, MediaDownloaderService.class);
						try {
							app.startService(intent);
						} catch (Exception e) {
							FirebaseCrashlytics.getInstance().recordException(e);
						}
					}
				}, 5000);
			} catch (Exception ignore) { }
		}

		if (quizQueueSend) {
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					final Intent intent = new Intent(app, QuizUploaderService.class);
					try {
						app.startService(intent);
					} catch (Exception e) {
						FirebaseCrashlytics.getInstance().recordException(e);
					}
				}
			}, 5000);
		}

		try {

			// Falls back to 48 when the dimension is missing. With COMPLEX_UNIT_PX, applyDimension
			// returns the value unchanged, so the fallback is exactly 48 pixels and is not scaled
			// by density.
			Resources resources = app.getResources();
			avatarSize = resources.getDimensionPixelSize(R.dimen.note_object_tile_size);
		} catch (Exception e) {
			avatarSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 48,
					app.getResources().getDisplayMetrics());
		}

		// Each run counts one reconnect attempt; connectSocket posts this task 30 seconds out when
		// no network is available.
		reconnectTask = new Runnable() {
			@Override
			public void run() {
                reconnectAttempts++;
                connectSocket();
            }
		};
		handler = new Handler(Looper.getMainLooper());
		setupSsl();
		notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		loadLoggedInUser();
		// fetchLoginDetails sends nothing without a user, so loadLoggedInUser has to run first.
		if (!loginDetailsFetched && loggedInUser != null) {
			fetchLoginDetails();
		}
		// Periodic jobs are scheduled only when a non-blank user id is stored; a null id and an
		// all-space id are both treated as logged out.
		if (NoteUtils.getLoggedInUserId(App.getAppContext()) == null || NoteUtils.getLoggedInUserId(App.getAppContext()).trim().equals("")) {
			UoloLogger.info(TAG, "user not logged in...not starting periodic job utils...");
		} else {
			PeriodicJobsUtil.scheduleJobs(App.getAppContext());
		}

		NotificationUtil.updateBadgeCount();
		loadNotificationPreferences();
	}

	/**
	 * The old instance is closed and dropped first, so its socket and pending reconnect do not
	 * outlive the new instance.
	 */
	public static void init(Application app) {
		destroyInstance();
		instance = getInstance(app);
	}

	/**
	 * Returns the ids present in newlyReceived but not in existing. For example, existing "a,b"
	 * and newlyReceived "b,c" give {c}.
	 */
	private Set<String> getAddedSubscribers(String existing, String newlyReceived) {
		Set<String> existingSubscribers = NoteUtils.getListOfIds(newlyReceived);
		existingSubscribers.removeAll(NoteUtils.getListOfIds(existing));
		return existingSubscribers;
	}

	/**
	 * Sets state 4 on every listed note that exists locally and skips unknown ids. A JSON error
	 * stops processing of the remaining ids.
	 */
	private void markNotesUpdated(JSONObject data) {
		try {
			JSONArray noteIds = data.getJSONObject("response").getJSONArray("notes");
			for (int i = 0; i < noteIds.length(); ++i) {
				String noteId = noteIds.getString(i);
				Note note = noteRepo.getNote(noteId);
				if (note != null) {
					note.state = 4;
					noteRepo.updateNote(note);
					UoloLogger.debug(TAG, "updated: " + note.id);
				}
			}
		} catch (JSONException e) {
			UoloLogger.logException(TAG, "JSONException", e);
			FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e,
					null).toString()));
		}
	}

	/**
	 * Returns the ids present in existing but not in newlyReceived. For example, existing "a,b"
	 * and newlyReceived "b,c" give {a}.
	 */
	private Set<String> getRemovedSubscribers(String existing, String newlyReceived) {
		Set<String> existingSubscribers = NoteUtils.getListOfIds(existing);
		existingSubscribers.removeAll(NoteUtils.getListOfIds(newlyReceived));
		return existingSubscribers;
	}

	/**
	 * Handles the duplicate_note reply. An empty "data" array means the local note named by "lid"
	 * is sent again under a new id. A non-empty array means the server copies replace the local
	 * pending note and keep its local media path.
	 */
	private void saveDuplicateNotes(JSONObject jsonObject) throws JSONException {
		UoloLogger.debug(TAG, "saveDuplicateNotesData");
		JSONArray data = jsonObject.getJSONObject("response").getJSONArray("data");
		int tempCount=0;
		List<Note> notes = NoteUtils.getNotesFromJSON(data, App.getAppContext(),false);
		String responseLocalId = jsonObject.getString("lid");
		if (notes.isEmpty()){

			// nothing came back: retry the local note a limited number of times
			Note note = noteRepo.getNote(responseLocalId);
			if (note == null) {
				UoloLogger.warn(TAG, "local note not found: " + responseLocalId);
				return;
			}
			// Notes with retry_count 0 through 3 are resent, so a note is resent at most four
			// times. Past that it is stored again as it is and announced with NewMyNoteEvent(note,
			// true, …).
			if (note.retry_count<=3) {
				UoloLogger.debug(TAG, "No of Retry: " + note.retry_count +" "+note.message);

				// The row is deleted before the id changes; the new id is a new key, so updating
				// in place would leave the old row behind.
				noteRepo.deleteNote(note);
				// id and local_id both become the current time in milliseconds, for example
				// "1700000000000".
				note.id = note.local_id = String.valueOf(new Date().getTime());
				note.retry_count++;
				noteRepo.insertNote(note);
				// Types 1, 2 and 4 are rebuilt as a compose_note request. Types 3, 6, 7 and 8 go
				// back to the media uploader. Any other type is only stored under its new id.
				switch (note.note_type) {
					case 1:
					case 2:
					case 4:
                        User user = userRepo.getUserById(note.composer_id);
                        JSONObject request;
                        try {
                            request = NoteUtils.getBaseRequest(user, note, app.getBaseContext());
                            request.put("request", "compose_note/v3.0");
                            request.put("version", "3.0");
                            request.put("composer_id", note.composer_id);
                            request.put("note", NoteUtils.getNoteRequestData(note));
                        } catch (JSONException e) {
                            UoloLogger.logException(TAG, "JSONException", e);
                            FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e,
                                    null).toString()));
                            return;
                        }
                        onWebSocketRequestEvent(new WebSocketRequestEvent(2,
                                request.toString()));
						break;
					case 3:
						EventBus.getDefault().post(new MediaUploaderEvent(note, 1));
						break;
					case 6:
						EventBus.getDefault().post(new MediaUploaderEvent(note, 1));
						break;
					case 7:
						EventBus.getDefault().post(new MediaUploaderEvent(note, 1));
						break;
					case 8:
						EventBus.getDefault().post(new MediaUploaderEvent(note, 1));
						break;
					default:
						break;
				}
			}else{
				noteRepo.insertNote(note);
				EventBus.getDefault().post(new NewMyNoteEvent(note,true, UoloWebSocketClient.class.getSimpleName()));
			}

		}else {
			// Notes flagged deleted by the server are removed locally and also taken out of the
			// list, so the loop below never stores them again.
			Iterator<Note> noteIterator = notes.iterator();
			while (noteIterator.hasNext()) {
				Note note = noteIterator.next();
				if (note.systemIsDeleted) {
					UoloLogger.warn(TAG, "Deleting note..");
					noteRepo.deleteNote(note);
					noteIterator.remove();
				}

			}
			for (Note note : notes) {
				UoloLogger.debug(TAG, "id: " + note.id);
				UoloLogger.debug(TAG, "local_id: " + responseLocalId);
				// The pending local copy's media path is copied onto the server copy, so the
				// server copy keeps pointing at the file already on the device.
				String localMmpath = "";
				if (responseLocalId != null && !responseLocalId.isEmpty()) {
					Note localNote = noteRepo.getNote(responseLocalId);
					if (localNote != null && localNote.mmpath_local != null) {
						localMmpath = localNote.mmpath_local;
					}
					if (localNote != null) {
						UoloLogger.debug(TAG, "Delete local note: " + localNote.id + " " + localNote.title);
						noteRepo.deleteNote(localNote);
                        EventBus.getDefault().post(new NewMyNoteEvent( UoloWebSocketClient.class.getSimpleName()));
					}
				}
				UoloLogger.debug(TAG, "mtype: " + note.mtype + " 2");
				// Only for mtype 2. The channel id becomes the composer id, a comma, then the
				// recipient id, and a missing one-to-one channel is created.
				if (note.mtype == 2) {
					// update local user info
					note.channel_id = note.systemCreatedBy + "," + note.recipient_id;
					tempCount += linkNoteChannel(note);
				}

				// tempCount is cumulative. Once any note in this response has created a channel,
				// the user is saved and reloaded again for every later note in the loop.
				if (tempCount > 0) {
					userRepo.updateUser(loggedInUser);
					loadLoggedInUser();
					EventBus.getDefault().post(new WebSocketResponseEvent(42, ""));
				}
				if (note.id != null && !note.id.isEmpty()) {
					Note localNote = noteRepo.getNote(note.id);
					if (localNote != null) {
						localNote.state = 1;
						localNote.read_status = 1;
						try {
							if (localMmpath == null) {
								localNote.mmpath_local = "";
							} else {
								localNote.mmpath_local = "" + localMmpath;
							}
						} catch (Exception e) {
							UoloLogger.logException(TAG, "exception", e);
							FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e,
                                    null).toString()));
                            localNote.mmpath_local = "";
						}
						noteRepo.updateNote(localNote);
                        EventBus.getDefault().post(new NewMyNoteEvent( UoloWebSocketClient.class.getSimpleName()));
					} else {
						note.state = 1;
						note.read_status = 1;
						note.mmpath_local = "" + localMmpath;
						noteRepo.insertNote(note);
						EventBus.getDefault().post(new NewMyNoteEvent(note,UoloWebSocketClient.class.getSimpleName()));
					}
				}
			}
		}
	}

	/**
	 * Handles the mygroups and multiple_groups_details replies: each group is inserted or updated.
	 * Added subscribers are reported per channel whenever at least one id was added. User
	 * details are then requested for everyone subscribed to the user's channels.
	 */
	private void saveGroups(JSONObject jsonObject) {
		try {
			List<Channel> groups = NoteUtils.getChannelsDetail(jsonObject.getJSONObject("response").getJSONArray("groups"));
			Set<String> newIds;
			HashMap userIdsWithAdditions = new HashMap<>();
			for (Channel channel : groups) {
				if (channelRepo.channelExists(channel.id)) {
				    // The diff reads the stored subscribers, so it must run before updateChannel
				    // overwrites them.
				    newIds = getAddedSubscribers(channelRepo.getChannelById(channel.id).subscribers, channel.subscribers);
					if (newIds.size() > 0) {
						userIdsWithAdditions.put(channel.id, newIds);
					}
					channelRepo.updateChannel(channel);
				} else {
					channelRepo.createChannel(channel);
				}
				UoloLogger.debug(TAG, channel.subscribers + " " + channel.admins + " local2s");
			}
			EventBus.getDefault().post(new WebSocketResponseEvent(42, "", userIdsWithAdditions));
			fetchUsersDetail(getSubscribedUserIds());
		} catch (JSONException e) {
			UoloLogger.logException(TAG, "JSONException", e);
			FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e,
					null).toString()));
        }
	}

    /**
     * Synchronized so that only one caller can replace the socket at a time. It returns early when
     * the socket is already open, when an attempt was made less than 15 seconds ago, or when there
     * is no network. Otherwise it discards the old client and opens a new one.
     */
    private synchronized void connectSocket() {
        UoloLogger.debug(TAG, "check for connection");
        if (socket != null && isSocketConnected()) {
            UoloLogger.warn(TAG, "connection is open or connecting. return");
            EventBus.getDefault().post(new WebSocketConnectionEvent(0));
            return;
        }
        if (lastConnectAttempt != null) {
            // Example: after an attempt at t, a call at t + 10 s returns here and a call at t + 15
            // s goes ahead.
            if (new Date().getTime() - lastConnectAttempt.getTime() < 15000) {
                UoloLogger.warn(TAG, "just tried to connect at : " + lastConnectAttempt.getTime());
                return;
            }
        }

        if (!NetworkUtils.isNetworkAvailable(app, false)) {
            UoloLogger.warn(TAG, "Network in unavailable");
            // The pending retry is removed before a new one is posted, so repeated offline calls
            // leave a single retry 30 seconds out.
            mainHandler.removeCallbacks(reconnectTask);
            mainHandler.postDelayed(reconnectTask, 30000);
            return;
        }

        URI uri;
        try {
            uri = new URI("wss://server.example:443/wss2/");
            UoloLogger.debug(TAG, "uri : " + uri.toString());
        } catch (URISyntaxException e) {
            UoloLogger.logException(TAG, "URISyntaxException", e);
            FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e,
                    null).toString()));
            return;
        }

        // The reference is cleared even when close throws, so the new client below always replaces
        // it.
        if (socket != null) {
            UoloLogger.debug(TAG, "checking connection in createConnection");
            if (isSocketConnected()) {
                try {
                    socket.close();
                } catch (AssertionError e) {
                    UoloLogger.logThrowable(TAG, "AssertionError", e);
                } catch (Exception e) {
                    UoloLogger.logException(TAG, "Exception", e);
                }
            }
            socket = null;
        }

        // openConnection
        Log.e("Connect to Socket", uri.toString());
        // onClose logs the close and schedules a queue pass after 15 seconds. That pass reconnects only
        // when the queue holds a request that was not sent in the last 15 seconds, because the
        // reconnect comes from sendRequest.
        socket = new WebSocketClient(uri) {
            @Override
            public void onClose(int code, String reason, boolean remote) {
                UoloLogger.warn(TAG, "onClose: reason: " + reason + " code: " + String.valueOf(code)
                + " remote:" + String.valueOf(remote));
                EventBus.getDefault().postSticky(new WebSocketConnectionEvent(-1));
                // try reconnecting
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        processRequestQueue();
                    }
                }, 15000);
            }

            // Same recovery as onClose: a connection event of -1, then a queue pass after 15 seconds.
            @Override
            public void onError(Exception e) {
                UoloLogger.logException(TAG, "onError", e);
                EventBus.getDefault().postSticky(new WebSocketConnectionEvent(-1));
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        processRequestQueue();
                    }
                }, 15000);
            }

            // Every incoming message also posts connection state 1 before it is dispatched.
            @Override
            public void onMessage(String s) {
                EventBus.getDefault().postSticky(new WebSocketConnectionEvent(1));
                Log.e("ON Success", s.toString());
                UoloLogger.debug(TAG, "got data: " + s);
                onSocketMessage(s);
            }

            // lastConnectAttempt is reset to the open time. The one-time group reload runs first,
            // so its requests join the queue that is flushed right after.
            @Override
            public void onOpen(ServerHandshake s) {

                UoloLogger.debug(TAG, "socket opened : " + s.getHttpStatusMessage());
                lastConnectAttempt = new Date();
                EventBus.getDefault().postSticky(new WebSocketConnectionEvent(1));
                reloadGroupsIfNeeded();
                processRequestQueue();
            }
        };
        // Set before connecting, so callers within the next 15 seconds return early even when this
        // attempt fails.
        lastConnectAttempt = new Date();
        try {
            SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
            socket.setSocket(factory.createSocket());
            socket.connect();
            UoloLogger.debug(TAG, "initiating websocket connection");
        } catch (Exception e) {
            UoloLogger.logException(TAG, "exception in websocket connect", e);
        } catch (AssertionError e) {
            UoloLogger.logThrowable(TAG, "Assertion error", e);
        }
    }

	/**
	 * Handles the compose_note reply. Each server note replaces the pending local copy that has
	 * the same local_id and takes over its fb_share_status. A note of type 6 starts the media
	 * downloader. The note is then stored with state 1 and marked read.
	 */
	private void saveMyNotes(JSONObject jsonObject) throws JSONException {
		UoloLogger.debug(TAG, "saveMyNotesData");
		JSONObject response = jsonObject.getJSONObject("response");
		List<Note> notes = NoteUtils.getNotes(App.getAppContext(), response, false);

		Iterator<Note> noteIterator = notes.iterator();
		while (noteIterator.hasNext()) {
			Note note = noteIterator.next();
			if (note.systemIsDeleted) {
				UoloLogger.warn(TAG, "Deleting note..");
				noteRepo.deleteNote(note);
				noteIterator.remove();
			}

		}
		// Holds the local ids that already got a publishNoteToFacebook request in this reply, so
		// several notes with the same local_id produce only one request.
		Set<String> deadDuckLocalIds = new HashSet<>();
		Note localNote;
		int tempCount = 0;
		for (Note note : notes) {
			UoloLogger.debug(TAG, "id: " + note.id);
			UoloLogger.debug(TAG, "local_id: " + note.local_id);
			if (note.local_id != null && !note.local_id.isEmpty()) {
				localNote = noteRepo.getNote(note.local_id);
				if (localNote != null) {
					UoloLogger.debug(TAG, "Delete local note: " + localNote.id + " " + localNote.title);
					// Carried over from the local copy before that copy is deleted; the share
					// check below reads it.
					note.fb_share_status = localNote.fb_share_status;
					note.local_id = localNote.local_id;
					noteRepo.deleteNote(localNote);
				}
			}
			UoloLogger.debug(TAG, "mtype: " + note.mtype + " 2");
			if (note.mtype == 2) {
				// update local user info
				note.channel_id = note.systemCreatedBy + "," + note.recipient_id;
				tempCount += linkNoteChannel(note);
			}

			if (tempCount > 0) {
				userRepo.updateUser(loggedInUser);
				loadLoggedInUser();
				EventBus.getDefault().post(new WebSocketResponseEvent(42, ""));
			}
			if(note.note_type==6){
                // A failure to start the downloader is ignored, and the note is still saved.
                Intent intent = new Intent(app, MediaDownloaderService.class);
                try {
                    app.startService(intent);
                } catch (Exception e) {

                }
            }
			UoloLogger.debug(TAG, "FacebookShare Status : " + note.fb_share_status);
			note.state = 1;
			note.read_status = 1;
			if (note.fb_share_status == 1) {
			    if (deadDuckLocalIds.add(note.local_id)) {
                    UoloLogger.debug(TAG, "Facebook first request " + note.local_id);
                    publishNoteToFacebook(note);
                } else {
                    UoloLogger.debug(TAG, "Facebook already present " + note.local_id);
                }
			}
			noteRepo.insertNote(note);
			EventBus.getDefault().post(new NewMyNoteEvent(note,UoloWebSocketClient.class.getSimpleName()));
		}
	}

	/**
	 * Handles the notes/v3.2 reply. Without a logged-in user it returns before dequeueRequest, so
	 * the request stays queued. The same happens when any exception is caught below.
	 */
	private void saveNotes(JSONObject jsonObject) throws JSONException {
        boolean channelMissing, userMissing;
        int tempCount;
        Note note;
        // Notes created before this time count as history: they are marked read and never
        // notified.
        long timestamp = NoteUtils.getFirstNoteTS(App.getAppContext());
        if(loggedInUser == null) {
            return;
        }
        try {

            JSONObject response = jsonObject.getJSONObject("response");

            // "newstorycount" is stored as the string received. The story notification needs
            // "show" set true in "storyinfo", and each text field falls back to a default when it
            // is absent or empty.
            if(response.has("newstorycount")){
                String feedNotifCount = response.getString("newstorycount");
                UoloLogger.debug(TAG,"Feed Count found "+feedNotifCount);
                NoteUtils.setFeedUnreadCount(app.getBaseContext(), feedNotifCount);
                EventBus.getDefault().post(new GroupListEvent(6,""));
                if(response.has("storyinfo")){
                    JSONObject story = response.getJSONObject("storyinfo");
                    if(story.getBoolean("show")){

                        boolean readlater = false;
                        // "readlater" is parsed only when it is a non-empty string; getBoolean
                        // also accepts the strings "true" and "false".
                        if(story.has("readlater") && !TextUtils.isEmpty(story.getString("readlater"))){
                            readlater = story.getBoolean("readlater");
                        }

                        showUserEngageNotification("new_story",
                                (story.has("title") && !TextUtils.isEmpty(story.getString("title")))?
                                        story.getString("title"):"New stories available",
                                (story.has("desc") && !TextUtils.isEmpty(story.getString("desc")))?
                                        story.getString("desc"):"click to read",
                                (story.has("img") && !TextUtils.isEmpty(story.getString("img")))?
                                        story.getString("img"):"",
                                "",
                                "",
                                (story.has("url") && !TextUtils.isEmpty(story.getString("url")))?
                                        story.getString("url"):"",
                                readlater,
                                "");
                    }
                }
            }else{
                UoloLogger.debug(TAG,"Feed Count not found");
            }
            List<Note> notes = NoteUtils.getNotes(App.getAppContext(),response, false);
            Iterator<Note> noteIterator = notes.iterator();
            while(noteIterator.hasNext()) {
                note = noteIterator.next();
                if (note.systemIsDeleted) {
                    UoloLogger.warn(TAG, "Deleting note..");
                    noteRepo.deleteNote(note);
                    noteIterator.remove();
                }

            }
            List<String> existingChannelIds = new ChannelRepository(app.getBaseContext()).getAllChannelIds();
            List<String> newIndividualIds = new ArrayList<>();
            List<String> newChannelIds = new ArrayList<>();

            tempCount = 0;
            channelMissing = userMissing = false;
            for (Note note1 : notes) {
                if (note1.mtype == 1) {
                    // For mtype 1, channel_id is a comma-separated list; for example "g1, g2"
                    // yields "g1" and "g2" after trimming. Each unknown id gets a placeholder
                    // group at once, and the real details are requested below.
                    String channelIds[] = note1.channel_id.split(",");
                    for (String id : channelIds) {
                        String channelId = id.trim();
                        UoloLogger.debug(TAG, channelId);
                        if (!TextUtils.isEmpty(channelId)) {
                            if (!existingChannelIds.contains(channelId)) {
                                newChannelIds.add(channelId);
                                Channel newChannelDetails = NoteUtils.createGroup(channelId, loggedInUser.id);
                                channelRepo.createChannel(newChannelDetails);
                                channelMissing = true;
                            }
                        }
                    }

                }
                if (note1.mtype == 2) {
                    UoloLogger.debug(TAG, "individual note");
                    note1.channel_id = note1.systemCreatedBy + "," + note1.recipient_id;
                    if (!userRepo.userExists(note1.systemCreatedBy)) {
                        newIndividualIds.add(note1.systemCreatedBy);
                        userMissing = true;
                    }
                    tempCount += linkNoteChannel(note1);
                    UoloLogger.debug(TAG, "tempCount: " + tempCount);
                }
                UoloLogger.debug(TAG, "temp count : " + tempCount);
                UoloLogger.debug(TAG, "Timestamps :: " + note1.systemCreatedAt.getTime() + " => sharedprefs time : " + timestamp);
                // A note older than the first-note timestamp arrives already read, which also
                // keeps it out of pendingNotes below.
                if (note1.systemCreatedAt.getTime() < timestamp) {
                    note1.read_status = 1;
                    UoloLogger.debug(TAG, "Previous note received making note as read");
                }
                note1.state = 2;
            }
            if (channelMissing) {
                UoloLogger.debug(TAG, "group is missing...");
                // All missing group ids go out in one comma-joined request.
                fetchGroupsDetails(TextUtils.join(",", newChannelIds));
                refreshSelf();
            }
            if (userMissing) {
                UoloLogger.debug(TAG, "user is missing...");
                fetchUsers(newIndividualIds);
            }
            if (tempCount > 0) {
                UoloLogger.debug(TAG, "update loggedInUser");
                userRepo.updateUser(loggedInUser);
                loadLoggedInUser();
                EventBus.getDefault().post(new WebSocketResponseEvent(42, ""));
            }
            // The result is keyed by note_msg_id, so notes sharing one message id count, and are
            // notified, as one.
            List<Note> newlyAddedNotes = noteRepo.insertOrUpdateNotes(notes);
            HashMap<String, Note> notesHashMap = new HashMap<>();
            for (Note newlyAddedNote : newlyAddedNotes) {
                notesHashMap.put(newlyAddedNote.note_msg_id, newlyAddedNote);
            }
            List<Note> notesToBeShown = new ArrayList<>(notesHashMap.values());
            List<Channel> channels = channelRepo.getAllChannels();
            // Channel notes are refreshed for every channel, not only for the channels touched by
            // this reply.
            for (Channel id : channels) {
                noteRepo.updateChannelNotes(id.channel_id);
            }
            for (Note note1 : notesToBeShown) {
                UoloLogger.debug(TAG, note1.systemCreatedAt.getTime() + " " + timestamp);
                // pendingNotes keeps growing across replies. It shrinks only in
                // onNotificationCommunicationEvent type 1 and in clearData, so the notification
                // lists everything still pending.
                if (note1.systemCreatedAt.getTime() >= timestamp) {
                    pendingNotes.add(note1);
                } else {
                    UoloLogger.debug(TAG, "Past note is received");
                }
            }
            // When every new note is historical, pendingNotes can still be empty, and
            // showNewNotesNotification then returns without showing anything.
            if (notesToBeShown.size() > 0) {
                showNewNotesNotification(pendingNotes, true);
            }
            EventBus.getDefault().post(new IncomingNoteEvent(String.valueOf(notesToBeShown.size()), notesToBeShown.size(), UoloWebSocketClient.class.getSimpleName()));
            // The timestamp is persisted only when the reply carries it; the next fetchNotes sends
            // it as "lastsyncts".
            if (response.has("syncts")) {
                notesSyncTs = response.getString("syncts");
                NoteUtils.setLastTimeSyncFlag(App.getAppContext(), notesSyncTs);
                UoloLogger.debug(TAG,"last ts from sf saveNotes call:: "+ NoteUtils.getLastTimeSyncNotes(App.getAppContext()));
                UoloLogger.debug(TAG, "sync ts response: " + notesSyncTs);
            } else {
                UoloLogger.warn(TAG, "lastsync is not present");
            }

            if (response.has("opinion")) {
                JSONArray jsonArray = response.getJSONArray("opinion");
                UoloLogger.debug(TAG, "opinion: " + jsonArray.toString());
                noteRepo.updateUpvoteCounts(jsonArray);
            }

            if (response.has("quesCount")) {
                JSONArray jsonArray = response.getJSONArray("quesCount");
                UoloLogger.debug(TAG, "quesCount: " + jsonArray.toString());
                noteRepo.updateQuestionCounts(jsonArray);
            }
            if (response.has("onetoone")) {
                JSONArray jsonArray = response.getJSONArray("onetoone");
                UoloLogger.debug(TAG, "one to one: " + jsonArray.toString());
                noteRepo.updateReadTimestamps(jsonArray);
            }

            Log.e("dequeueRequest", "4");
            // The request is dequeued before the follow-up fetch, because queueRequest refuses a
            // second notes/v3.2 while one is still queued.
            dequeueRequest(jsonObject.toString());
            // A missing "more" key throws into the catch below; by then the request has already
            // been dequeued.
            int more = response.getInt("more");
            if (more > 0) {
                fetchNotes(NoteUtils.moreFlag);
            }
            UoloLogger.debug(TAG, "posting EVENT_RELOAD_GROUPS");
            EventBus.getDefault().post(new WebSocketResponseEvent(42, ""));
            NotificationUtil.updateBadgeCount();
        }catch (Exception e){
            String error = NoteUtils.getStackTrace(e);
            UoloLogger.warn(TAG, "JSONException " + error);
            FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(),e,jsonObject.toString())));
        } catch (Error e){
            UoloLogger.logThrowable(TAG,"Error",e);
            FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(),e,jsonObject.toString()).toString()));
        }
    }

	/**
	 * An unknown user gets a placeholder named "User" so the channel has a name; saveUsersDetail
	 * later replaces both the name and the picture. An existing channel with the same id is left
	 * as it is.
	 */
	private void createIndividualChannel(String userId) {
		UoloLogger.debug(TAG, "createIndividualChannel: " + userId);
		User user = userRepo.getUserById(userId);
		if (user == null) {
			UoloLogger.debug(TAG, "new user received");
			user = new User();
			user.id = userId;
			user.fname = "User";
			user.lname = "";
			user.systemCreatedAt = new Date();
			user.systemUpdatedAt = new Date();
			userRepo.insertUser(user);
			UoloLogger.debug(TAG, "created new user");
		}

		Channel channel = NoteUtils.createIndividualChannel(loggedInUser, user);
		if (channel == null || channelRepo.channelExists(channel.id)) {
			if (channel == null) {
				UoloLogger.warn(TAG, "channel was null. not created");
			} else {
				UoloLogger.warn(TAG, "channel with same id already exists.");
			}
		} else {
			UoloLogger.debug(TAG, "create indie channel: " + channel.id + " " + channel.name);
			int res = channelRepo.createChannel(channel);
			UoloLogger.debug(TAG, "channel create success: " + res);
		}
	}

	/**
	 * Only updates notes that are already stored. Each is marked state 2 and stamped with the
	 * local receive time before the ids are posted.
	 */
	private void saveRetrievedNotes(JSONObject jsonObject) throws JSONException {
		JSONObject response = jsonObject.getJSONObject("response");
		List<Note> notes = NoteUtils.getNotes(App.getAppContext(), response, false);
		List<String> noteIds = new ArrayList<>();
		for (Note note : notes) {
			note.state = 2;
            note.note_received_ts = System.currentTimeMillis();
			noteRepo.updateNote(note);
			noteIds.add(note.id);
		}
		EventBus.getDefault().post(new RetrievedNotesEvent(noteIds));
		UoloLogger.debug(TAG, "event posted");
	}

	/**
	 * The note and group pairs come from the queued request, not from the reply. Taking the
	 * request out of the queue here means the dequeueRequest that follows finds no entry. For
	 * example, channel_id "g1,g2" minus "g2" leaves "g1".
	 */
	private void removeScheduledNotes(JSONObject jsonObject) {
		RequestObject requestObject;
		try {
			String requestId = jsonObject.getString("requestid");
			requestObject = requestQueue.remove(requestId);
			if (requestObject != null) {
				JSONObject request = new JSONObject(requestObject.getData());
				JSONArray notes = request.getJSONArray("notes");
				for (int i = 0; i < notes.length(); ++i) {
					String noteId = notes.getJSONObject(i).getString("id");
					String channel_id = notes.getJSONObject(i).getString("group_id");
					Note note = noteRepo.getNote(noteId);

					if (note != null) {
						List<String> remainingIds = new ArrayList<>();
						for (String part : note.channel_id.split(",", -1)) {
							if (!part.trim().equals(channel_id)) {
								remainingIds.add(part);
							}
						}
						note.channel_id = TextUtils.join(",", remainingIds);
						noteRepo.updateNote(note);
						UoloLogger.debug(TAG, "note is null delte schedule note - updated " + noteId);
					}
					else{
						UoloLogger.debug(TAG, "note is null delte schedule note " + noteId);
					}
				}
			} else {
				UoloLogger.debug(TAG, "requestObject is null delte schedule note " + requestId);
			}
		} catch (Exception e) {
			UoloLogger.warn(TAG, e.toString());
		}
	}

	/**
	 * A non-empty update is a full list. Local groups missing from it are deleted, and an empty
	 * list deletes every local group. Subscriber changes are recorded before each update, and
	 * further pages are fetched while "more" is above 0.
	 */
	private void saveUpdatedGroups(JSONObject jsonObject) {
		try {
			JSONObject response = jsonObject.getJSONObject("response");
			List<Channel> updatedGroups = NoteUtils.getChannelsDetail(response.getJSONArray("groups"));

			if (response.has("syncts")) {
				groupsSyncTs = response.getString("syncts");
				NoteUtils.setLastTimeSyncGroup(App.getAppContext(), groupsSyncTs);
			}

			List<Channel> existingGroups = channelRepo.getAllChannels();
			if (!updatedGroups.isEmpty()) {
				Map<String, Channel> updatedGrpMap = new HashMap<>();
				for (Channel updatedGroup : updatedGroups) {
					updatedGrpMap.put(updatedGroup.id, updatedGroup);
				}

				if (null != existingGroups && !existingGroups.isEmpty()) {
					// drop local groups that are missing from the update
					for (Channel deletedGroup : existingGroups) {
						if (!updatedGrpMap.containsKey(deletedGroup.id)) {
							channelRepo.deleteChannel(deletedGroup);
						}
					}
				}

				Set<String> updatedIds;
				for (Channel updatedGroup : updatedGroups) {
					if (channelRepo.channelExists(updatedGroup.id)) {
						if (updatedGroup.isgroupdelted || updatedGroup.systemIsDeleted) {
							// A deleted group reports all of its current subscribers with kind 2.
							channelSubscriberChanges.put(updatedGroup.id,new Pair(NoteUtils.getListOfIds(updatedGroup.subscribers),2));
						} else {
							// Both diffs read the stored subscribers, so they must run before
							// updateChannel below.
							updatedIds = getAddedSubscribers(channelRepo.getChannelById(updatedGroup.id).subscribers, updatedGroup.subscribers);
							if (updatedIds.size() > 0) {
								channelSubscriberChanges.put(updatedGroup.id,new Pair(updatedIds,3));
							}
							updatedIds = getRemovedSubscribers(channelRepo.getChannelById(updatedGroup.id).subscribers, updatedGroup.subscribers);
							if (updatedIds.size() > 0) {
								channelSubscriberChanges.put(updatedGroup.id+"r",new Pair(updatedIds,4));
							}
						}
						channelRepo.updateChannel(updatedGroup);
					} else {
						channelSubscriberChanges.put(updatedGroup.id,new Pair(NoteUtils.getListOfIds(updatedGroup.subscribers),1));
						channelRepo.createChannel(updatedGroup);
					}
				}
				EventBus.getDefault().post(new WebSocketResponseEvent(47, "", channelSubscriberChanges));
			} else {
				for (Channel channel : existingGroups) {
					channelRepo.deleteChannel(channel);
				}
			}
			EventBus.getDefault().post(new WebSocketResponseEvent(42, ""));
			int more = response.getInt("more");
			if (more > 0) {
				fetchUpdatedGroups();
			}
		} catch (JSONException e) {
			UoloLogger.logException(TAG, "JSONException", e);
			FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e,
					null).toString()));
        }
	}

	/**
	 * Takes a whole message and reads only its "requestid". The persisted row is deleted only when
	 * the request was still in the in-memory queue. Without a "requestid" nothing is removed.
	 */
	private synchronized void dequeueRequest(String string) {
		UoloLogger.debug(TAG, "dequeue request :" + string);

		String requestId;

		try {
			JSONObject request = new JSONObject(string);
			requestId = request.getString("requestid");
		} catch (JSONException e) {
			UoloLogger.logException(TAG, "JSONException", e);
			FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e,
					string).toString()));
			return;
		}

		RequestObject ro = requestQueue.remove(requestId);
		if (ro != null) {
			UoloLogger.debug(TAG, "dequeued " + ro.getData());
			UoloLogger.debug(TAG, "remove from db");
			// Only an edit_user request reports success to the profile screen here.
			if (ro.getRequestType().equals("edit_user/v3.0")) {
				EventBus.getDefault().post(new SuccessEvent(1));
			}
			if (serverRequestRepo.getRequestById(requestId) != null) {
				int res = serverRequestRepo.deleteRequestById(requestId);
				UoloLogger.debug(TAG, " affected rows: " + String.valueOf(res));
			}
		} else {
			UoloLogger.debug(TAG, "request not found");
		}
		UoloLogger.debug(TAG, "finish dequeue");
	}

	/**
	 * Each user goes through the insert or update branch below. Pages follow while "more" is
	 * above 0.
	 */
	private void saveUpdatedUsers(JSONObject jsonObject) {
		try {
			JSONObject response = jsonObject.getJSONObject("response");
			List<User> updatedUsers = NoteUtils.getUsersDetail(response.getJSONArray("users"));
            if (response.has("syncts")){
                usersSyncTs = response.getString("syncts");
                NoteUtils.setLastTimeSyncUser(App.getAppContext(), usersSyncTs);
            }
			if (!(null == updatedUsers) && !updatedUsers.isEmpty()) {
				for (User user : updatedUsers) {
					if (userRepo.userExists(user.id)) {
						UoloLogger.debug(TAG, "saveUpdatedUserData - update user " + user.username + " " + user.mobile1 + " " + user.id);
						userRepo.updateUser(user);
						if (channelRepo.channelExists(user.id)) {
							Channel indieChannel = channelRepo.getChannelById(user.id);
							if (indieChannel != null) {
								UoloLogger.debug(TAG, "updating indieChannel");
								indieChannel.name = user.fname + " " + user.lname;
								indieChannel.profile_pic_url = user.profile_pic_url;
								indieChannel.profile_pic_local_path = user.profile_pic_local_path;
								indieChannel.systemUpdatedAt = new Date();
								channelRepo.updateChannel(indieChannel);
							} else {
								UoloLogger.warn(TAG, "indie channel not found");
							}
						} else {
							UoloLogger.warn(TAG, "indie channel not found");
						}
					} else {
						userRepo.insertUser(user);
					}
				}
			}
			int more = response.getInt("more");
			if (more > 0) {
				fetchUpdatedUsers();
			}
			EventBus.getDefault().post(new WebSocketResponseEvent(47,"",channelSubscriberChanges));
		} catch (JSONException e) {
			UoloLogger.logException(TAG, "JSONException", e);
			FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e,
					null).toString()));
        }
	}

	/**
	 * Closing first also cancels a pending reconnect, so the dropped instance cannot reopen a
	 * socket.
	 */
	public static void destroyInstance(){
		if(instance!=null) {
			instance.closeSocket();
		}
		instance = null;
	}

	/**
	 * @param ro
	 * @param storeNotes
	 * @return true if the request was added to the queue
	 */
	private synchronized boolean queueRequest(RequestObject ro, boolean storeNotes) {
		UoloLogger.debug(TAG, "queue size: " + String.valueOf(requestQueue.size()));
		UoloLogger.debug(TAG, "queueing: " + ro.getRequestId());
		ServerRequest serverRequest;

		// Persistence rules apply only with storeNotes: compose_note and update_notes are stored
		// once per request id, and the four sync requests once per type. Device-detail and
		// edit_user requests replace any stored request of the same type, and event requests are
		// always stored. Every other type lives in memory only.
		if (storeNotes) {
			if (ro.getRequestType().equals("compose_note/v3.0") ||
					ro.getRequestType().equals("update_notes/v3.1")) {
				boolean exists = serverRequestRepo.requestIdExists(ro.getRequestId());
				if (!exists) {
					serverRequest = new ServerRequest(ro);
					serverRequestRepo.insertRequest(serverRequest);
					UoloLogger.debug(TAG, "note stored in db " + ro.getRequestType());
				} else {
					UoloLogger.debug(TAG,"request already exists " + ro.getRequestType());
				}

			}else if (ro.getRequestType().equals("refresh_me/v3.0") || ro.getRequestType().equals("get_updated_groups/v3.0") ||
                    ro.getRequestType().equals("get_updated_users/v3.0")|| ro.getRequestType().equals("mygroups/v3.0")) {
                    boolean present = serverRequestRepo.requestNameExists(ro.getRequestType());
                    if (!present) {
                        serverRequest = new ServerRequest(ro);
                        serverRequestRepo.insertRequest(serverRequest);
                        UoloLogger.debug(TAG, "Daily prefs call is stored in db " + ro.getRequestType());
                    }else {
                        UoloLogger.debug(TAG, "request already exists " + ro.getRequestType());
                    }
            }else if(ro.getRequestType().equals("updatedevicedetail/v3.0")||ro.getRequestType().equals("edit_user/v3.0")){
                serverRequestRepo.deleteByRequestName(ro.getRequestType());
                serverRequest = new ServerRequest(ro);
                serverRequestRepo.insertRequest(serverRequest);
            }
			else if (ro.getRequestType().equals("event/v3.0")) {
				serverRequest = new ServerRequest(ro);
				serverRequestRepo.insertRequest(serverRequest);
			} else {
				UoloLogger.debug(TAG, "we will not store other request in db " + ro.getRequestType());
			}
		}

		// single-instance requests are not queued twice; device and profile updates replace the older one
		boolean stopNow = false;
		String queueRefToRemove = null;
		// The existing-entry scan also decides what sendRequest does. A refused request returns
		// false and nothing is sent, though it may already have been persisted above. A replaced
		// device-detail or edit_user entry is removed, so only the newest one goes out.
		for (int i = 0; i < requestQueue.entrySet().size(); ++i) {
			// Keys are re-read by index on every pass; the map is not changed inside the loop, so
			// the order holds.
			Object key = requestQueue.keySet().toArray()[i];

			try {
				RequestObject r = requestQueue.get(key);
				if (r.getRequestType().equals("notes/v3.2")
						&& ro.getRequestType().equals("notes/v3.2")) {
					UoloLogger.debug(TAG, "notes request exists. Don't add");
					stopNow = true;
				} else if (r.getRequestType().equals("refresh_me/v3.0")
						&& ro.getRequestType().equals("refresh_me/v3.0")) {
					UoloLogger.debug(TAG, "refresh_me request exists. Don't add");
					stopNow = true;
				} else if (r.getRequestType().equals("get_updated_groups/v3.0")
						&& ro.getRequestType().equals("get_updated_groups/v3.0")) {
					UoloLogger.debug(TAG, "REQUEST_GET_UPDATED_GROUPS request exists. Don't add");
					stopNow = true;
				} else if (r.getRequestType().equals("get_updated_users/v3.0")
						&& ro.getRequestType().equals("get_updated_users/v3.0")) {
					UoloLogger.debug(TAG, "REQUEST_GET_UPDATED_USERS request exists. Don't add");
					stopNow = true;
				} else if (r.getRequestType().equals("mygroups/v3.0")
						&& ro.getRequestType().equals("mygroups/v3.0")) {
					UoloLogger.debug(TAG, "JSON_MY_GROUPS request exists. Don't add");
					stopNow = true;
				} else if (r.getRequestType().equals("updatedevicedetail/v3.0")
					 	&& ro.getRequestType().equals("updatedevicedetail/v3.0")) {
					queueRefToRemove = r.getRequestId();
					stopNow = false;
					break;
				} else if (r.getRequestType().equals("edit_user/v3.0")
						&& ro.getRequestType().equals("edit_user/v3.0")) {
					queueRefToRemove = r.getRequestId();
					stopNow = false;
					break;
				} else if (r.getRequestType().equals("new_token/v3.0")
						&& ro.getRequestType().equals("new_token/v3.0")) {
					UoloLogger.debug(TAG, "REQUEST_NEW_TOKEN request exists. Don't add");
					stopNow = true;
				} else {
					UoloLogger.debug(TAG, "new request " + ro.getRequestType());
				}
			} catch (Exception e) {
				UoloLogger.debug(TAG, e.toString());
			}
			if (stopNow) {
				break;
			}
		}

		if (null != queueRefToRemove) {
			requestQueue.remove(queueRefToRemove);
			UoloLogger.debug(TAG, "update devices details removed from queue");
		}
		if (stopNow) {
			return false;
		} else {
			requestQueue.put(ro.getRequestId(), ro);
			UoloLogger.debug(TAG, "queue size: " + String.valueOf(requestQueue.size()));
			return true;
		}
	}

	/**
	 * Posted with the channel id as tag and id 3; onNotificationCommunicationEvent cancels it with
	 * the same pair.
	 */
	private void notifyAddedToGroup(Channel channel) {

		String label = "You have been added to " + channel.name + " group";

		if (null != loggedInUser
				&& loggedInUser.id.equals(channel.created_by)) {

			UoloLogger.debug(TAG, "user created a new group.");
			label = "You have created a new group - " + channel.name;
		}

		// show a notification
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(app, "new_group_id")
						.setContentText(label)
						.setSmallIcon(R.drawable.ic_notification)
						.setContentTitle("Notes - New Group");

		Intent intent = new Intent(app, NoteListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mBuilder.setContentIntent(PendingIntent.getActivity(app, 0, intent, 0));


		mBuilder.setAutoCancel(true);
		pendingNotification = mBuilder.build();
		pendingNotification.defaults |= Notification.DEFAULT_LIGHTS;
		if (notifSound) {
			pendingNotification.defaults |= Notification.DEFAULT_SOUND;
		}
		if (notifVibrate) {
			pendingNotification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		pendingNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
		pendingNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel groupChannel = notificationManager.getNotificationChannel("new_group_id");
			if (null == groupChannel) {
				groupChannel = new NotificationChannel("new_group_id",
						"New Group", NotificationManager.IMPORTANCE_HIGH);
				groupChannel.setDescription("New Group");
				groupChannel.enableVibration(true);
				notificationManager.createNotificationChannel(groupChannel);
			}
		}
		notificationManager.notify(channel.id, 3, pendingNotification);

	}

	/**
	 * Uses id 5, the same id as showAppUpdateNotification, so whichever is shown last replaces the
	 * other.
	 */
	private void showForceUpdateNotification() {
		try {

			/**
			 * simple notification to prompt user to update notes app version
			 */
			NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(app, "force_update_id")
							.setContentText("This App version is no more supported. Please update the app from google play store.")
							.setSmallIcon(R.drawable.ic_notification)
							.setContentTitle("Notes - Update");
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://bit.ly/notes_app"));
			mBuilder.setContentIntent(PendingIntent.getActivity(app, 0, intent, 0));

			Notification n = mBuilder.build();
			n.defaults |= Notification.DEFAULT_LIGHTS;
			if (notifVibrate) {
				n.defaults |= Notification.DEFAULT_VIBRATE;
			}
			n.flags |= Notification.FLAG_SHOW_LIGHTS;
			n.flags |= Notification.FLAG_AUTO_CANCEL;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				if (notificationChannel == null) {
					notificationChannel = new NotificationChannel("force_update_id", "Force Update", NotificationManager.IMPORTANCE_HIGH);
					notificationChannel.setDescription("Notes - force update");
					notificationChannel.enableVibration(true);
					notificationManager.createNotificationChannel(notificationChannel);
				}
			}
			notificationManager.notify(5, n);

		} catch(Exception e){
			UoloLogger.debug(TAG, e.toString());
			FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
		}
	}

	/**
	 * Decodes in two passes: the bounds first, to scale to avatarSize, then the pixels. An
	 * OutOfMemoryError is caught as Error. A missing or failed picture falls back to a letter
	 * tile, and the result is cached on the UserObject.
	 */
	private Bitmap loadUserAvatar(UserObject userObject) {
		Bitmap bitmap = null;
		String path = userObject.getProfilePicLocalPath();
		if (null != path && !userObject.getProfilePicLocalPath().isEmpty() ) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			try {
				BitmapFactory.decodeFile(userObject.getProfilePicLocalPath(), options);
				options = ImageUploaderUtils.getScaledOptions(options, avatarSize);
				bitmap = BitmapFactory.decodeFile(userObject.getProfilePicLocalPath(), options);
				if (bitmap != null) {
					bitmap = ImageUploaderUtils.getRoundedBitmap(bitmap);
				}
			} catch (Exception e){
				UoloLogger.logException(TAG, "exception", e);
				FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(),e,null).toString()));
			} catch (Error e){
				UoloLogger.logThrowable(TAG, "error", e);
                FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(),e,null).toString()));
			}

		}

		if (bitmap == null) {
			bitmap = createLetterTile(userObject);
		}

		if (bitmap != null) {
			userObject.setAvatar(bitmap);
		}

		return bitmap;
	}

	private void fetchCommunities() {
		initApiClient();
		JsonObject json = CommunityUtils.buildSyncCommunitiesParams(App.getAppContext());
		UoloLogger.debug(TAG, json.toString());
		notesApi.getCommunities(json, communitiesCallback);
	}

	/**
	 * isRunningFromQueue true means the request is already queued; otherwise queueRequest runs
	 * first, and a refused duplicate is not sent. The socket write happens only when it is open
	 * and login details are fetched. In every other case the request stays queued and either the
	 * login fetch or a reconnect is started.
	 */
	private void sendRequest(RequestObject ro, boolean isRunningFromQueue) {
		if (!isRunningFromQueue) {
			if (!queueRequest(ro, true)) {
				UoloLogger.debug(TAG, "request not added");
				return;
			}
		}
		UoloLogger.debug(TAG, "checking connection && loginDetails in sendData");
		if (this.socket != null && isSocketConnected() && loginDetailsFetched) {
            UoloLogger.debug(TAG, "Login Details are fetched");
            // Stamped before the write, so processRequestQueue skips this request for 15 seconds
            // even when the write fails.
            ro.setSentAt(new Date());

            UoloLogger.debug(TAG, "sending to server " + ro.getData());
            try {

                String s = NoteUtils.putLoginParametersIfNotPresent(app.getBaseContext(), ro.getData());
                UoloLogger.debug("sending from .send() ", s);
                // A request still without "login_id" after the login parameters are merged in
                // stays queued but is not sent.
                if(new JSONObject(s).has("login_id")) {
                    if(new JSONObject(s).has("request")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("request_type",new JSONObject(s).getString("request"));
                        FirebaseAnalyticsHelper.getInstance(App.getAppContext()).logEvent("SOCKET_EVENT",bundle);
                    }
                    this.socket.send(s);
                }else{
                    UoloLogger.debug(TAG, "LOGIN_ID not found. Hence request not sent to server..");
                }
            } catch (AssertionError e) {
                // The failed client is dropped and reconnected; the request stays queued for the
                // next queue pass.
                socket = null;
                connectSocket();
            } catch (Exception e) {
                UoloLogger.logException(TAG, "Exception", e);
                UoloLogger.warn(TAG, new Gson().toJson(ro).toString());
                socket = null;
                connectSocket();
            }

        } else {
            if (!loginDetailsFetched) {
                fetchLoginDetails();
                UoloLogger.debug(TAG, "Login Details are not fetched yet");
            } else{
				connectSocket();
                UoloLogger.warn(TAG, "websocket is null");
            }

        }
	}

	private void fetchTemplates() {
		initApiClient();
		JsonObject json = CommunityUtils.buildSyncTemplatesParams(App.getAppContext());
		UoloLogger.debug(TAG, json.toString());
		notesApi.getTemplates(json, templatesCallback);
	}

	private void sendClickAcknowledgement(String noteId) {
		try {
			UoloLogger.debug(TAG, "Sending Click Acknowledgement");
			JSONObject request = NoteUtils.getClickLinkRequest(getLoggedInUser(), noteId,app.getBaseContext());
			sendRequest(new RequestObject(request.toString()), false);
		} catch (Exception e) {
			UoloLogger.debug(TAG, e.toString());
			FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
		}
	}

	/**
	 * Creates the instance on first use; init replaces it.
	 */
	public static UoloWebSocketClient getInstance(Application app) {
		if(instance==null) {
			synchronized (UoloWebSocketClient.class) {
				instance = new UoloWebSocketClient(app);
			}
		}
		return instance;
	}

	private Bitmap createLetterTile(UserObject obj) {
		if (null == letterTileProvider) {
			letterTileProvider = new LetterTileProvider(app.getApplicationContext(), letterTileColor);
		}
		return letterTileProvider.getLetterTile(obj.getFullName(), obj.getFullName(), avatarSize, avatarSize, true);
	}

	private void sendNotesAcknowledgement(){
			try{
				UoloLogger.debug(TAG, "Sending Notes Acknowledgement");
				JSONObject request = NoteUtils.getNotesAckRequest(getLoggedInUser(),app.getBaseContext());
				sendRequest(new RequestObject(request.toString()), false);
			}catch(Exception e){
				UoloLogger.debug(TAG, e.toString());
				FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
			}
	}

	private User getLoggedInUser() {
		if (loggedInUser == null) {
			loadLoggedInUser();
		}
		return loggedInUser;
	}


	/**
	 * A single note shows the composer's name and a preview; several notes show "New Notes" and a
	 * count, for example "3 unread notes". The inbox lines run newest first. It is posted under id
	 * 2, only when both main and local notifications are enabled, and notifySound gates the
	 * lights, sound and vibration defaults.
	 */
	private void showNewNotesNotification(List<Note> noteList,boolean notifySound) {
		Log.e(TAG, "sendNotification CAlled");
		if (noteList.isEmpty() || noteList.size() == 0) {
			UoloLogger.warn(TAG, "list is empty");
			return;
		}
		Note latest = noteList.get(noteList.size() - 1);

		UserObject uo = getUserObject(latest);
		String title = "";
		if (null != uo) {
			title = uo.getFullName();
			loadUserAvatar(uo);
		}
		String body = getNotePreviewText(latest);

		if (noteList.size() > 1) {
			body = String.valueOf(noteList.size()) + " unread notes";
			title = "New Notes";
		}
		// show a notification
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(app, "my_channel_01")
						.setSmallIcon(R.drawable.ic_notification)
						.setContentTitle(title)
						.setContentText(body);

		NotificationCompat.InboxStyle bigStyle = new NotificationCompat.InboxStyle();
		bigStyle.setBigContentTitle("New Notes");

		String myId = noteList.get(0).composer_id;
		for (int i = noteList.size() - 1; i >= 0; --i) {
			Note note = noteList.get(i);
			String txt = getNotePreviewText(note);
			UserObject user = getUserObject(note);
			if (null != user) {
				txt = user.getFullName() + ": " + txt;
				user.getId().equals(myId);
			}
			bigStyle.addLine(txt);
		}

		mBuilder.setStyle(bigStyle);

		Intent intent = new Intent(app, NoteListActivity.class);
		intent.putExtra("storyid", "");
		intent.putExtra("local_note_clicked", "90");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 1 keeps this PendingIntent apart from the ones the other notifications
		// create with code 0.
		mBuilder.setContentIntent(PendingIntent.getActivity(app, 1, intent, 0));

		UoloLogger.debug(TAG, "sending notification");


		Notification n = mBuilder.build();
		if(notifySound){
			n.defaults |= Notification.DEFAULT_LIGHTS;
			if (notifSound) {
				n.defaults |= Notification.DEFAULT_SOUND;
			}
			if (notifVibrate) {
				n.defaults |= Notification.DEFAULT_VIBRATE;
			}
		}
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		if (notifMain && notifLocal) {
			attachDeleteIntent(n);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				if (null == notificationChannel) {
					notificationChannel = new NotificationChannel("my_channel_01",
							title, NotificationManager.IMPORTANCE_HIGH);
					notificationChannel.setDescription(body);
					notificationChannel.enableVibration(true);
					notificationManager.createNotificationChannel(notificationChannel);
				}
			}
			notificationManager.notify(2, n);
		}

	}

	/**
	 * Uses id 4, so a newer removal notice replaces the previous one.
	 */
	private void notifyGroupDeleted(Channel channel) {

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(app, "group_deleted_id")
						.setContentText("You have been removed from " + channel.name + " group")
						.setSmallIcon(R.drawable.ic_notification)
						.setContentTitle("Notes - Group Deleted");

		Intent intent = new Intent(app, NoteListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mBuilder.setContentIntent(PendingIntent.getActivity(app, 0, intent, 0));

		mBuilder.setAutoCancel(true);
		Notification n = mBuilder.build();
		n.defaults |= Notification.DEFAULT_LIGHTS;
		if (notifSound) {
			n.defaults |= Notification.DEFAULT_SOUND;
		}
		if (notifVibrate) {
			n.defaults |= Notification.DEFAULT_VIBRATE;
		}
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		n.flags |= Notification.FLAG_AUTO_CANCEL;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (notificationChannel == null) {
				notificationChannel = new NotificationChannel("group_deleted_id", "Group Deleted", NotificationManager.IMPORTANCE_HIGH);
				notificationChannel.setDescription("Notes - Group Deleted");
				notificationChannel.enableVibration(true);
				notificationManager.createNotificationChannel(notificationChannel);
			}
		}
		notificationManager.notify(4, n);
	}

	/**
	 * All group ids go in one "group_ids" string; a failure is only logged.
	 */
	private void fetchGroupsDetails(String groupIds) {
		try {
			JSONObject request = NoteUtils.getBaseRequest(loggedInUser, App.getAppContext());
			request.put("request", "multiple_groups_details/v3.0");
			request.put("group_ids", groupIds);
			sendRequest(new RequestObject(request.toString()), false);
		} catch (Exception e) {
			UoloLogger.debug(TAG, e.toString());
		}
	}

	private void fetchMyGroups() {
		try {
			JSONObject request = NoteUtils.getBaseRequest(loggedInUser, App.getAppContext());
			request.put("request", "mygroups/v3.0");
			sendRequest(new RequestObject(request.toString()), false);
		} catch (JSONException e) {
			UoloLogger.logException(TAG, "JSONException", e);
			FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e,
					null).toString()));
		}
	}

	/**
	 * Returns without a logged-in user. The periodic throttle records its time before the request
	 * is sent, so a refused or failed send still counts as the last periodic call.
	 */
	private void fetchNotes(String source) {
		if (null == loggedInUser) {
			if (!loadLoggedInUser()) {
				return;
			}
		}

		// periodic calls are throttled to one every 25 minutes
		if (source.compareTo(NoteUtils.periodic) == 0) {
			if (new Date().getTime() - lastPeriodicSyncTime < 25 * 60 * 1000) {
				UoloLogger.debug(TAG, "Skipping this periodic call. Last time made at " + new Date(lastPeriodicSyncTime));
				return;
			}
			lastPeriodicSyncTime = new Date().getTime();
			UoloLogger.debug(TAG, "GetNotesCall is Being made from source " + source);
		}
        // "lastsyncts" comes from the stored timestamp, then from the newest local note formatted
        // as "yyyy-MM-dd HH:mm:ss", then from "-1" when neither exists.
        notesSyncTs = NoteUtils.getLastTimeSyncNotes(App.getAppContext());
        UoloLogger.debug(TAG,"last ts from sf getNotes call:: "+notesSyncTs);
        if (notesSyncTs == null) {
            List<Note> list_note = noteRepo.getUnscheduledNotes(1L);
            if (list_note != null && list_note.size() > 0) {
                notesSyncTs = DateUtils.formatDate(list_note.get(0).systemCreatedAt, "yyyy-MM-dd HH:mm:ss");
                if (notesSyncTs == null) {
                    notesSyncTs = "-1";
                }
            } else {
                notesSyncTs = "-1";
            }
        }

        UoloLogger.debug(TAG, "sync ts: " + notesSyncTs);
		try {
			JSONObject request = NoteUtils.getBaseRequest(loggedInUser, App.getAppContext());
			request.put("request", "notes/v3.2");
			request.put("source", source);
			String version = "3.2";
			request.put("version", version);
			request.put("lastsyncts", notesSyncTs);
			request.put("app_version", 2358);
			request.put("type", "g");
			sendRequest(new RequestObject(request.toString()), false);
			UoloLogger.debug(TAG, "get notes data query sent");

		} catch (JSONException e) {
			UoloLogger.logException(TAG, "JSONException", e);
			FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e,
					null).toString()));
		}
	}

	/**
	 * UserObjects are cached per composer id; clearData empties the cache. Returns null when the
	 * note has no composer or the user is not stored.
	 */
	private UserObject getUserObject(Note note) {
		String userId = note.composer_id;
		UserObject obj = null;
		if (null != userId) {
			obj = userObjects.get(userId);
			if (null == obj) {
				User user = userRepo.getUserById(note.composer_id);
				if (null != user) {
					obj = new UserObject(user, loggedInUser.id, this);
					userObjects.put(user.id, obj);
				}
			}
		}
		return obj;
	}

	/**
	 * Errors are only recorded, so a failure in clearAppData skips clearData.
	 */
	private void onLogoutComplete() {
		try {
			EventBus.getDefault().post(new CommunityEvent(0));
			AppNoteUtils.clearAppData(app);
			clearData();
		}catch (Exception e){
			UoloLogger.debug(TAG, e.toString());
			FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
		}
	}

	/**
	 * Builds a one-line preview from note_type. Type 9 parses the message as a Quiz, and a parse
	 * failure falls back to the note title; unknown types show the raw message.
	 */
	private String getNotePreviewText(Note n) {
		UoloLogger.debug(TAG, n.note_type + " Note type from gcm");
		String label;
		switch (n.note_type){
			case 1:
				label = n.message;
                break;
			case 2:
				label = "Checklist: " + n.title;
                break;
			case 3:
				label = "Image: " + n.title;
                break;
			case 8:
			case 16:
                label = "Video: " + n.title;
                break;
			case 6:
                label = "Voice: " + n.title;
                break;
			case 4:
                label = "Event: " + n.title;
                break;
			case 7:
                label =  "PDF: " + n.title;
                break;
			case 10:
				label =  NotetypeUtils.getTypeLabel(n.extension_type) + ": " + n.title;
				break;
			case 9:
				try {
					label = "Survey: ";
					Gson gson = new Gson();
					Quiz quiz = gson.fromJson(n.message, Quiz.class);
					if (quiz != null){
						label += quiz.getTitle();
					}
				}catch (Exception e){
					label = "Survey: " + n.title;
					UoloLogger.debug(TAG, e.toString());
					FirebaseCrashlytics.getInstance().recordException(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e,n.message));
				}
				break;
			default:
				label = n.message;

		}

		return label;
	}

	/**
	 * Registration with the resulting token happens in registerForFcm, which skips the server
	 * update when the token has not changed.
	 */
	private void registerForPush() {
		if(loggedInUser==null) loadLoggedInUser();
		FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
			@Override
			public void onSuccess(InstanceIdResult instanceIdResult) {
				String instanceId = instanceIdResult.getToken();
				registerForFcm(instanceId);
			}
		});
	}



	/**
	 * Needs a loaded user. The request is still sent for groups outside the user's subscriptions;
	 * that case is only logged.
	 */
	private void fetchGroupDetails(String groupId) {

		if (!loadLoggedInUser()) {
			return;
		}

		if (!loggedInUser.subscribedChannels.contains(groupId)) {
			UoloLogger.warn(TAG, groupId + " doesn't concern this user");
			UoloLogger.warn(TAG, "but meh. get the data");
		}

		try {
			JSONObject request = NoteUtils.getBaseRequest(loggedInUser, app.getBaseContext());
			request.put("request", "group_details/v3.0");
			request.put("group_id", groupId);
			sendRequest(new RequestObject(request.toString()), false);
		} catch (JSONException e) {
			UoloLogger.logException(TAG, "JSONException", e);
			FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e,
					null).toString()));
		}
	}

	/**
	 * Sets the process-wide default factory for every HttpsURLConnection, not only for this class.
	 */
	private void setupSsl() {

		try {
			HttpsURLConnection.setDefaultSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
		} catch (Exception e) {
			UoloLogger.logException(TAG, "Exception", e);
		}
	}

	/**
	 * A push without "channelid" is dropped after being recorded.
	 */
	private void onGroupChange(JSONObject data) {

		String groupId;
		try {
			groupId = data.getString("channelid");
		} catch (JSONException e) {
            UoloLogger.logException(TAG, "JSONException", e);
            FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e,
					null).toString()));
			return;
		}
		fetchGroupDetails(groupId);
	}

	/**
	 * Runs off the main thread. The socket is closed after the deletion attempt whether it
	 * succeeded or not.
	 */
	private void unregisterPush() {
		new AsyncTask() {
			@Override
			protected String doInBackground(Object[] params) {
				try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                    UoloLogger.debug(TAG, "unregistered from GCM successfully");
				} catch (Exception e) {
					UoloLogger.debug(TAG, "gcm unregistration failed " + e.toString());
					FirebaseCrashlytics.getInstance().recordException(new Exception(
							NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e,(DeviceDetailsUtils.getDeviceId(App.getAppContext())))
							.toString()));
				}
				closeSocket();
				UoloLogger.debug(TAG, "GCM Unregister complete. Logout complete");

				return null;
			}
		}.execute(null, null, null);
	}

	/**
	 * Sends only when a user could be loaded; a missing user is logged and no request is made.
	 */
	private void fetchUpdatedGroups() {
		UoloLogger.debug(TAG, "getUpdatedGroupsDataFromServer");
		if (null == loggedInUser) {
			if (!loadLoggedInUser()) {
				UoloLogger.warn(TAG, "failed to load logged in user");
			}
		}

		groupsSyncTs = NoteUtils.getLastTimeSyncGroup(App.getAppContext());
		if (groupsSyncTs == null) {
			// default to two days back
			groupsSyncTs = DateUtils.formatDate(new Date(new Date().getTime() - 172800000L),
					"yyyy-MM-dd HH:mm:ss");
		}

		try {
			if (null != loggedInUser) {
				JSONObject request = NoteUtils.getBaseRequest(loggedInUser, App.getAppContext());
				request.put("request", "get_updated_groups/v3.0");
				request.put("lastsyncts", groupsSyncTs);
				sendRequest(new RequestObject(request.toString()), false);
			}
		} catch (JSONException e) {
			UoloLogger.logException(TAG, "JSONException", e);
			FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e,
					null).toString()));
		}
	}

	/**
	 * Returns without sending when there is no logged-in user or no gcm_id. The request goes
	 * through onWebSocketRequestEvent type 2, so it replaces any queued or stored device-detail
	 * request.
	 */
	private void updateDeviceDetailsOnServer() {
		UoloLogger.debug(TAG, "updateGCMID on Server");
		try {
			String deviceId = DeviceDetailsUtils.getDeviceId(app);
			String mailId = DeviceDetailsUtils.getMailId(app);
			if (loggedInUser == null) {
				return;
			}
			JSONObject deviceInfo = NoteUtils.getDeviceInfoForLogin(app, loggedInUser);
			JSONObject request = NoteUtils.getBaseRequest(loggedInUser, app);
			request.put("request", "updatedevicedetail/v3.0");
			request.put("version", "3.0");
			request.put("type", "g");
			request.put("android_app_version", 2358);

			// A null old id becomes "" so later reads get a string.
			if (loggedInUser.old_gcm_id == null) {
				loggedInUser.old_gcm_id = "";
			}

			if (loggedInUser.gcm_id == null) {
				UoloLogger.warn(TAG, "GCM ID is null");
				return;
			}

			request.put("deviceid", deviceId);
			request.put("mailid", mailId);
			request.put("isFcm",true);
			request.put("deviceinfo", deviceInfo);
			onWebSocketRequestEvent(new WebSocketRequestEvent(2,
					request.toString()));
		} catch (JSONException e) {
			UoloLogger.logException(TAG, "JSONException", e);
		}
	}

	private void fetchUpdatedUsers() {
		UoloLogger.debug(TAG, "getUpdatedUsersData");
		if (null == loggedInUser) {
			if (!loadLoggedInUser()) {
				UoloLogger.warn(TAG, "failed to load logged in user");
			}
		}

		usersSyncTs = NoteUtils.getLastTimeSyncUser(App.getAppContext());
		if (usersSyncTs == null) {
			// default to ten days back
			usersSyncTs = DateUtils.formatDate(new Date(new Date().getTime() - 864000000L),
					"yyyy-MM-dd HH:mm:ss");
		}

		try {
			JSONObject request = NoteUtils.getBaseRequest(loggedInUser, App.getAppContext());
			request.put("request", "get_updated_users/v3.0");
			request.put("lastsyncts", usersSyncTs);
			sendRequest(new RequestObject(request.toString()), false);
		} catch (JSONException e) {
			UoloLogger.logException(TAG, "JSONException", e);
			FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e,
					null).toString()));
		}
	}

	/**
	 * Handles the group_details reply and needs "success" to be 1. Subscriber changes are recorded
	 * before the stored group is replaced. The user's and children's subscriptions are then
	 * adjusted, and details are requested for subscribers that are not stored yet.
	 */
	private void saveGroupDetails(JSONObject jsonObject) {
		try {
			Set<String> updatedUserIds = new HashSet<>();
			if (jsonObject.getInt("success") != 1) {
				UoloLogger.warn(TAG, "success is not 1");
				return;
			}
			JSONObject d = jsonObject.getJSONObject("response");
			Channel channel = NoteUtils.parseChannel(d.getJSONObject("group"));
			if (null == channel || null == channel.id) {
				UoloLogger.warn(TAG, "unable to parse. return");
				return;
			}
			if (channelRepo.channelExists(channel.id)) {
				if (!channel.isgroupdelted && !channel.systemIsDeleted) {
					updatedUserIds = getAddedSubscribers(channelRepo.getChannelById(channel.id).subscribers, channel.subscribers);
					if (updatedUserIds.size() > 0) {
						channelSubscriberChanges.put(channel.id,new Pair(updatedUserIds,3));
					}
					Set<String> removedUserIds = getRemovedSubscribers(channelRepo.getChannelById(channel.id).subscribers, channel.subscribers);
					if (removedUserIds.size() > 0) {
						channelSubscriberChanges.put(channel.id+"r",new Pair(removedUserIds,4));
					}
				}
				else {

					channelSubscriberChanges.put(channel.id,new Pair(NoteUtils.getListOfIds(channel.subscribers),2));
				}
				channelRepo.updateChannel(channel);
			} else {

				channelSubscriberChanges.put(channel.id,new Pair(NoteUtils.getListOfIds(channel.subscribers),1));
				channelRepo.createChannel(channel);
				// For a group seen for the first time, every subscriber is a candidate for the
				// user-detail fetch below; for a known group only the added ids are.
				updatedUserIds = NoteUtils.getListOfIds(channel.subscribers);
			}

			// the user belongs to the group directly or through one of the children
			boolean isMember = true;
			boolean childSubscribed = false;
			// The membership test looks for the user id as a substring of the subscriber string.
			if (!channel.subscribers.contains(loggedInUser.id)) {
				isMember = false;
				String[] ids = TextUtils.split(loggedInUser.child_references == null ? "" : loggedInUser.child_references, ",");
				for (String id : ids) {
					if (!id.isEmpty() && channel.subscribers.contains(id)) {
						isMember = true;
						childSubscribed = true;
						break;
					}
				}
			}
			// A non-member loses the channel only when it was in their subscriptions. In that case
			// its local notes go, the children lose it too, and the removal is notified.
			if (!isMember) {
				UserObject loggedInUserObject = new UserObject(this.loggedInUser, this.loggedInUser.id, this);
				UoloLogger.debug(TAG, "new channels " + loggedInUserObject.getAllChannels());
				if (loggedInUserObject.getSubscribedChannels().contains(channel.id)) {
					loggedInUserObject.removeSubscribedChannel(channel.id);
					userRepo.updateUserObject(loggedInUserObject);
					// delete all local notes too
					noteRepo.deleteNotesByChannel(channel.id);
					loadLoggedInUser();

					// also for children.
					String[] ids = TextUtils.split(loggedInUser.child_references == null ? "" : loggedInUser.child_references, ",");
					for (String child_id : ids) {
						User child_user = userRepo.getUserById(child_id);
						if (null != child_user) {
							UserObject child = new UserObject(child_user, child_user.id, this);
							if (child.getSubscribedChannels().contains(channel.id)) {
								child.removeSubscribedChannel(channel.id);
								userRepo.updateUserObject(child);
							}
						}
					}
					notifyGroupDeleted(channel);
				}
			} else {
				// A member who is not yet subscribed gets the channel. Children who are
				// subscribers get it as well, and the addition is notified.
				UserObject loggedInUserObject = new UserObject(this.loggedInUser, this.loggedInUser.id, this);
				if (!loggedInUserObject.getSubscribedChannels().contains(channel.id)) {
					loggedInUserObject.addSubscribedChannel(channel.id);
					userRepo.updateUserObject(loggedInUserObject);
					loadLoggedInUser();
					if (childSubscribed) {
						String[] ids = TextUtils.split(loggedInUser.child_references, ",");
						for (String child_id : ids) {
							if (!child_id.isEmpty() && channel.subscribers.contains(child_id)) {
								User child_user = userRepo.getUserById(child_id);
								if (null != child_user) {
									// Appended in the "id," form used for the subscribed-channel
									// list.
									child_user.subscribedChannels += channel.id + ",";
                                    userRepo.updateUser(child_user);
								}
							}
						}
					}
					notifyAddedToGroup(channel);
				}
			}

			EventBus.getDefault().post(new WebSocketResponseEvent(42, channel.id, channelSubscriberChanges));
			List<String> newUserIds = new ArrayList<>();
			for (String id : updatedUserIds) {
				if (!userRepo.userExists(id)) {
					newUserIds.add(id);
				}
			}
			if (newUserIds.isEmpty() || newUserIds.size() == 0) {
				UoloLogger.debug(TAG, "no new users");
				return;
		    	}
			fetchUsers(newUserIds);
		} catch (JSONException e) {
			UoloLogger.logException(TAG, "JSONException", e);
			FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e,
					null).toString()));
        }
	}

	/**
	 * Null and empty ids are dropped, and nothing is sent when none remain. Passing true to
	 * sendRequest skips queueRequest, so each batch is written only if the socket is open at that
	 * moment and processRequestQueue never resends it.
	 */
	private void fetchUsers(List<String> userIds) {

		if (null == loggedInUser){
		    UoloLogger.warn(TAG, "loggedin user is null");
			return;
		}

		JSONArray usersData = new JSONArray();
		for (String id : userIds) {
			if (null == id || id.isEmpty()) {
			    continue;
			}
			usersData.put(id);
		}
		if (usersData.length() == 0) {
            UoloLogger.warn(TAG, "empty json array");
			return;
		}
		try {
			JSONObject request = NoteUtils.getBaseRequest(loggedInUser, App.getAppContext());
			request.put("request", "usersdetail/v3.0");
			List<JSONArray> splittedArray = NoteUtils.getSplitUserIdList(usersData);
			UoloLogger.info(TAG, "sending request for " + splittedArray.size() + " no of new users");
			for (JSONArray jsonArray : splittedArray) {
				// The same request object is reused; toString takes a copy per batch, so each sent
				// text holds only its own ids.
				request.put("userids", jsonArray);
				sendRequest(new RequestObject(request.toString()), true);
			}

		} catch (JSONException e) {
			UoloLogger.logException(TAG, "JSONException", e);
			FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e,
					null).toString()));
		}
	}

	/**
	 * Works through the list in slices. For example, 250 notes become requests of 100, 100 and 50.
	 * A slice of one takes the single-item path with the same result.
	 */
	private void pushNoteUpdates(List<Note> pendingNotes, String tsName) {
		// sends the updates in batches of at most 100 notes
		int prev = 0, size = pendingNotes.size();
		while (prev != size) {
			int actualSize = Math.min(size - prev, 100);
			UoloLogger.debug(TAG, "sending notes between size" + prev + " " + (prev + actualSize) + " " + actualSize);
			List<Note> sendingNotes = new ArrayList<>();
			if (actualSize != 1) {
				sendingNotes.addAll(pendingNotes.subList(prev, prev + actualSize));
				prev = prev + actualSize;
			} else {
				sendingNotes.add(pendingNotes.get(prev));
				++prev;
				UoloLogger.debug(TAG, "size = " + sendingNotes.size());
			}
			if (sendingNotes.size() == 0) {
				UoloLogger.warn(TAG, "null list of pending notes");
				return;
			}
			try {
				JSONObject request = NoteUtils.getBaseRequest(loggedInUser, App.getAppContext());
				request.put("request", "update_notes/v3.1");
				request.put("version", "3.1");
				JSONArray noteData = new JSONArray();
				for (Note note : sendingNotes) {
					UoloLogger.debug(TAG, "updating : " + note.id + " " + note.message);
					JSONObject d = new JSONObject();
					d.put("id", note.id);
					// A missing read time becomes the current time on the in-memory note only.
					if(note.note_read_ts == null){
						note.note_read_ts = new Date();
					}
					d.put(tsName , DateUtils.formatDate(note.note_read_ts, "yyyy-MM-dd HH:mm:ss"));
					d.put("resptxt", note.response_text);
					d.put("opinion", note.user_upvote_response);
					d.put("ques", note.is_user_questioned);
					noteData.put(d);
				}

				request.put("notes", noteData);
				request.put("timezone", DateUtils.getTimeZone());
				request.put("timezonediff", DateUtils.getTimeZoneDiff());
				sendRequest(new RequestObject(request.toString()), false);
			} catch (JSONException e) {
				UoloLogger.logException(TAG, "JSONException", e);
				FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e,
						null).toString()));
			}
		}
	}

	/**
	 * Handles the refresh_me reply. Each flag present under "logindetails" is stored in the
	 * "UserDetails" preferences and an absent or unreadable one is removed. The user list then
	 * replaces the local users: index 0 is the main user and the rest are children.
	 */
	private void updateSelfData(JSONObject data) {
		try {
			if (data.has("request") && data.get("request").equals("refresh_me/v3.0")) {

			    try {
                    if (data.getJSONObject("response").getJSONObject("data").getJSONObject("logindetails").has("onlineclass")) {
						UoloLogger.info(TAG, "updateSelfData: ++++"+data.toString());
                        boolean bool = data.getJSONObject("response").getJSONObject("data").getJSONObject("logindetails").getBoolean("onlineclass");
                        app.getSharedPreferences("UserDetails", Context.MODE_PRIVATE).edit().putBoolean("online_class_key", bool).apply();
                    } else {
                        app.getSharedPreferences("UserDetails", Context.MODE_PRIVATE).edit().remove("online_class_key").apply();
                    }
                    if (data.getJSONObject("response").getJSONObject("data").getJSONObject("logindetails").has("englishLab")) {
                        String url = data.getJSONObject("response").getJSONObject("data").getJSONObject("logindetails").getString("englishLab");
                        app.getSharedPreferences("UserDetails", Context.MODE_PRIVATE).edit().putString("english_lab_key", url).apply();
                    } else {
                        app.getSharedPreferences("UserDetails", Context.MODE_PRIVATE).edit().remove("english_lab_key").apply();
                    }
                } catch (Exception e) {
                    UoloLogger.info(TAG, "updateSelfData: No such flag found {onlineclass} : in request");
                    app.getSharedPreferences("UserDetails", Context.MODE_PRIVATE).edit().remove("online_class_key").apply();
                }
				try {
					if (data.getJSONObject("response").getJSONObject("data").getJSONObject("logindetails").has("paymentCollection")) {
						boolean bool = data.getJSONObject("response").getJSONObject("data").getJSONObject("logindetails").getBoolean("paymentCollection");
						app.getSharedPreferences("UserDetails", Context.MODE_PRIVATE).edit().putBoolean("payment_collection_key",bool).apply();
					} else {
						app.getSharedPreferences("UserDetails", Context.MODE_PRIVATE).edit().remove("payment_collection_key").apply();
					}
				} catch (Exception e) {
					e.printStackTrace();
					app.getSharedPreferences("UserDetails", Context.MODE_PRIVATE).edit().remove("payment_collection_key").apply();
				}
				try {
					JSONObject data1 = data.getJSONObject("response");
					if (data1.has("data")) {
						data1 = data1.getJSONObject("data");
						if (data1.has("users")) {
							JSONArray users1 = data1.getJSONArray("users");
							if (users1.length() > 0 && users1.length() > 0) {
								JSONObject user = users1.getJSONObject(0);
								if (user.getString("roleid").equalsIgnoreCase("7")) {
									boolean isAttendanceEnable = user.getBoolean("attendance");
									SharedPreferences.Editor editor = app.getSharedPreferences("UserDetails", Context.MODE_PRIVATE).edit();
									editor.putBoolean("ATTENDANCE_MODULE_SLUG", isAttendanceEnable);
									editor.apply();
								}
								if (data1.has("modules")) {
									// The flag is removed first, so it stays unset when no module
									// matches; the first matching module decides the value.
									app.getSharedPreferences("UserDetails", Context.MODE_PRIVATE).edit().remove("dictation_allowed").apply();
									JSONArray jsonArray = data1.getJSONArray("modules");
									JSONObject jsonObject;
									if (jsonArray != null && jsonArray.length() > 0) {
										for (int i = 0; i < jsonArray.length(); i ++) {
											jsonObject = jsonArray.getJSONObject(i);
											if (jsonObject.getString("moduleid").contains("65")) {
												UoloLogger.info(TAG, "Assignment enable moduleid: " + jsonObject.getBoolean("read"));
												SharedPreferences.Editor editor = app.getSharedPreferences("UserDetails", Context.MODE_PRIVATE).edit();
												editor.putBoolean("dictation_allowed", jsonObject.getBoolean("read"));
												editor.apply();
												break;
											}
										}
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					UoloLogger.warn(TAG, "updateSelfData: " + e.getCause());
					UoloLogger.warn(TAG, "updateSelfData: " + e.getMessage());
				}
            }
			List<User> users = NoteUtils.decodeLoginData(data.getJSONObject("response"), app.getBaseContext());
			List<User> oldUsers = userRepo.getAllUsers();
			HashMap<String, User> userHashMap = new HashMap<>();
			// An empty user list deletes every local user, marks onboarding expired, clears the
			// stored user id and posts event 51.
			if (null == users || users.isEmpty()) {
				if (null != oldUsers) {
					for (User user : oldUsers) {
						userRepo.deleteUser(user);
					}
				}
				UoloLogger.warn(TAG, "moving to school code");
                OnBoardingPreferences.INSTANCE.setExpired(true);
                OnBoardingPreferences.INSTANCE.setLoggedIn(false);
				NoteUtils.updateLoggedInUserId(App.getAppContext(), "");
				EventBus.getDefault().post(new WebSocketResponseEvent(51, ""));
				return;
			}

			for (User user : users) {
				userHashMap.put(user.id, user);
			}
            // Local users missing from the reply are deleted.
            for (User user : oldUsers) {
                if (!userHashMap.containsKey(user.id)) {
                    userRepo.deleteUser(user);
                }
            }
            OnBoardingPreferences.INSTANCE.setExpired(false);
            OnBoardingPreferences.INSTANCE.setLoggedIn(true);
            UoloLogger.warn(TAG, "set expiry false");
			User mainUser = users.get(0);
			if (null != mainUser) {

				if (userRepo.userExists(mainUser.id)) {
					UoloLogger.debug(TAG, "update user : " + mainUser.mobile1 + " " + mainUser.username);

					// For the same user, the local individual_channels is kept and server group
					// ids are merged into the local list, so groups are added here but never
					// removed.
					if (null != loggedInUser && mainUser.id.equals(loggedInUser.id)) {
						mainUser.individual_channels = loggedInUser.individual_channels;

						String newGroups[] = mainUser.subscribedChannels.split(",");
						UoloLogger.debug(TAG, "newSubScribedChannels - " + mainUser.subscribedChannels);
						UoloLogger.debug(TAG, "OldSubscribedChannels - " + loggedInUser.subscribedChannels);

						for (String gids : newGroups) {
							if (gids.trim().length() > 0) {

								// A substring test; appending keeps the trailing comma. For
								// example, "a,b," plus "c" gives "a,b,c,", and "a,b" plus "c"
								// gives "a,b,c,".
								if (loggedInUser.subscribedChannels.indexOf(gids) < 0) {
									UoloLogger.debug(TAG, "make update groups true");

									if (loggedInUser.subscribedChannels.charAt(loggedInUser.subscribedChannels.length() - 1) == ',') {
										loggedInUser.subscribedChannels += gids + ",";
									} else {
										loggedInUser.subscribedChannels += "," + gids + ",";
									}
								}
							}
						}

						mainUser.subscribedChannels = loggedInUser.subscribedChannels;

						UoloLogger.debug(TAG, "AllNewSubscribedChannels - " + loggedInUser.subscribedChannels);
						userRepo.updateUser(mainUser);
					} else {

						// A different main user becomes the stored user id. Its push ids are
						// copied from the stored record so that writing the server data does not
						// drop them.
						NoteUtils.updateLoggedInUserId(App.getAppContext(), mainUser.id);
						loadLoggedInUser();

						mainUser.gcm_id = loggedInUser.gcm_id;
						mainUser.old_gcm_id = loggedInUser.old_gcm_id;
						userRepo.updateUser(mainUser);
						loadLoggedInUser();
						EventBus.getDefault().post(new MainUserChanged());
					}

				} else {
					UoloLogger.debug(TAG, "create user : " + mainUser.mobile1 + " " + mainUser.username);
					userRepo.insertUser(mainUser);
				}

				if(mainUser.students!=null) {
					StudentRepository studentRepository = new StudentRepository(app);
					Student indiStudent;
					studentRepository.clearDatabase();
					for (int i = 0; i < mainUser.students.size(); i++) {
						indiStudent = mainUser.students.get(i);
						if(indiStudent!=null && indiStudent.pid!=null && !indiStudent.pid.isEmpty()) {
							if (studentRepository.studentPidExists(indiStudent.pid)) {
								studentRepository.updateStudent(indiStudent);
							} else {
								studentRepository.insertStudent(indiStudent);
							}
						}
					}
				}

				// Index 0 is the main user, so children start at 1.
				for (int i = 1; i < users.size(); ++i) {
					User child = users.get(i);
					if (null != child) {
						UoloLogger.debug(TAG, "add child user to db : " + child.id + " " + child.fname);
						if (userRepo.userExists(child.id)) {
							userRepo.updateUser(child);
						} else {
							userRepo.insertUser(child);
						}
					}
				}
				pushUserProfiles();
                		loadLoggedInUser();
				EventBus.getDefault().post(new WebSocketResponseEvent(42, ""));
				EventBus.getDefault().post(new WebSocketResponseEvent(47, ""));
				UoloLogger.debug(TAG, " Posting EVENT_FACEBOOK_SYNC_OPTION ");
				EventBus.getDefault().post(new WebSocketResponseEvent(49, ""));
				UoloLogger.debug(TAG, "Posting Feed Event");
				EventBus.getDefault().post(new FeedEvent(0));
				EventBus.getDefault().post(new FeedEvent(2));
			} else {

				UoloLogger.warn(TAG, "parsed user is null");
			}
		} catch (JSONException e) {
			UoloLogger.logException(TAG, "JSONException", e);
			FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e,
					null).toString()));
        }
	}

	/**
	 * Built once and shared by the HTTP calls for communities, templates, logout and login
	 * details, with 120-second read and connect timeouts.
	 */
	private void initApiClient() {
		if (null == notesApi) {
			OkHttpClient okHttpClient = new OkHttpClient();
			okHttpClient.setReadTimeout(120, TimeUnit.SECONDS);
			okHttpClient.setConnectTimeout(120, TimeUnit.SECONDS);

			RestAdapter restAdapter = new RestAdapter.Builder()
					.setEndpoint("https://server.example/")
					.setClient(new OkClient(okHttpClient))
					.build();
            UoloLogger.debug(TAG, "https://server.example/");
			notesApi = restAdapter.create(NotesAPI.class);
		}
	}

	/**
	 * Can block the caller for up to 10 seconds; a timeout, an interrupt or any failure of the
	 * check counts as not connected. The future is always cancelled afterwards.
	 */
	private synchronized boolean isSocketConnected() {
	    try {
			if (socket != null) {
                UoloLogger.debug(TAG, "checking connection with executors");
				Future<Boolean> f = executor.submit(socketCheckTask);
				boolean result;
				try {
                    UoloLogger.debug(TAG, "calling future with timeout");
					result = f.get(10, TimeUnit.SECONDS);
				} catch (TimeoutException e) {
                    UoloLogger.logException(TAG, "TimeoutException", e);
					return false;
				} catch (InterruptedException e) {
                    UoloLogger.logException(TAG, "InterruptedException", e);
					return false;
				} catch (ExecutionException e) {
                    UoloLogger.logException(TAG, "ExecutionException", e);
					return false;
				} catch (AssertionError e) {
                    UoloLogger.logThrowable(TAG, "AssertionError", e);
					return false;
				} catch (Exception e) {
                    UoloLogger.logException(TAG, "Exception", e);
					return false;
				} finally {
                    UoloLogger.debug(TAG, "cancelling future");
					f.cancel(true);
				}
				return result;
			}
		} catch (Exception e) {
            UoloLogger.logException(TAG, "connection open exception", e);
            FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
        }
		return false;
	}

	/**
	 * Returns false when no user id is stored or the user row is missing. A null
	 * individual_channels becomes "" so later "+=" and contains calls work.
	 */
	private boolean loadLoggedInUser() {
		String loggedInUserId = app.getSharedPreferences(PreferencesConstants.appPreferences, prefsMode).getString("logged_in_user", null);
		if(loggedInUserId == null) {
			return false;
		}
		loggedInUser = userRepo.getUserById(loggedInUserId);
		if(loggedInUser!=null && loggedInUser.individual_channels==null) {
			loggedInUser.individual_channels ="";
		}
		return (loggedInUser != null);
	}

	/**
	 * Each switch defaults to true when it was never saved; the preferences are reloaded on
	 * NotificationCommunicationEvent type 2.
	 */
	private void loadNotificationPreferences() {
		UoloLogger.debug(TAG, "loading notification preferences");
		notifPrefs = app.getSharedPreferences("notif_preferences", prefsMode);
        notifLocal = LocalNotifcationutils.isNotificationEnabled(app);
		notifMain = notifPrefs.getBoolean("notif_main", true);
		notifSound = notifPrefs.getBoolean("notif_sound", true);
		notifVibrate = notifPrefs.getBoolean("notif_vibrate", true);
		notifFuze = NoteUtils.getFuzeNotificaiton(App.getAppContext());
		notifCommunity=NoteUtils.getCommunityNotification(App.getAppContext());
	}

	private void clearWelcomeImages() {
		unregisterPush();
	}

	/**
	 * Request code 2 with FLAG_UPDATE_CURRENT keeps a single delete PendingIntent, refreshed on
	 * each post.
	 */
	private void attachDeleteIntent(Notification n) {
            Intent deletingIntent = new Intent(app, NewNoteNotifDeleteHandler.class);
            deletingIntent.putExtra("deleting", "91");
            n.deleteIntent = PendingIntent.getService(app, 2, deletingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Any exception, including a missing user, still runs the local logout so the device never
	 * stays half logged in.
	 */
	private void logoutFromServer() {
		try {
			initApiClient();
			if (loggedInUser == null) {
				loadLoggedInUser();
			}
			notesApi.logout(loggedInUser.id, NoteUtils.getToken(App.getAppContext()), NoteUtils.getLoginId(App.getAppContext()),
					"logout/v3.0", "3.0", loggedInUser.gcm_id,
					"", "g", DeviceDetailsUtils.getDeviceId(App.getAppContext()), NoteUtils.getDeviceUniqueId(App.getAppContext()), logoutCallback);
		} catch (Exception e) {
			UoloLogger.debug(TAG, e.toString());
			FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
			onLogoutComplete();
		}
	}

    /**
     * Always uses id 0, so each simple notification replaces the last; the user's notification
     * switches are not checked here.
     */
    private void showSimpleNotification(String title, String body) {

        // show a notification
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(app, "my_channel_01")
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
        ;

        Intent intent = new Intent(app, NoteListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mBuilder.setContentIntent(PendingIntent.getActivity(app, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (null == notificationChannel) {
                notificationChannel = new NotificationChannel("my_channel_01",
                        title, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription(body);
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        notificationManager.notify(0, mBuilder.build());
    }

	/**
	 * The pending reconnect is removed first, so it cannot reopen the socket after the close.
	 */
	private void closeSocket() {

		UoloLogger.warn(TAG, "onDestroy called");
		mainHandler.removeCallbacks(reconnectTask);
		if (null != socket) {
			socket.close();
		}
	}

    /**
     * An empty discussionid opens the note list instead of the question. Ids come from a persisted
     * counter under a fixed tag, so every discussion stays as its own notification. It is posted
     * only when main and community notifications are enabled.
     */
    private void showDiscussionNotification(String discussionid,String title,String body,String deepLink) {
        NotificationCompat.Builder mBuilder;
        String channelId="new_descussion_id";
        mBuilder = new NotificationCompat.Builder(app.getApplicationContext(), channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(body);

        Intent intent ;
        if(discussionid.isEmpty()){
            intent = new Intent(app, NoteListActivity.class);
            intent.putExtra("tilename","Knit");
        }else {
            intent = new Intent(app, ViewQuestionActivity.class);
            intent.putExtra("discussionid",discussionid);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mBuilder.setContentIntent(PendingIntent.getActivity(app, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        mBuilder.setAutoCancel(true);

        UoloLogger.debug(TAG, "DiscussionId :"+discussionid);
        Notification n = mBuilder.build();
        n.defaults |= Notification.DEFAULT_LIGHTS;
        if (notifSound) {
            n.defaults |= Notification.DEFAULT_SOUND;
        }
        if (notifVibrate) {
            n.defaults |= Notification.DEFAULT_VIBRATE;
        }
        n.flags |= Notification.FLAG_SHOW_LIGHTS;
        n.flags |= Notification.FLAG_AUTO_CANCEL;

        if(notifMain && notifCommunity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (notificationChannel == null) {
                    notificationChannel = new NotificationChannel(channelId, "New Discussion", NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.setDescription("New Discussion");
                    notificationChannel.enableVibration(true);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }
            notificationManager.notify("community-notify-clear", CommunityUtils.getNotificationId(App.getAppContext()),n);
            CommunityUtils.incrementNotificationId(App.getAppContext());
        }
    }

    /**
     * With an empty url nothing is posted. Otherwise the picture is fetched in the background and
     * the notification goes out under tag "id" and id 1, so a newer one replaces the older.
     */
    private void showDeepLinkNotification(String title, String body, String deepLink, String url) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String id = "deepLinkId";
            final String channelName = "DeepLink Notification";
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(id, channelName, NotificationManager.IMPORTANCE_HIGH);
            }

            notificationChannel.setDescription("DeepLink notification!");
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(app,"deepLinkId")
                .setSmallIcon(R.drawable.ic_notification);
        Intent intent = new Intent(app, NoteListActivity.class);

        intent.putExtra("deeplink", deepLink);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(app, 0, intent, 0);
        mBuilder.setContentIntent(pendingIntent);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(app,"deepLinkId");
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(body);
        bigStyle.setBigContentTitle(title);
        builder.setStyle(bigStyle);
        builder.setContentText(body);
        builder.setContentTitle(title);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);


        // the notification is only shown once the image has been loaded
        if (!TextUtils.isEmpty(url)) {
            try {
                new AsyncTask<Void, Void, Bitmap>() {

                    @Override
                    protected Bitmap doInBackground(Void... voids) {
                        try {
                            Bitmap bitmap = Picasso.with(app).load(url).get();
                            builder.setStyle(new NotificationCompat.BigPictureStyle()
                                    .setBigContentTitle(title)
                                    .setSummaryText(body)
                                    .bigPicture(bitmap));
                            showNotification(builder,"id",1);
                        } catch (Exception e) {
                            UoloLogger.debug(TAG, e.toString());
                            FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
                        }
                        return null;
                    }
                }.execute();
            } catch (Exception e) {
                UoloLogger.debug(TAG,e.toString());
            }
        }
    }

	/**
	 * Messages without "request" or "success" are ignored and stay queued. A non-zero "success"
	 * goes to the handler for its request and is then dequeued. A zero "success" is handled by its
	 * "response_code", and then by request-specific steps.
	 */
	private void onSocketMessage(String s) {

		UoloLogger.debug(TAG, "data received: " + s);
		try {
			JSONObject data = new JSONObject(s);
			if (!data.has("request")) {
				return;
			}
			if (!data.has("success")) {
				return;
			}

			if (data.getInt("success") != 0) {

				String request = data.getString("request");
				if (request.equals("compose_note/v3.0")) {
					// Each handler gets its own copy of the parsed message.
					saveMyNotes(new JSONObject(data.toString()));
				} else if (request.equals("notes/v3.2")) {
					saveNotes(new JSONObject(data.toString()));
				} else if (request.equals("join_group/v3.0")) {
					EventBus.getDefault().post(new WebSocketResponseEvent(44, s));
				} else if (request.equals("updatedevicedetail/v3.0")
						|| request.equals("updatedeviceid")) {
					// Push ids changed in memory by registerForFcm are written to the repository
					// only here, once the server has confirmed the device update.
					userRepo.updateUser(loggedInUser);
					EventBus.getDefault().post(new WebSocketResponseEvent(2, s));
				} else if (request.equals("update_notes/v3.1")
						|| request.equals("update_note")) {
					UoloLogger.debug(TAG, "update note event");
					UoloLogger.debug(TAG, "response: " + data.toString());
					markNotesUpdated(new JSONObject(data.toString()));
				} else if (request.equals("retrieve_notes")) {
					UoloLogger.debug(TAG, "data: " + data.toString());
					saveRetrievedNotes(new JSONObject(data.toString()));
				} else if (request.equals("leave_group/v3.0")) {
					EventBus.getDefault().post(new ResponseEvent(1, data.toString()));
					UoloLogger.debug(TAG, "leave group event posted");
				} else if (request.equals("group_details/v3.0")) {
					saveGroupDetails(new JSONObject(data.toString()));
					UoloLogger.debug(TAG, "update group details");
				} else if (request.equals("usersdetail/v3.0")) {
					saveUsersDetail(new JSONObject(data.toString()));
					UoloLogger.debug(TAG, "save users data");
				} else if (request.equals("mygroups/v3.0")) {
					saveGroups(new JSONObject(data.toString()));
				} else if (request.equals("notes_stat/v3.0")) {
					EventBus.getDefault().post(new WebSocketResponseEvent(43, data.toString()));
				} else if (request.equals("create_group/v3.0")) {
					EventBus.getDefault().post(new WebSocketResponseEvent(45, data.toString()));
				} else if (request.equals("new_token/v3.0")) {
					UoloLogger.debug(TAG, "new token received");
					updateToken(new JSONObject(data.toString()));
				} else if (request.equals("edit_profileinfo")) {
					UoloLogger.debug(TAG, "profile updated");
					EventBus.getDefault().post(new WebSocketResponseEvent(49, data.toString()));
				} else if (request.equals("share_location")) {
					UoloLogger.debug(TAG, "location shared");
					EventBus.getDefault().post(new LocationServiceResponseEvent(2));
				} else if (request.equals("make_admin/v3.0")) {
					UoloLogger.debug(TAG, "make admin response");
					EventBus.getDefault().post(new ResponseEvent(3, data.toString()));
				} else if (request.equals("refresh_me/v3.0")) {
					UoloLogger.debug(TAG, "refresh_me");
					updateSelfData(new JSONObject(data.toString()));
				} else if (request.equals("get_updated_groups/v3.0")) {
					UoloLogger.debug(TAG, "get updated groups");
					saveUpdatedGroups(new JSONObject(data.toString()));
				} else if (request.equals("get_updated_users/v3.0")) {
					UoloLogger.debug(TAG, "get updated users");
					saveUpdatedUsers(new JSONObject(data.toString()));
				} else if (request.equals("duplicate_note/v3.0")) {
					UoloLogger.debug(TAG, "get Duplicate Notes " + data.toString());
					saveDuplicateNotes(new JSONObject(data.toString()));
				} else if (request.equals("appinstalls/v3.0")) {
					UoloLogger.debug(TAG, "App installs data " + data.toString());
					Context context = App.getAppContext();
					AppInstallsRepository repo = new AppInstallsRepository(context);
					// The reply only clears the local app-installs repository.
					repo.clearAll();
				} else if (request.equals("delete_scheduled_notes/v3.0")) {
					removeScheduledNotes(data);
					UoloLogger.debug(TAG, "Posting success event");
					// SuccessEvent(2) is posted 500 ms later, after removeScheduledNotes has
					// updated the notes.
					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							EventBus.getDefault().post(new SuccessEvent(2));
						}
					},500);
				} else if (request.equals("multiple_groups_details/v3.0")) {
                    saveGroups(new JSONObject(data.toString()));
				} else {
					UoloLogger.warn(TAG, "unknown request : " + request);
				}

				Log.e("dequeueRequest", "3");
				dequeueRequest(s);
			} else {

				UoloLogger.warn(TAG,"success is 0");

                if(!data.has("response_code")){
                    UoloLogger.warn(TAG,"response code is not present");
                    return;
                }

                int code = data.getInt("response_code");
                // 502 leaves the request queued. Once the new token arrives, updateToken rewrites
                // the token in every queued request and flushes the queue.
                if (code == 502) {
                    UoloLogger.warn(TAG,"token has expired. Get new token");
					AppNoteUtils.requestNewToken(loggedInUser);
					return;
				} else if (code == 512) {
					Log.e("dequeueRequest", "6");
					dequeueRequest(s);
					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							EventBus.getDefault().post(new SuccessEvent(3));
						}
					},500);

				} else if (code == 503 || code == 501) {
					UoloLogger.debug(TAG,"wrong request s cenario");

					// A missing "requestid" throws to the outer catch, and the request is then not
					// dequeued.
					String requestID = data.getString("requestid");

					try {
						NoteUtils.markNoteAsFailed(noteRepo, requestID, data.has("errmsg") ? data.getString("errmsg") : "");

						ServerRequest request = serverRequestRepo.getRequestById(requestID);
						FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), new Exception("WRONG_REQUEST || " +
								"INCORRECT_DATA"), s + new Gson().toJson(request).toString()).toString()));
					} catch (Exception e) {
						UoloLogger.logException(TAG, "exception", e);
						FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e,
								s).toString()));
					}
					Log.e("dequeueRequest", "7");
					dequeueRequest(s);
				} else if (code == 603) {

					String responseId;
					try {
						responseId = data.getString("requestid");
						UoloLogger.warn(TAG, "duplicate request");
						UoloLogger.debug(TAG, "test note data: " + s);
						new JSONObject(s);
						UoloLogger.debug(TAG, "test note request id: " + responseId);
						UoloLogger.debug(TAG, "duplicate test note request id: " + responseId);
						// The request id is looked up as a note id. Dequeueing happens only once a
						// resend was built; otherwise the request stays queued.
						Note note = noteRepo.getNote(responseId);
						if (note != null) {
							User user = userRepo.getUserById(note.composer_id);
							UoloLogger.debug(TAG,responseId);
							String request = AppNoteUtils.getDuplicateNoteRequest(user, note, responseId);
							UoloLogger.debug(TAG,request);
							if (request != null && !request.isEmpty()) {
								onWebSocketRequestEvent(new WebSocketRequestEvent(2, request));
								UoloLogger.debug(TAG,request);
								Log.e("dequeueRequest", "8");
								dequeueRequest(s);
							}
						}
					} catch (Exception e) {
						UoloLogger.debug(TAG, "duplicate " + e.toString());
						FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(),
								new Exception("nothing to worry " + e.toString() + " " + s),
								null).toString()));
					}
				} else {
					try {
						String responseId = data.getString("requestid");

						UoloLogger.debug(TAG, "Inside " + code);
						UoloLogger.debug(TAG, "test noste request id: " + responseId);
						if (noteRepo.getNote(responseId) != null) {
							Note note = noteRepo.getNote(responseId);
                            // The same limit as in saveDuplicateNotes: retry_count 0 through 3
                            // gets a new id and, for types 1, 2 and 4, a new compose_note request.
                            if (note.retry_count<=3) {
                                UoloLogger.debug(TAG, "No of Retry: " + note.retry_count+" "+note.message);
                                noteRepo.deleteNote(note);
                                note.id = note.local_id = String.valueOf(new Date().getTime());
                                note.retry_count++;
								if (data.has("errmsg")) {
									note.errormessage = data.getString("errmsg");
								}
                                // Code 611 sets retry_count to 4, which stops further retries; the
                                // note is stored and announced with NewMyNoteEvent(note, true, …).
                                if(code != 611){
                                    noteRepo.insertNote(note);
                                    // text, checklist and event notes are composed again
                                    if (note.note_type == 1 || note.note_type == 2 || note.note_type == 4) {
                                        JSONObject request;
                                        User user = userRepo.getUserById(note.composer_id);
                                        try {
                                            request = NoteUtils.getBaseRequest(user, note, app.getBaseContext());
                                            request.put("request", "compose_note/v3.0");
                                            request.put("version", "3.0");
                                            request.put("composer_id", note.composer_id);
                                            request.put("note", NoteUtils.getNoteRequestData(note));
                                        } catch (JSONException e) {
                                            UoloLogger.logException(TAG, "JSONException", e);
                                            FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
                                            // Returning here skips dequeueRequest, so the original
                                            // request stays queued.
                                            return;
                                        }
										onWebSocketRequestEvent(new WebSocketRequestEvent(2, request.toString()));
                                    }
                                } else {
                                    note.retry_count = 4;
                                    noteRepo.insertNote(note);
                                    EventBus.getDefault().post(new NewMyNoteEvent(note, true,UoloWebSocketClient.class.getSimpleName()));
                                }
							} else {
                                noteRepo.insertNote(note);
                                EventBus.getDefault().post(new NewMyNoteEvent(note, true, UoloWebSocketClient.class.getSimpleName()));
                            }
						}
						Log.e("dequeueRequest", "1");
						dequeueRequest(s);
					} catch (Exception e) {
						UoloLogger.debug(TAG, "duplicate " + e.toString());
						FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(),
								new Exception(e.toString() + " " + s), null).toString()));
					}
				}

				// Runs after every failure code except 502 and a missing "response_code", since
				// both of those return earlier.
				String request = "";
				try {

					request = data.getString("request");
					UoloLogger.debug(TAG, "check for request: " + request);

					// A failed token refresh cannot be recovered, so the user is logged out on the
					// server and locally.
					if (request.equals("new_token/v3.0")) {
						UoloLogger.warn(TAG, "failed to get new token. Force Log out");
						NoteUtils.sendEventHit("Logout", "Logout", "Server Logout", "Server Force Logout", App.getAppContext());
						forceLogout();
					} else if (request.equals("join_group/v3.0")) {
						EventBus.getDefault().post(new WebSocketResponseEvent(44, data.toString()));
						Log.e("dequeueRequest", "2");
						dequeueRequest(data.toString());
					}
				} catch (JSONException e) {
					UoloLogger.logException(TAG, "JSONException", e);
					FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e,
							s).toString()));
				}
			}
		} catch (JSONException e) {
			UoloLogger.logException(TAG, "JSONException", e);
			FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e,
					s).toString()));
		}
	}

	private void forceLogout() {
		UoloLogger.debug(TAG, "makeLogOutRequestToServer");
		logoutFromServer();
	}

	/**
	 * An empty token or a missing user leaves everything as it is. Otherwise the token is stored
	 * in the user, the login details and the preferences, written into every queued request, and
	 * the queue is flushed.
	 */
	private void updateToken(JSONObject jsonObject) {
		JSONObject response = null;
		try {
			response = jsonObject.getJSONObject("response");
			String newToken = response.getString("newtoken");
			if (newToken.isEmpty()) {
				UoloLogger.warn(TAG, "empty token");
				return;
			}

			if (!loadLoggedInUser()) {
				UoloLogger.warn(TAG, "unable to load user");
				return;
			}
			loggedInUser.authtoken = newToken;
			new LoginDetailsRepository(App.getAppContext()).updateToken(newToken);
			NoteUtils.updateToken(App.getAppContext(), newToken);
			UoloLogger.debug(TAG, "changeToken - update user " + loggedInUser.username + " " + loggedInUser.mobile1 + " " + loggedInUser.id);
			userRepo.updateUser(loggedInUser);
			EventBus.getDefault().post(new WebSocketResponseEvent(46, newToken));
			EventBus.getDefault().post(new CommunityEvent(2));
			updateTokenInQueue(newToken);
			processRequestQueue();
		} catch (JSONException e) {
			UoloLogger.logException(TAG, "JSONException", e);
			FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e,
					null).toString()));
		}
	}

	/**
	 * Shares id 5 with the force-update notice, so a newer one replaces the other.
	 */
	private void showAppUpdateNotification() {
		try {

			/**
			 * simple notification to prompt user to update notes app version
			 */
			NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(app, "app_updated_id")
							.setContentText("Notes update is available on the playstore. Update your app to get the latest features")
							.setSmallIcon(R.drawable.ic_notification)
							.setContentTitle("Notes - Update");
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://bit.ly/notes_app"));
			mBuilder.setContentIntent(PendingIntent.getActivity(app, 0, intent, 0));

			Notification n = mBuilder.build();
			n.defaults |= Notification.DEFAULT_LIGHTS;
			if (notifVibrate) {
				n.defaults |= Notification.DEFAULT_VIBRATE;
			}
			n.flags |= Notification.FLAG_SHOW_LIGHTS;
			n.flags |= Notification.FLAG_AUTO_CANCEL;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				if (notificationChannel == null) {
					notificationChannel = new NotificationChannel("app_updated_id", "App Update", NotificationManager.IMPORTANCE_HIGH);
					notificationChannel.setDescription("Notes - need to update app");
					notificationChannel.enableVibration(true);
					notificationManager.createNotificationChannel(notificationChannel);
				}
			}
			notificationManager.notify(5, n);

		} catch(Exception e){
			UoloLogger.debug(TAG, e.toString());
			FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
		}
	}

	/**
	 * An attempt less than 15 seconds old is reported as a pass with event 0, without checking the
	 * socket.
	 */
	private void testConnection() {
		if (lastConnectAttempt != null && new Date().getTime() - lastConnectAttempt.getTime() < 15000) {
			UoloLogger.debug(TAG, "connected 1500000 msecs ago. test pass");
			EventBus.getDefault().post(new WebSocketResponseEvent(0, ""));
			return;
		}
		connectSocket();
	}

	/**
	 * Synchronized with connectSocket, queueRequest and dequeueRequest, but other code such as
	 * removeScheduledNotes can change the map from the socket thread during the loop. Such a
	 * ConcurrentModificationException restarts the pass up to 3
	 * times, and after the fourth it gives up and resets the count.
	 */
	private synchronized void processRequestQueue() {
		try {
			UoloLogger.debug(TAG, "process request queue of size: " + String.valueOf(requestQueue.size()));

			if (!NetworkUtils.isNetworkAvailable(app, true)) {
				UoloLogger.warn(TAG, "network is unavailable. don't process the queue");
				return;
			}
			Iterator<Map.Entry<String, RequestObject>> ii = requestQueue.entrySet().iterator();
			while (ii.hasNext()) {
				RequestObject ro = ii.next().getValue();
				UoloLogger.debug(TAG, "request data: " + ro.getData());
				// requests sent less than 15 seconds ago are not sent again
				if (null != ro.getSentAt() && new Date().getTime() - ro.getSentAt().getTime() < 15000) {
					UoloLogger.debug(TAG, "skip this");
					continue;
				}
				try {
					// true keeps sendRequest from queueing the request a second time.
					sendRequest(ro, true);
				} catch (Exception e) {

				}
			}
			retryCount = 0;
		} catch (ConcurrentModificationException e) {
			UoloLogger.debug(TAG, e.toString());
			FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(),
					e, null).toString()));
			if (++retryCount <= 3) {
				processRequestQueue();
			} else {
				retryCount = 0;
			}
		} catch (Exception e) {
			UoloLogger.debug(TAG, e.toString());
			FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(),
					e, null).toString()));
		}
	}

	/**
	 * The sync calls and cleanup run at most every 12 hours, that is 43,200,000 ms, measured from
	 * the last recorded check. Push registration runs on every call.
	 */
	private void checkDailyPrefs() {
		DailyPrefsUtils dailyPrefs = DailyPrefsUtils.getInstance();
		if (null == dailyPrefs) {
			dailyPrefs = DailyPrefsUtils.init(app);
		}
        long diff = new Date().getTime() - dailyPrefs.getLastCheckTime();
		if (diff >= 12 * 60 * 60 * 1000) {
			UoloLogger.debug("checkDailyPrefs","Check for updates.. :");
			refreshSelf();
			fetchUpdatedGroups();
			fetchUpdatedUsers();
			dailyPrefs.setLastCheckTime(new Date());
            noteRepo.deleteOldStats();
		}
        registerForPush();
	}

	/**
	 * Notes waiting on tsName are sent in batches of 100 through pushNoteUpdates.
	 */
	private void pushUpdates(String tsName) {
		UoloLogger.debug(TAG, "push updates to server");
		List<Note> pendingNotes = noteRepo.getNotesPendingUpdate(tsName);
		pushNoteUpdates(pendingNotes, "readts");
	}

	/**
	 * Returns 1 after it creates a one-to-one channel and appends the id to individual_channels;
	 * the caller must then save loggedInUser. Returns 0 otherwise. A note the user sent links the
	 * recipient, and a note to the user or one of their children links the composer.
	 */
	private int linkNoteChannel(Note note) {
		if (null == loggedInUser) {
			return 0;
		}
		UoloLogger.debug(TAG, "user id: " + loggedInUser.id);
		UoloLogger.debug(TAG, "created_by: " + note.systemCreatedBy);
		UoloLogger.debug(TAG, "recipient_id: " + note.recipient_id);

		if (loggedInUser.id.equals(note.systemCreatedBy) && !channelRepo.channelExists(note.recipient_id)) {
			if (!Arrays.asList(loggedInUser.individual_channels.split(",")).contains(note.recipient_id)) {
				// Entries are appended as ",id", so "" becomes ",42" and then ",42,57".
				loggedInUser.individual_channels += "," + note.recipient_id;
				createIndividualChannel(note.recipient_id);
				return 1;
			}
		} else if (loggedInUser.id.equals(note.recipient_id) || (null != loggedInUser.child_references && loggedInUser.child_references.contains(note.recipient_id))) {
			if (!channelRepo.channelExists(note.systemCreatedBy)) {
				UoloLogger.debug(TAG, "add channel to loggedInUser");
				loggedInUser.individual_channels += "," + note.systemCreatedBy;
				createIndividualChannel(note.systemCreatedBy);
				return 1;
			}
		}
		return 0;
	}

	private void logDequeue(String s) {
		Log.e("dequeueRequest", "5");
		dequeueRequest(s);
	}

	/**
	 * Runs once per install, keyed by a preference flag. The flag is committed before the requests
	 * so a failed request does not repeat the reload.
	 */
	private void reloadGroupsIfNeeded() {

		SharedPreferences preferences = app.getSharedPreferences(PreferencesConstants.appPreferences, 0);
		SharedPreferences.Editor editor = preferences.edit();

		if (preferences.getBoolean("reload_groups_0_1_76_1", true)) {
			// if not already run...
			editor.putBoolean("reload_groups_0_1_76_1", false);
			editor.commit();

			refreshSelf();
			fetchMyGroups();
			fetchUpdatedUsers();
		}
	}

	/**
	 * A queued request whose data is not JSON cannot take the token and is dropped from the queue.
	 */
	private void updateTokenInQueue(String newToken) {
		Iterator<Map.Entry<String, RequestObject>> ii = requestQueue.entrySet().iterator();
		while (ii.hasNext()) {
			RequestObject ro = ii.next().getValue();

			try {
				JSONObject o = new JSONObject(ro.getData());
				o.put("token", newToken);
				ro.setData(o.toString());
				UoloLogger.debug(TAG, "new request: " + ro.getData());
			} catch (JSONException e) {
				UoloLogger.logException(TAG, "JSONException", e);
				FirebaseCrashlytics.getInstance().recordException(new Exception(
						NoteUtils.logExceptionOnCrashlytics(App.getAppContext(),
						e, null).toString()));
				ii.remove();
			}
		}
	}

	public void pushUserProfiles() {
		NoteUtils.pushCleverTapProfile(App.getAppContext(), userRepo.getAllUsers());
	}

	/**
	 * Only persists a request whose message is the note's local_id; the constructor skips such
	 * requests on restart with a warning.
	 */
	public void publishNoteToFacebook(Note note) {
		ServerRequest request = new ServerRequest();
		request.id = String.valueOf(System.currentTimeMillis());
		request.request = "publish_on_fb";
		request.message = note.local_id;
		UoloLogger.debug(TAG, "Facebook -- starting facebookservice " + note.local_id);
		serverRequestRepo.insertRequest(request);
		UoloLogger.debug(TAG, "Facebook -- starting facebookservice ");
	}

	/**
	 * New users are inserted. Stored users are merged through syncUser only when their stored
	 * "access" is null. A one-to-one channel is then renamed and repictured, or created first when
	 * the id is in individual_channels.
	 */
	public void saveUsersDetail(JSONObject json) {
		try {
			JSONObject response = json.getJSONObject("response");
			List<User> updatedUsers = NoteUtils.getUsersDetail(response.getJSONArray("users"));
			for (int i = 0; i < updatedUsers.size(); ++i) {
				UoloLogger.debug(TAG, "got user: " + updatedUsers.get(i).username);
			}
			for (User user : updatedUsers) {
				if (!userRepo.userExists(user.id)) {
					userRepo.insertUser(user);
				} else {
					User oldUser = userRepo.getUserById(user.id);
					if (null != oldUser) {
						if (null == oldUser.access) {
							User toUpdateUser = NoteUtils.syncUser(oldUser, user);
							if (null != toUpdateUser) {
								UoloLogger.debug(TAG, "saveUsersDetail - update user " + toUpdateUser.username + " " + toUpdateUser.mobile1 + " " + toUpdateUser.id);
								userRepo.updateUser(toUpdateUser);
							}
						}
					}
					if (channelRepo.channelExists(user.id) ||
							(loggedInUser.individual_channels
									.indexOf(user.id) > 0 &&
									!channelRepo.channelExists(user.id))) {

						Channel indieChannel = channelRepo.getChannelById(user.id);
						if (indieChannel == null) {
							createIndividualChannel(user.id);
							indieChannel = channelRepo.getChannelById(user.id);
						}
						if (indieChannel != null) {
							UoloLogger.debug(TAG, "updating indieChannel");
							indieChannel.name = user.fname + " " + user.lname;
							indieChannel.profile_pic_url = user.profile_pic_url;
							indieChannel.profile_pic_local_path = user.profile_pic_local_path;
							indieChannel.systemUpdatedAt = new Date();
							channelRepo.updateChannel(indieChannel);
						} else {
							UoloLogger.warn(TAG, "indie channel not found");
						}
					} else {
						UoloLogger.warn(TAG, "indie channel not found");
					}
				}
			}
			EventBus.getDefault().post(new WebSocketResponseEvent(47, "",channelSubscriberChanges));
		} catch (JSONException e) {
			UoloLogger.logException(TAG, "JSONException", e);
			FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e,
					null).toString()));
        }
	}

	/**
	 * Splitting ",42,57" also yields an empty first id; fetchUsers drops it.
	 */
	public void fetchMissingIndividualUsers() {
		try {
			if (loggedInUser == null) {
				loadLoggedInUser();
			}

			List<String> indieList = new ArrayList<>();

			for (String id : loggedInUser.individual_channels.split(",")) {
				if (!channelRepo.channelExists(id)) {
					indieList.add(id);
				}
			}

			if (indieList.size() > 0) {
				fetchUsers(indieList);
			}
		} catch (Exception e) {
			UoloLogger.logException(TAG, "exception", e);
			FirebaseCrashlytics.getInstance().recordException(new Exception(
					NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
		}
	}

    /**
     * Code 1 is the periodic alarm: the notes fetch is throttled to one per 25 minutes and the
     * daily checks to one per 12 hours. Code 3 re-shows a stored story.
     */
    public void onAlarmEvent(AlarmEvent alarmEvent) {
        UoloLogger.debug(TAG, "Got Alarm Event");
        int code = alarmEvent.getCode();
        switch (code){
            case 1:
                UoloLogger.debug(TAG,"alarm received");
                refreshSelf();
                fetchNotes(NoteUtils.periodic);
                checkDailyPrefs();
                break;
            case 3:
                FeedEvent feedEvent = (FeedEvent) alarmEvent.getData();
                showUserEngageNotification("new_story",feedEvent.getTitle(),feedEvent.getBody(),feedEvent.getImageUrl(),"",feedEvent.getStoryId(),feedEvent.getUrl(),false,"");
                break;
            default:
                break;
        }
    }

	public void onAppServerEvent(AppServerEvent event) {
		switch (event.getCode()){
			case 1:
				sendClickAcknowledgement(event.getMessage());
				break;
		}
	}

	/**
	 * Version 1 forces a new login-details fetch, even when details were already fetched.
	 */
	public void onAppUpgradeEvent(AppUpGradeEvent event) {
        if(event.getVersion() == 1){
            UoloLogger.debug(TAG, "getLoginDetails event is received");
            loginDetailsFetched = false;
            fetchLoginDetails();
        }else if(event.getVersion() == 2){
            fetchMissingIndividualUsers();
        }

	}

	/**
	 * State 3 fetches at once; state 2 waits 2 seconds first.
	 */
	public void onNetworkConnectivityEvent(NetworkConnectivityEvent event) {
		switch (event.getState()){
			case 3:
                fetchNotes(NoteUtils.onConnect);
				break;
			case 2:
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						fetchNotes(NoteUtils.onConnect);
					}
				},2000);
				break;
		}
	}

	/**
	 * Synchronized, and sends only when details are missing and no fetch is in flight. Without a
	 * user or a stored user name nothing is sent, and the in-progress flag is left clear.
	 */
	public synchronized void fetchLoginDetails(){
        if(!loginDetailsFetched) {
            if(loginDetailsInProgress){
                UoloLogger.debug(TAG,"getLoginDetails from server already in progress");
                return;
            }
            UoloLogger.debug(TAG, "getLoginDetails from server");
            initApiClient();
            if(loggedInUser!=null) {

                UoloLogger.debug(TAG, "upgrade_app/v3.0");
                UoloLogger.debug(TAG,"3.0");
                UoloLogger.debug(TAG,loggedInUser.id);
                String userName = NoteUtils.getUserName(app.getBaseContext());
                if(userName == null){
                    UoloLogger.debug(TAG,"User Name is null");
                    return;
                }
                UoloLogger.debug(TAG,userName);
                UoloLogger.debug(TAG,NoteUtils.getDeviceInfoForLogin(app.getBaseContext(), loggedInUser).toString());
                UoloLogger.debug(TAG,"HTTPS request sent to get loginDetails");
                loginDetailsInProgress = true;
                notesApi.getLoginDetails("upgrade_app/v3.0", "3.0",
                        loggedInUser.id, loggedInUser.authtoken, userName,
                        NoteUtils.getDeviceInfoForLogin(app.getBaseContext(), loggedInUser).toString(), loginDetailsCallback);
                UoloLogger.debug(TAG, " GetLoginDeviceDetails request is sent");
            }
        }else{
            UoloLogger.debug(TAG,"Login Details are already fetced");
        }
    }

	/**
	 * Code 60 requests details for each group id; code 59 requests user details for a non-empty id
	 * list.
	 */
	public void onServerFetchEvent(ServerFetchEvent event) {
		UoloLogger.debug(TAG,"ServerFetchEvent");
		int code = event.getCode();
		switch (code){
			case 60:
                String[] channelIds = event.getIds();
                if(channelIds != null) {
                    for (String id : channelIds) {
                        fetchGroupDetails(id);
                    }
                }
					break;
			case 59:
               String[] ids = event.getIds();
               if(ids != null && ids.length != 0) {
                   fetchUsers(Arrays.asList(ids));
               }
				break;
		}
	}

	public void onUpdateRequestEvent(UpdateRequestEvent event) {
        if(loggedInUser == null)
            loadLoggedInUser();
		switch (event.getType()) {
			case 1:
				pushUpdates(event.getChannelId());
				break;
		}
	}

	/**
	 * Does nothing without a logged-in user, including type -1. Every type that is reached, known
	 * or not, logs one analytics event.
	 */
	public void onWebSocketRequestEvent(WebSocketRequestEvent event) {
		if (null == loggedInUser) {
			if (!loadLoggedInUser()) {
				return;
			}
		}
		UoloLogger.debug(TAG,"received event - "+event.getData());
		Bundle analyticsBundle = new Bundle();
		switch (event.getType()) {
			case -1:
				clearData();
				analyticsBundle.putString("FUNCTION", "WEBSOCKET_CLEAR");
				break;
			case 0:
				testConnection();
				analyticsBundle.putString("FUNCTION", "WEBSOCKET_CONNECT_TEST");
				break;
			case 1:
				connectSocket();
				analyticsBundle.putString("FUNCTION", "WEBSOCKET_CONNECT");
				break;
			case 2:
				sendRequest(new RequestObject(event.getData()), false);
				analyticsBundle.putString("FUNCTION", "WEBSOCKET_SEND");
				break;
			case 3:
				loadLoggedInUser();
				analyticsBundle.putString("FUNCTION", "RELOAD_USER");
				break;
			case 4:
				logDequeue(event.getData());
				analyticsBundle.putString("FUNCTION", "REMOVE_REQUEST");
				break;
			case 5:
				fetchNotes(event.source);
				analyticsBundle.putString("FUNCTION", "GET_LATEST_NOTES");
				break;
			case 6:
				refreshSelf();
				fetchUpdatedGroups();
				fetchUpdatedUsers();
				analyticsBundle.putString("FUNCTION", "SYNC_SERVER");
				break;
			case 7:
				logoutFromServer();
				analyticsBundle.putString("FUNCTION", "FORCE_LOGOUT");
				break;
			case 8:
				analyticsBundle.putString("FUNCTION", "GET_ALL_NOTES");
				break;
			default:
				UoloLogger.warn(TAG, "Unknown Request Event: " + String.valueOf(event.getType()));
				break;
		}
        FirebaseAnalyticsHelper.getInstance(App.getAppContext()).logEvent("SOCKET_EVENT",analyticsBundle);
	}

	/**
	 * The base request comes from stored preferences rather than loggedInUser, so this works
	 * before a user is loaded.
	 */
	public void refreshSelf() {
		UoloLogger.debug(TAG, "getSelfDataFromServer");
		try {
			JSONObject request = NoteUtils.getBaseRequestByContext(App.getAppContext());
			request.put("request", "refresh_me/v3.0");
			sendRequest(new RequestObject(request.toString()), false);
		} catch (JSONException e) {
			UoloLogger.logException(TAG, "JSONException", e);
			FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(),
					e, null).toString()));
		}
	}

    /**
     * The caller picks the tag and id; reusing a pair replaces the earlier notification.
     */
    public void showNotification(NotificationCompat.Builder builder, String id, int nId) {

        Notification n = builder.build();
        n.defaults |= Notification.DEFAULT_LIGHTS;
        if (notifSound) {
            n.defaults |= Notification.DEFAULT_SOUND;
        }
        if (notifVibrate) {
            n.defaults |= Notification.DEFAULT_VIBRATE;
        }

        UoloLogger.debug(TAG, "Showing Notificaiton " + nId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel("user_engage_id", "User engage", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("User engage");
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        notificationManager.notify(id, nId, n);
    }

    /**
     * The union of subscribers across the user's channels, without duplicates or empty ids;
     * channels not stored locally are skipped.
     */
    public JSONArray getSubscribedUserIds() {
		JSONArray candidates = NoteUtils.getSubscribedChannels(loggedInUser);
		Set<String> ids = new HashSet<>();
		Channel channel;
		for (int i = 0; i < candidates.length(); ++i) {
			try {
				String channelId = candidates.getString(i);
				channel = channelRepo.getChannelById(channelId);
				if (null != channel) {
					UoloLogger.debug(TAG, "channel id: " + channel.id);
					JSONArray array = NoteUtils.getSubscribers(channel);
					for (int ii = 0; ii < array.length(); ++ii) {
						UoloLogger.debug(TAG, "found user: " + array.getString(ii));
						String item = array.getString(ii);
						if (!item.isEmpty()) {
							ids.add(array.getString(ii));
						}
					}
				}
			} catch (JSONException e) {
				UoloLogger.logException(TAG, "JSONException", e);
				FirebaseCrashlytics.getInstance().recordException(new Exception(
						NoteUtils.logExceptionOnCrashlytics(App.getAppContext(),
								e, null).toString()));
			}
		}

		UoloLogger.debug(TAG, "hashset size: " + String.valueOf(ids.size()));

		JSONArray arr = new JSONArray();
		for (String id : ids) {
			arr.put(id);
		}
		return arr;
	}

	/**
	 * Unlike fetchUsers, the ids are not filtered. Each batch is passed with true, so it is sent
	 * only when the socket is open right now.
	 */
	public void fetchUsersDetail(JSONArray userIds) {
		try {
			JSONObject request = NoteUtils.getBaseRequest(loggedInUser, App.getAppContext());
			request.put("request", "usersdetail/v3.0");
			request.put("userids", userIds);
			UoloLogger.debug(TAG, "got users: " + String.valueOf(userIds.length()));
			for (int i = 0; i < userIds.length(); ++i) {
				UoloLogger.debug(TAG, "user id: " + userIds.getString(i));
			}
			List<JSONArray> splittedArray = NoteUtils.getSplitUserIdList(userIds);
			for (JSONArray jsonArray : splittedArray) {
				request.put("userids", jsonArray);
				sendRequest(new RequestObject(request.toString()), true);
			}
			UoloLogger.debug(TAG, "getUsers data sent");
		} catch (JSONException e) {
			UoloLogger.logException(TAG, "JSONException", e);
			FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(),
					e, null).toString()));
		}
	}

	public void handleDeepLinkPush(Map<String, String> data) {
		String title = data.get("title");
		String body = data.get("body");
		String deepLink = data.get("u_dl");
		String image = data.get("mmpath");
		showDeepLinkNotification(title, body, deepLink, image);
	}

	/**
	 * Types are checked one by one. An empty type shows a plain notification from "title" and
	 * "message", and an unknown type does nothing.
	 */
	public void onGcmEvent(GCMIntentServiceEvent event) {
		UoloLogger.debug(TAG, "event received");
		if (event.getEventName() == null) {
			UoloLogger.warn(TAG, "null event");
			return;
		}
		UoloLogger.debug(TAG,"Event = "+event.getEventName());
		if(event.getEventName().equals("")){
		    try {
                UoloLogger.debug(TAG, "start");
                final JSONObject jsonObject = event.getPayload();
                Log.e(TAG, "buildNotification3");
                showSimpleNotification(jsonObject.getString("title"), jsonObject.getString("message"));
            }catch (Exception e){
		        e.printStackTrace();
            }
        }

		if(event.getEventName().equals("user_engage")){
		    try {
                UoloLogger.debug(TAG, "start");
				UserEngagementEvent engagementEvent = new UserEngagementEvent(event.getPayload());
                showUserEngageNotification(engagementEvent.getActionName(),engagementEvent.getTitle(),engagementEvent.getMessage(),engagementEvent.getMediaPath(),engagementEvent.getGroupId(),engagementEvent.getMessageId(),"",false,"");
            }catch (Exception e){
                UoloLogger.debug(TAG,e.toString());
                UoloLogger.debug(TAG,event.getPayload().toString());
                FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(),
						new Exception(e.toString()+" "+event.getPayload().toString()),"Device Id "+ DeviceDetailsUtils.getDeviceId(App.getAppContext())).toString()));
            }
        }

		if(event.getEventName().equals("new_story")){
		    try{
                UoloLogger.debug(TAG,"start");
                JSONObject msgObj = event.getPayload().getJSONObject("data").getJSONObject("msgdata");
                boolean readlater  = false;
                if(msgObj.has("readlater")){
                    readlater = msgObj.getBoolean("readlater");
                }
                showUserEngageNotification("new_story",
                        msgObj.getString("title"),
                        msgObj.getString("msg"),
                        msgObj.getString("mmpath"),
                        "",
                        msgObj.getString("id"),
                        msgObj.has("url")?msgObj.getString("url"):"",
                        readlater,
                        msgObj.has("dl")?msgObj.getString("dl"):"");


            }catch (Exception e){
		        UoloLogger.debug(TAG,e.toString());
                UoloLogger.debug(TAG,event.getPayload().toString());
                FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(),
						new Exception(e.toString()+" "+event.getPayload().toString()),"Device Id "+ DeviceDetailsUtils.getDeviceId(App.getAppContext())).toString()));
            }
        }
        if(event.getEventName().equals("new_discussion")) {
            try {
                if (!NoteUtils.isCommunityEnabled(getLoggedInUser()))
                    EventBus.getDefault().post(new FeedEvent(2));

                UoloLogger.debug(TAG,"start building notification for new discussion");
                final JSONObject jsonObject = event.getPayload().getJSONObject("data").getJSONObject("msgdata");
                UoloLogger.debug(TAG,"Data : "+jsonObject.toString());
                String discussionid = jsonObject.getString("questionid");
                String title = jsonObject.getString("title");
                String body = jsonObject.getString("msg");
                String deepLink = jsonObject.getString("dl");
                // "readlater" is required here; a missing key ends up in the catch, and no
                // notification is shown.
                boolean readlater = jsonObject.getBoolean("readlater");

                // The count is a fixed "1+" marker, not a number.
                NoteUtils.setCommunityUnreadCount(App.getAppContext(), "1+");
                EventBus.getDefault().post(new GroupListEvent(6,""));
                showDiscussionNotification(discussionid,title,body,deepLink);
                UoloLogger.debug(TAG, "Posting Community Event");
                EventBus.getDefault().post(new CommunityEvent(1));

            } catch (Exception e) {
                UoloLogger.debug(TAG, e.toString());
                UoloLogger.debug(TAG, event.getPayload().toString());
                FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(),
                        new Exception(e.toString() + " " + event.getPayload().toString()), "Device Id " + DeviceDetailsUtils.getDeviceId(App.getAppContext())).toString()));
            }
        }
		if(event.getEventName().equals("event")){
			sendNotificationPrefs();
		}
        else if (event.getEventName().equals("app_install")) {
			UoloLogger.debug(TAG, "app_installs event " + event.data);
			JSONObject request = NoteUtils.getPackageInstallsRequest(loggedInUser, App.getAppContext(), event.data);
			onWebSocketRequestEvent(new WebSocketRequestEvent(2, request.toString()));
		} else if (event.getEventName().equals("ping")) {
			UoloLogger.debug(TAG, "ping event " + event.getPayload().toString());
			JSONObject request = NoteUtils.getPingRequest(loggedInUser, App.getAppContext(), event.getPayload());
			if (request == null) {
				return;
			}
			onWebSocketRequestEvent(new WebSocketRequestEvent(2, request.toString()));
		} else if (event.getEventName().equals("new_notes")) {
			UoloLogger.debug(TAG, "prepare notes request");
            if(NoteUtils.getTrackNotificationFlag(App.getAppContext()) == 1) {
                UoloLogger.debug(TAG, "sending acknowledge");
                sendNotesAcknowledgement();
            }
			fetchNotes(NoteUtils.gcmNewNotes);
		} else if (event.getEventName().equals("group_change")) {
			onGroupChange(event.getPayload());
		} else if (event.getEventName().equals("new_version")) {
			JSONObject data = event.getPayload();
			int version;
			try {
				version = data.getInt("version");
			} catch (JSONException e) {
				UoloLogger.logException(TAG, "JSONException", e);
				FirebaseCrashlytics.getInstance().recordException(new Exception(
						NoteUtils.logExceptionOnCrashlytics(App.getAppContext(),
								e, null).toString()));
				return;
			}
			UpdateAppUtils tracker = UpdateAppUtils.getInstance();
			if (null == tracker) {
				tracker = UpdateAppUtils.init(app);
			}
			UoloLogger.debug(TAG, "trying to set new version: " + version);
			boolean status = tracker.saveVersion(version);
			UoloLogger.debug(TAG, "set new version for the app: " + String.valueOf(status));
			if (status) {
				showAppUpdateNotification();
			}
		} else if (event.getEventName().equals("refresh_me")) {
			refreshSelf();
			UoloLogger.debug(TAG, "refresh me event received making update groups call");
			fetchUpdatedGroups();
			UoloLogger.debug(TAG, "refresh me event received making update users call");
			fetchUpdatedUsers();
            if(NoteUtils.isCommunityEnabled(getLoggedInUser())) {
                UoloLogger.debug(TAG, "getting communities");
                fetchCommunities();
                UoloLogger.debug(TAG, "getting Templates");
                fetchTemplates();
            }
		} else if (event.getEventName().equals("refresh_allgroups")) {
			fetchUpdatedGroups();
		} else if (event.getEventName().equals("refresh_users")) {
			fetchUpdatedUsers();
		} else if (event.getEventName().equals("server_force_log_out")) {
			logoutFromServer();
		} else if (event.getEventName().equals("refresh_notes")) {
			fetchNotes(NoteUtils.gcmRefresh);
		} else if (event.getEventName().equals("force_upgrade")) {
			JSONObject data = event.getPayload();
			int version;
			try {
				version = data.getInt("version");
			} catch (JSONException e) {
				UoloLogger.logException(TAG, "JSONException", e);
				FirebaseCrashlytics.getInstance().recordException(new Exception(
						NoteUtils.logExceptionOnCrashlytics(App.getAppContext(),
								e, null).toString()));
				return;
			}
			UpdateAppUtils tracker = UpdateAppUtils.getInstance();
			if (null == tracker) {
				tracker = UpdateAppUtils.init(app);
			}

			UoloLogger.debug(TAG, "trying to set new version: " + version);
			boolean status = tracker.saveDataVersion(version);
			UoloLogger.debug(TAG, "set new version for the app: " + String.valueOf(status));
			if (status) {
				showForceUpdateNotification();
			}
		}

	}

	/**
	 * Values are sent as the strings "true" or "false". Event requests are always persisted, so
	 * they outlive a restart.
	 */
	public void sendNotificationPrefs() {
		try {
			HashMap<String, String> prefs = new HashMap<>();
			prefs.put("notif_sound", String.valueOf(notifSound));
			prefs.put("notif_vibrate", String.valueOf(notifVibrate));
			prefs.put("notif_main", String.valueOf(notifMain));
			prefs.put("notifications", String.valueOf(NotificationUtil.isNotificationEnabled(App.getAppContext())));
			prefs.put("notifications_fuze", String.valueOf(NoteUtils.getFuzeNotificaiton(App.getAppContext())));
			prefs.put("notifications_community",String.valueOf(NoteUtils.getCommunityNotification(App.getAppContext())));
			JSONObject request = NoteUtils.getEventRequest(loggedInUser, App.getAppContext(), prefs);
			sendRequest(new RequestObject(request.toString()), false);
		} catch (Exception e) {
			UoloLogger.debug(TAG, e.toString());
			FirebaseCrashlytics.getInstance().recordException(new Exception(
					NoteUtils.logExceptionOnCrashlytics(App.getAppContext(),
							e, null).toString()));
		}
	}

	/**
	 * Type 1 drops pending notes for the channel by substring match. It cancels the summary
	 * notification once none remain and always cancels the group notice for that channel. Type 2
	 * reloads the switches, and type 3 cancels id 13.
	 */
	public void onNotificationCommunicationEvent(NotificationCommunicationEvent event) {
		if(event.getType() == 1) {
			String channelId = event.getChannelId();
			if (channelId == null || channelId.isEmpty()) {
				return;
			}
			Iterator<Note> iterator = pendingNotes.iterator();
			while (iterator.hasNext()) {
				Note n = iterator.next();
				if (n.channel_id.equals(channelId) || n.channel_id.contains(channelId)) {
					iterator.remove();
				}
			}
            if (pendingNotes.size() == 0) {
                notificationManager.cancel(2);
            }
			notificationManager.cancel(channelId, 3);
		}else if(event.getType() == 2){
			loadNotificationPreferences();
		}
		else if (event.getType() == 3) {
			((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(13);
            UoloLogger.info(TAG, "cleared eod notification..");
		}
	}

    /**
     * Shown only when fuze and main notifications are on, and a "new_story" also needs the feed
     * enabled. Ids come from the clock reduced modulo Integer.MAX_VALUE so they fit an int. For
     * example, 1,700,000,000,000 ms gives 1,340,435,223.
     */
    public void showUserEngageNotification(final String messageType, final String title, final String body, final String url, String channelId,
										   final String id, final String storyUrl, final boolean readlater, final String deepLink) {
        if (!notifFuze || !notifMain) {
            UoloLogger.debug(TAG, "Fuze Notifications-" + notifFuze + " Main Notifications-" + notifMain);
            return;
        }
        UoloLogger.debug(TAG, "buildNotification id= " + id);
        final int notificationid = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);

        Intent intent;
		if (messageType.compareTo("inbox") == 0 && !TextUtils.isEmpty(channelId)) {
            if (new ChannelRepository(App.getAppContext()).getChannelById(channelId) != null) {
                intent = new Intent(app, ChannelActivity.class);
            } else {
                intent = new Intent(app, NoteListActivity.class);
            }
        } else if (messageType.compareTo("compose") == 0 && !TextUtils.isEmpty(channelId)) {
            if (new ChannelRepository(App.getAppContext()).getChannelById(channelId) != null) {
                intent = new Intent(app, ChannelActivity.class);
            } else {
                intent = new Intent(app, NoteListActivity.class);
            }
        } else if (messageType.compareTo("profile") == 0) {
            intent = new Intent(app, StudentProfileActivity.class);
        } else if (messageType.compareTo("new_story") == 0) {
            if (!NoteUtils.isFeedEnabled(loggedInUser)){
                return;
            }
            NoteUtils.setFeedUnreadCount(App.getAppContext(), "1+");
            EventBus.getDefault().post(new GroupListEvent(6,""));
            intent = new Intent(app, NoteListActivity.class);
            intent.putExtra("notificationid",notificationid);
            if(TextUtils.isEmpty(id)){
                intent.putExtra("storyid", "-");
            }else {
                intent.putExtra("storyid", id);
            }
            intent.putExtra("url",storyUrl);
        }else if (messageType.compareTo("payment") == 0 && NoteUtils.isPaymentsEnabled(loggedInUser)) {
            intent = new Intent(app, PaymentActivity.class);
		}else {
            intent = new Intent(app, NoteListActivity.class);
        }
        intent.putExtra("user_id",loggedInUser.id);
        intent.putExtra("channel_id",channelId);
		if (!TextUtils.isEmpty(deepLink)) {
			intent.putExtra("deeplink", deepLink);
		}
        // A random request code keeps this PendingIntent distinct, so its extras are not merged
        // into another notification's intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(app,  new Random().nextInt(), intent, 0);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(app, "user_engage_id");
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(body);
        bigStyle.setBigContentTitle(title);
        builder.setStyle(bigStyle);
        builder.setContentText(body);
        builder.setContentTitle(title);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
		// "read later" stories get snooze actions that re-deliver the story via alarm broadcasts
		if(readlater && messageType.compareTo("new_story") == 0 && NoteUtils.isFeedEnabled(loggedInUser)){
			String[] streamData = {title,body,url,id,""+notificationid,storyUrl};
			UoloLogger.debug(TAG," "+streamData[0]+"-"+streamData[1]+"-"+streamData[2]+"-"+streamData[3]);
			Intent in = new Intent(App.getAppContext(),AlarmBroadcastReceiver.class);
			in.putExtra("requestCode",(int) (System.currentTimeMillis() % Integer.MAX_VALUE));
			in.putExtra("data",streamData);
			in.putExtra("story_delay", 4);
			in.putExtra("url",storyUrl);
			PendingIntent pendingIntent1 = PendingIntent.getBroadcast(App.getAppContext(), (int) (System.currentTimeMillis() % Integer.MAX_VALUE), in, 0);

			Intent in1 = new Intent(App.getAppContext(),AlarmBroadcastReceiver.class);
			in1.putExtra("requestCode",(int) (System.currentTimeMillis() % Integer.MAX_VALUE));
			in1.putExtra("data",streamData);
			in1.putExtra("story_delay", 5);
			in1.putExtra("url",storyUrl);
			PendingIntent pendingIntent2 = PendingIntent.getBroadcast(App.getAppContext(),(int) (System.currentTimeMillis() % Integer.MAX_VALUE), in1, 0);


			NotificationCompat.Action builderAction0 = new NotificationCompat.Action(R.drawable.selector_bg_white_drawable,"Read Now",pendingIntent);

			NotificationCompat.Action builderAction1 = new NotificationCompat.Action(2131231738,"1hr",pendingIntent1);

			NotificationCompat.Action builderAction2 = new NotificationCompat.Action(2131231738,"2hr",pendingIntent2);

            builder.addAction(builderAction0);
            builder.addAction(builderAction1);
            builder.addAction(builderAction2);
		}


        // With an image, the notification is posted only after the picture loads; a failed load is
        // recorded, and nothing is shown.
        if (!TextUtils.isEmpty(url)) {
            try {
                new AsyncTask<Void, Void, Bitmap>() {

                    @Override
                    protected Bitmap doInBackground(Void... voids) {
                        try {
                            Bitmap bitmap = Picasso.with(app).load(url).get();
                            builder.setStyle(new NotificationCompat.BigPictureStyle()
                                    .setBigContentTitle(title)
                                    .setSummaryText(body)
                                    .bigPicture(bitmap));
                            showNotification(builder,id,notificationid);
                        } catch (Exception e) {
                            UoloLogger.debug(TAG, e.toString());
                            FirebaseCrashlytics.getInstance().recordException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
                        }
                        return null;
                    }
                }.execute();
            } catch (Exception e) {
                UoloLogger.debug(TAG,e.toString());
            }
        }else {
            showNotification(builder, id, notificationid);
        }
    }

    /**
     * Needs a network. A token equal to the stored gcm_id stops here without a server update.
     * Otherwise the old id moves to old_gcm_id and the device details are sent. A failure,
     * including a missing user, is logged and followed by a 500 ms pause.
     */
    public void registerForFcm(String id) {
		UoloLogger.debug(TAG, "register for gcm in background");
		Log.d(TAG, "registerForFCM: "+id);
		if (!NetworkUtils.isNetworkAvailable(app, true)) {
			UoloLogger.debug(TAG, "GCM Call is made when device not connected to internet.");
			return;
		}
		try {
			Objects.requireNonNull(CleverTapAPI.getDefaultInstance(App.getAppContext())).pushFcmRegistrationId(id, true);
			try {
	            if (loggedInUser != null && loggedInUser.gcm_id != null && !loggedInUser.gcm_id.isEmpty() && id.equals(loggedInUser.gcm_id)) {
	                return;
	            }
	            PlayServicesUtils.storeRegistrationId(app, id, new Date());
				loggedInUser.old_gcm_id = loggedInUser.gcm_id;
				loggedInUser.gcm_id = id;
	            updateDeviceDetailsOnServer();
	            UoloLogger.debug(TAG, "REG_ID = " + id);
	            Log.d(TAG, "registerForFCM: changed:  "+id);
			} catch (Exception e) {
				UoloLogger.debug(TAG, "FCM Registration failed");
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					UoloLogger.debug(TAG, e1.toString());
				}
			}
		}catch (Exception e){
			UoloLogger.logException(TAG,"Exception",e);
		}
	}

	/**
	 * ServerFetchRequest entry point; it shares the codes handled by onServerFetchEvent.
	 */
	@Override
	public void onServerFetchRequest(ServerFetchEvent event) {
		onServerFetchEvent(event);
	}
}
