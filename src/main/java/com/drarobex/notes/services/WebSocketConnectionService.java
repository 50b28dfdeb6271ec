package com.drarobex.notes.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import androidx.core.app.NotificationCompat;
import androidx.core.util.Pair;
import android.text.TextUtils;
import android.util.TypedValue;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.Picasso;
import com.drarobex.notes.App;
import com.drarobex.notes.backgroundtasks.PeriodicJobsUtil;
import com.drarobex.notes.commons.communication.MainUserChanged;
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
import com.drarobex.notes.commons.login.utils.PlayServicesUtils;
import com.drarobex.notes.commons.utils.DateUtils;
import com.drarobex.notes.commons.utils.DeviceDetailsUtils;
import com.drarobex.notes.commons.utils.GCMUtils;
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
import com.drarobex.notes.utils.FbUtils;
import com.drarobex.notes.utils.ImageUploaderUtils;
import com.drarobex.notes.utils.LetterTileProvider;
import com.drarobex.notes.utils.NotetypeUtils;
import com.drarobex.notes.utils.NotificationUtil;
import com.drarobex.notes.utils.UpdateAppUtils;

import de.greenrobot.event.EventBus;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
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
import javax.net.ssl.SSLContext;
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

public class WebSocketConnectionService extends Service {
	private User loggedInUser;
	private int sharedPrefsMode = 0;
	private WebSocketClient socketClient;
	/**
	 * Outgoing requests in memory, keyed by request id. An entry stays until a response carrying
	 * the same requestid arrives, and sendQueuedRequests resends it at most once per 15 s.
	 */
	private HashMap<String, RequestObject> requestQueue;
	private int reconnectAttempts = 0;
	private Handler handler;
	private Runnable reconnectTask;
	private Date lastConnectAttempt;
	private GCMUtils gcmUtils;
	
	private EventBus eventBus;
	private SharedPreferences notifPreferences;
	private Notification groupNotification;

	private HashMap<String,UserObject> userObjectCache;
	private HashMap<String,Channel> channelCache;
	private int avatarSize;
	private int tileColorCount;
	
	private NotificationManager notificationManager;
    private Notification.Builder notificationBuilder;	
	private LetterTileProvider letterTileProvider;

	private boolean localNotificationsEnabled;
	private boolean mainNotificationsEnabled;
	private boolean soundEnabled;
	private boolean vibrateEnabled;
	private boolean fuzeNotificationsEnabled;
	private boolean communityNotificationsEnabled;
	
	/**
	 * Notes waiting in the grouped new-notes notification. Entries are removed per channel by
	 * NotificationCommunicationEvent type 1 and all at once on logout.
	 */
	List<Note> pendingNotes;

	private NoteRepository noteRepository;
	private UserRepository userRepository;
	private ChannelRepository channelRepository;
	private ServerRequestRepository serverRequestRepository;
	private String lastSyncTimestamp;
	private String lastGroupSyncTimestamp;
	private String lastUserSyncTimestamp;

	private NotesAPI notesApi;
	private Handler periodicCheckHandler;
	private Runnable periodicCheckTask;

	/**
	 * Group membership changes handed to listeners with events 42 and 47. Keys are group ids, or
	 * group id plus "r" for removed members.
	 */
	HashMap<String, Pair<Set<String>,Integer>> pendingChannelChanges = new HashMap<>();

	private boolean started = false;
	private boolean destroyed = false;

	/**
	 * These flags are static, so every service instance in the process shares them. true lets
	 * sendRequest write to the socket, and it starts true.
	 */
	private static boolean loginDetailsFetched = true;
	private static boolean loginDetailsInProgress = false;

	/**
	 * Counts ConcurrentModificationException retries in sendQueuedRequests.
	 */
	int retryCount = 0;

	// switches that block or corrupt outgoing requests for testing
	private static boolean blockCreateGroup = false;
	private static boolean blockJoinGroup = false;
	private static boolean injectInvalidToken = false;
	private static boolean blockLogOut = false;
	private static boolean blockMakeAdmin = false;
	private static boolean blockLeaveGroup = false;

	/**
	 * -1 makes the first periodic fetch pass the 25-minute throttle in fetchNotes.
	 */
	private long lastPeriodicFetchTime = -1;

	/**
	 * Runs the connection checks. A cached pool adds a thread when an earlier check is still
	 * blocked and reuses idle ones.
	 */
	ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * Started service only. Returning null refuses binding.
	 */
	@Override
	public IBinder onBind(Intent objIntent) {
		return null;
	}

	/**
	 * Rebuilds in-memory state from the database, restarts helper services that still have stored
	 * work, and prepares the reconnect and periodic-check tasks.
	 */
	@Override
	public void onCreate() {
		UoloLogger.debug("WebSocketService", "websocket connection");
		requestQueue = new HashMap<String, RequestObject>();
		pendingNotes = new ArrayList<Note>();
		userObjectCache = new HashMap<String, UserObject>();
		channelCache = new HashMap<String, Channel>();
		
		noteRepository = new NoteRepository(this);
		userRepository = new UserRepository(this);
		channelRepository = new ChannelRepository(this);
		serverRequestRepository = new ServerRequestRepository(this);
		
		eventBus = EventBus.getDefault();
		eventBus.register(this);

		// A Handler created in onCreate uses the main thread's looper. Reconnect runs and delayed
		// flushes therefore execute on the main thread and can wait there up to 10 s in
		// isConnectionAlive.
		handler = new Handler();

		//if login details needs to be fetched again
		if(NoteUtils.getLoginDetailsFlag(getBaseContext())){
			// loginDetailsFetched is set false only here or by AppUpGradeEvent type 1. Until it is
			// true again, sendRequest holds every request and starts a fetch instead.
			loginDetailsFetched = false;
		}

		// Stored requests are sorted by type. Attachment, media-download, quiz and Facebook
		// requests belong to their own services. Everything else goes back into requestQueue
		// without being written to the database again.
		List<ServerRequest> requests = serverRequestRepository.getAllRequests();
		boolean startMediaUploader = false;	
		boolean startMediaDownloader = false;
		boolean startQuizUploader = false;
		boolean startFacebook = false;
		
		if(requests != null && !requests.isEmpty()){
			for(ServerRequest request : requests){
				if("compose_note_attachment/v3.0".equals(request.request)){
					startMediaUploader = true;	
				}else if(MediaDownloaderEvent.eventType.equals(request.request)){
					startMediaDownloader = true;
				}else if("quiz_submit_data/v3.0".equals(request.request)){
					startQuizUploader = true;	
				}else if("publish_on_fb".equals(request.request)){
					UoloLogger.error("WebSocketService", "Facebook requests got in place");
					startFacebook = true;
				}else{
					enqueueRequest(new RequestObject(request), false);
				}
			}
		}		
		
		if(startMediaUploader){
			// Each helper service starts 5 * 1000 = 5000 ms after creation, at most once per
			// onCreate however many of its requests are stored.
			handler.postDelayed(new MediaUploaderStarter(this), 5 * 1000);
		}
		
		if(startFacebook) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {				
					Intent intent = new Intent(WebSocketConnectionService.this, FacebookSharerService.class);
					startService(intent);
				}
			}, 5 * 1000);
		}

		if(startMediaDownloader){
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {				
					Intent intent = new Intent(WebSocketConnectionService.this, MediaDownloaderService.class);
					startService(intent);
				}
			}, 5 * 1000);
		}
		
		if(startQuizUploader){
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(WebSocketConnectionService.this, QuizUploaderService.class);
					startService(intent);
				}
			}, 5 * 1000);
		}
		
		try {
			avatarSize = getResources().getDimensionPixelSize(com.veldeto.smartparent.R.dimen.note_object_tile_size);
		} catch (Exception ex) {
			// With COMPLEX_UNIT_PX, applyDimension returns its value unchanged. The fallback size
			// is therefore 48 raw pixels with no density scaling.
			avatarSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 48, getResources().getDisplayMetrics());
		}

		// Each reconnect run counts an attempt in reconnectAttempts before calling
		// connectWebSocket.
		reconnectTask = new Runnable() {
			@Override
			public void run() {
				reconnectAttempts++;

				connectWebSocket();
			}
		};

		periodicCheckHandler = new Handler();

		// run() reposts itself before doing anything else, so an exception later in the check
		// cannot end the 5-minute cycle.
		periodicCheckTask = new Runnable() {
			@Override
			public void run() {
				// re-run after 5 minutes
				periodicCheckHandler.postDelayed(this, 300000);

				UoloLogger.info("WebSocketService", "checking connection in onCreate");

				//check the socketclient connection
				if (socketClient == null || !isConnectionAlive()) {
					UoloLogger.info("WebSocketService", "websocket connection is not open. Trying to connect");
					connectWebSocket();
				} else {
					UoloLogger.info("WebSocketService", "websocket connection is working");
				}
			}
		};
		periodicCheckHandler.postDelayed(periodicCheckTask, 300000);

		setupSslSocketFactory();

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		loadLoggedInUser();	

		// fetchLoginDetails reads loggedInUser.id, so it is started only once a user is loaded.
		if (!loginDetailsFetched && loggedInUser!=null) {
			fetchLoginDetails();
		}

		String loggedUser = NoteUtils.getLoggedInUserId(App.getContext());
		if(loggedUser != null && ! loggedUser.trim().equals("")){
			PeriodicJobsUtil.updateSyncFrequency(App.getContext());
		}else{
			UoloLogger.debug("WebSocketService", "user not logged in...not starting periodic job utils...");
		}

		NotificationUtil.updateBadgeCount();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		int returnCode = START_STICKY;
		
		// After an app update, the newest local note's date becomes the first-note timestamp.
		// Notes older than it that are fetched later are marked read and raise no notification, as
		// saveFetchedNotes does. Request event 6 then refreshes self, groups and users.
		if(PlayServicesUtils.isAppUpdated(App.getContext())) {
			CommunityUtils.resetSyncTimestamps();
			Date ts = noteRepository.getLastNoteDate();			
			UoloLogger.info("WebSocketService", "isAppUpdated - " + ts.toString());
			NoteUtils.setFirstNoteTS(App.getContext(), ts.getTime());			
			EventBus.getDefault().post(new WebSocketRequestEvent(6 , ""));			
		} else {		
			UoloLogger.info("WebSocketService", "isAppUpdated - false");
		}


		boolean checkConnection = false;

		UoloLogger.info("WebSocketService", "checking connection is onStartCommand");
		if(!started || socketClient == null || !isConnectionAlive()){
			UoloLogger.info("WebSocketService", "checking connection again is onStartCommand");
			checkConnection = true;
		}

		if(checkConnection){
			if(!isConnectionAlive()){
				connectWebSocket();
			}else{
				sendQueuedRequests();
			}

			loadLoggedInUser();
			if (loggedInUser == null) {
				// Without a logged-in user the service asks not to be recreated after it is
				// killed. With a user it stays sticky and loads the notification switches.
				returnCode = START_NOT_STICKY;
			} else {
				// started only gates this block. Once it is set, later start commands recheck only
				// when the client is missing or not alive.
				started = true;
				loadNotificationPreferences();
			}
		}
		return returnCode;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// Schedules a one-shot restart of this service 1 s after the task is removed.
		// ELAPSED_REALTIME does not wake the device, so a sleeping device delivers it on its next
		// wake.
		Intent restartService = new Intent(getApplicationContext(),
				this.getClass());
		restartService.setPackage(getPackageName());
		PendingIntent restartServicePI = PendingIntent.getService(
				getApplicationContext(), 1, restartService,
				PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarmService = (AlarmManager)getApplicationContext().getSystemService(ALARM_SERVICE);
		alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000,
				restartServicePI);
		UoloLogger.info("WebSocketService", "NoteList onTaskRemoved");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UoloLogger.error("WebSocketService", "onDestroy called");
		// The bus registration and the pending reconnect are dropped before the client call below,
		// so no reconnect task fires after destruction.
		eventBus.unregister(this);

		handler.removeCallbacks(reconnectTask);
		periodicCheckHandler.removeCallbacks(periodicCheckTask);
		destroyed = true;

		if (socketClient != null)
			socketClient.close();
	}

	/**
	 * Reloads the user from the database on every call. With no stored id, loggedInUser keeps its
	 * old value; with an id but no row, it becomes null. A null individual_channels is turned into
	 * "" so later appends and contains() calls on it do not throw.
	 */
	private boolean loadLoggedInUser() {
		boolean loaded = false;

		SharedPreferences appPrefs = getSharedPreferences("app_pref", sharedPrefsMode);
		String logged_user = appPrefs.getString("logged_in_user", null);

		//load logged in user from DB
		if (logged_user != null) {
			loggedInUser = userRepository.getUserById(logged_user);

			if(loggedInUser != null){

				if(loggedInUser.individual_channels == null){
					loggedInUser.individual_channels = "";
				}
				loaded = true;
			}
		}

		return loaded;
	}

	/**
	 * Local logout posts CommunityEvent(0), then wipes app data and this service's state. An
	 * exception is logged and ends the sequence where it occurred.
	 */
	private void finishLogout(){

		try		
		{
			EventBus.getDefault().post(new CommunityEvent(0));
			AppNoteUtils.clearAllData(this);
			clearUserData();
		}catch(Exception e){
			UoloLogger.info("WebSocketService", e.toString());
			Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e , null).toString()));
		}
	}

	/**
	 * Clears the queue, pending notes, caches, the note sync point and the periodic sync, and
	 * cancels every notification. It then logs out of Facebook and unregisters GCM, after which
	 * the service stops itself.
	 */
	private void clearUserData() {
		UoloLogger.info("WebSocketService", "clread data");
		requestQueue.clear();
		pendingNotes.clear();
		userObjectCache.clear();
		channelCache.clear();

		loggedInUser = null;
		lastSyncTimestamp = null;

		NoteUtils.setLastTimeSyncFlag(App.getContext(), null);
		PeriodicJobsUtil.removePeriodicSync(App.getContext());
		notificationManager.cancelAll();

		UoloLogger.info("WebSocketService", "Deleting Welcome Images");
		cleanupAfterLogout();
	}

	private void cleanupAfterLogout(){
		FbUtils.logout();
		unregisterGcm();
	}

	private void unregisterGcm(){
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object... objects) {
				try {
					InstanceID.getInstance(getBaseContext()).deleteInstanceID();
					UoloLogger.info("WebSocketService", "unregistered from GCM successfully");
				} catch (Exception e) {
					UoloLogger.info("WebSocketService", "gcm unregistration failed " + e.toString());
					Crashlytics.logException(new Exception(NoteUtils.
							logExceptionOnCrashlytics(App.getContext(),e, DeviceDetailsUtils.getDeviceIdWithFallback(App.getContext())).toString()));
				}
				// stopSelf runs whether or not unregistration succeeded, so logout always ends
				// with the service stopping.
				stopSelf();
				UoloLogger.info("WebSocketService", "GCM Unregister complete. Logout complete");
				return null;
			}
		}.execute(null, null, null);
	}

	private void runUpgradeReload(){
		SharedPreferences rlprefs = getSharedPreferences("app_pref",0);
		SharedPreferences.Editor rle = rlprefs.edit();
		
		// One-time reload flag that defaults to true. It is committed before the requests go out,
		// so the reload does not repeat even if those requests fail. It is checked on every socket
		// open.
		boolean reload = rlprefs.getBoolean("reload_groups_0_1_76_1", true);
		
		if(reload){
			rle.putBoolean("reload_groups_0_1_76_1", false);
			rle.commit();
			
			//make group call
			requestSelfDetails();
            requestMyGroups();
            requestUpdatedUsers();
		}
	}

	/**
	 * The open check runs on the executor and is waited for at most 10 s. A timeout, interruption
	 * or any error yields false. Because this method is synchronized with connectWebSocket and
	 * sendQueuedRequests, a caller can hold the lock for those 10 s.
	 */
	private synchronized boolean isConnectionAlive(){
		boolean status = false;
		if(socketClient!= null){
			try {
				UoloLogger.info("WebSocketService", "checking connection with executors");
				Future future = executor.submit(connectionCheckTask);
				try {
					UoloLogger.info("WebSocketService", "calling future with timeout");
					status = (Boolean) future.get(10, TimeUnit.SECONDS);
				} catch (TimeoutException e) {
					UoloLogger.logException("WebSocketService", "TimeoutException", e);
					Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
				} catch (InterruptedException e) {
					UoloLogger.logException("WebSocketService", "InterruptedException", e);
					Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
				} catch (ExecutionException e) {
					UoloLogger.logException("WebSocketService", "ExecutionException", e);
					Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
				} catch (AssertionError e) {
                    UoloLogger.logThrowable("WebSocketService", "AssertionError", e);
                    Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
                } catch(Exception e)    {
                    UoloLogger.logException("WebSocketService", "Exception", e);
                    Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
                } finally {
					UoloLogger.info("WebSocketService", "cancelling future");
					// Cancelling with interruption signals a check that is still running after the
					// timeout, so it is not left holding a pool thread for longer than needed.
					future.cancel(true);
				}
			} catch (Exception e) {
				UoloLogger.logException("WebSocketService", "connection open exception", e);
				Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
			}
		}
		return status;
	}

	/**
	 * This is a raw Callable: call() returns Object, and isConnectionAlive casts it to Boolean.
	 * checkConnection returns false when there is no client or the check throws.
	 */
	Callable<Boolean> connectionCheckTask = new Callable() {
		@Override
		public Object call() {
			return checkConnection();
		}
		public Boolean checkConnection() {
			if (socketClient == null) {
				return false;
			} else {
				boolean isOpen = false;
				UoloLogger.info("WebSocketService", "checking websocket connection");
				try {
					isOpen = socketClient.getConnection().isOpen();
				} catch (AssertionError e) {
					UoloLogger.logThrowable("WebSocketService", "AssertionError", e);
					Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
				}catch (Exception e) {
					UoloLogger.logException("WebSocketService", "Exception", e);
					Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
				}
				return isOpen;
			}
		}
	};

	private synchronized void connectWebSocket() {
		UoloLogger.info("WebSocketService", "check for connection");
		boolean isOpen = false;
		if (socketClient != null) {
			isOpen = isConnectionAlive();
		}

		if (socketClient == null || !isOpen) {
			// Connection attempts are limited to one per 15 s. lastConnectAttempt is also stamped
			// when a socket opens, so a call within 15 s of an open returns here as well. This
			// check runs before the network check, so no delayed retry is scheduled on this path.
			if (lastConnectAttempt != null
					&& new Date().getTime() - lastConnectAttempt.getTime() < 15000) {
				UoloLogger.error("WebSocketService", "just tried to connect at : " + lastConnectAttempt.getTime());
				return;
			}

			boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(this, false);

			// Without network a retry is scheduled in 30 s. Removing the task first keeps at most
			// one reconnect pending, and each run counts an attempt and calls back into this
			// method.
			if (!isNetworkAvailable) {
				UoloLogger.error("WebSocketService", "Network in unavailable");
				// Wait for 30 seconds
				handler.removeCallbacks(reconnectTask);
				handler.postDelayed(reconnectTask, 30000);
				return;
			}
			URI uri = null;
			try {
				uri = new URI("wss://app.notes.example:443/wss2/");

				UoloLogger.info("WebSocketService", "uri : "+uri.toString());

			} catch (URISyntaxException e) {
				UoloLogger.logException("WebSocketService", "URISyntaxException", e);
				Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
				return;
			}

			// Any existing client is closed and its reference discarded on every attempt that
			// reaches this point. A new client always replaces it.
			if (socketClient != null) {
				UoloLogger.info("WebSocketService", "checking connection in createConnection");
				try {
					socketClient.close();
				} catch (AssertionError e) {
					UoloLogger.logThrowable("WebSocketService", "AssertionError", e);
					Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
				}catch (Exception e) {
					UoloLogger.logException("WebSocketService", "Exception", e);
					Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
				}
				socketClient = null;
			}

			socketClient = new WebSocketClient(uri) {
				@Override
				public void onOpen(ServerHandshake handshake) {
					UoloLogger.info("WebSocketService", "socket opened : "+handshake.getHttpStatusMessage());
					// Stamping the open time makes handleConnectionTest pass for the next 15 s and
					// makes connectWebSocket return early during that window.
					lastConnectAttempt = new Date();
					eventBus.postSticky(new WebSocketConnectionEvent(1));

					// runUpgradeReload goes first. Whatever it sends is stamped as just sent, so
					// the flush that follows skips it under the 15 s rule and sends only older
					// work.
					runUpgradeReload();
					sendQueuedRequests();
				}

				@Override
				public void onMessage(String message) {
					eventBus.postSticky(new WebSocketConnectionEvent(1));

					UoloLogger.info("WebSocketService", "got data: "+message);
					Date date = new Date();
					UoloLogger.info("WebSocketService", date.toString());

					handleServerMessage(message);
				}

				@Override
				public void onClose(int code, String reason, boolean b) {
					UoloLogger.error("WebSocketService", "onClose: reason: "+reason + " code: "+String.valueOf(code) + " remote:" + String.valueOf(b));
					// There is no direct reconnect on close. The delayed flush reaches
					// sendRequest, which calls connectWebSocket when the socket is down. With an
					// empty queue or no network, nothing reconnects from here.
					eventBus.postSticky(new WebSocketConnectionEvent(-1));

					//retry when connection closed
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!destroyed) {
								sendQueuedRequests();
							}
						}
					}, 15000);
				}

				@Override
				public void onError(Exception e) {
					UoloLogger.logException("WebSocketService", "onError", e);
					// This is the same delayed flush as on close, and likewise the reconnect path
					// only while requests are waiting.
					eventBus.postSticky(new WebSocketConnectionEvent(-1));

					//retry on error
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!destroyed) {
								sendQueuedRequests();
							}
						}
					}, 15000);
				}
			};

			// Stamped before the handshake starts. Calls within the next 15 s return early even
			// while this attempt is still in progress or after it fails.
			lastConnectAttempt = new Date();

			try {
				// The TLS context uses the default trust managers and a fresh SecureRandom. A
				// failure here is only logged, and the next attempt waits for both the 15 s window
				// and a later trigger.
				SSLContext sc = SSLContext.getInstance("TLS");
				// default trust managers verify the server certificate
				sc.init(null, null, new SecureRandom());
				SSLSocketFactory factory = sc.getSocketFactory();
				socketClient.setSocket(factory.createSocket());
				socketClient.connect();

				UoloLogger.info("WebSocketService", "initiating websocket connection");

			} catch(Exception e) {
				UoloLogger.logException("WebSocketService", "exception in websocket connect", e);
				Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
			}catch (AssertionError e) {
				UoloLogger.logThrowable("WebSocketService", "Assertion error", e);
				Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
			}
		} else {
			UoloLogger.error("WebSocketService", "connection is open or connecting. return");
			eventBus.post(new WebSocketConnectionEvent(0));
		}
	}

	/**
	 * Resends every queued request not sent within the last 15 s, and does nothing without
	 * network. The method is synchronized, so the recursive retry below re-enters with the lock it
	 * already holds.
	 */
	private synchronized void sendQueuedRequests() {

		try {
			UoloLogger.info("WebSocketService", "process request queue of size: "+String.valueOf(this.requestQueue.size()));

			boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(this, true);
			if (!isNetworkAvailable) {
				UoloLogger.error("WebSocketService", "network is unavailable. don't process the queue");
				return;
			}

			// requestQueue is also changed by methods outside this lock, such as
			// handleDeleteScheduledNotes and updateTokenInQueue. That is how this iteration can
			// meet a ConcurrentModificationException.
			Iterator it = requestQueue.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, RequestObject> entry = (Map.Entry<String, RequestObject>) it.next();
				RequestObject data = entry.getValue();
				
				UoloLogger.info("WebSocketService", "request data: "+data.getData());

				// A request sent less than 15 s ago is left alone and older ones are resent.
				// Requests leave the queue only when a response with their requestid reaches
				// completeRequestById. So an unanswered request is resent on each flush, at most
				// once per 15 s window. Requests never stamped with lastSentAt are always tried.
				boolean skip = data.getLastSentAt() != null && new Date().getTime() - data.getLastSentAt().getTime() < 15000;

				if (!skip){
					sendRequest(data, true);
				}else{
					UoloLogger.info("WebSocketService", "skip this");
				}

			}
			retryCount = 0;
		} catch (ConcurrentModificationException ex){
			UoloLogger.info("WebSocketService", ex.toString());
			Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),ex, null).toString()));

			// After a ConcurrentModificationException the pass is retried up to three times, four
			// passes in all. The counter resets after the last retry or after any pass that
			// finishes.
			retryCount++;
			if(retryCount <= 3)
				sendQueuedRequests();
			else
				retryCount = 0;

		}catch(Exception e){
			UoloLogger.info("WebSocketService", e.toString());
			Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
		}
	}

	private void dequeueRequest(String requestStr) {
		completeRequestById(requestStr);
	}

	/**
	 * The id comes from the "requestid" field of the raw message. A message without it returns
	 * early and completes nothing.
	 */
	private void completeRequestById(String requestStr) {
		UoloLogger.info("WebSocketService", "dequeue request :" +requestStr);
		String requestId = "";
		try {
			requestId = new JSONObject(requestStr).getString("requestid");
		} catch (JSONException e) {
			UoloLogger.logException("WebSocketService", "JSONException", e);
			Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, requestStr).toString()));
			return;
		}
		RequestObject data;
		synchronized (this) {
			data = requestQueue.remove(requestId);
		}
		if (data != null) {
			UoloLogger.info("WebSocketService", "dequeued " + data.getData());

			UoloLogger.info("WebSocketService", "remove from db");
			// Completing an edit_user request posts SuccessEvent(1) to listeners.
			if(data.getRequestType().equals("edit_user/v3.0")){
				EventBus.getDefault().post(new SuccessEvent(1));	
			}

			// The stored row is deleted only when the request was still in memory. A response for
			// an id no longer in the queue leaves any stored copy in place.
			ServerRequest request = serverRequestRepository.getRequestById(requestId);
			if(request != null){
				int count = serverRequestRepository.deleteRequestById(requestId);
				UoloLogger.info("WebSocketService", " affected rows: "+ String.valueOf(count));
			}
		}else {
			UoloLogger.info("WebSocketService", "request not found");
		}
		UoloLogger.info("WebSocketService", "finish dequeue");
	}

	private synchronized boolean enqueueRequest(RequestObject requestObject, boolean saveDb) {

		UoloLogger.info("WebSocketService", "queue size: "+String.valueOf(requestQueue.size()));
		UoloLogger.info("WebSocketService", "queueing: " + requestObject.getId());

		// This decides what survives a restart. compose_note and update_notes are stored once per
		// id. The four sync requests are stored once per type. updatedevicedetail and edit_user
		// keep only the newest row, and event keeps every row. All other requests live only in
		// memory. The decision is made before, and independent of, the in-memory duplicate check
		// below.
		if(saveDb){
			if(requestObject.getRequestType().equals("compose_note/v3.0")
					|| requestObject.getRequestType().equals("update_notes/v3.1")){

				boolean exists = serverRequestRepository.requestIdExists(requestObject.getId());
				if(!exists){
					serverRequestRepository.insertRequest(new ServerRequest(requestObject));
					UoloLogger.info("WebSocketService", "note stored in db "+requestObject.getRequestType());
				}else{
					UoloLogger.info("WebSocketService", "request already exists "+requestObject.getRequestType());
				}

			}else if (requestObject.getRequestType().equals("refresh_me/v3.0") 
					|| requestObject.getRequestType().equals("get_updated_groups/v3.0")
					|| requestObject.getRequestType().equals("get_updated_users/v3.0")
					|| requestObject.getRequestType().equals("mygroups/v3.0")){

				boolean exists = serverRequestRepository.requestNameExists(requestObject.getRequestType());
				if(!exists){
					serverRequestRepository.insertRequest(new ServerRequest(requestObject));
					UoloLogger.info("WebSocketService", "Daily prefs call is stored in db "+requestObject.getRequestType());
				}else{
					UoloLogger.info("WebSocketService", "request already exists "+requestObject.getRequestType());
				}
			}else if(requestObject.getRequestType().equals("updatedevicedetail/v3.0")
					|| requestObject.getRequestType().equals("edit_user/v3.0")){
				serverRequestRepository.deleteByRequestName(requestObject.getRequestType());		
				serverRequestRepository.insertRequest(new ServerRequest(requestObject));
			}else if (requestObject.getRequestType().equals("event/v3.0")) {
				//any number of event requests is stored
				serverRequestRepository.insertRequest(new ServerRequest(requestObject));
			} else{
				UoloLogger.info("WebSocketService", "we will not store other request in db " + requestObject.getRequestType());
			}
		}

		String key = null;
		boolean ignoreRequest = false;

		// At most one request each of notes, refresh_me, get_updated_groups, get_updated_users,
		// mygroups and new_token can sit in the queue. A later one is dropped and enqueueRequest
		// returns false. For updatedevicedetail and edit_user the newer request replaces the
		// queued one instead.
		for (int i = 0; i < requestQueue.entrySet().size(); i++) {
			try{
				RequestObject data = requestQueue.get(requestQueue.keySet().toArray()[i]);
				if (data.getRequestType().equals("notes/v3.2") && requestObject.getRequestType().equals("notes/v3.2")) {
					UoloLogger.info("WebSocketService", "notes request exists. Don't add");
					ignoreRequest = true;
					break;
				} else if (data.getRequestType().equals("refresh_me/v3.0") && requestObject.getRequestType().equals
						("refresh_me/v3.0")) {
					UoloLogger.info("WebSocketService", "refresh_me request exists. Don't add");
					ignoreRequest = true;
					break;
				} else if (data.getRequestType().equals("get_updated_groups/v3.0")
						&& requestObject.getRequestType().equals("get_updated_groups/v3.0")) {
					UoloLogger.info("WebSocketService", "REQUEST_GET_UPDATED_GROUPS request exists. Don't add");
					ignoreRequest = true;
					break;
				} else if (data.getRequestType().equals("get_updated_users/v3.0")
						&& requestObject.getRequestType().equals("get_updated_users/v3.0")) {
					UoloLogger.info("WebSocketService", "REQUEST_GET_UPDATED_USERS request exists. Don't add");
					ignoreRequest = true;
					break;
				} else if (data.getRequestType().equals("mygroups/v3.0")
						&& requestObject.getRequestType().equals("mygroups/v3.0")) {
					UoloLogger.info("WebSocketService", "JSON_MY_GROUPS request exists. Don't add");
					ignoreRequest = true;
					break;
				} else if (data.getRequestType().equals("updatedevicedetail/v3.0")
						&& requestObject.getRequestType().equals("updatedevicedetail/v3.0")) {
					key = data.getId();
					break;
				} else if (data.getRequestType().equals("edit_user/v3.0")
						&& requestObject.getRequestType().equals("edit_user/v3.0")) {
					key = data.getId();
					break;
				} else if (data.getRequestType().equals("new_token/v3.0")
						&& requestObject.getRequestType().equals("new_token/v3.0")) {
					UoloLogger.info("WebSocketService", "REQUEST_NEW_TOKEN request exists. Don't add");
					ignoreRequest = true;
					break;
				}
				UoloLogger.info("WebSocketService", "new request " + requestObject.getRequestType());
			}catch(Exception e){
				UoloLogger.info("WebSocketService", e.toString());
				Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
			}
		}


		// key holds the queued updatedevicedetail or edit_user request that this newer one
		// replaces.
		if (!ignoreRequest) {
			if (key != null) {
				requestQueue.remove(key);
				UoloLogger.info("WebSocketService", "update devices details removed from queue");
			}
			// The queue is keyed by getId(). completeRequestById matches on the response's
			// "requestid" field, so an entry is completed only when the two values are equal.
			requestQueue.put(requestObject.getId(), requestObject);
			UoloLogger.info("WebSocketService", "queue size: "+String.valueOf(requestQueue.size()));
			return true;
		}

		return false;
	}

	private void sendRequest(RequestObject requestObject, boolean fromQueue) {
		// fromQueue true skips enqueueRequest. Requests coming from sendQueuedRequests are already
		// queued. requestUsersDetail and requestUsersById also pass true, so their requests are
		// not kept anywhere if the socket is down at this moment.
		if ( fromQueue || enqueueRequest(requestObject, true)){
			UoloLogger.info("WebSocketService", "checking connection && loginDetails in sendData");	
			boolean isOpen = false;

			if (socketClient != null) {
				isOpen = isConnectionAlive();
			}

			// Nothing is written to the socket until login details are fetched. Until then a
			// queued request waits and a login-details fetch is started instead. A request that
			// was not queued is simply not sent.
			if (socketClient != null && isOpen && loginDetailsFetched) {

				UoloLogger.info("WebSocketService", "Login Details are fetched");
				// lastSentAt is stamped before the test switches and before the send. A blocked or
				// failing send therefore still counts toward the 15 s skip in sendQueuedRequests.
				requestObject.setLastSentAt(new Date());

				if(blockCreateGroup && requestObject.getRequestType().equals("create_group/v3.0")){
					UoloLogger.error("WebSocketService", "blocking create group requests");
				}else if(blockJoinGroup && requestObject.getRequestType().equals("join_group/v3.0")){
					UoloLogger.error("WebSocketService", "blocking join group requests");
				}else if(blockLogOut && requestObject.getRequestType().equals("updatedevicedetail/v3.0")){
					UoloLogger.error("WebSocketService", "blocking log out");
				}else{	
					if(injectInvalidToken) {
						UoloLogger.error("WebSocketService", "providing invalid token");
						String data = requestObject.getData();
						
    				    JSONObject dataObject = null;
    					try {
    						dataObject = new JSONObject(data);
    				
    				    	String token = dataObject.getString("token").substring(4);
    				   	 	dataObject.put("token", token);	
    				   	 	data = dataObject.toString();	
    				   	 	requestObject.setData(data);
    					} catch (JSONException e) {
    						UoloLogger.logException("WebSocketService", "JSONException", e);
							Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
    						return;    						
    					}			    				   		    				
					}
					
					if(blockMakeAdmin && requestObject.getRequestType().equals("make_admin/v3.0")){
						UoloLogger.error("WebSocketService", "blocking make admin requests.");
					}else if(blockLeaveGroup && requestObject.getRequestType().equals("leave_group/v3.0")){
						UoloLogger.error("WebSocketService", "blocking remove user requests.");
					}else{
						UoloLogger.info("WebSocketService", "sending to server " + requestObject.getData());
						UoloLogger.info("WebSocketService", "at time " + new Date().toString());

						String message = "";
						try {
                            message = NoteUtils.putLoginParametersIfNotPresent(getBaseContext(), requestObject.getData());
                            UoloLogger.info("sending from .send() " , message);

                            // The message is sent only when login_id is present after
                            // putLoginParametersIfNotPresent. Otherwise the request stays queued
                            // and is tried again on the next flush.
                            if (new JSONObject(message).has("login_id")) {
                                socketClient.send(message);
                            } else {
                            	UoloLogger.info("WebSocketService", "LOGIN_ID not found. Hence request not sent to server..");
                            }
                        } catch (AssertionError e) {
                            UoloLogger.logThrowable("WebSocketService", "AssertionError", e);
                            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), e, message).toString()));
                            // After a send error the client reference is dropped. connectWebSocket
                            // then skips its liveness checks and builds a fresh client.
                            socketClient = null;
                            connectWebSocket();
                        } catch(Exception e)    {
                            UoloLogger.logException("WebSocketService", "Exception", e);
							
							UoloLogger.error("WebSocketService", new Gson().toJson(requestObject).toString());
                            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, new Gson().toJson(requestObject).toString()).toString()));

                            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(), e, message).toString()));
                            socketClient = null;
                            connectWebSocket();
                        }
                    }
				}
			} else {
				if(!loginDetailsFetched){
					fetchLoginDetails();
					UoloLogger.info("WebSocketService", "Login Details are not fetched yet");
				}else{
					connectWebSocket();
					UoloLogger.error("WebSocketService", "websocket is null");
				}
			}
		}else{
			UoloLogger.info("WebSocketService", "request not added");
		}
	}

	private void handleServerMessage(String message) {
		UoloLogger.info("WebSocketService", "data received: "+message);

		try {
			JSONObject object = new JSONObject(message);

			// A message without both "request" and "success" is ignored and completes nothing. Any
			// request it answered stays queued and is resent by a later flush.
			if (object.has("request") && object.has("success")) {
				if (object.getInt("success")==0) {
					UoloLogger.error("WebSocketService", "success is 0");
					// Without response_code nothing is completed. The request stays queued and
					// goes out again on a later flush.
					if(!object.has("response_code")){
						UoloLogger.error("WebSocketService", "response code is not present");
					}else{
					
                    int responseCode = object.getInt("response_code");
                    // A 502 does not complete the request, so it stays in requestQueue. When the
                    // new token arrives, handleNewToken writes it into every queued request and
                    // flushes the queue, which resends this one.
                    if (responseCode==502) {
                        UoloLogger.error("WebSocketService", "token has expired. Get new token");
                        
                        AppNoteUtils.requestNewToken(loggedInUser);
                   
                    } else {
                    if(responseCode == 512){
                    	// 512 completes the request and posts SuccessEvent(3) 500 ms later.
                    	completeRequestById(message);
                    	handler.postDelayed(new Runnable() {
            				@Override
            				public void run() {				
            					EventBus.getDefault().post(new SuccessEvent(3));	
            				}
            			}, 500 );
                    } else if ((responseCode == 503) || (responseCode == 501)) {
                        
                        UoloLogger.info("WebSocketService", "wrong request s cenario");
                        
                        String requestId = object.getString("requestid");

                        //mark note as failed
                        String errormsg = "";
                        try {
                        	if(object.has("errmsg"))
                        		errormsg = object.getString("errmsg");
                        	
                        	// 503 and 501 mark the note behind this requestid as failed, with the
                        	// server's errmsg or "" when it is absent. The request is then
                        	// completed so it is never resent.
                        	NoteUtils.markNoteAsFailed(noteRepository, requestId, errormsg);
                        	
                        	ServerRequest req = serverRequestRepository.getRequestById(requestId);
                       	 
							Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),new Exception("WRONG_REQUEST || INCORRECT_DATA"),message
										+ new Gson().toJson(req).toString()).toString()));
						}catch (Exception e) {
							UoloLogger.logException("WebSocketService", "exception", e);
							Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, message).toString()));
						}
                        
                       
                        completeRequestById(message);
                    } else if (responseCode == 603) {
                        try {
                            String requestId = object.getString("requestid");
                            UoloLogger.error("WebSocketService", "duplicate request");
                        	UoloLogger.info("WebSocketService", "test note data: " + message);                        
                        	new JSONObject(message);
                        	UoloLogger.info("WebSocketService", "test note request id: " + requestId);                           	
                        	UoloLogger.info("WebSocketService", "duplicate test note request id: " + requestId);
                        	
                        	Note note = noteRepository.getNote(requestId);
                        	if(note != null){		                        
		                        User user = userRepository.getUserById(note.composer_id);  		                    	
		                    	UoloLogger.info("WebSocketService", requestId);
		                        
		                    	String jsonString = AppNoteUtils.buildDuplicateNoteRequest(user, note, requestId);
		                    	UoloLogger.info("WebSocketService", jsonString);

		                    	if(jsonString != null && !jsonString.isEmpty()){
		                    		EventBus.getDefault().post(new WebSocketRequestEvent(2, jsonString)); 
		                    		UoloLogger.info("WebSocketService", jsonString);
		                    		// The duplicate request is completed only after the
		                    		// replacement request has been built and posted. If the note
		                    		// is missing or the built JSON is empty, the original stays
		                    		// queued.
		                    		completeRequestById(message);
		                    	}
                        	}
						} catch (Exception e) {
							UoloLogger.info("WebSocketService", "duplicate "+e.toString());
							Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),new Exception("nothing to worry " +
									e.toString() + " " + message), null).toString()));

						}

                    } else {
                        // retry the note up to 3 times
                        try {
                            String requestId = object.getString("requestid");
                            UoloLogger.info("WebSocketService", "Inside "+ responseCode);
                            UoloLogger.info("WebSocketService", "test noste request id: " + requestId);
                            if(noteRepository.getNote(requestId)!=null) {
                                Note note = noteRepository.getNote(requestId);
	                            // retry_count values 0 to 3 still retry, so a note is resent at
	                            // most four times. The fifth failure, with retry_count 4, reaches
	                            // the give-up branch below.
	                            if (note.retry_count <= 3) {
	                                UoloLogger.info("WebSocketService", "No of Retry: " + note.retry_count +" "+note.message);
	                                noteRepository.deleteNote(note);
									// The note is deleted above and saved again under a new
									// local_id and id taken from the current time in milliseconds,
									// with its retry count raised by one.
									note.local_id = String.valueOf(new Date().getTime());
									note.id = note.local_id;
	                                note.retry_count = note.retry_count + 1;
	
									if (object.has("errmsg"))
										note.errormessage = object.getString("errmsg");
	                                
	                                // 611 skips the resend. retry_count is forced to 4 so any
	                                // later failure also lands in the give-up branch, and the note
	                                // is reported through NewMyNoteEvent with the failure flag.
	                                if(responseCode!=611) {
	                    				noteRepository.saveNote(note);
	                                    switch (note.note_type) {
	                                        case 1:
	                                        case 2:
	                                        case 4:
	
	                                            //resend text, checklist and event notes
	                                            User user = userRepository.getUserById(note.composer_id);
	
	                                            JSONObject retryRequest;
												try {
	                                                retryRequest = NoteUtils.getBaseRequest(user, note, getBaseContext());
	                                                retryRequest.put("request", "compose_note/v3.0");
	                                                retryRequest.put("version", "3.0");
	                                                retryRequest.put("composer_id", note.composer_id);
	                                                retryRequest.put("note", NoteUtils.getNoteRequestData(note));
	                                            } catch (JSONException e) {
	                                                UoloLogger.logException("WebSocketService", "JSONException", e);
													Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
	                                                // A JSON failure returns from handleServerMessage
	                                                // and skips completeRequestById below, so the failed
	                                                // request stays queued.
	                                                return;
	                                            }
	                                            eventBus.post(new WebSocketRequestEvent(2, retryRequest.toString()));
	                                            break;

	                                        default:
	                                            break;
	                                    }
	                                } else{
	                                		//give up retrying
											note.retry_count = 4;
	                                		noteRepository.saveNote(note);
	                                		eventBus.post(new NewMyNoteEvent(note,true));	
	                                }
	                            } else {
	                                //give up retrying
									noteRepository.saveNote(note);
	                                eventBus.post(new NewMyNoteEvent(note, true));
	                            }
                            }
                            completeRequestById(message);
                        } catch (Exception e) {
                            UoloLogger.info("WebSocketService", "duplicate "+e.toString());
                            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),new Exception(e.toString() + " "+message), null).toString()));
                        }
                    }

					String requestName = object.getString("request");
					UoloLogger.info("WebSocketService", "check for request: "+requestName);

					// A failed new_token request means the token cannot be renewed. The user is
					// logged out on the server and then locally through logoutCallback.
					if (requestName.equals("new_token/v3.0")) {
						UoloLogger.error("WebSocketService", "failed to get new token. Force Log out");
						NoteUtils.sendEventHit("Logout","Logout","Server Logout", "Server Force Logout", App.getContext());
						requestServerLogout();
					} else if (requestName.equals("join_group/v3.0")) {
						// A failed join_group is still reported through response event 44, the
						// same type the success branch uses, and then completed.
						eventBus.post(new WebSocketResponseEvent(44, object.toString()));
						completeRequestById(object.toString());
					}
                    }
                    }
				}
				else {
					String requestName = object.getString("request");
					if (requestName.equals("compose_note/v3.0")) {
						saveMyNotes(new JSONObject(object.toString()));
					} else if (requestName.equals("notes/v3.2")) {
						saveFetchedNotes(new JSONObject(object.toString()));
					} else if (requestName.equals("join_group/v3.0")) {
						eventBus.post(new WebSocketResponseEvent(44, message));

					} else if (requestName.equals("updatedevicedetail/v3.0") || requestName.equals("updatedeviceid")) {
						eventBus.post(new WebSocketResponseEvent(2, message));

					} else if (requestName.equals("update_notes/v3.1") || requestName.equals("update_note")) {
						UoloLogger.info("WebSocketService", "update note event");
						UoloLogger.info("WebSocketService", "response: " + object.toString());
						markNotesUpdated(new JSONObject(object.toString()));

					} else if (requestName.equals("retrieve_notes")) {
						UoloLogger.info("WebSocketService", "data: " + object.toString());
						handleRetrievedNotes(new JSONObject(object.toString()));

					} else if (requestName.equals("leave_group/v3.0")) {
						eventBus.post(new ResponseEvent(1, object.toString()));
						UoloLogger.info("WebSocketService", "leave group event posted");

					} else if (requestName.equals("group_details/v3.0")) {
						saveGroupDetails(new JSONObject(object.toString()));
						UoloLogger.info("WebSocketService", "update group details");

					} else if (requestName.equals("duplicate_note/v3.0")) {
						UoloLogger.info("WebSocketService", "get Duplicate Notes " + object.toString());
						saveDuplicateNotes(new JSONObject(object.toString()));

					} else if (requestName.equals("usersdetail/v3.0")) {
						saveUsersDetail(new JSONObject(object.toString()));
						UoloLogger.info("WebSocketService", "save users data");

					} else if (requestName.equals("mygroups/v3.0")) {
						saveMyGroups(new JSONObject(object.toString()));

					} else if (requestName.equals("notes_stat/v3.0")) {
						eventBus.post(new WebSocketResponseEvent(43, object.toString()));

					} else if (requestName.equals("create_group/v3.0")) {
						eventBus.post(new WebSocketResponseEvent(45, object.toString()));

					} else if (requestName.equals("new_token/v3.0")) {
						UoloLogger.info("WebSocketService", "new token received");
						handleNewToken(new JSONObject(object.toString()));

					} else if (requestName.equals("edit_profileinfo")) {
						UoloLogger.info("WebSocketService", "profile updated");
						eventBus.post(new WebSocketResponseEvent(49, object.toString()));

					} else if (requestName.equals("get_updated_users/v3.0")) {
						UoloLogger.info("WebSocketService", "get updated users");
						saveUpdatedUsers(new JSONObject(object.toString()));

					} else if (requestName.equals("refresh_me/v3.0")) {
						UoloLogger.info("WebSocketService", "refresh_me");
						saveSelfDetails(new JSONObject(object.toString()));
						PeriodicJobsUtil.updateSyncFrequency(App.getContext());
					
					} else if (requestName.equals("get_updated_groups/v3.0")){
						UoloLogger.info("WebSocketService", "get updated groups");
						saveUpdatedGroups(new JSONObject(object.toString()));

					} else if (requestName.equals("share_location")){
						UoloLogger.info("WebSocketService", "location shared");							
						eventBus.post(new LocationServiceResponseEvent(2));
					} else if (requestName.equals("make_admin/v3.0")){
						UoloLogger.info("WebSocketService", "make admin response");							
						eventBus.post(new ResponseEvent(3, object.toString()));
					} else if(requestName.equals("delete_scheduled_notes/v3.0")){
						handleDeleteScheduledNotes(object);
						UoloLogger.info("WebSocketService", "Posting success event");
						handler.postDelayed(new Runnable() {
		    				@Override
		    				public void run() {				
		    					EventBus.getDefault().post(new SuccessEvent(2));	
		    				}
		    			}, 500);
					}else if(requestName.equals("multiple_groups_details/v3.0")){
						saveMyGroups(new JSONObject(object.toString()));
					}else if(requestName.equals("appinstalls/v3.0")){
						UoloLogger.info("WebSocketService", "App installs data " + object.toString());
						new AppInstallsRepository(App.getContext()).clearAll();
					}else{
						UoloLogger.error("WebSocketService", "unknown request : "+requestName);
					}
				// Every success response is completed here after its handler runs, whatever the
				// request name, unknown names included. Where a handler already completed it, as
				// saveFetchedNotes does, this second call finds nothing and only logs "request not
				// found".
				completeRequestById(message);
			}
			}
		} catch (JSONException e) {
			UoloLogger.logException("WebSocketService", "JSONException", e);
			Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, message).toString()));
		}
	}

	/**
	 * Uses the original queued request, not the response, to learn which notes were deleted. Each
	 * listed group id is cut out of that note's channel_id. The queued entry is removed here, so
	 * the later completeRequestById call finds nothing.
	 */
	private void handleDeleteScheduledNotes(JSONObject object) {
		
		try{
			String lid = object.getString("requestid");
			RequestObject data = requestQueue.remove(lid);

			if(data != null) {
				JSONObject obj = new JSONObject(data.getData());
				JSONArray array = obj.getJSONArray("notes");

				for(int i = 0; i < array.length(); i++) {
					String noteid = array.getJSONObject(i).getString("id");
					String groupId = array.getJSONObject(i).getString("group_id");
					
					Note note = noteRepository.getNote(noteid);

					if(note != null) {
						// Only list entries equal to groupId are removed from the comma list.
						List<String> remainingIds = new ArrayList<>();
						for (String part : note.channel_id.split(",", -1)) {
							if (!part.trim().equals(groupId)) {
								remainingIds.add(part);
							}
						}
						note.channel_id = TextUtils.join(",", remainingIds);
						noteRepository.updateNote(note);
						UoloLogger.info("WebSocketService", "note is null delte schedule note - updated " + noteid);					
					} else {
						UoloLogger.info("WebSocketService", "note is null delte schedule note " + noteid);							
					}
					
				}
			} else {
				UoloLogger.info("WebSocketService", "requestObject is null delte schedule note " + lid);
			}

		}catch (Exception e){
			UoloLogger.error("WebSocketService", e.toString());
		}
	}

	private void requestServerLogout() {
		UoloLogger.info("WebSocketService", "makeLogOutRequestToServer");
		logoutFromServer();
	}

	/**
	 * Handles the server's answer to compose_note. Deleted notes are removed. Each local draft
	 * found by local_id is replaced by the server's note, which keeps the draft's fb_share_status
	 * and local_id and is saved as sent and read.
	 */
	private void saveMyNotes(JSONObject object) throws JSONException {
		int tempCount = 0;
		UoloLogger.info("WebSocketService", "saveMyNotesData");
		List<Note> notes = NoteUtils.getNotes(App.getContext(), object.getJSONObject("response"), false);

		Iterator<Note> itr = notes.iterator();
		while (itr.hasNext()) {
			Note note = itr.next();
			if (note.systemIsDeleted) {
				UoloLogger.error("WebSocketService", "Deleting note..");
				noteRepository.deleteNote(note);
				itr.remove();
			}
		}

		Set<String> localIdsboolean = new HashSet<>();
		for (Note note : notes) {
			UoloLogger.info("WebSocketService", "id: "+note.id);
			UoloLogger.info("WebSocketService", "local_id: "+note.local_id);

			if (note.local_id != null && !note.local_id.isEmpty()) {
				Note mylocalnote = noteRepository.getNote(note.local_id);
				if (mylocalnote != null) {
					UoloLogger.info("WebSocketService", "Delete local note: "+mylocalnote.id + " " + mylocalnote.title );
					note.fb_share_status = mylocalnote.fb_share_status;
					note.local_id = mylocalnote.local_id;
					noteRepository.deleteNote(mylocalnote);
				}
			}

			UoloLogger.info("WebSocketService", "mtype: "+note.mtype + " 2");
			if (note.mtype == 2) {
				// For individual notes, channel_id becomes creator id, comma, recipient id. For
				// example, creator "u1" and recipient "u2" give "u1,u2".
				note.channel_id = note.systemCreatedBy + "," +
						note.recipient_id;
				tempCount = tempCount + createChannelsForNote(note);

			}

			if(tempCount > 0) {
				userRepository.updateUser(loggedInUser);
				loadLoggedInUser();
				eventBus.post(new WebSocketResponseEvent(42, ""));
			}

			//start the downloader for voice notes
			if (note.note_type == 6) {
				Intent intent = new Intent(this, MediaDownloaderService.class);
				this.startService(intent);
			}

			UoloLogger.info("WebSocketService", "FacebookShare Status : " + note.fb_share_status);
			note.state = 1;
			note.read_status = 1;
			if(note.fb_share_status == 1) {
				// A Facebook share is started at most once per local_id within one response, even
				// when several notes carry that local_id.
				if(localIdsboolean.add(note.local_id)){
					UoloLogger.info("WebSocketService", "Facebook first request " + note.local_id);
					sendFacebookShare(note);
				} else {
					UoloLogger.info("WebSocketService", "Facebook already present " + note.local_id);
				}
			}
			noteRepository.saveNote(note);
			eventBus.post(new NewMyNoteEvent(note));
			
		}
	}

	/**
	 * Handles the duplicate_note answer. An empty result means the server returned no copy, so the
	 * local note behind lid is retried like a failed send. Otherwise the server copies replace the
	 * local note and take over its local media path.
	 */
	private void saveDuplicateNotes(JSONObject object) throws JSONException {
        int tempCount = 0;
        UoloLogger.info("WebSocketService", "saveDuplicateNotesData");

        List<Note> notes = NoteUtils.getNotesFromJSON(object.getJSONObject("response").getJSONArray("data"), App.getContext(), false);
        String lid = object.getString("lid");
        
        if (notes.isEmpty()){
        	Note note = noteRepository.getNote(lid);
            // Same limit as in handleServerMessage: retry_count 0 to 3 resends, and anything
            // higher gives up.
            if (note == null) {
                UoloLogger.error("WebSocketService", "duplicate note not found locally " + lid);
            } else if (note.retry_count <= 3) {
                UoloLogger.info("WebSocketService", "No of Retry: " + note.retry_count +" "+note.message);
                noteRepository.deleteNote(note);
                note.local_id = String.valueOf(new Date().getTime());
                note.id = note.local_id;
                
                note.retry_count = note.retry_count + 1;

                noteRepository.saveNote(note);
	            switch (note.note_type) {
	                case 1:
	                case 2:
	                case 4:
	
	                    //resend text, checklist and event notes
	                    User user = userRepository.getUserById(note.composer_id);
	
                        JSONObject retryRequest;
                        try {
                            retryRequest = NoteUtils.getBaseRequest(user, note, getBaseContext());
                            retryRequest.put("request", "compose_note/v3.0");
                            retryRequest.put("version", "3.0");
                            retryRequest.put("composer_id", note.composer_id);
                            retryRequest.put("note", NoteUtils.getNoteRequestData(note));
                        } catch (JSONException e) {
                            UoloLogger.logException("WebSocketService", "JSONException", e);
							Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
                            return;
                        }
                        eventBus.post(new WebSocketRequestEvent(2, retryRequest.toString()));
	                    break;
	
	                // Media notes (image, voice, PDF and video, per buildNoteMessage) go back to
	                // the uploader instead of being resent from here.
	                case 3:
	                    eventBus.post(new MediaUploaderEvent(note, 1));
	                    break;
	
	                case 6:
	                    eventBus.post(new MediaUploaderEvent(note, 1));
	                    break;
	
	                case 7:
	                    eventBus.post(new MediaUploaderEvent(note, 1));
	                    break;
	
	                case 8:
	                    eventBus.post(new MediaUploaderEvent(note, 1));
	                    break;

	                default:
	                    break;
	            }
            } else {
                //give up retrying
                noteRepository.saveNote(note);
                eventBus.post(new NewMyNoteEvent(note, true));
            }
        } else {
            Iterator<Note> itr = notes.iterator();
            while (itr.hasNext()) {
                Note note = itr.next();
                if (note.systemIsDeleted) {
                    UoloLogger.error("WebSocketService", "Deleting note..");
                    noteRepository.deleteNote(note);
                    itr.remove();
                }
            }

	        for (Note note : notes) {
	            UoloLogger.info("WebSocketService", "id: " + note.id);
	            UoloLogger.info("WebSocketService", "local_id: " + lid);
	            // mediapath carries the local file path from the deleted local note over to the
	            // server copy. It stays "" when the local note had none.
	            String mediapath= "";
	
	            if (lid != null && !lid.isEmpty()) {
	                Note mylocalnote = noteRepository.getNote(lid);
	                if (mylocalnote != null && mylocalnote.mmpath_local != null) {
	                	mediapath = mylocalnote.mmpath_local;
	                }
	                if (mylocalnote != null) {
	                    UoloLogger.info("WebSocketService", "Delete local note: " + mylocalnote.id + " " + mylocalnote.title);             
	                    noteRepository.deleteNote(mylocalnote);
	                    eventBus.post(new NewMyNoteEvent());
	                }
	            }
	
	            UoloLogger.info("WebSocketService", "mtype: " + note.mtype + " 2");
	            if (note.mtype == 2) {
	                note.channel_id = note.systemCreatedBy + "," +
	                        note.recipient_id;
	                tempCount = tempCount + createChannelsForNote(note);
	
	            }
	
	            if (tempCount > 0) {
	                userRepository.updateUser(loggedInUser);
	                loadLoggedInUser();
	                eventBus.post(new WebSocketResponseEvent(42, ""));
	            }
	
	            // A row that already has the server id is updated in place. Otherwise the parsed
	            // note is saved as new, and both paths end sent and read.
	            if(note.id != null && !note.id.isEmpty()){
	                Note mynote = noteRepository.getNote(note.id);
	                if (mynote != null) {
		                mynote.state = 1;
		                mynote.read_status = 1;
		                try { 
			                if(mediapath==null){
			                	mynote.mmpath_local = "";
			                }else{
			                	mynote.mmpath_local = ""+mediapath;    
			                }
						} catch (Exception e) {
							UoloLogger.logException("WebSocketService", "exception", e);							
							Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
							mynote.mmpath_local = "";
						}
		                noteRepository.updateNote(mynote);
		                eventBus.post(new NewMyNoteEvent());
	                } else {
	                	note.state = 1;
		                note.read_status = 1;	                
		                note.mmpath_local = ""+mediapath; 
	                	noteRepository.saveNote(note);
		                eventBus.post(new NewMyNoteEvent(note));
	                }
	            }
			}
    	}
    }

	/**
	 * Handles one notes/v3.2 page in this order: feed count and story notification; drop deleted
	 * notes; create placeholders and request details for unknown groups and senders; mark old
	 * notes read; save; notify for new notes; store syncts; complete the request; then ask for the
	 * next page.
	 */
	private void saveFetchedNotes(JSONObject object) {
		// Notes created before this timestamp are treated as history: they are marked read and
		// never notified.
		long tsFirstNoteSession = NoteUtils.getFirstNoteTS(App.getContext());
		if (loggedInUser != null) {
			try{
				JSONObject response = object.getJSONObject("response");
				if(response.has("newstorycount")){	
                    String storyCount = response.getString("newstorycount");
					UoloLogger.info("WebSocketService", "Feed Count found " + storyCount);
					NoteUtils.setFeedUnreadCount(getBaseContext(), storyCount);
					EventBus.getDefault().post(new GroupListEvent(6, ""));

					if (response.has("storyinfo")) {
						JSONObject storyObject = response.getJSONObject("storyinfo");
						if (storyObject.getBoolean("show")) {
							String title, desc, img;
							boolean readLater;

							// Each optional story field falls back to a default when it is absent
							// or empty. A readlater value that is present but not a boolean throws
							// to the catch below, abandoning the rest of the page.
							if (storyObject.has("readlater") && !TextUtils.isEmpty(storyObject.getString("readlater"))) {
								readLater = storyObject.getBoolean("readlater");
							} else {
								readLater = false;
							}

							if (storyObject.has("title") && !TextUtils.isEmpty(storyObject.getString("title"))) {
								title = storyObject.getString("title");
							} else {
								title = "New stories available";
							}

							if (storyObject.has("desc") && !TextUtils.isEmpty(storyObject.getString("desc"))) {
								desc = storyObject.getString(("desc"));
							} else {
								desc = "click to read";
							}

							if (storyObject.has("img") && !TextUtils.isEmpty(storyObject.getString("img"))) {
								img = storyObject.getString("img");
							} else {
								img = "";
							}

                            String storyurl = "";
                            if (storyObject.has("url") && !TextUtils.isEmpty(storyObject.getString("url"))) {
                                storyurl = storyObject.getString("url");
                            }

							showNotification("new_story", title, desc, img, "", "", storyurl, readLater);
						}
					}

						
				}else{
					UoloLogger.info("WebSocketService", "Feed Count not found");
				}
                List<Note> notes = NoteUtils.getNotes(App.getContext(), response, false);

                int tempCount = 0;

                Iterator<Note> itr = notes.iterator();
                while (itr.hasNext()) {
                    Note note = itr.next();
                    if (note.systemIsDeleted) {
                        UoloLogger.error("WebSocketService", "Deleting note..");
                        noteRepository.deleteNote(note);
                        itr.remove();
                    }
                }

                //Add Missing channels
                List<String> existingChannels = new ChannelRepository(getBaseContext()).getAllChannelIds();
                boolean hasMissingChannels = false, hasMissingIndie = false;
                List<String> userIds = new ArrayList<>();
                List<String> channelStrings = new ArrayList<>();
                String channelId = null;

                for (Note note : notes) {
                    if (note.mtype == 1) {
                        String[] channelIds = note.channel_id.split(",");
                        for (String id : channelIds) {
                            channelId = id.trim();
                            UoloLogger.info("WebSocketService", channelId);
                            // A missing group gets a placeholder row at once. Its real details
                            // come from the single multiple_groups_details request below.
                            if (!TextUtils.isEmpty(channelId) && !existingChannels.contains(channelId)) {
                                hasMissingChannels = true;
                                channelStrings.add(channelId);
                                Channel missingChannel = NoteUtils.createGroup(channelId, loggedInUser.id);
                                channelRepository.createChannel(missingChannel);
                            }
                        }
                    }

                    if (note.mtype == 2) {
                        UoloLogger.info("WebSocketService", "individual note");
                        note.channel_id = note.systemCreatedBy + "," +
                                note.recipient_id;

                        if (!userRepository.userExists(note.systemCreatedBy)) {
                            hasMissingIndie = true;
                            userIds.add(note.systemCreatedBy);
                        }

                        tempCount = createChannelsForNote(note) + tempCount;
                        UoloLogger.info("WebSocketService", "tempCount: " + tempCount);
                    }

                    UoloLogger.info("WebSocketService", "temp count : " + tempCount);
                    UoloLogger.info("WebSocketService", "Timestamps :: " + note.systemCreatedAt.getTime() + " => sharedprefs time : " + tsFirstNoteSession);
                    if (note.systemCreatedAt.getTime() < tsFirstNoteSession) {
                        note.read_status = 1;
                        UoloLogger.info("WebSocketService", "Previous note received making note as read");

                    }
                    // Every note of a fetched page gets state 2. Notes confirmed through
                    // saveMyNotes get state 1.
                    note.state = 2;
                }

                if (hasMissingChannels) {
                    UoloLogger.info("WebSocketService", "group is missing...");
                    requestMultipleGroups(TextUtils.join(",", channelStrings));
                    requestSelfDetails();
                }

                if (hasMissingIndie) {
                    UoloLogger.info("WebSocketService", "user is missing...");
                    requestUsersDetail(userIds);
                }

                if (tempCount > 0) {
                    UoloLogger.info("WebSocketService", "update loggedInUser");
                    userRepository.updateUser(loggedInUser);
                    loadLoggedInUser();
                    eventBus.post(new WebSocketResponseEvent(42, ""));
                }

                //getting notes list with notes updated only
                List<Note> savedNotes = noteRepository.insertOrUpdateNotes(notes);
                // Only saved notes created at or after the first-note timestamp join pendingNotes.
                for (Note note : savedNotes) {
                    UoloLogger.info("WebSocketService", note.systemCreatedAt.getTime() + " " + tsFirstNoteSession);
                    // pendingNotes accumulates across pages and fetches and shrinks only through
                    // NotificationCommunicationEvent type 1 or logout. The grouped notification
                    // therefore counts all of them.
                    if (note.systemCreatedAt.getTime() >= tsFirstNoteSession) {
                        pendingNotes.add(note);
                    } else {
                        UoloLogger.info("WebSocketService", "Past note is received");
                    }
                }

                // When only past notes were saved, the notification is still rebuilt from the
                // existing pendingNotes. With nothing pending, showNotesNotification returns
                // without posting.
                if(savedNotes.size() > 0) {   
                	showNotesNotification(pendingNotes, true);
                }
                eventBus.post(new IncomingNoteEvent(String.valueOf(savedNotes.size()), savedNotes.size()));

                // syncts is stored only when present. Without it, the next fetch reuses the last
                // stored value.
                if (response.has("syncts")) {

                    lastSyncTimestamp = response.getString("syncts");
                    NoteUtils.setLastTimeSyncFlag(App.getContext(), lastSyncTimestamp);

                    UoloLogger.info("WebSocketService", "last ts from sf saveNotes call:: " + NoteUtils.getLastTimeSyncNotes(App.getContext()));
                    UoloLogger.info("WebSocketService", "sync ts response: " + lastSyncTimestamp);
                } else {
                    UoloLogger.error("WebSocketService", "lastsync is not present");
                }

                if (response.has("opinion")) {
                    JSONArray ja = response.getJSONArray("opinion");
                    UoloLogger.info("WebSocketService", "opinion: " + ja.toString());
                    noteRepository.updateUpvoteCounts(ja);
                }

                if (response.has("quesCount")) {
                    JSONArray ja = response.getJSONArray("quesCount");
                    UoloLogger.info("WebSocketService", "quesCount: " + ja.toString());
                    noteRepository.updateQuestionCounts(ja);
                }

                if (response.has("onetoone")) {
                    JSONArray jA = response.getJSONArray("onetoone");
                    UoloLogger.info("WebSocketService", "one to one: " + jA.toString());
                    noteRepository.updateReadTimestamps(jA);
                }

                // Completing the notes request before asking for the next page matters.
                // enqueueRequest drops a new notes/v3.2 request while another one is still queued.
                // Without this step, the follow-up fetch for more > 0 would be thrown away.
                completeRequestById(object.toString());

                //check if more flag is set
                int more = response.getInt("more");

                // more is read with getInt, so a response without it throws to the catch below.
                // The request was already completed above, so no further page is requested.
                if (more > 0)
                    fetchNotes(NoteUtils.moreFlag);

                UoloLogger.info("WebSocketService", "posting EVENT_RELOAD_GROUPS");
                eventBus.post(new WebSocketResponseEvent(42, ""));

                NotificationUtil.updateBadgeCount();

            } catch (Exception ex) {
                UoloLogger.error("WebSocketService", "JSONException " + NoteUtils.getStackTrace(ex));
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),ex, object.toString())));
            } catch (Error e) {
                UoloLogger.logThrowable("WebSocketService", "Error", e);
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, object.toString()).toString()));
            }
        }

	}

    /**
     * ids is a comma-joined list of group ids. A failure is only logged.
     */
    private void requestMultipleGroups(String ids) {
        try {
            JSONObject jsonObjectMyGroups = NoteUtils.getBaseRequest(loggedInUser, App.getContext());
            jsonObjectMyGroups.put("request", "multiple_groups_details/v3.0");
            jsonObjectMyGroups.put("group_ids", ids);

            RequestObject requestObject = new RequestObject(jsonObjectMyGroups.toString());
            sendRequest(requestObject, false);
        } catch (Exception e) {
            UoloLogger.info("WebSocketService", e.toString());
        }
    }

    /**
     * Returns 1 when a channel id was added to loggedInUser.individual_channels, and the caller
     * must then save the user; otherwise it returns 0. A sender gets the recipient's channel. A
     * recipient, or a parent of the recipient through child_references, gets the sender's channel.
     */
    private int createChannelsForNote(Note mynote) {

		if(loggedInUser != null) {
			UoloLogger.info("WebSocketService", "user id: "+loggedInUser.id);
			UoloLogger.info("WebSocketService", "created_by: "+mynote.systemCreatedBy);
			UoloLogger.info("WebSocketService", "recipient_id: "+mynote.recipient_id);            
			
			if (loggedInUser.id.equals(mynote.systemCreatedBy) &&
					!channelRepository.channelExists(mynote.recipient_id)) {
				if(!Arrays.asList(loggedInUser.individual_channels.split(",")).contains(mynote.recipient_id)){
					// individual_channels grows as ",id1,id2". loadLoggedInUser guarantees it is
					// not null before this append.
					loggedInUser.individual_channels += "," +
							mynote.recipient_id;						
				
					createIndividualChannel(mynote.recipient_id);
					return 1;
				}
			} else if ((loggedInUser.id.equals(mynote.recipient_id) ||
					(loggedInUser.child_references!=null && 
							loggedInUser.child_references.contains(mynote.recipient_id))) && 
							!channelRepository.channelExists(mynote.systemCreatedBy)) {
				UoloLogger.info("WebSocketService", "add channel to loggedInUser");
				loggedInUser.individual_channels += "," +
						mynote.systemCreatedBy;				
				
				createIndividualChannel(mynote.systemCreatedBy);
				return 1;
			}
		}
		return 0;
    }

    /**
     * An unknown user gets a placeholder row named "User" so the channel can be built.
     * saveUsersDetail later renames both the user and the channel.
     */
    private void createIndividualChannel(String id) {
    	UoloLogger.info("WebSocketService", "createIndividualChannel: "+id);
		
    	User user = userRepository.getUserById(id);
    	if(user == null){
    		UoloLogger.info("WebSocketService", "new user received");
    		user = new User();
    		user.id = id;
    		user.fname = "User";
    		user.lname = "";
    		user.systemCreatedAt = new Date();
    		user.systemUpdatedAt = new Date();
    		userRepository.insertUser(user);
    		UoloLogger.info("WebSocketService", "created new user");
    	}
    	
    	Channel indieChannel = NoteUtils.createIndividualChannel(loggedInUser, user);

    	// An existing channel is never overwritten here.
    	if (indieChannel == null || channelRepository.channelExists(indieChannel.id)) {
    		if(indieChannel == null)
    			UoloLogger.error("WebSocketService", "channel was null. not created");
    		else
    			UoloLogger.error("WebSocketService", "channel with same id already exists.");

    		return;
    	}
    	UoloLogger.info("WebSocketService", "create indie channel: " + indieChannel.id
    			+ " " + indieChannel.name);
    	UoloLogger.info("WebSocketService",
    			"channel create success: " + channelRepository.createChannel(indieChannel));
    }

    /**
     * Every request type is ignored while no logged-in user can be loaded. Types: -1 clears local
     * data, 0 tests the connection, 1 connects, 2 sends the JSON in getData(), 3 reloads the user,
     * 4 completes by a raw response, 5 fetches notes for a source, 6 refreshes self, groups and
     * users, and 7 logs out on the server.
     */
    public void onEvent(WebSocketRequestEvent event) {
    	
    	if (loggedInUser != null || loadLoggedInUser()) {
	    	UoloLogger.info("WebSocketService", "received event - "+event.getData());
	    	
	    	switch (event.getType()) {
	    	case -1:
	    		clearUserData();
	    		break;
	    	case 0:
	    		handleConnectionTest();
	    		break;
	    	case 1:
	    		connectWebSocket();
	    		break;
	    	case 2:
	    		sendRequest(new RequestObject(event.getData()), false);
	    		break;
	    	case 3:
	    		loadLoggedInUser();
	    		break;
	    	case 4:
	    		dequeueRequest(event.getData());
	    		break;
	    	case 5:
	    		fetchNotes(event.data);
	    		break;
	    	case 6:
	    		requestSelfDetails();
	    		requestUpdatedGroups();
	    		requestUpdatedUsers();
	    		break;
	    	case 7:
	    		logoutFromServer();
	    		break;
	    	default:
	    		UoloLogger.error("WebSocketService", "Unknown Request Event: "+String.valueOf(event.getType()));
	    		break;
	    	}
    	}
    }
    
    //handle GCM event
    public void onEvent(GCMIntentServiceEvent event) {
    	UoloLogger.info("WebSocketService", "event received");
    	// A message whose sender id differs from the expected constant is logged and dropped
    	// before any other field is read.
    	if (!event.getFrom().equals("YOUR_GCM_SENDER_ID")) {
    		UoloLogger.error("WebSocketService", "unknown sender: "+event.getFrom());
    		Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),new Exception
							("sender Id conflit YOUR_GCM_SENDER_ID " + event.getFrom()), null).toString()));
    		return;
    	}
    	
    	if (event.getEventName() == null) {
    		UoloLogger.error("WebSocketService", "null event");
    		return;
    	}
    	UoloLogger.info("WebSocketService", "Event = " + event.getEventName());
    	// user_engage, new_story and new_discussion are separate ifs outside the else-if chain
    	// below, each with its own catch.
    	if (event.getEventName().equals("user_engage")) {
	        
	        try {
	            UoloLogger.info("WebSocketService", "start");
	            UserEngagementEvent engagementEvent = new UserEngagementEvent(event.getPayload());
	            showNotification(engagementEvent.getActionName(), engagementEvent.getTitle(), engagementEvent.getMessage(), engagementEvent.getMediaPath(), engagementEvent.getGroupId(), engagementEvent.getMessageId(), "", false);                
	        }catch(Exception e) {
	            UoloLogger.info("WebSocketService", e.toString());
	            UoloLogger.info("WebSocketService", event.getPayload().toString());
			
			Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),new Exception(e.toString() + " " + event.getPayload().toString()), "Device Id " + DeviceDetailsUtils.getDeviceIdWithFallback(App.getContext())).toString()));
	        }
		}

		if(event.getEventName().equals("new_story")) {
			try{
				UoloLogger.info("WebSocketService", "start");
				JSONObject dataObject = event.getPayload().getJSONObject("data").getJSONObject("msgdata");
				boolean readLater;
				if(dataObject.has("readlater")) {
					readLater = dataObject.getBoolean("readlater");
				} else {
					readLater = false;
				}

				String url;
				if(dataObject.has("url")) {
					url = dataObject.getString("url");
				} else {
					url = "";
				}
				
				showNotification("new_story",dataObject.getString("title"),dataObject.getString
								("msg"),
						dataObject.getString("mmpath"),"",dataObject.getString("id"), url,readLater);
			}catch(Exception e){
				UoloLogger.info("WebSocketService", e.toString());
	            UoloLogger.info("WebSocketService", event.getPayload().toString());
				Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),new
						Exception(e.toString() + " " + event.getPayload().toString()), "Device Id " + DeviceDetailsUtils.getDeviceIdWithFallback(App.getContext())).toString()));
			}
		}
		//New Discussion Notifications
		if(event.getEventName().equals("new_discussion")) {
			try{

				// With community disabled, FeedEvent(2) is posted and the notification below is
				// still built.
				if(!NoteUtils.isCommunityEnabled(getLoggedInUser())) {
					eventBus.post(new FeedEvent(2));
				}

				UoloLogger.info("WebSocketService", "start building notification for new discussion");
				JSONObject dataObject = event.getPayload().getJSONObject("data").getJSONObject("msgdata");
				UoloLogger.info("WebSocketService", "Data : "+ dataObject.toString());

				String questionId = dataObject.getString("questionid");
				String title = dataObject.getString("title");
				String message = dataObject.getString("msg");
        		// The result is unused, but the call throws when readlater is missing or not a
        		// boolean. That skips the unread count, the notification and the CommunityEvent.
        		dataObject.getBoolean("readlater");
              
                // The unread count is stored as the text "1+", not as a number.
                NoteUtils.setCommunityUnreadCount(App.getContext(), "1+");		
                EventBus.getDefault().post(new GroupListEvent(6, ""));

				showCommunityNotification(questionId, title, message);

				UoloLogger.info("WebSocketService", "Posting Community Event");
				eventBus.post(new CommunityEvent(1));
			}catch(Exception e){
				UoloLogger.info("WebSocketService", e.toString());
	            UoloLogger.info("WebSocketService", event.getPayload().toString());
				Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),new
						Exception(e.toString() + " " + event.getPayload().toString()), "Device Id " + DeviceDetailsUtils.getDeviceIdWithFallback(App.getContext())).toString()));
			}
		}

        if (event.getEventName().equals("event")) {
			sendEventTracking();
        } else if (event.getEventName().equals("app_install")) {
            UoloLogger.info("WebSocketService", "app_installs event " + event.data);

            EventBus.getDefault().post(new WebSocketRequestEvent(2, NoteUtils.getPackageInstallsRequest(loggedInUser, App.getContext(), event.data).toString()));
        } else if (event.getEventName().equals("ping")) {
            UoloLogger.info("WebSocketService", "ping event " + event.getPayload().toString());

            JSONObject object = NoteUtils.getPingRequest(loggedInUser, App.getContext(), event.getPayload());
			if (object != null) {
                EventBus.getDefault().post(new WebSocketRequestEvent(2, object.toString()));
            }
		} else if (event.getEventName().equals("new_notes")) {															
			UoloLogger.info("WebSocketService", "prepare notes request");
			// The acknowledgement is sent before the fetch, and only when the tracking flag is 1.
			if(NoteUtils.getTrackNotificationFlag(App.getContext()) == 1){
				UoloLogger.info("WebSocketService", "sending acknowledge");
				sendNotesAcknowledgement();
			}
			fetchNotes(NoteUtils.gcmNewNotes);			
		} else if (event.getEventName().equals("group_change")) {
			onChannelChanged(event.getPayload());
		} else if (event.getEventName().equals("new_version")) {
			int version;
			try {
				version = event.getPayload().getInt("version");
			} catch (JSONException e) {
				UoloLogger.logException("WebSocketService", "JSONException", e);
				Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
				return;
			}

			UpdateAppUtils updateAppUtils = UpdateAppUtils.getInstance();

			if (updateAppUtils == null) {
				updateAppUtils = UpdateAppUtils.init(this);
			}

			UoloLogger.info("WebSocketService", "trying to set new version: "+version);

			boolean status = updateAppUtils.saveVersion(version);

			UoloLogger.info("WebSocketService", "set new version for the app: "+String.valueOf(status));

			// The notification appears only when setNewVersion returns true.
			if (status) {
				showUpdateNotification();
			}
		} else if (event.getEventName().equals("refresh_me")) {
			requestSelfDetails();
			UoloLogger.info("WebSocketService", "refresh me event received making update groups call");
			requestUpdatedGroups();
			UoloLogger.info("WebSocketService", "refresh me event received making update users call");
			requestUpdatedUsers();

			if (NoteUtils.isCommunityEnabled(getLoggedInUser())) {
				UoloLogger.info("WebSocketService", "getting communities");
				requestCommunities();
				UoloLogger.info("WebSocketService", "getting Templates");
				requestTemplates();
			}
		} else if (event.getEventName().equals("refresh_allgroups")){
			requestUpdatedGroups();
		} else if (event.getEventName().equals("refresh_users")){
			requestUpdatedUsers();
		} else if (event.getEventName().equals("server_force_log_out")) {
			logoutFromServer();
		} else if (event.getEventName().equals("refresh_notes")){
			fetchNotes(NoteUtils.gcmRefresh);
		} else if (event.getEventName().equals("force_upgrade")){
			int version;
			try {
				version = event.getPayload().getInt("version");
			} catch (JSONException e) {
				UoloLogger.logException("WebSocketService", "JSONException", e);
				Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
				return;
			}

			UpdateAppUtils updateAppUtils = UpdateAppUtils.getInstance();
			if (updateAppUtils == null) {
				updateAppUtils = UpdateAppUtils.init(this);
			}

			UoloLogger.info("WebSocketService", "trying to set new version: "+version);

			boolean status = updateAppUtils.saveDataVersion(version);

			UoloLogger.info("WebSocketService", "set new version for the app: "+String.valueOf(status));

			if (status) {
				showForceUpgradeNotification();
			}
		} 
	}

	/**
	 * Communities and templates are fetched over HTTPS through Retrofit, not over the socket.
	 */
	private void requestCommunities(){
			initApi();
			JsonObject jsonObjectMyGroups = CommunityUtils.buildSyncCommunitiesParams(App.getContext());
			
			UoloLogger.info("WebSocketService", jsonObjectMyGroups.toString());
			notesApi.getCommunities(jsonObjectMyGroups, communitiesCallback);
	}

	private void requestTemplates(){
		initApi();
		JsonObject jsonObjectMyGroups = CommunityUtils.buildSyncTemplatesParams(App.getContext());

		UoloLogger.info("WebSocketService", jsonObjectMyGroups.toString());

		notesApi.getTemplates(jsonObjectMyGroups, templatesCallback);
	}


	/**
	 * Builds a notes/v3.2 request from the last sync point. Periodic calls are throttled to one
	 * per 1,500,000 ms (25 minutes). Other sources are not throttled, but enqueueRequest keeps
	 * only one notes request queued.
	 */
	private void fetchNotes(String sourceType) {
		if(loggedInUser != null || loadLoggedInUser() ) {
			if (sourceType.compareTo(NoteUtils.periodic) == 0) {
				if(new Date().getTime() - lastPeriodicFetchTime < 1500000) {
					UoloLogger.info("WebSocketService", "Skipping this periodic call. Last time made at " + new Date(lastPeriodicFetchTime));
					return;
				}
				lastPeriodicFetchTime = new Date().getTime();
				UoloLogger.info("WebSocketService", "GetNotesCall is Being made from source " + sourceType);
			}
			
			lastSyncTimestamp = NoteUtils.getLastTimeSyncNotes(App.getContext());
			UoloLogger.info("WebSocketService", "last ts from sf getNotes call:: " + lastSyncTimestamp);

			// The sync point falls back in order: the stored value, then the newest local note's
			// creation time as "yyyy-MM-dd HH:mm:ss", then "-1" when there are no notes or
			// formatting returned null.
			if (lastSyncTimestamp == null) {
				List<Note> Notes = noteRepository.getUnscheduledNotes(1L);
				if(Notes != null && Notes.size() > 0){
					Date lastNoteSyncTs = Notes.get(0).systemCreatedAt;
					lastSyncTimestamp = DateUtils.formatDate(lastNoteSyncTs,"yyyy-MM-dd HH:mm:ss");
					if(lastSyncTimestamp == null){
						lastSyncTimestamp = "-1";
					}
				}else{
					lastSyncTimestamp = "-1";
				}
			}

			UoloLogger.info("WebSocketService", "sync ts: " + lastSyncTimestamp);

			JSONObject jsonObjectRequest;
			try {
				jsonObjectRequest = NoteUtils.getBaseRequest(loggedInUser, App.getContext());
				jsonObjectRequest.put("request", "notes/v3.2");
				jsonObjectRequest.put("source", sourceType);
				jsonObjectRequest.put("version", "3.2");
				jsonObjectRequest.put("lastsyncts", lastSyncTimestamp);

				sendRequest(new RequestObject(jsonObjectRequest.toString()), false);

				UoloLogger.info("WebSocketService", "get notes data query sent");

			} catch (JSONException e) {
				UoloLogger.logException("WebSocketService", "JSONException", e);
				Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
			}
		}
	}

	private void onChannelChanged(JSONObject changeEvent) {
		String channelId;
		try {
			channelId = changeEvent.getString("channelid");
		} catch (JSONException e) {
			UoloLogger.logException("WebSocketService", "JSONException", e);
			Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
			return;
		}
		requestGroupDetails(channelId);
	}

	/**
	 * Reloads the user from the database on every call and returns when none is found.
	 */
	private void requestGroupDetails(String channelId) {
		if (!loadLoggedInUser()) {
			return;
		}

		// The subscription test is a substring match. Details are requested even for groups the
		// user is not subscribed to; the mismatch is only logged.
		if (!loggedInUser.subscribedChannels.contains(channelId)) {
			UoloLogger.error("WebSocketService", channelId + " doesn't concern this user");
			UoloLogger.error("WebSocketService", "but meh. get the data");
		}

		try {
			JSONObject requestObject = NoteUtils.getBaseRequest(loggedInUser, getBaseContext());
			requestObject.put("request", "group_details/v3.0");
			requestObject.put("group_id", channelId);

			RequestObject request = new RequestObject(requestObject.toString());
			sendRequest(request, false);
		} catch (JSONException e) {
			UoloLogger.logException("WebSocketService", "JSONException", e);
			Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
		}
	}

	/**
	 * Applies one group's details. It records the membership change, stores the group, updates the
	 * user's and children's channel lists, notifies, and fetches unknown members.
	 */
	private void saveGroupDetails(JSONObject object) {
		Set<String> userstobeSynced = new HashSet<>();
		try {
			if (object.getInt("success")!=1) {
				UoloLogger.error("WebSocketService", "success is not 1");
				return;
			}

			object = object.getJSONObject("response").getJSONObject("group");

			Channel channel = NoteUtils.parseChannel(object);
			if (channel == null || channel.id == null) {
				UoloLogger.error("WebSocketService", "unable to parse. return");
				return;
			}

			//Here we will check whether the channel is already there in the db or not
			if (channelRepository.channelExists(channel.id)){
				//if the group is deleted
				if(channel.isgroupdelted || channel.systemIsDeleted){
					// Codes stored here: 1 for a new group, 2 for a deleted group, 3 for added
					// members and 4 for removed members. Removed members use the key id plus "r",
					// so both changes for one group fit in the map.
					pendingChannelChanges.put(channel.id, new Pair<>(NoteUtils.getListOfIds(channel.subscribers), 2));
				}else{
					// Both diffs read the stored subscribers, so they must run before
					// updateChannel overwrites that row.
					userstobeSynced = addedSubscribers(channelRepository.getChannelById(channel.id).subscribers, channel.subscribers);
					if(userstobeSynced.size() > 0){
						pendingChannelChanges.put(channel.id, new Pair<>(userstobeSynced, 3));
					}
					
					Set <String> removed = removedSubscribers(channelRepository.getChannelById(channel.id).subscribers, channel.subscribers);
					if(removed.size() > 0){
						pendingChannelChanges.put(channel.id + "r", new Pair<>(removed, 4));
					}									
				}
				channelRepository.updateChannel(channel);
			}else{
				pendingChannelChanges.put(channel.id, new Pair<>(NoteUtils.getListOfIds(channel.subscribers), 1));
				channelRepository.createChannel(channel);
				// For a new group every subscriber is a candidate for a user-details fetch. For a
				// known group, only newly added members are.
				userstobeSynced = NoteUtils.getListOfIds(channel.subscribers);
			}

			boolean isUserIncluded = false;
			boolean includedViaChild = false;

			if(channel.subscribers.contains(loggedInUser.id)){
				isUserIncluded = true;
			}else{
				// Membership through a child counts as membership for the logged-in user.
				String[] childRefs = TextUtils.split(loggedInUser.child_references == null ? "" : loggedInUser.child_references, ",");
				for(String childRef : childRefs){
					if(  !childRef.isEmpty() && channel.subscribers.contains(childRef)){
						isUserIncluded = true;
						includedViaChild = true;
						break;
					}
				}
			}

			if(!isUserIncluded){
				UserObject userObject = new UserObject(loggedInUser, loggedInUser.id); 
				UoloLogger.info("WebSocketService", "new channels " + userObject.getAllChannels());
				// Removal acts only when the group was on the user's list. The id is removed from
				// the user and each child, the group's local notes are deleted, and a removal
				// notification is shown.
				if(userObject.getAllChannels().contains(channel.id)){
					userObject.removeSubscribedChannel(channel.id);
					userRepository.updateUserObject(userObject);
					noteRepository.deleteNotesByChannel(channel.id);
					loadLoggedInUser();
					String[] childRefs = TextUtils.split(loggedInUser.child_references == null ? "" : loggedInUser.child_references, ",");
					for(String childRef : childRefs){
						User child = userRepository.getUserById(childRef);    
						if(child != null){
							UserObject childObject = new UserObject(child, child.id); 
							if( childObject.getAllChannels().contains(channel.id)){
								childObject.removeSubscribedChannel(channel.id);
								userRepository.updateUserObject(childObject);
							}
						}

					}	

					showGroupDeletedNotification(channel);
				}			
			}else{
				UserObject userObject = new UserObject(loggedInUser, loggedInUser.id);
				if(!userObject.getAllChannels().contains(channel.id)){
					userObject.addSubscribedChannel(channel.id);
					userRepository.updateUserObject(userObject);	
					loadLoggedInUser();
					if(includedViaChild){
						String[] childRefs = TextUtils.split(loggedInUser.child_references, ",");
						for(String childRef : childRefs){
							if(  !childRef.isEmpty() && channel.subscribers.contains(childRef)){
								User child = userRepository.getUserById(childRef);
								if(child != null){
									// Child subscriptions keep the comma-terminated "id," format.
									child.subscribedChannels += channel.id + ",";
									userRepository.updateUser(child);
								}
							}
						}
					}

					showNewGroupNotification(channel);
				}
			}

			// The whole pendingChannelChanges map goes out with each event; this class only ever
			// adds to it.
			eventBus.post(new WebSocketResponseEvent(42, channel.id, pendingChannelChanges));	
			

			List<String> usersToFetch = new ArrayList<String>();

			for(String id : userstobeSynced){
				if (!userRepository.userExists(id)) {
					usersToFetch.add(id);
				}
			}

			// Users already stored are skipped, and only unknown ids are fetched.
			if(usersToFetch.isEmpty() || usersToFetch.size() == 0){
				UoloLogger.info("WebSocketService", "no new users");
			}else{				
				requestUsersDetail(usersToFetch);
			}

		} catch (JSONException e) {
			UoloLogger.logException("WebSocketService", "JSONException", e);
			Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
		}
	}

	/**
	 * Null and empty ids are dropped, and with none left no request is sent.
	 */
	private void requestUsersDetail(List<String> userIds) {
		if (loggedInUser == null) {
			UoloLogger.error("WebSocketService", "loggedin user is null");
			return;
		}

		JSONArray ids = new JSONArray();

		for(String id : userIds){
			if (id != null && !id.isEmpty()) {
				ids.put(id);
			}
		}
		
		if (ids.length() == 0) {
			UoloLogger.error("WebSocketService", "empty json array");
			return;
		}

		try {
			JSONObject object = NoteUtils.getBaseRequest(loggedInUser, App.getContext());
			object.put("request", "usersdetail/v3.0");
			List<JSONArray> requestGroups = NoteUtils.getSplitUserIdList(ids);
			UoloLogger.debug("WebSocketService", "sending request for " + requestGroups.size() + " no of new users");
			for (JSONArray array : requestGroups) {
				// The same JSONObject is reused, but toString takes a snapshot, so each chunk's
				// request carries only its own ids.
				object.put("userids", array);
				RequestObject requestObject = new RequestObject(object.toString());
				// true skips the queue. Chunks go out only if the socket is open now and are not
				// kept otherwise.
				sendRequest(requestObject, true);
			}
		} catch (JSONException e) {
			UoloLogger.logException("WebSocketService", "JSONException", e);
			Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
		}
	}

	private void requestSelfDetails(){
		UoloLogger.info("WebSocketService", "getSelfDataFromServer");

		// A failed load is only logged; the request is still built and sent.
		if (loggedInUser == null && !loadLoggedInUser()) {
			UoloLogger.error("WebSocketService", "failed to load logged in user");
		}

		try {
			JSONObject json = NoteUtils.getBaseRequest(loggedInUser, App.getContext());
			json.put("request", "refresh_me/v3.0");
			sendRequest(new RequestObject(json.toString()), false);
		} catch (JSONException e) {
			UoloLogger.logException("WebSocketService", "JSONException", e);
			Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
		}
	}

	/**
	 * The first decoded user is the account itself, and later entries are its child users.
	 */
	private void saveSelfDetails(JSONObject selfObj) {
		try {
			JSONObject response = selfObj.getJSONObject("response");

			List<User> userPair = NoteUtils.decodeLoginData(response, getBaseContext());

			if (userPair == null || userPair.isEmpty()) {
				return;
			}

			User user = userPair.get(0);

			if (user == null) {
				UoloLogger.error("WebSocketService", "parsed user is null");
				return;
			}

			// Saving the fetched login user
			if (userRepository.userExists(user.id)) {
				UoloLogger.info("WebSocketService", "update user : "+user.mobile1+" "+user.username);

				// A different id means another account is now logged in. Its row takes over the
				// previous user's GCM ids and becomes the stored logged-in id, and MainUserChanged
				// is posted.
				if (loggedInUser==null || !user.id.equals(loggedInUser.id)) {
					// the logged in user has changed
					loadLoggedInUser();
					user.gcm_id = loggedInUser.gcm_id;
					user.old_gcm_id = loggedInUser.old_gcm_id;
					userRepository.updateUser(user);

					NoteUtils.updateLoggedInUserId(App.getContext(), user.id);
					loadLoggedInUser();					
					EventBus.getDefault().post(new MainUserChanged());

				} else {
					// individual_channels is kept from the local record. subscribedChannels
					// becomes the union of the old and new lists, so refresh_me only ever adds
					// groups here; removals go through saveGroupDetails.
					user.individual_channels = loggedInUser.individual_channels;								
					
					String[] groups = user.subscribedChannels.split(",");

					UoloLogger.info("WebSocketService", "newSubScribedChannels - " + user.subscribedChannels);
					UoloLogger.info("WebSocketService", "OldSubscribedChannels - " + loggedInUser.subscribedChannels);	
					for(String group : groups){

						// indexOf is a substring check on the stored list.
						if(group.trim().length() > 0 && loggedInUser.subscribedChannels.indexOf(group) < 0){
							UoloLogger.info("WebSocketService", "make update groups true");
							// Keeps the comma-terminated format. "a," plus "b" gives "a,b,", and
							// "a" without a trailing comma plus "b" also gives "a,b,".
							if( loggedInUser.subscribedChannels.isEmpty()
									|| loggedInUser.subscribedChannels.charAt(loggedInUser.subscribedChannels.length() - 1) == ',' ) {
								loggedInUser.subscribedChannels +=  group + ",";
							} else {
								loggedInUser.subscribedChannels +=  "," + group + ",";
							}	
						}
					}

					user.subscribedChannels =loggedInUser.subscribedChannels;

					UoloLogger.info("WebSocketService", "AllNewSubscribedChannels - " + loggedInUser.subscribedChannels);										
					userRepository.updateUser(user);
				}
			} else {
				UoloLogger.info("WebSocketService", "create user : "+user.mobile1+" "+user.username);
				userRepository.insertUser(user);
			}

			//Student Table
			if(user.students != null){
				// Students without a pid are skipped; the others are inserted or updated by pid.
				StudentRepository repo = new StudentRepository(this);
				repo.clearDatabase();
				for(int i =0; i < user.students.size(); i++) {
				 	Student student = user.students.get(i);
				 	if(student != null && student.pid != null && !student.pid.isEmpty()) {
				 		if(repo.studentPidExists(student.pid))
							repo.updateStudent(student);
						else
							repo.insertStudent(student);
					}
			 	}
			}

			// save the child users
			for (int i=1; i<userPair.size(); i++) {
				User child = userPair.get(i);
				if (child != null) {
					UoloLogger.info("WebSocketService", "add child user to db : " +
							child.id + " " + child.fname);
					if(userRepository.userExists(child.id))
						userRepository.updateUser(child);
					else	
						userRepository.insertUser(child);
				}
			}

			loadLoggedInUser();		
			eventBus.post(new WebSocketResponseEvent(42, ""));
			eventBus.post(new WebSocketResponseEvent(47, ""));
			UoloLogger.info("WebSocketService", " Posting EVENT_FACEBOOK_SYNC_OPTION ");
			eventBus.post(new WebSocketResponseEvent(49, ""));
			
			UoloLogger.info("WebSocketService", "Posting Feed Event");
			eventBus.post(new FeedEvent(0));	
			eventBus.post(new FeedEvent(2));	
		} catch (JSONException e) {
			UoloLogger.logException("WebSocketService", "JSONException", e);
			Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
		}
	}

	private User getLoggedInUser() {
		if (loggedInUser == null) {
			loadLoggedInUser();
		}

		return loggedInUser;
	}

	private void sendNotesAcknowledgement() {
		try {
			UoloLogger.info("WebSocketService", "Sending Notes Acknowledgement");
			JSONObject object = NoteUtils.getNotesAckRequest(getLoggedInUser(), getBaseContext());
			sendRequest(new RequestObject(object.toString()), false);
		} catch(Exception e) {
			UoloLogger.info("WebSocketService", e.toString());
			Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
		}
	}

	private void sendClickAcknowledgement(String msgId) {
		try {
			UoloLogger.info("WebSocketService", "Sending Click Acknowledgement");
			JSONObject object = NoteUtils.getClickLinkRequest(getLoggedInUser(),msgId, getBaseContext());
			sendRequest(new RequestObject(object.toString()), false);
		} catch(Exception e) {
			UoloLogger.info("WebSocketService", e.toString());
			Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
		}
	}

	private void requestUpdatedGroups(){

		UoloLogger.info("WebSocketService", "getUpdatedGroupsDataFromServer");

		if (loggedInUser == null && !loadLoggedInUser()) {
			UoloLogger.error("WebSocketService", "failed to load logged in user");
		}

		lastGroupSyncTimestamp = NoteUtils.getLastTimeSyncGroup(App.getContext());		

		// With no stored sync point the window starts 2 days back: 1000*60*60*24*2 = 172,800,000
		// ms, which still fits in an int.
		if(lastGroupSyncTimestamp == null){
			Date currDate = new Date(new Date().getTime() - 1000 * 60 * 60 * 24 * 2 );			
			lastGroupSyncTimestamp = DateUtils.formatDate(currDate,"yyyy-MM-dd HH:mm:ss");
		}	

		try {
			JSONObject json = NoteUtils.getBaseRequest(loggedInUser, App.getContext());
			json.put("request", "get_updated_groups/v3.0");
			json.put("lastsyncts", lastGroupSyncTimestamp);

			sendRequest(new RequestObject(json.toString()), false);
		}catch(JSONException e) {
			UoloLogger.logException("WebSocketService", "JSONException", e);
			Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
		}
	}

	private void saveUpdatedGroups(JSONObject object) {
		try {
			JSONObject innerObject = object.getJSONObject("response");
			List<Channel> channels = NoteUtils.getChannelsDetail(innerObject.getJSONArray("groups"));

			// syncts is stored before the groups are written.
			if(innerObject.has("syncts")){
				lastGroupSyncTimestamp = innerObject.getString("syncts");
				NoteUtils.setLastTimeSyncGroup(App.getContext(), lastGroupSyncTimestamp);
			}

			if(channels != null && !channels.isEmpty()) {
				for (Channel channel : channels) {
					//Here we will check whether the channel is already there in the db or not
					if (channelRepository.channelExists(channel.id)){
						if(channel.isgroupdelted || channel.systemIsDeleted){
							pendingChannelChanges.put(channel.id, new Pair<>(NoteUtils.getListOfIds(channel.subscribers), 2));
						}else{
							//Check if new members are added
							Set <String> diff = addedSubscribers(channelRepository.getChannelById(channel.id).subscribers, channel.subscribers);
							if(diff.size() > 0){
								pendingChannelChanges.put(channel.id, new Pair<>(diff, 3));
							}					

							diff = removedSubscribers(channelRepository.getChannelById(channel.id).subscribers, channel.subscribers);
							if(diff.size() > 0){
								pendingChannelChanges.put(channel.id + "r", new Pair<>(diff, 4));
							}					
						}
						// updateChannel runs only after both diffs, which read the stored
						// subscribers it overwrites.
						channelRepository.updateChannel(channel);
					}else{
						pendingChannelChanges.put(channel.id, new Pair<>(NoteUtils.getListOfIds(channel.subscribers), 1));
						channelRepository.createChannel(channel);
					}
				}

				eventBus.post(new WebSocketResponseEvent(47, "", pendingChannelChanges));		
				eventBus.post(new WebSocketResponseEvent(42, ""));
			}

			// more is required. A missing field ends in the JSONException handler after all groups
			// were saved.
			int more = innerObject.getInt("more");

			if(more > 0){
				requestUpdatedGroups();
			}
		} catch (JSONException e) {
			UoloLogger.logException("WebSocketService", "JSONException", e);
			Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
		}
	}

	private void requestUpdatedUsers(){

		UoloLogger.info("WebSocketService", "getUpdatedUsersData");

		if (loggedInUser == null && !loadLoggedInUser()) {
			UoloLogger.error("WebSocketService", "failed to load logged in user");
		}


		lastUserSyncTimestamp = NoteUtils.getLastTimeSyncUser(App.getContext());

		// With no stored sync point the window starts 10 days back: 10*24*60*60*1000 = 864,000,000
		// ms, still within int range.
		if(lastUserSyncTimestamp == null){
			Date date = new Date(new Date().getTime() - 10 * 24 * 60 * 60 * 1000);
			lastUserSyncTimestamp = DateUtils.formatDate(date,"yyyy-MM-dd HH:mm:ss");
		}

		try {
			JSONObject json = NoteUtils.getBaseRequest(loggedInUser, App.getContext());
			json.put("request", "get_updated_users/v3.0");
			json.put("lastsyncts", lastUserSyncTimestamp);

			sendRequest(new RequestObject(json.toString()), false);
		} catch (JSONException e) {
			UoloLogger.logException("WebSocketService", "JSONException", e);
			Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
		}
	}

	private void saveUpdatedUsers(JSONObject object){
		try {
			JSONObject innerObject = object.getJSONObject("response");
			List<User> users = NoteUtils.getUsersDetail(innerObject.getJSONArray("users"));

			if(innerObject.has("syncts")){
				lastUserSyncTimestamp = innerObject.getString("syncts");
				NoteUtils.setLastTimeSyncUser(App.getContext(), lastUserSyncTimestamp);
			}

			if(users != null && !users.isEmpty()){
				for (User user : users) {
					// The logged-in user is skipped here; its own record comes from refresh_me.
					if(!user.id.equals(loggedInUser.id)) {
						//Here we will check whether the user is already there in the db or not
						if (userRepository.userExists(user.id)) {
							UoloLogger.info("WebSocketService", "saveUpdatedUserData - update user " + user.username + " " + user.mobile1 + " " + user.id);
							userRepository.updateUser(user);

							// An individual channel is keyed by the other user's id and mirrors
							// that user's name and picture.
							if (channelRepository.channelExists(user.id)) {
								Channel indieChannel = channelRepository.getChannelById(user.id);
								if (indieChannel != null) {
									UoloLogger.info("WebSocketService", "updating indieChannel");
									indieChannel.name = user.fname + " " + user.lname;
									indieChannel.profile_pic_url = user.profile_pic_url;
									indieChannel.profile_pic_local_path = user.profile_pic_local_path;
									indieChannel.systemUpdatedAt = new Date();
									channelRepository.updateChannel(indieChannel);
								} else {
									UoloLogger.error("WebSocketService", "indie channel not found");
								}
							} else {
								UoloLogger.error("WebSocketService", "indie channel not found");
							}
						} else {
							userRepository.insertUser(user);
						}
					}	
				}
			}
			
			// more > 0 requests the next page. The sync point above has already been stored.
			if(innerObject.getInt("more") > 0){
				requestUpdatedUsers();
			}
			
			eventBus.post(new WebSocketResponseEvent(47, "", pendingChannelChanges));
		}catch (JSONException e) {
			UoloLogger.logException("WebSocketService", "JSONException", e);
			Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
		}
	}

	private void setupSslSocketFactory() {
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			// default trust managers verify the server certificate
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (AssertionError e) {
            UoloLogger.logThrowable("WebSocketService", "AssertionError", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
        } catch(Exception e)    {
            UoloLogger.logException("WebSocketService", "Exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
        }
	}

	/**
	 * Maps note types to one-line notification summaries: 1 text as is, 2 checklist, 3 image, 4
	 * event, 6 voice, 7 PDF, 8 video, 9 survey titled from the quiz JSON in message, and 10
	 * labelled by extension_type. Anything else shows the raw message.
	 */
	private String buildNoteMessage(Note lastNote) {
		String message;
    	UoloLogger.info("WebSocketService", lastNote.note_type + " Note type from gcm");
		switch (lastNote.note_type) {
			case 1:
				message = lastNote.message;
				break;
			case 2:
				message = "Checklist: " + lastNote.title;
				break;
			case 3:
				message = "Image: " + lastNote.title;
				break;
			case 6:
				message = "Voice: " + lastNote.title;
				break;
			case 4:
				message = "Event: " + lastNote.title;
				break;
			case 9:
				try {
					Gson gson = new Gson();
					Quiz quiz = gson.fromJson(lastNote.message, Quiz.class);

					if(quiz != null){
						message = "Survey: " + quiz.getTitle();
					}else{
						message = "Survey: ";
					}
				}catch(Exception e){
					// An unparseable quiz falls back to the note title.
					message = "Survey: " + lastNote.title;

					UoloLogger.info("WebSocketService", e.toString());
					Crashlytics.logException(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, lastNote.message));
				}
				break;
			case 7:
				message = "PDF: " + lastNote.title;
				break;
			case 8:
				message = "Video: " + lastNote.title;
				break;
			case 10:
				message = NotetypeUtils.getTypeLabel(lastNote.extension_type) + ": " + lastNote.title;
				break;
			default:
				message = lastNote.message;
				break;
		}

		return message;
	}

	/**
	 * Caches one UserObject per composer id until logout. Returns null when the note has no
	 * composer or the user is not stored.
	 */
	private UserObject getComposerObject(Note lastNote) {
		UserObject composerObject = null;
		if(lastNote.composer_id != null)	{
			composerObject = userObjectCache.get(lastNote.composer_id);
			if(composerObject == null) {
				User composer = userRepository.getUserById(lastNote.composer_id);
				if (composer != null) {
					composerObject = new UserObject(composer, loggedInUser.id);
					userObjectCache.put(composer.id,composerObject);
				}
			}
		}
		return composerObject;
	}

	/**
	 * Decodes in two passes: bounds first, then a sample sized to avatarSize, cropped square. Any
	 * decode failure, including an Error such as OutOfMemoryError, falls back to a letter tile.
	 */
	private Bitmap loadAvatar(UserObject object) {
		Bitmap b = null;
		if (object.getProfilePicLocalPath() != null && !object.getProfilePicLocalPath()
				.isEmpty()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			try {
				BitmapFactory.decodeFile(object.getProfilePicLocalPath(), options);
				options = ImageUploaderUtils.getScaledOptions(options,avatarSize);
				b = BitmapFactory.decodeFile(object.getProfilePicLocalPath(),options);
				if(b != null)   {
					b = ImageUploaderUtils.getRoundedBitmap(b);
				}
			} catch (Exception e) {
				UoloLogger.logException("WebSocketService", "exception", e);
				Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
			} catch (Error e)   {
				UoloLogger.logThrowable("WebSocketService", "error", e);
				Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
			}
		}

		if (b == null) {
			b = createLetterTile(object);
		}

		if (b != null) {
			object.setAvatar(b);
		}
		return b;
	}


	private Bitmap createLetterTile(UserObject userObject) {
		if (letterTileProvider == null) {
			letterTileProvider = new LetterTileProvider(getApplicationContext(), tileColorCount);
		}
		return letterTileProvider.drawLetterTile(userObject.getFullName(), userObject.getFullName(), avatarSize,
				avatarSize);
	}

    /**
     * One grouped notification, id 2, covers all pending notes. Its title and avatar come from the
     * newest note's sender, and the inbox lines list every note newest first.
     */
    private void showNotesNotification(List<Note> notes, boolean newNote) {
        if (notes.isEmpty() || notes.size() == 0) {
			UoloLogger.error("WebSocketService", "list is empty");
			return;
		}

        Note lastNote = notes.get(notes.size() - 1);
        String title = "";
		String message;
        
		UserObject composerObject = getComposerObject(lastNote);

		if (composerObject != null) {
			title = composerObject.getFullName();
			loadAvatar(composerObject);
		}
		
		message = buildNoteMessage(lastNote);

		// For example, three pending notes give the title "New Notes" and the text "3 unread
		// notes".
		if(notes.size() > 1){
			title = "New Notes";
            message = String.valueOf(notes.size()) + " unread notes";
		}

		NotificationCompat.Builder builder = 
				new NotificationCompat.Builder(this)
						.setSmallIcon(2130837813).setContentTitle(title)
						.setContentText(message);

		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		inboxStyle.setBigContentTitle("New Notes");

		for (int j = notes.size() - 1 ; j >= 0 ; j--) {
			lastNote = notes.get(j);
			message = buildNoteMessage(lastNote);
			composerObject = getComposerObject(lastNote);
			if (composerObject != null) {
				message = composerObject.getFullName() + ": " + message;
			}
			inboxStyle.addLine(message);
		}

		builder.setStyle(inboxStyle);

		Intent resultIntent = new Intent(this, NoteListActivity.class);
		resultIntent.putExtra("storyid", "");
		resultIntent.putExtra("local_note_clicked", "90");
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, resultIntent,
				0);

		builder.setContentIntent(pendingIntent);

		UoloLogger.info("WebSocketService", "sending notification");
		Notification notification = builder.build();

		// Lights, sound and vibration are added only for fresh notes. Rebuilds after a channel is
		// read update the text silently.
		if(newNote){
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			if (soundEnabled){
				notification.defaults |= Notification.DEFAULT_SOUND;
			}

			if (vibrateEnabled) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
		}

		notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

		// Posted only when both main and local notifications are on. Id 2 makes each call replace
		// the previous one.
		if(mainNotificationsEnabled && localNotificationsEnabled){
			attachDeleteIntent(notification);
			notificationManager.notify(2, notification);
		}
	}
	
	/**
	 * The delete intent reaches NewNoteNotifDeleteHandler when the notification is dismissed.
	 * FLAG_UPDATE_CURRENT refreshes its extras each time.
	 */
	private void attachDeleteIntent(Notification notification){
		Intent deleteintent = new Intent(this,NewNoteNotifDeleteHandler.class);
		deleteintent.putExtra("deleting", "91");

		PendingIntent pi = PendingIntent.getService(this, 2, deleteintent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.deleteIntent = pi;
	}

	private void showCommunityNotification(String discussionId,String title, String message){

			notificationBuilder = new Notification.Builder(getApplicationContext())
					.setSmallIcon(2130837813)
					.setContentTitle(title)
					.setContentText(message);

			Intent intent;

			// An empty discussion id opens the note list; otherwise the discussion itself is
			// opened.
			if(discussionId.isEmpty()) {
				intent = new Intent(this, NoteListActivity.class);
				intent.putExtra("tilename", "Knit");
			} else {
				intent = new Intent(this, ViewQuestionActivity.class);
				intent.putExtra("discussionid", discussionId);
			}

			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_SINGLE_TOP);

			PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent
					.FLAG_UPDATE_CURRENT);

			notificationBuilder.setContentIntent(pIntent);
			notificationBuilder.setAutoCancel(true);

			UoloLogger.info("WebSocketService", "DiscussionId :" + discussionId);

			Notification noti = notificationBuilder.build();
			noti.defaults |= Notification.DEFAULT_LIGHTS;
			if (soundEnabled)
				noti.defaults |= Notification.DEFAULT_SOUND;
			if (vibrateEnabled)
				noti.defaults |= Notification.DEFAULT_VIBRATE;
			noti.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
			// Shown only when both switches are on, and only then is the shown count advanced in
			// CommunityUtils.
			if(mainNotificationsEnabled && communityNotificationsEnabled){
				notificationManager.notify("community-notify-clear", CommunityUtils.getNotificationId(App.getContext()), noti);
				CommunityUtils.incrementNotificationId(App.getContext());
			}

	}

	private void showNewGroupNotification(Channel channel) {
		String message = "You have been added to " + channel.name + " group";
		// The group's creator sees different text from an added member.
		if(null != loggedInUser && loggedInUser.id.equals(channel.created_by)){
			UoloLogger.info("WebSocketService", "user created a new group.");
			message = "You have created a new group - " + channel.name;
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setContentText(message)
				.setSmallIcon(com.drarobex.notes.commons.R.drawable.notes_logo)
				.setContentTitle("Notes - New Group");
		Intent resultIntent = new Intent(this, NoteListActivity.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);
		builder.setContentIntent(pendingIntent);

		builder.setAutoCancel(true);
		groupNotification = builder.build();

		groupNotification.defaults |= Notification.DEFAULT_LIGHTS;
		if (soundEnabled) {
			groupNotification.defaults |= Notification.DEFAULT_SOUND;
		}
		if (vibrateEnabled) {
			groupNotification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		groupNotification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
		// Tagged with the channel id and id 3, matching the cancel in the
		// NotificationCommunicationEvent handler.
		notificationManager.notify(channel.id, 3, groupNotification);
	}

	private void showGroupDeletedNotification(Channel channel) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setContentText("You have been removed from " + channel.name +" group")
				.setSmallIcon(com.drarobex.notes.commons.R.drawable.notes_logo)
				.setContentTitle("Notes - Group Deleted");
		Intent resultIntent = new Intent(this, NoteListActivity.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);
		builder.setContentIntent(pendingIntent);
		builder.setAutoCancel(true);

		Notification notification = builder.build();

		notification.defaults |= Notification.DEFAULT_LIGHTS;
		if (soundEnabled){
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		if (vibrateEnabled) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

		notificationManager.notify(4, notification);
	}

	private void showUpdateNotification() {

		try {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					this)
					.setContentText("Notes update is available on the playstore. Update your app to get the latest features")
					.setSmallIcon(com.drarobex.notes.commons.R.drawable.notes_logo)
					.setContentTitle("Notes - Update");

			String url = "http://app.notes.example/update";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, 0);
			builder.setContentIntent(pendingIntent);

			Notification notification = builder.build();

			notification.defaults |= Notification.DEFAULT_LIGHTS;
			if (vibrateEnabled) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

			// The update and force-upgrade notifications share id 5, so the later one replaces the
			// earlier. Neither sets a sound.
			notificationManager.notify(5,
					notification);

		}catch(Exception e){
			UoloLogger.info("WebSocketService", e.toString());
			Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
		}
	}

	private void showForceUpgradeNotification() {

		try {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					this)
					.setContentText("This App version is no more supported. Please update the app from google play store.")
					.setSmallIcon(com.drarobex.notes.commons.R.drawable.notes_logo)
					.setContentTitle("Notes - Update");
			String url = "http://app.notes.example/update";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, 0);
			builder.setContentIntent(pendingIntent);
			Notification notification = builder.build();

			notification.defaults |= Notification.DEFAULT_LIGHTS;
			if (vibrateEnabled) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

			notificationManager.notify(5, notification);

		}catch(Exception e){
			UoloLogger.info("WebSocketService", e.toString());
			Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
		}
	}

	/**
	 * Type 1 with a channel id drops that channel's notes from the pending list and rebuilds or
	 * cancels the grouped notification. Type 2 reloads the switches, and type 3 cancels
	 * notification 13.
	 */
	public void onEvent(NotificationCommunicationEvent event) {
		if(event.getType() == 1) {
				String channelId = event.getChannelId();

				if(channelId != null && !channelId.isEmpty()) {
					Iterator<Note> itr = pendingNotes.iterator();
					while (itr.hasNext()) {
						Note note = itr.next();
						// channel_id can be a comma list, so contains also matches notes filed
						// under several channels. It is a substring test.
						if (note.channel_id.equals(channelId) || note.channel_id.contains(channelId)) {
							itr.remove();
						}
					}

					if(pendingNotes.size() == 0) {
						notificationManager.cancel(2);
					} else {
						showNotesNotification(pendingNotes, false);
					}

					/* Remove notification for Group */
					notificationManager.cancel(channelId, 3);
				}
		} else if(event.getType() == 2) {
			loadNotificationPreferences();
		} else if(event.getType() == 3) {
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.cancel(13);
			UoloLogger.debug("WebSocketService", "cleared eod notification..");
		}
	}

	public void onEvent(final UpdateRequestEvent event) {

		if (loggedInUser == null) {
			loadLoggedInUser();
		}
		
		if (event.getType() == 1) {
			pushReadUpdates(event.getChannelId());
		}
	}

	private void pushReadUpdates(String note_id) {
		UoloLogger.info("WebSocketService", "push updates to server");
		sendNoteUpdates(noteRepository.getNotesPendingUpdate(note_id), "readts");
	}

	/**
	 * The parameter shadows the pendingNotes field, and the notification list is not touched here.
	 * Notes go out in chunks of at most 100; for example, 250 notes give requests of 100, 100 and
	 * 50.
	 */
	private void sendNoteUpdates(List<Note> pendingNotes, String param) {
		int processed_notes = 0;
		int length = pendingNotes.size();

		while (processed_notes != length){
			// send at most 100 notes per request
			int limit = Math.min(length - processed_notes, 100);
			UoloLogger.info("WebSocketService", "sending notes between size"+ processed_notes + " " + (processed_notes + limit) + " "+ limit);
			List<Note> listi = new ArrayList<>();

			if(limit == 1){
				listi.add(pendingNotes.get(processed_notes)); 
				UoloLogger.info("WebSocketService", "size = " + listi.size());
				processed_notes ++;
			}else{
				listi.addAll(pendingNotes.subList(processed_notes, processed_notes + limit));
				processed_notes += limit;
			}

			if (listi == null || listi.size() == 0) {
				UoloLogger.error("WebSocketService", "null list of pending notes");
				return;
			}

			JSONObject object;
			try {
				object = NoteUtils.getBaseRequest(loggedInUser, App.getContext());
				object.put("request", "update_notes/v3.1");
				object.put("version", "3.1");
				JSONArray array = new JSONArray();
				for (Note readNote : listi) {
					UoloLogger.info("WebSocketService", "updating : "+readNote.id + " " + readNote.message);
					JSONObject noteObject = new JSONObject();

					noteObject.put("id", readNote.id);
					
					if (readNote.note_read_ts == null) {
						// A missing read time defaults to now for this request only; the note
						// itself is not saved.
						readNote.note_read_ts = new Date();
					}					
					
					noteObject.put(param, DateUtils.formatDate(
							readNote.note_read_ts,"yyyy-MM-dd HH:mm:ss"));
					
					noteObject.put("resptxt",readNote.response_text);
					noteObject.put("opinion",readNote.user_upvote_response);
					noteObject.put("ques",readNote.is_user_questioned);
					array.put(noteObject);
				}
				object.put("notes", array);
				
				object.put("timezone", DateUtils.getDefaultTimeZoneId());
				object.put("timezonediff", DateUtils.getGmtZoneAbbreviation());

				// Each chunk is queued and stored as update_notes, so it survives a restart until
				// it is answered.
				sendRequest(new RequestObject(object.toString()), false);
			} catch (JSONException e) {
				UoloLogger.logException("WebSocketService", "JSONException", e);
				Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
			}
		}
	}

	/**
	 * Notes the server confirms get state 4; unknown ids are ignored.
	 */
	private void markNotesUpdated(JSONObject object) {
		try {
			JSONObject response = object.getJSONObject("response");
			JSONArray array = response.getJSONArray("notes");
			for (int i = 0; i < array.length(); i++) {
				String noteId = array.getString(i);
				Note mynote = noteRepository.getNote(noteId);
				if (mynote != null) {
					mynote.state = 4;
					noteRepository.updateNote(mynote);
					UoloLogger.info("WebSocketService", "updated: "+mynote.id);
				}
			}
		} catch (JSONException e) {
			UoloLogger.logException("WebSocketService", "JSONException", e);
			Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
		}
	}

	/**
	 * Retrieved notes are updated in place with state 2, and their ids are posted in one event.
	 */
	private void handleRetrievedNotes(JSONObject object) throws JSONException {
		List<Note> notes = NoteUtils.getNotes(App.getContext(), object.getJSONObject("response"),false);
		List<String> noteIds = new ArrayList<String>();
		for (Note n : notes) {
			n.state = 2;
			noteRepository.updateNote(n);
			noteIds.add(n.id);
		}

		eventBus.post(new RetrievedNotesEvent(noteIds));
		UoloLogger.info("WebSocketService", "event posted");
	}

	/**
	 * The main, sound and vibrate switches default to on when never set. Until this runs, every
	 * switch is false and no notification is posted.
	 */
	private void loadNotificationPreferences()	{
		UoloLogger.info("WebSocketService", "loading notification preferences");
		notifPreferences = getSharedPreferences("notif_preferences", sharedPrefsMode);
		localNotificationsEnabled = LocalNotifcationutils.isNotificationEnabled(this);
		mainNotificationsEnabled = notifPreferences.getBoolean("notif_main", true);
		soundEnabled = notifPreferences.getBoolean("notif_sound", true);
		vibrateEnabled = notifPreferences.getBoolean("notif_vibrate",true);
		fuzeNotificationsEnabled = NoteUtils.getFuzeNotificaiton(App.getContext());
		communityNotificationsEnabled = NoteUtils.getCommunityNotification(App.getContext());
	}

	/**
	 * Passes when a connect attempt or an open happened within the last 15 s; otherwise it tries
	 * to connect.
	 */
	private void handleConnectionTest() {
		if (lastConnectAttempt != null && 
				new Date().getTime() - lastConnectAttempt.getTime() < 15000) {
			UoloLogger.info("WebSocketService", "connected 1500000 msecs ago. test pass");
			eventBus.post(new WebSocketResponseEvent(0, ""));
		} else {
			connectWebSocket();
		}
	}

	private void requestMyGroups(){
		JSONObject jsonObjectMyGroups;
		try {
			jsonObjectMyGroups = NoteUtils.getBaseRequest(loggedInUser, App.getContext());
			jsonObjectMyGroups.put("request", "mygroups/v3.0");

			RequestObject myGroupsRequest = new RequestObject(jsonObjectMyGroups.toString());
			sendRequest(myGroupsRequest,false);
		} catch (JSONException e) {
			UoloLogger.logException("WebSocketService", "JSONException", e);
			Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
		}

	}

	/**
	 * Stores the user's groups. localMap records a group's added members only when more than one
	 * was added.
	 */
	private void saveMyGroups(JSONObject mygroupsObj) {
		try {
			JSONObject response = mygroupsObj.getJSONObject("response");
			List<Channel> mychannels = NoteUtils.getChannelsDetail(response.getJSONArray("groups"));

			HashMap localMap = new HashMap();
			
			for (Channel channel : mychannels) {
				if (channelRepository.channelExists(channel.id)) {
					Set <String> diff = addedSubscribers(channelRepository.getChannelById(channel.id).subscribers, channel.subscribers);
					if(diff.size()>1){
						localMap.put(channel.id,diff);
					}
					channelRepository.updateChannel(channel);
				} else {
					channelRepository.createChannel(channel);
				}
				UoloLogger.info("WebSocketService", channel.subscribers + " " + channel.admins + " local2s");
			}
	
			eventBus.post(new WebSocketResponseEvent(42, "", localMap));
			
			// After the groups are stored, details for every subscriber of every subscribed group
			// are requested.
			JSONArray userids = collectSubscriberIds();
			requestUsersById(userids);
		} catch (JSONException e) {
			UoloLogger.logException("WebSocketService", "JSONException", e);
			Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
		}
	}

	/**
	 * This is a set difference on the parsed ids. For example, old {a,b} and new {b,c} give added
	 * {c} and removed {a}.
	 */
	private Set<String> addedSubscribers(String oldsubscribers, String newSubscribers){
		Set<String> tempSet = NoteUtils.getListOfIds(newSubscribers);
		tempSet.removeAll(NoteUtils.getListOfIds(oldsubscribers));
		return tempSet;
	}
	
	private Set<String> removedSubscribers(String oldsubscribers, String newSubscribers){
		Set<String> tempSet = NoteUtils.getListOfIds(oldsubscribers);
		tempSet.removeAll(NoteUtils.getListOfIds(newSubscribers));
		return tempSet;
	}

	/**
	 * Builds the union of subscribers over the user's subscribed channels, skipping empty ids and
	 * unknown channels. A bad entry is logged and the loop continues.
	 */
	public JSONArray collectSubscriberIds() {
		JSONArray subscribedChannels = NoteUtils.getSubscribedChannels(loggedInUser);
		Set<String> tempset = new HashSet<>();

		for (int i = 0; i < subscribedChannels.length(); ++i) {
			try {
				String id = subscribedChannels.getString(i);
				Channel channel = channelRepository.getChannelById(id);
				if (channel != null) {
					UoloLogger.info("WebSocketService", "channel id: " + channel.id);

					JSONArray subscribers = NoteUtils.getSubscribers(channel);
					for (int j = 0; j < subscribers.length(); ++j) {
						UoloLogger.info("WebSocketService", "found user: " + subscribers.getString(j));
						if (!subscribers.getString(j).isEmpty()) {
							tempset.add(subscribers.getString(j));
						}
					}
				}
			} catch (JSONException e) {
				UoloLogger.logException("WebSocketService", "JSONException", e);
				Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
			}
		}
		UoloLogger.info("WebSocketService", "hashset size: " + String.valueOf(tempset.size()));

		JSONArray userlist = new JSONArray();

		for (String id : tempset) {
			userlist.put(id);
		}
		return userlist;
	}

	/**
	 * Sends without queueing, in chunks from NoteUtils.getSplitUserIdList, each chunk taken as a
	 * separate toString snapshot.
	 */
	public void requestUsersById(JSONArray users) {
		try {
			JSONObject object = NoteUtils.getBaseRequest(loggedInUser, App.getContext());
			object.put("request", "usersdetail/v3.0");
			object.put("userids", users);
			
			UoloLogger.info("WebSocketService", "got users: " + String.valueOf(users.length()));

			for (int i = 0; i < users.length(); ++i) {
				UoloLogger.info("WebSocketService", "user id: " + users.getString(i));
			}
			
			List<JSONArray> requestGroups = NoteUtils.getSplitUserIdList(users);
						
			for (JSONArray requestData : requestGroups) {
				object.put("userids", requestData);
				sendRequest(new RequestObject(object.toString()), true);
			}
			
			UoloLogger.info("WebSocketService", "getUsers data sent");
		} catch (JSONException e) {
			UoloLogger.logException("WebSocketService", "JSONException", e);
			Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
		}
	}

	/**
	 * New users are inserted, and known ones are merged through NoteUtils.syncUser. Their
	 * individual channel is renamed and given the new picture, and it is created first when listed
	 * in individual_channels but missing.
	 */
	public void saveUsersDetail(JSONObject response) {
		try{
			JSONObject innerObject = response.getJSONObject("response");
			List<User> users = NoteUtils.getUsersDetail(innerObject.getJSONArray("users"));
			for (int i=0; i<users.size(); i++) {
				UoloLogger.info("WebSocketService", "got user: " + 
						users.get(i).username);
			}

			for (User user : users) {
				if (!userRepository.userExists(user.id)) {
					userRepository.insertUser(user);
				} else {
					User olduser = userRepository.getUserById(user.id);
					if(olduser != null) {
						User newuser = NoteUtils.syncUser(olduser ,user);
						if (newuser != null) {
							UoloLogger.info("WebSocketService", "saveUsersDetail - update user " + newuser.username + " " + newuser
									.mobile1 + " " + newuser.id);
							userRepository.updateUser(newuser);
						}
					}

					if(channelRepository.channelExists(user.id) || loggedInUser.individual_channels.indexOf(user.id) > 0) {
						//Update the individual channel, creating it when it is missing
						Channel indieChannel = channelRepository.getChannelById(user.id);
						if(indieChannel == null) {
							createIndividualChannel(user.id);
							indieChannel = channelRepository.getChannelById(user.id);
						}

						if (indieChannel != null) {
							UoloLogger.info("WebSocketService", "updating indieChannel");
							indieChannel.name = user.fname + " " + user.lname;
							indieChannel.profile_pic_url = user.profile_pic_url;
							indieChannel.profile_pic_local_path = user.profile_pic_local_path;
							indieChannel.systemUpdatedAt = new Date();
							channelRepository.updateChannel(indieChannel);
						} else {
							UoloLogger.error("WebSocketService", "indie channel not found");
						}
					} else {
						UoloLogger.error("WebSocketService", "indie channel not found");
					}
				}
			}

			eventBus.post(new WebSocketResponseEvent(47, "", pendingChannelChanges));
		}catch (JSONException e) {
			UoloLogger.logException("WebSocketService", "JSONException", e);
			Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
		}
	}

	public void onEvent(ServerFetchEvent event) {
		UoloLogger.info("WebSocketService", "ServerFetchEvent");
		switch (event.getCode()) {
		// Type 59 requests user details for the given ids. Type 60 requests group details one
		// group at a time.
		case 59: {
			String[] ids = event.getIds();
			if(ids != null && ids.length != 0) {
				requestUsersDetail(Arrays.asList(ids));
			}
			break;
		}

		case 60: {
			String[] channelIds = event.getIds();
			if(channelIds != null) {
				for (String channelId : channelIds) {
					requestGroupDetails(channelId);
				}
			}
			break;
		}

		default:
			break;
		}		
	}

	public void onEvent(AppServerEvent event) {
		if(event.getCode() == 1){
			sendClickAcknowledgement(event.getMessage());					
		}
	}

	/**
	 * Stores the new token on the user, in login details, in NoteUtils and in the user row, then
	 * announces it.
	 */
	private void handleNewToken(JSONObject object) {
		try {
			JSONObject response = object.getJSONObject("response");
			String token = response.getString("newtoken");
			if (token.isEmpty()) {
				UoloLogger.error("WebSocketService", "empty token");
				return;
			}

			UoloLogger.info("WebSocketService", "new token received");

			if (!loadLoggedInUser()) {
				UoloLogger.error("WebSocketService", "unable to load user");
				return;
			}

			loggedInUser.authtoken = token;
			LoginDetailsRepository loginDetailsRepository = new LoginDetailsRepository(App.getContext());
			loginDetailsRepository.updateToken(token);

			NoteUtils.updateToken(App.getContext(), token);

			UoloLogger.info("WebSocketService", "changeToken - update user " + loggedInUser.username + " " + loggedInUser.mobile1 + " " + loggedInUser.id);
			userRepository.updateUser(loggedInUser);

			eventBus.post(new WebSocketResponseEvent(46, token));
			eventBus.post(new CommunityEvent(2));
			// The queue must be rewritten before the flush. Otherwise the requests that failed
			// with the old token, still queued after their 502, would be resent unchanged.
			updateTokenInQueue(token);
			sendQueuedRequests();
		} catch (JSONException e) {
			UoloLogger.logException("WebSocketService", "JSONException", e);
			Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
		}
	}

	/**
	 * Only the in-memory copies are rewritten.
	 */
	private void updateTokenInQueue(String token) {
		Iterator<Map.Entry<String, RequestObject>> iter = requestQueue.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, RequestObject> pair = iter.next();
			RequestObject reqObj = pair.getValue();
			try {
				JSONObject obj = new JSONObject(reqObj.getData());
				obj.put("token", token);
				reqObj.setData(obj.toString());
				UoloLogger.info("WebSocketService", "new request: "+reqObj.getData());
			} catch (JSONException e) {
				UoloLogger.logException("WebSocketService", "JSONException", e);
				Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
				// A queued request whose data cannot be parsed is dropped from memory.
				iter.remove();
			}
		}
	}

	/**
	 * Type 1 is the periodic alarm: a throttled notes fetch plus the daily checks. Type 3 shows a
	 * story notification from the FeedEvent in getData().
	 */
	public void onEvent(AlarmEvent event) {
		UoloLogger.info("WebSocketService", "Got Alarm Event");
		switch(event.getCode()) {
			case 1: {
				UoloLogger.info("WebSocketService", "alarm received");
				fetchNotes(NoteUtils.periodic);
				runDailyChecks();
				break;
			}

			case 3: {
				FeedEvent feedEvent = (FeedEvent)event.getData();
				showNotification("new_story", feedEvent.getTitle(),feedEvent.getBody(),feedEvent.getImageUrl(),"", feedEvent.getStoryId(), feedEvent.getUrl(), false);
				break;
			}

			default:
				break;
		}
	}

	public void onEvent(AppUpGradeEvent event) {
		if(event.getVersion() == 1) {
			UoloLogger.info("WebSocketService", "getLoginDetails event is received");
			// Clearing the static flag holds every outgoing request until login details are
			// fetched again.
			loginDetailsFetched = false;
			fetchLoginDetails();
		} else if(event.getVersion() == 2) {
				syncIndividualChannels();
		}
	}

	public void onEvent(NetworkConnectivityEvent event) {
		switch(event.getState()) {
			case 2: {
				// Type 2 waits 2 s before fetching, and type 3 fetches at once.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						fetchNotes(NoteUtils.onConnect);
					}
				}, 2000);
				break;
			}
			case 3: {
				fetchNotes(NoteUtils.onConnect);
				break;
			}

			default:
				break;
		}
	}

	private void runDailyChecks(){
		DailyPrefsUtils utils = DailyPrefsUtils.getInstance();

		if(utils == null){
			utils = DailyPrefsUtils.create(this);
		} 

		long lastUpdateTime = utils.getUpdateTime();

		// A full refresh runs at most once per 43,200,000 ms (12 hours), stamped when it starts.
		// GCM registration is refreshed on every alarm regardless.
		if (new Date().getTime() - lastUpdateTime >= 43200000L) {
			UoloLogger.info("checkDailyPrefs", "Check for updates.. :");
			requestSelfDetails();
			requestUpdatedGroups();
			requestUpdatedUsers();
			utils.setUpdateTime(new Date());
			
			//delete old stats
			noteRepository.deleteOldStats();
		}
		startGcmTasks();
	}

	private void startGcmTasks(){
		if(loggedInUser == null)
			loadLoggedInUser();
		
		gcmUtils = new GCMUtils(loggedInUser,App.getContext());
		gcmUtils.refreshRegistration();
	}

	/**
	 * The share is recorded as a publish_on_fb row before the service starts, with the id from the
	 * current time and message set to the local note id. onCreate restarts FacebookSharerService
	 * while such a row remains.
	 */
	public void sendFacebookShare(Note note){
		ServerRequest request = new ServerRequest();
		request.id = String.valueOf(System.currentTimeMillis());
		request.request = "publish_on_fb";
		request.message = note.local_id;
		UoloLogger.info("WebSocketService", "Facebook -- starting facebookservice " + note.local_id);
		serverRequestRepository.insertRequest(request);
		UoloLogger.info("WebSocketService", "Facebook -- starting facebookservice ");
		Intent intent = new Intent(this, FacebookSharerService.class);
		this.startService(intent);
	}
	
	//fetch login details from the server if they are not fetched yet
	public synchronized void fetchLoginDetails() {
		// The static flags make this process-wide: one HTTPS fetch at a time, and only while
		// loginDetailsFetched is false. loggedInUser must be loaded.
		if (!loginDetailsFetched) {
			if (loginDetailsInProgress) {
				UoloLogger.info("WebSocketService", "getLoginDetails from server already in progress");
				return;
			} else {

				UoloLogger.info("WebSocketService", "getLoginDetails from server");
				loginDetailsInProgress = true;
				
				initApi();
				String request = "upgrade_app/v3.0";
				UoloLogger.info("WebSocketService", request);
				String version = "3.0";
				UoloLogger.info("WebSocketService", version);
				String loggedInUserId = loggedInUser.id;
				UoloLogger.info("WebSocketService", loggedInUserId);

				String token = loggedInUser.authtoken;

				String userName = NoteUtils.getUserName(getBaseContext());

				if (userName == null) {
					UoloLogger.info("WebSocketService", "User Name is null");
					loginDetailsInProgress = false;
					return;
				} else {
					UoloLogger.info("WebSocketService", userName);

					UoloLogger.info("WebSocketService", NoteUtils.getDeviceInfoForLogin(getBaseContext(), loggedInUser).toString());

					UoloLogger.info("WebSocketService", "HTTPS request sent to get loginDetails");

					notesApi.getLoginDetails(request, version, loggedInUserId, token, userName, NoteUtils.getDeviceInfoForLogin(getBaseContext(), loggedInUser).toString(), loginDetailsCallback);
					UoloLogger.info("WebSocketService", " GetLoginDeviceDetails request is sent");
				}
			}
		} else {
			UoloLogger.info("WebSocketService", "Login Details are already fetced");
		}
	}

	public void syncIndividualChannels(){
		try {
			if(loggedInUser == null){
				loadLoggedInUser();
			}

			// A list built by createChannelsForNote starts with a comma, so split gives an empty
			// first id; requestUsersDetail drops empty ids.
			String[] childrens = loggedInUser.individual_channels.split(",");
			List<String> userIds = new ArrayList<String>();	

			for(String id : childrens){
				if(!channelRepository.channelExists(id)){
					userIds.add(id);
				}
			}	

			if(userIds.size() > 0){
				requestUsersDetail(userIds);
			}

		}catch(Exception e){
			UoloLogger.logException("WebSocketService", "exception", e);
			Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
		}
	}

	/**
	 * One Retrofit client per service, created on first use, with 120 s connect and read timeouts.
	 */
	private void initApi() {
		if (notesApi == null) {
			OkHttpClient client = new OkHttpClient();
			client.setReadTimeout(120, TimeUnit.SECONDS);
			client.setConnectTimeout(120, TimeUnit.SECONDS);

			String baseUrl = "https://app.notes.example/";
			RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(baseUrl).setClient(new OkClient(client)).build();
			UoloLogger.info("WebSocketService", baseUrl);
			notesApi = restAdapter.create(NotesAPI.class);
		}
	}

	/**
	 * Local logout runs whether the server call succeeds or fails, so a failed call does not block
	 * it.
	 */
	Callback<Response> logoutCallback = new Callback<Response>() {
		@Override
		public void success(Response response, Response response2) {
			UoloLogger.info("WebSocketService", "logout is success");
			finishLogout();
		}

		@Override
		public void failure(RetrofitError error) {
			UoloLogger.info("WebSocketService", "logout call failed " + error.toString());
			finishLogout();
		}
	};

	private void logoutFromServer(){
		try {
			initApi();
			if(loggedInUser == null)
				loadLoggedInUser();

			notesApi.logout(loggedInUser.id, NoteUtils.getToken(App.getContext()), 
					NoteUtils.getLoginId(App.getContext()), "logout/v3.0", 
					"3.0", loggedInUser.gcm_id,"", "g", DeviceDetailsUtils.getDeviceIdWithFallback(App.getContext()), NoteUtils.getDeviceUniqueId(App.getContext()),logoutCallback);
		} catch(Exception e){
			UoloLogger.info("WebSocketService", e.toString());
			Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
			finishLogout();
		}
	}

	Callback<JsonObject> communitiesCallback = new Callback<JsonObject>() {
		@Override
		public void success(JsonObject jsonObject, Response response) {
			UoloLogger.info("WebSocketService", jsonObject.toString());
			if(jsonObject.has("communities")) {
				CommunityUtils.saveCommunities(App.getContext(), jsonObject.get("communities").getAsJsonArray());
			}

			if(jsonObject.has("lastsyncts")) {
				CommunityUtils.setLastSyncTimeCommunities(jsonObject.get("lastsyncts").getAsString(), App.getContext());
			}
		}

		@Override
		public void failure(RetrofitError error) {
			UoloLogger.info("WebSocketService", error.toString());
		}
	};

	Callback<JsonObject> templatesCallback = new Callback<JsonObject>() {
		@Override
		public void success(JsonObject jsonObject, Response response) {
			UoloLogger.info("WebSocketService", jsonObject.toString());
			if(jsonObject.has("templates")) {
				CommunityUtils.saveTemplates(App.getContext(), jsonObject.get("templates").getAsJsonArray());
			}

			if(jsonObject.has("lastsyncts")) {
				CommunityUtils.setLastSyncTimeTemplates(jsonObject.get("lastsyncts").getAsString(), App.getContext());
			}
		}

		@Override
		public void failure(RetrofitError error) {
			UoloLogger.info("WebSocketService", error.toString());
		}
	};

	Callback<Response> loginDetailsCallback = new Callback<Response>() {
		@Override
		public void success(Response response, Response response2) {
			UoloLogger.info("WebSocketService", "loginDetails response success");

			String bodyStr = NetworkUtils.readResponseBody(response);
			if (bodyStr==null) {
				UoloLogger.info("WebSocketService", "response is null");
			}

			try {
				UoloLogger.info("WebSocketService", bodyStr);
				int success = new JSONObject(bodyStr).getInt("success");

				// On success the stored flag is cleared, requests are released, and the queue is
				// flushed right away.
				if (success == 1) {
					NoteUtils.updateLoginDetails(new JSONObject(bodyStr), getBaseContext());
					NoteUtils.setLoginDetailsFlag(getBaseContext(),false);
					loginDetailsFetched = true;
					sendQueuedRequests();
				} else {
					int response_code = new JSONObject(bodyStr).getInt("response_code");
					// A 502 here logs the user out locally.
					if(response_code == 502) {
						finishLogout();
						return;
					}
				}
			} catch (Exception ex) {
				UoloLogger.info("WebSocketService", "Error Occued while getting LoginDetails :: "+ex.toString());
				Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),ex, null).toString()));
			}

			UoloLogger.info("WebSocketService", "getting login details completed");
			loginDetailsInProgress = false;

			PeriodicJobsUtil.updateSyncFrequency(App.getContext());
		}

		@Override
		public void failure(RetrofitError error) {
			UoloLogger.error("WebSocketService", "getting loginDetails Failed " + error.toString());
			// After a failure, the next sendRequest starts a new fetch because loginDetailsFetched
			// is still false.
			loginDetailsInProgress = false;
		}
	};

	/**
	 * Shown only when both fuzeNotificationsEnabled and mainNotificationsEnabled are on.
	 */
	public void showNotification(String channel_type,
										final String title, 
										final String message, 
										final String mmpath, 
										String channelId, 
										final String messageId, 
										String url,
										boolean readLater) {

        
		if( fuzeNotificationsEnabled && mainNotificationsEnabled ) {

            UoloLogger.info("WebSocketService", "buildNotification id= " + messageId);

            // The current time in ms is reduced modulo Integer.MAX_VALUE to a non-negative int,
            // for example 4,294,967,300 % 2,147,483,647 = 6. It serves as the notification id and
            // as an extra.
            final int requestId = (int)(System.currentTimeMillis() % Integer.MAX_VALUE);

            Intent resultIntent;

            if (channel_type.compareTo("inbox") == 0 &&
                    !TextUtils.isEmpty(channelId)) {
                ChannelRepository channelRepository = new ChannelRepository(App.getContext());
                Channel channel = channelRepository.getChannelById(channelId);
                if (channel != null) {
                    resultIntent = new Intent(this, ChannelActivity.class);
                } else {
                    resultIntent = new Intent(this, NoteListActivity.class);
                }
            } else if (channel_type.compareTo("compose") == 0 &&
                    !TextUtils.isEmpty(channelId)) {
                ChannelRepository channelRepository = new ChannelRepository(App.getContext());
                Channel channel = channelRepository.getChannelById(channelId);
                if (channel != null) {
                    resultIntent = new Intent(this, ChannelActivity.class);
                } else {
                    resultIntent = new Intent(this, NoteListActivity.class);
                }
            } else if (channel_type.compareTo("profile") == 0) {
                resultIntent = new Intent(this, StudentProfileActivity.class);
            } else if(channel_type.compareTo("new_story") == 0) {
				// Story notifications are dropped entirely when the feed is off for this user.
				if(!NoteUtils.isFeedEnabled(loggedInUser)) {
					return;
				}
                NoteUtils.setFeedUnreadCount(App.getContext(), "1+");
                EventBus.getDefault().post(new GroupListEvent(6, ""));
                resultIntent = new Intent(this, NoteListActivity.class);
                resultIntent.putExtra("notificationid", requestId);
                if(TextUtils.isEmpty(messageId)) {
                    resultIntent.putExtra("storyid", "-");
                } else {
                    resultIntent.putExtra("storyid", messageId);
                }
                resultIntent.putExtra("url", url);
			} else if(channel_type.compareTo("payment") == 0 &&
                    NoteUtils.isPaymentsEnabled(loggedInUser)) {
				resultIntent = new Intent(this, PaymentActivity.class);
			} else {
				resultIntent = new Intent(this, NoteListActivity.class);
			}

			resultIntent.putExtra("user_id", loggedInUser.id);
			resultIntent.putExtra("channel_id", channelId);

			// A random request code gives each notification its own PendingIntent. Otherwise a
			// matching earlier one would be reused with its old extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(), resultIntent, 0);

			final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

			NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
			style.bigText(message);
			style.setBigContentTitle(title);
			mBuilder.setStyle(style);
			mBuilder.setContentText(message);
			mBuilder.setContentTitle(title);
			mBuilder.setSmallIcon(com.drarobex.notes.commons.R.drawable.notes_logo);

			mBuilder.setContentIntent(pendingIntent);
			mBuilder.setAutoCancel(true);

            // The read-later actions are added only for stories with readlater set and only while
            // the feed is enabled.
            if(readLater && channel_type.compareTo("new_story") == 0 && NoteUtils.isFeedEnabled(loggedInUser)) {

				String data[] = {title, message, mmpath, messageId, "" + requestId, url};

                UoloLogger.info("WebSocketService", " " + data[0] + "-" + data[1] + "-" + data[2] + "-" + data[3]);

                Intent tempIntent = new Intent(App.getContext(), AlarmBroadcastReceiver.class);
				tempIntent.putExtra("requestCode", (int) (System.currentTimeMillis() % Integer.MAX_VALUE));
				tempIntent.putExtra("data", data);
                tempIntent.putExtra("story_delay", 4);
				tempIntent.putExtra("url", url);
				PendingIntent pendingIntent1 = PendingIntent.getBroadcast(App.getContext(), (int) (System.currentTimeMillis() % Integer.MAX_VALUE), tempIntent
                        , 0);

                tempIntent = new Intent(App.getContext(), AlarmBroadcastReceiver.class);
				tempIntent.putExtra("requestCode", (int) (System.currentTimeMillis() % Integer.MAX_VALUE));
				tempIntent.putExtra("data", data);
				tempIntent.putExtra("story_delay", 5);
				tempIntent.putExtra("url", url);

				PendingIntent pendingIntent2 = PendingIntent.getBroadcast(App.getContext(), (int) (System.currentTimeMillis() % Integer.MAX_VALUE), tempIntent
                        , 0);

                NotificationCompat.Action markReadNowAction = new NotificationCompat.Action(2130837992, "Read Now", pendingIntent);
                NotificationCompat.Action mark1hrAction = new NotificationCompat.Action(2130837876, "1hr", pendingIntent1);
				NotificationCompat.Action mark2hrsAction = new NotificationCompat.Action(2130837876, "2hr", pendingIntent2);

                mBuilder.addAction(markReadNowAction);
                mBuilder.addAction(mark1hrAction);
                mBuilder.addAction(mark2hrsAction);
            }

            // With an image, the notification is posted from the background task only after the
            // bitmap loads. If loading throws, nothing is posted for this message.
            if (!TextUtils.isEmpty(mmpath)) {
                try {
                    AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {

                        @Override
                        protected Bitmap doInBackground(Void... params) {
                            try {
                                // Picasso's blocking load runs here inside doInBackground, off the
                                // main thread.
                                Bitmap bitmap = Picasso.with(App.getContext()).load(mmpath).get();
                                mBuilder.setStyle(new NotificationCompat.BigPictureStyle().setBigContentTitle(title)
                                        .setSummaryText(message).bigPicture(bitmap));

                                postNotification(mBuilder, messageId, requestId);

                            } catch (Exception e) {
                                UoloLogger.info("WebSocketService", e.toString());
                                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
                            }
                            return null;
                        }
                    };
                    task.execute();
                } catch (Exception e) {
                    UoloLogger.info("WebSocketService", e.toString());
                    Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
                }
            } else {
                postNotification(mBuilder, messageId, requestId);
            }
        }else{
			UoloLogger.info("WebSocketService", "Fuze Notifications-" + fuzeNotificationsEnabled + " Main Notifications-" + mainNotificationsEnabled);
		}

    }

    /**
     * Tag plus id identify a notification, so stories sharing a messageId still appear separately
     * when their requestId differs.
     */
    public void postNotification(NotificationCompat.Builder mBuilder, String tag, int requestId) {

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Notification notification = mBuilder.build();
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        if (soundEnabled)
            notification.defaults |= Notification.DEFAULT_SOUND;
        if (vibrateEnabled)
            notification.defaults |= Notification.DEFAULT_VIBRATE;

        UoloLogger.info("WebSocketService", "Showing Notificaiton " + requestId);
        mNotificationManager.notify(tag, requestId, notification);
    }

    public void sendEventTracking()
	{
		try
		{
			HashMap<String,String> propertyMap = new HashMap<String, String>();
			propertyMap.put("notif_sound", String.valueOf(soundEnabled));
			propertyMap.put("notif_vibrate", String.valueOf(vibrateEnabled));
			propertyMap.put("notif_main", String.valueOf(mainNotificationsEnabled));

			propertyMap.put("notifications", String.valueOf(NotificationUtil.isNotificationEnabled(App.getContext())));
			propertyMap.put("notifications_fuze", String.valueOf(NoteUtils.getFuzeNotificaiton(App.getContext())));
			propertyMap.put("notifications_community", String.valueOf(NoteUtils.getCommunityNotification(App.getContext())));
			JSONObject eventRequest = NoteUtils.getEventRequest(loggedInUser, App.getContext(), propertyMap);

			sendRequest(new RequestObject(eventRequest.toString()),false);
		}
		catch(Exception e)
		{
			UoloLogger.info("WebSocketService", e.toString());
			Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getContext(),e, null).toString()));
		}
	}

}
