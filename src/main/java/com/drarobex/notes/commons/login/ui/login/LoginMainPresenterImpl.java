/*
 * Runs the login screen's work. After a network check it sends login, sign-up, email, phone and
 * password-change calls through Retrofit, and each callback updates the view and loginState. A
 * successful login saves the returned user, children and students, then opens a TLS WebSocket. The
 * socket's replies drive a chain of groups, user details, notes and, when notes name new contacts,
 * one more user-details round, which finishSync ends by saving preferences and opening the note
 * list. The steps share currentUser, webSocket, the request counters and newUserIds, and onCreate
 * must run before any other call because it builds the repositories, notesApi and handler.
 */
package com.drarobex.notes.commons.login.ui.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.drarobex.notes.commons.database.Data.ChannelRepository;
import com.drarobex.notes.commons.database.Data.LoginDetailsRepository;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.Data.StudentRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.communication.AnalyticsEvent;
import com.drarobex.notes.commons.database.communication.NetworkConnectivityEvent;
import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.Student;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.login.ui.login.signup.SignUpData;
import com.drarobex.notes.commons.login.utils.PlayServicesUtils;
import com.drarobex.notes.commons.utils.DeviceDetailsUtils;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.NotesAPI;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.utils.UpdateChangesUtils;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements LoginMainPresenter for one LoginMainView, which is called back from REST callbacks,
 * WebSocket callbacks and EventBus events alike.
 */
public class LoginMainPresenterImpl implements LoginMainPresenter {

    private LoginMainView view;
    private Context context;

    /**
     * Set from the first user of a successful login response and read by every WebSocket request
     * builder; it stays null until then.
     */
    private User currentUser;
    /**
     * Kept from loginWithCredentials so the login callback can store it on currentUser and the
     * change-password screen can show it.
     */
    private String username;
    /**
     * Read in onCreate or filled later by registerGcmInBackground; sent as newid in the login
     * payload and copied to currentUser.gcm_id.
     */
    private String gcmRegId;
    /**
     * Connection used by sendWebSocketMessage; reset to null on close, error or
     * disconnectWebSocket so that connectWebSocket can open a new one.
     */
    private WebSocket webSocket;
    private final String tag = "LoginMainPresenter";
    private UserRepository userRepository;
    private NoteRepository noteRepository;
    private ChannelRepository channelRepository;
    private StudentRepository studentRepository;
    private RestAdapter restAdapter;
    private NotesAPI notesApi;
    /**
     * Created in onCreate, so it posts to the thread that ran onCreate; finishSync sends its view
     * navigation through it.
     */
    private Handler handler;
    private EventBus eventBus;
    /**
     * True between onResume and onPause; onChangePasswordRequired reads it to choose between
     * showing the change-password screen now and leaving it to onPause.
     */
    private boolean resumed = false;
    private boolean pendingPasswordChange = false;
    /**
     * Set by finishSync; while it is false, a WebSocket close counts as a failed login.
     */
    private boolean syncComplete = false;
    /**
     * Number of usersdetail requests sent in the current sync; syncChannels resets it and
     * requestUserDetails adds one per message sent.
     */
    private int pendingUserRequests = 0;
    /**
     * Replies counted by syncUsers. The next step starts only when this equals
     * pendingUserRequests; for example, with three batches sent, the third reply triggers it.
     */
    private int receivedUserResponses = 0;

    /**
     * State values passed to view.showFragmentMessage and returned by getLoginState.
     */
    private final int LOGIN_STATE_IDLE = 0;
    private final int LOGIN_STATE_IN_PROGRESS = 1;
    private final int LOGIN_STATE_FAIL = 2;
    private final int LOGIN_STATE_SYNC_COMPLETE = 3;
    private int loginState = LOGIN_STATE_IDLE;
    /**
     * Ids of contacts found in notes; filled by ensureIndividualChannel and emptied at the start
     * of handleNotes and on a failed close. When it is non-empty, requestUserDetails and syncUsers
     * switch to the second user-details round.
     */
    JSONArray newUserIds = new JSONArray();

    /**
     * Only stores the view and context; all other setup waits for onCreate.
     */
    public LoginMainPresenterImpl(LoginMainView view, Context context) {
        this.view = view;
        this.context = context;
    }

    /**
     * Registers for EventBus events, reads or starts a GCM registration, installs the default
     * HTTPS socket factory and builds the repositories and the REST client; every other method
     * relies on these fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        handler = new Handler();
        EventBus.getDefault().post(new AnalyticsEvent("LoginActivity", 1));
        if (checkPlayServices()) {
            gcmRegId = PlayServicesUtils.getRegistrationId(context);

            // An empty stored id means none is saved yet, so registration runs on a background
            // task and gcmRegId is filled later; a login sent before it finishes carries no
            // registration id.
            if (gcmRegId.isEmpty()) {

                registerGcmInBackground();
            }
            UoloLogger.info(tag, "GCM_REG_ID = " + gcmRegId);
        } else {
            UoloLogger.error(tag, "PlayServices errors");
        }
        initSslSocketFactory();
        channelRepository = new ChannelRepository(context);
        userRepository = new UserRepository(context);
        noteRepository = new NoteRepository(context);
        // Retrofit adapter; every REST call in this class goes through notesApi with one of the
        // callback fields below.
        restAdapter = new RestAdapter.Builder().setEndpoint("https://api.backend.example/").build();
        notesApi = restAdapter.create(NotesAPI.class);
    }

    @Override
    public void onResume() {
        resumed = true;
    }

    /**
     * A change-password screen held back while the screen was resumed is shown here once, and the
     * flag is cleared so that a later pause does not show it again.
     */
    @Override
    public void onPause() {
        resumed = false;
        if (pendingPasswordChange) {
            pendingPasswordChange = false;
            view.showChangePassword(username, false);
        }
    }

    /**
     * Pairs with register in onCreate; after this, network events no longer reach
     * onEventMainThread.
     */
    @Override
    public void onStop() {
        eventBus.unregister(this);
    }

    /**
     * Shared by every sync and response error: it resets loginState to idle, not FAIL, and asks
     * the view to refresh the form so the user can try again.
     */
    private void handleLoginFailure() {
        loginState = LOGIN_STATE_IDLE;
        view.refreshForm();
    }

    /**
     * Opens the sync WebSocket over a TLS socket unless one is already set. On open it starts the
     * sync chain, and every text message goes to onWebSocketMessage. Exceptions while connecting
     * are only logged, not shown to the user.
     */
    public void connectWebSocket() {
        URI uri;
        try {
            uri = new URI("wss://api.backend.example:443/wss2/");

        } catch (URISyntaxException e) {
            UoloLogger.logException(tag, "URISyntaxException", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
            view.validateForm();
            return;
        }
        // A non-null webSocket means a connection is already in use, so a second call does
        // nothing.
        if (webSocket == null) {
            UoloLogger.info(tag, "Ws Address: " + "wss://api.backend.example:443/wss2/");
            WebSocketClient mWebSocketClient = new WebSocketClient(uri) {
                // Runs once the handshake completes: the groups request starts the sync chain, and
                // the device update reports the push details on the same connection.
                @Override
                public void onOpen(ServerHandshake serverHandshake) {
                    UoloLogger.info(tag, "onOpen");
                    UoloLogger.info(tag, "websocet connection opened");
                    requestGroups();
                    sendDeviceUpdate();
                }

                @Override
                public void onMessage(String s) {
                    onWebSocketMessage(s);
                }

                // Clearing webSocket lets a later connectWebSocket reconnect. A close before
                // finishSync has set syncComplete, including one started by disconnectWebSocket
                // after a failed reply, ends the login through handleLoginFailure.
                @Override
                public void onClose(int i, String s, boolean b) {
                    UoloLogger.info(tag, "onClose " + i + " " + s);
                    UoloLogger.error(tag, "websocket closed: " + String.valueOf(i) + " ," + s + " ," + String.valueOf(b));
                    webSocket = null;
                    if (!syncComplete) {
                        Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, new Exception(String.valueOf(i) + " ," + s + " ," + String.valueOf(b)), null).toString()));
                        /*
                         * Clear the collected user ids so a later
                         * usersdetail request does not reuse them.
                         */
                        newUserIds = new JSONArray();
                        handleLoginFailure();
                    }
                }

                // Only logs and drops the reference; the login state is left to onClose.
                @Override
                public void onError(Exception e) {
                    UoloLogger.logException(tag, "websocket error: ", e);
                    webSocket = null;
                }
            };


            try {
                UoloLogger.info(tag, "Connect mWebSocket");
                final SSLContext sslContext = SSLContext.getInstance("TLS");
                // default trust managers verify the server certificate
                sslContext.init(null, null, new SecureRandom());

                final SSLSocketFactory factory = sslContext.getSocketFactory();

                // The socket from the TLS factory is handed to the client before connect, so the
                // wss connection runs over TLS with the default trust managers.
                mWebSocketClient.setSocket(factory.createSocket());
                mWebSocketClient.connect();

                // connect does not wait for the handshake, so webSocket holds the connection
                // object from here on, even before onOpen runs.
                webSocket = mWebSocketClient.getConnection();

            } catch (AssertionError ae) {
                UoloLogger.error(tag, "" + ae.getMessage());
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, ae, null).toString()));
            } catch (Exception ex) {
                UoloLogger.logException(tag, "Exception", ex);
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, ex, null).toString()));
            }
        }
    }

    /**
     * Without a network, shows a message and offers a retry. Otherwise it builds an HTTP Basic
     * header from username:password (for example "a:b" becomes "Basic YTpi"), posts it with the
     * device payload and marks the login in progress. The result arrives in loginCallback.
     */
    @Override
    public void loginWithCredentials(String username, String password) {
        if (!NetworkUtils.isNetworkConnected(context, true)) {
            view.showSnackBar("Unable to proceed. Check you network connection.");
            view.onRetryClicked();
            return;
        }
        this.username = username;
        String usernamePassword = username + ":" + password;
        byte[] data = null;
        try {
            data = usernamePassword.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            UoloLogger.logException(tag, "UnsupportedEncodingException", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
            // Without bytes no header can be built, so the method stops before any request is sent
            // or state changes.
            return;
        }
        // NO_WRAP keeps the Base64 text on one line, which a header value needs.
        String base64 = "Basic " + Base64.encodeToString(data, Base64.NO_WRAP);

        UoloLogger.info(tag, "auth header built");
        UoloLogger.info(tag, "login value " + buildLoginPayload().toString());
        // buildLoginPayload runs again here, so the logged payload and the sent one are built
        // separately from the same device data.
        notesApi.login(base64, buildLoginPayload().toString(), loginCallback);
        EventBus.getDefault().post(new AnalyticsEvent("LoginActivity", "Login", "Click Login", "Login", "", 1));
        loginState = LOGIN_STATE_IN_PROGRESS;
        UoloLogger.info(tag, "change to progress");
        view.showFragmentMessage(loginState);
        view.recoverPassword();
    }

    /**
     * Handles the mygroups reply. It saves syncts when present, stores the groups, resets both
     * user-request counters for a new round, then asks for details of everyone in those groups. A
     * missing response or groups key ends the login as a failure.
     */
    public void syncChannels(JSONObject jsonObject) {
        try {
            if (jsonObject.getJSONObject("response").has("syncts")) {
                String lastSync = jsonObject.getJSONObject("response").getString("syncts");
                NoteUtils.setLastTimeSyncGroup(context, lastSync);
            }
            List<Channel> channels = NoteUtils.getChannelsDetail(jsonObject.getJSONObject("response").getJSONArray("groups"));
            channelRepository.createChannels(channels);
            // The counters must be reset before requestUserDetails adds to pendingUserRequests;
            // otherwise replies from an earlier attempt would count against this round.
            pendingUserRequests = 0;
            receivedUserResponses = 0;
            requestUserDetails();
        } catch (JSONException e) {
            UoloLogger.logException(tag, "JSONException", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
            handleLoginFailure();
        }
    }

    /**
     * Handles one usersdetail reply; contacts may arrive in several batches, and the round's next
     * step runs only after every request sent has been answered. In the first round that step is
     * requestNotes. In the round opened by handleNotes, it names the individual channels of the
     * received users and then calls finishSync.
     */
    public void syncUsers(JSONObject jsonObject) {
        try {
            if (jsonObject.getJSONObject("response").has("syncts")) {
                String lastSync = jsonObject.getJSONObject("response").getString("syncts");
                NoteUtils.setLastTimeSyncUser(context, lastSync);
            }
            List<User> userList = NoteUtils.getUsersDetail(jsonObject.getJSONObject("response").getJSONArray
                    ("users"));
            // The logged-in user is removed from the list, so insertOrUpdateUsers never rewrites
            // the row stored from the login response.
            Iterator<User> iterator = userList.iterator();
            while (iterator.hasNext()) {
                User user = iterator.next();
                if (user.id.equals(currentUser.id)) {
                    iterator.remove();
                    continue;
                }
                UoloLogger.info(tag, "added user: " + user.username);
            }
            userRepository.insertOrUpdateUsers(userList);
            receivedUserResponses++;
            // Worked case: two batches sent make pendingUserRequests 2. The first reply raises
            // receivedUserResponses to 1 and nothing happens; the second raises it to 2 and ends
            // the round. A round never ends while either count is zero.
            if (receivedUserResponses != 0 && pendingUserRequests != 0 && receivedUserResponses == pendingUserRequests) {
                // newUserIds is filled only while notes are handled, so a non-empty list here
                // means the notes were already fetched.
                if (newUserIds.length() > 0)  {
                /* Create or update the individual channel of each user
                 * received for the notes query.
				 */
                    for (User user : userList) {
                        // Users whose individual channel exists, or whose id appears in
                        // currentUser.individual_channels without a stored channel, get the
                        // channel created if needed and then named after them.
                        if (channelRepository.channelExists(user.id) || (currentUser.individual_channels
                                .indexOf(user.id) > 0 && !channelRepository.channelExists(user.id))) {
                            Channel channel = channelRepository.getChannelById(user.id);
                            if(channel == null) {
                                ensureIndividualChannel(user.id);
                                channel = channelRepository.getChannelById(user.id);
                            }
                            if (channel != null) {
                                UoloLogger.info(tag, "updating indieChannel");
                                // The channel takes the user's display name, e.g. fname A and
                                // lname B give "A B", replacing the name it was created with,
                                // along with the profile picture fields.
                                channel.name = user.fname + " " + user.lname;
                                channel.profile_pic_url = user.profile_pic_url;
                                channel.profile_pic_local_path = user.profile_pic_local_path;
                                channel.systemUpdatedAt = new Date();
                                channelRepository.updateChannel(channel);
                            } else {
                                UoloLogger.error(tag, "indie channel not found");
                            }
                        } else {
                            UoloLogger.error(tag, "indie channel not found");
                        }
                    }
                    // The channel updates complete the sync, so no further notes request is made
                    // on this path.
                    finishSync();
                } else {
                    requestNotes();
                }
            }
        } catch (JSONException e) {
            UoloLogger.info(tag, "jsondata: " + jsonObject.toString());
            UoloLogger.logException(tag, "JSONException", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
            handleLoginFailure();
        }
    }

    /**
     * First step of the sync chain, sent from onOpen; its reply reaches syncChannels through
     * onWebSocketMessage. currentUser must already be set for the base request.
     */
    public void requestGroups() {
        JSONObject jsonObject;
        try {
            jsonObject = NoteUtils.getBaseRequest(currentUser, context);
            jsonObject.put("request", "mygroups/v3.0");
            sendWebSocketMessage(jsonObject.toString());
            view.showSnackBar("Getting Groups information");
            UoloLogger.info(tag, "getChannesl data sent");
        } catch (JSONException e) {
            UoloLogger.logException(tag, "JSONException", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
            handleLoginFailure();
        }
    }

    /**
     * Collects the distinct, non-empty subscriber ids of each subscribed channel that is stored
     * locally; ids with no stored channel add nothing. Example: channel A with members u1, u2 and
     * channel B with u2 and an empty id yield u1 and u2 in HashSet order. A bad entry is logged
     * and skipped, so the other channels are still read.
     */
    public JSONArray buildContactIds() {
        JSONArray userIds = NoteUtils.getSubscribedChannels(currentUser);
        Set<String> userSet = new HashSet<>();
        for (int i = 0; i < userIds.length(); i++) {
            try {
                Channel channel = channelRepository.getChannelById(userIds.getString(i));
                if (channel != null) {
                    UoloLogger.info(tag, "channel id: " + channel.id);
                    JSONArray members = NoteUtils.getSubscribers(channel);
                    for (int j = 0; j < members.length(); j++) {
                        UoloLogger.info(tag, "found user: " + members.getString(j));
                        if (!members.getString(j).isEmpty()) {
                            userSet.add(members.getString(j));
                        }
                    }
                }
            } catch (JSONException e) {
                UoloLogger.logException(tag, "JSONException", e);
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
            }
        }
        UoloLogger.info(tag, "hashset size: " + String.valueOf(userSet.size()));
        JSONArray array = new JSONArray();
        for (String item : userSet) {
            array.put(item);
        }
        return array;
    }

    /**
     * Sends usersdetail requests, counting each in pendingUserRequests. In the second round it
     * sends one request with newUserIds, when NoteUtils returns no split lists it sends one with
     * all contacts, and otherwise it sends one per split list. Each reply goes to syncUsers.
     */
    public void requestUserDetails() {
        try {
            JSONArray userIds = buildContactIds();
            List<JSONArray> splitUserIds = NoteUtils.getSplitUserIdList(userIds);
            JSONObject jsonObject = NoteUtils.getBaseRequest(currentUser, context);
            jsonObject.put("request", "usersdetail/v3.0");
		/*
		 * A non-empty newUserIds means the notes response already
		 * supplied the user ids to fetch.
		 */
            if (newUserIds.length() > 0) {
                jsonObject.put("userids", newUserIds);
                sendWebSocketMessage(jsonObject.toString());
                pendingUserRequests++;
            } else if (splitUserIds.size() == 0) {
                jsonObject.put("userids", buildContactIds());
                sendWebSocketMessage(jsonObject.toString());
                pendingUserRequests++;
                view.showSnackBar("Getting Contacts.This might take a while.");
            } else {
                // The same object is reused, but each toString is taken before the next put, so
                // every message carries only its own batch.
                for (JSONArray array : splitUserIds) {
                    jsonObject.put("userids", array);
                    sendWebSocketMessage(jsonObject.toString());
                    pendingUserRequests++;
                }
                view.showSnackBar("Getting Contacts.This might take a while.");
            }
        } catch (JSONException e) {
            UoloLogger.logException(tag, "JSONException", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
            handleLoginFailure();
        }
    }

    /**
     * Asks for all notes, with source LOGIN and lastsyncts -1, after the first user-details round;
     * the reply goes to handleNotes.
     */
    public void requestNotes() {
        try {
            JSONObject jsonObject = NoteUtils.getBaseRequest(currentUser, context);
            jsonObject.put("request", "notes/v3.2");
            jsonObject.put("source", "LOGIN");
            jsonObject.put("version", "3.2");
            jsonObject.put("lastsyncts", "-1");
            sendWebSocketMessage(jsonObject.toString());
            UoloLogger.info(tag, "get notes data query sent");
            view.showSnackBar("Getting your latest notes");
        } catch (JSONException e) {
            UoloLogger.logException(tag, "JSONException", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
            handleLoginFailure();
        }
    }

    /**
     * Stores the notes reply and builds individual channels from one-to-one notes. Deleted notes
     * are dropped and each kept note is marked, with individual notes getting a combined channel
     * id. Read timestamps and the sync time are then saved, and newUserIds decides between one
     * more user-details round and finishSync.
     */
    public void handleNotes(JSONObject jsonObject) {
        int tempCount = 0;
        // Reset first, so only contacts found in this reply are requested afterwards.
        newUserIds = new JSONArray();
        try {
            List<Note> notes = NoteUtils.getNotes(context, jsonObject.getJSONObject("response"), true);
            UoloLogger.info(tag, "Total Notes Count : " + notes.size());
            // updateIndividualChannel appends to this string and hasIndividualChannel splits it,
            // so null is replaced with an empty string first.
            if (currentUser.individual_channels == null) {
                currentUser.individual_channels = "";
            }
            Iterator<Note> iter = notes.iterator();
            while (iter.hasNext()) {
                Note note = iter.next();
                UoloLogger.info(tag, "note: " + note.id + " " + note.title);
                UoloLogger.info(tag, "read ts: " + note.recipient_read_ts);
                if (note.systemIsDeleted) {
                    iter.remove();
                }
            }
            if (notes.size() > 0) {
                // Saves the creation time of the first note left after deleted ones are removed;
                // an empty list saves nothing.
                long firstNoteTS = notes.get(0).systemCreatedAt.getTime();
                NoteUtils.setFirstNoteTS(context, firstNoteTS);
            }
            for (Note note : notes) {
                // Every kept note gets state 2, and notes the user composed get read_status 1.
                note.state = 2;
                if (note.composer_id.equals(currentUser.id)) {
                    note.read_status = 1;
                }
                if (note.mtype == 2) {
			/*
			 * Individual notes get a channel id made of creator and
			 * recipient.
			 */
                    note.channel_id = note.systemCreatedBy + "," + note.recipient_id;
                    // For an individual note, such as one from u1 to u2, the id set above is
                    // "u1,u2". updateIndividualChannel returns 1 when it adds a new contact and 0
                    // otherwise, so tempCount counts new contacts in this reply. Once it is
                    // positive, currentUser is saved after each later note.
                    tempCount += updateIndividualChannel(note);
                    UoloLogger.info(tag, "tempCount: " + tempCount);
                    UoloLogger.info(tag, "Individual Note Found");
                } else {
                    UoloLogger.info(tag, "Group Note Found");
                }

                if (tempCount > 0) {
                    userRepository.updateUser(currentUser);
                }
            }

            // Saved only after every note is marked and given its channel id, so the stored copies
            // carry those values.
            noteRepository.saveNotesWithCache(notes, true);

            // onetoone sits at the top level of the reply, beside response, and its entries update
            // read timestamps of the stored notes.
            if (jsonObject.has("onetoone")) {
                JSONArray onetoone = jsonObject.getJSONArray("onetoone");
                UoloLogger.info(tag, "ontoone " + onetoone.length());

                UoloLogger.info(tag, "ontoone " + onetoone.toString());
                noteRepository.updateReadTimestamps(onetoone);
            } else {
                UoloLogger.info(tag, "onetoone not found " + jsonObject.toString());
            }

            if (jsonObject.getJSONObject("response").has("syncts")) {
                String lastsync = jsonObject.getJSONObject("response").getString("syncts");
                NoteUtils.setLastTimeSyncFlag(context, lastsync);
                UoloLogger.info(tag, "sync ts response: " + lastsync);
            } else {
                UoloLogger.error(tag, "lastsync is not present");
            }

		/*
		 * User ids collected from the notes still need their details.
		 */
            if (newUserIds.length() > 0) {
                requestUserDetails();
            } else {
                finishSync();
            }
        } catch (JSONException e) {
            UoloLogger.logException(tag, "JSONException", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
            handleLoginFailure();
        }
    }

    /**
     * Ends a successful login. It reports the completed sync to the view, saves the session
     * preferences and sets syncComplete so that a later socket close is not treated as a failure.
     * It then shows the reveal animation on Lollipop and newer and opens the note list, 300 ms
     * later on those versions so the animation runs first, and at once on older ones.
     */
    private void finishSync() {
        loginState = LOGIN_STATE_SYNC_COMPLETE;
        view.showFragmentMessage(loginState);
        saveSessionPrefs();
        syncComplete = true;
        // Posting through handler runs the view calls on the thread that ran onCreate rather than
        // on the WebSocket thread that may have called this method.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.showRevealAnimation(currentUser.id);
                }
            }
        });

        Runnable gotoMyNotes = new Runnable() {
            @Override
            public void run() {
                view.openNoteList(currentUser.id);
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            handler.postDelayed(gotoMyNotes, 300);
        } else {
            handler.post(gotoMyNotes);
        }
    }


    /**
     * Finds the other party of an individual note: the recipient when the current user wrote it,
     * or the creator when the user or one of child_references received it. If that id is not yet
     * in individual_channels, it is appended, its channel is ensured and 1 is returned. Example:
     * with individual_channels "", a note from u1 to the user gives ",u1" and 1, and a second note
     * from u1 gives 0.
     */
    private int updateIndividualChannel(Note note) {
        int tempCount = 0;

        if (currentUser != null) {
            if (currentUser.id.equals(note.systemCreatedBy)) {
                if (!hasIndividualChannel(note.recipient_id)) {
                    currentUser.individual_channels += "," + note.recipient_id;
                    ensureIndividualChannel(note.recipient_id);
                    tempCount += 1;
                }
            } else if (currentUser.id.equals(note.recipient_id) ||
                    (currentUser.child_references != null && currentUser.child_references.contains(note
                            .recipient_id))) {
                if (!hasIndividualChannel(note.systemCreatedBy)) {
                    currentUser.individual_channels += "," + note.systemCreatedBy;
                    ensureIndividualChannel(note.systemCreatedBy);
                    tempCount += 1;
                }
            }
        }

        return tempCount;
    }

    /**
     * Splits on commas and compares whole ids, so ",u1,u2" gives "", "u1" and "u2", which matches
     * u1 but not u.
     */
    private boolean hasIndividualChannel(String userId) {
        return Arrays.asList(currentUser.individual_channels.split(",")).contains(userId);
    }

    /**
     * Makes sure the other party has a user row and an individual channel. An unknown id gets a
     * placeholder user named "User" so the channel can be built, and the id is always added to
     * newUserIds so the next usersdetail round fetches the real details.
     */
    private void ensureIndividualChannel(String userId) {
        User individualUser = userRepository.getUserById(userId);
        if (individualUser == null) {
            UoloLogger.info(tag, "new user received");
            individualUser = new User();
            individualUser.id = userId;
            individualUser.fname = "User";
            individualUser.lname = "";
            individualUser.systemCreatedAt = new Date();
            individualUser.systemUpdatedAt = new Date();
            userRepository.insertUser(individualUser);
            UoloLogger.info(tag, "created new user");
        }
		/*
		 * Remember the id for the next usersdetail request and create its
		 * individual channel if it does not exist yet.
		 */
        newUserIds.put(userId);
        Channel channel = NoteUtils.createIndividualChannel(currentUser,
                individualUser);

        // When createIndividualChannel returns null, no channel is made, though the id stays in
        // newUserIds.
        if (channel != null) {
            if (!channelRepository.channelExists(channel.id)) {
                UoloLogger.info(tag, "create indie channel: " + channel.id + " " + channel.name);
                channelRepository.createChannel(channel);
            }
        }
    }

    /**
     * Registers with GCM on an AsyncTask thread, because register blocks on the network; the id is
     * written to gcmRegId and stored with the current date. Any failure is logged, and gcmRegId
     * keeps its earlier value.
     */
    public void registerGcmInBackground() {
        UoloLogger.info(tag, "register for gcm in background");
        new AsyncTask() {
            @Override
            protected String doInBackground(Object[] params) {
                String msg;
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                    gcmRegId = gcm.register("YOUR_GCM_SENDER_ID");
                    msg = "Device registered, registration ID=" + gcmRegId;

                    PlayServicesUtils.storeRegistrationId(context, gcmRegId, new Date());

                    UoloLogger.info(tag, "REG_ID = " + gcmRegId);
                } catch (Exception ex) {
                    msg = "Error :" + ex.getMessage();
                    UoloLogger.logException(tag, "IOException", ex);
                    Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, new Exception("GCM " +
                            "registration failed while login"), null).toString()));
                }
                return msg;
            }
        }.execute(null, null, null);
    }

    /**
     * Maps the result of PlayServicesUtils.checkPlayServices. Only 1 returns true, 0 also shows
     * the view's Play Services error, -1 is logged, and any other value just returns false.
     */
    public boolean checkPlayServices() {
        int value = PlayServicesUtils.checkPlayServices(context);
        switch (value) {
            case -1:
                UoloLogger.error(tag, "Invalid device");
                break;
            case 0:
                UoloLogger.error(tag, "Play services not found");
                view.showPlayServicesError(value);
                break;
            case 1:
                UoloLogger.info(tag, "play serivces present");
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Builds a TLS context with the default key and trust managers and sets its factory as the
     * default for every HttpsURLConnection created afterwards. A failure is logged and leaves the
     * platform default in place.
     */
    private void initSslSocketFactory() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // default trust managers verify the server certificate
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            UoloLogger.logException(tag, "Exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
        }
    }

    /**
     * Gathers device, account and OS details, plus gcmRegId as newid, into the JSON body sent with
     * login. JSONObject.put with a null value removes the key, so a registration still in progress
     * leaves newid out. On a JSON error, the fields added so far are returned.
     */
    public JSONObject buildLoginPayload() {
        JSONObject obj = new JSONObject();
        try {
            String deviceId = DeviceDetailsUtils.getDeviceIdWithFallback(context);
            String mailId = DeviceDetailsUtils.getAccountEmail(context);
            String model = android.os.Build.MODEL;
            String build = android.os.Build.PRODUCT;
            String osVer = android.os.Build.VERSION.RELEASE;
            String sdkVer = Integer.toString(android.os.Build.VERSION.SDK_INT);

            obj.put("deviceid", deviceId);
            obj.put("mailid", mailId);
            obj.put("model", model);
            obj.put("osversion", osVer);
            obj.put("sdkversion", sdkVer);
            obj.put("build", build);
            obj.put("oldid", "");
            obj.put("newid", gcmRegId);
            obj.put("type", "g");
            obj.put("android_app_version", 2185);
        } catch (JSONException e) {
            UoloLogger.logException(tag, "Exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
        }
        return obj;
    }

    /**
     * Builds the updatedevicedetail request from the base request plus device info marked with
     * type g. When currentUser is null it returns an empty object, which sendDeviceUpdate still
     * sends.
     */
    public JSONObject buildDeviceUpdateRequest() {
        JSONObject getData = new JSONObject();
        try {
		/*
		 * Nothing to report before the login response has set the user.
		 */
            if (currentUser == null) {
                return getData;
            }
            JSONObject deviceinfo = NoteUtils.getDeviceInfoForLogin(context, currentUser);
            getData = NoteUtils.getBaseRequest(currentUser, context);
            getData.put("request", "updatedevicedetail/v3.0");
            getData.put("version", "3.0");
            deviceinfo.put("type", "g");
            getData.put("deviceinfo", deviceinfo);
            UoloLogger.info(tag, "jordan gcm test " + getData.toString());
        } catch (JSONException e) {
            UoloLogger.logException(tag, "JSONException", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
        }
        return getData;
    }

    /**
     * Called from onOpen; errors are only logged, and a failed reply to this request does not stop
     * the login.
     */
    public void sendDeviceUpdate() {
        try {
            sendWebSocketMessage(buildDeviceUpdateRequest().toString());
        } catch (Exception e) {
            UoloLogger.logException(tag, "JSONException", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
        }
    }

    @Override
    public int getLoginState() {
        return loginState;
    }

    /**
     * Looks up an email after a network check; the answer arrives in emailCheckCallback, which
     * sets the view's sign-up loading state.
     */
    @Override
    public void checkEmail(String email) {
        if (!NetworkUtils.isNetworkConnected(context, true)) {
            view.showSnackBar("Unable to proceed. Check you network connection.");
            view.onRetryClicked();
            return;
        }
        notesApi.checkEmailAvailability(email, emailCheckCallback);
    }

    /**
     * Sends the sign-up form as JSON. A null result from SignUpData.toJson means the form did not
     * convert, so the view validates it again and no request goes out.
     */
    @Override
    public void signUp(SignUpData signUpData) {
        if (!NetworkUtils.isNetworkConnected(context, true)) {
            view.showSnackBar("Unable to proceed. Check you network connection.");
            view.onRetryClicked();
            return;
        }
        UoloLogger.info(tag, "crunching data");
        JSONObject signupDetails = signUpData.toJson();
        if (signupDetails == null) {
            UoloLogger.info(tag, "null data");
            view.validateForm();
        } else {
            UoloLogger.info(tag, "signing up " + signupDetails.toString());
            notesApi.signup(signupDetails.toString(), signUpCallback);
            view.recoverPassword();
        }
    }

    /**
     * Receives the login REST result. A body with statusCode 0 is a refused login. Any other
     * status is decoded into users: the first is the logged-in user and the rest are stored as
     * children. The change-password screen or the WebSocket sync follows.
     */
    Callback<Response> loginCallback = new Callback<Response>() {
        @Override
        public void success(Response response, Response response2) {
            handleLoginResponse(response, response2);
        }

        public void handleLoginResponse(Response response, Response response2) {
            UoloLogger.info(tag, "success");
            UoloLogger.info(tag, String.valueOf(response.getBody()));
            String responseString = NetworkUtils.readResponseBody(response);
            if (responseString == null) {
                UoloLogger.error(tag, "null response string");
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, new Exception("null " + "response"), null).toString()));
                handleLoginFailure();
                return;
            }

            try {
                UoloLogger.info(tag, responseString);

                JSONObject jsonObject = new JSONObject(responseString);
                // statusCode 0 sets FAIL. Only errcode 612 also shows the server's errmsg and
                // resubmits the view; other codes just leave the FAIL state.
                if (jsonObject.getInt("statusCode") == 0) {
                    loginState = LOGIN_STATE_FAIL;
                    view.showFragmentMessage(loginState);
                    UoloLogger.debug(tag, "got status as 0..");
                    jsonObject = jsonObject.getJSONObject("data");
                    int errorCode = jsonObject.getInt("errcode");
                    String errmsg = jsonObject.getString("errmsg");
                    UoloLogger.debug(tag, "got error code as:" + errorCode);
                    if (errorCode == 612) {
                        UoloLogger.debug(tag, "showing error snack bar message..");
                        view.showSnackBar(errmsg);
                        view.submit();
                    }
                } else {
                    List<User> userList = NoteUtils.decodeLoginData(jsonObject, context);

                    // A reply with no decodable users cannot set currentUser, which every later
                    // step needs, so the login stops here.
                    if (userList == null || userList.isEmpty()) {
                        Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, new Exception("Users data is null :: " + responseString), null).toString()));
                        handleLoginFailure();
                        return;
                    }

                    currentUser = userList.get(0);
                    if (currentUser.mobile2 != null) {
                        UoloLogger.info(tag, "User has mobile2 : " + currentUser.mobile2);
                    } else {
                        UoloLogger.info(tag, "User do not have mobile2, mobile1=" + currentUser.mobile1);
                    }

                    currentUser.username = username;
                    if (userRepository == null) {
                        userRepository = new UserRepository(context);
                    }
				/*
				 * Prefer the registration id already fetched in this
				 * session.
				 */
                    if (gcmRegId != null) {
                        currentUser.gcm_id = gcmRegId;
                    }

                    // Insert or update by id, so repeated logins keep one row per user.
                    if (userRepository.userExists(currentUser.id)) {
                        userRepository.updateUser(currentUser);
                    } else {
                        userRepository.insertUser(currentUser);
                    }

                    if (currentUser.modules != null && context != null) {
                        try {
                            NoteUtils.changeNurtureAndPaymentFlag(currentUser.modules, context);
                        } catch (Exception e) {
                            UoloLogger.logException(tag, "Exception", e);
                            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
                        }
                    }

                    // Starts at index 1 because index 0 is currentUser, which is already saved
                    // above.
                    for (int i = 1; i < userList.size(); i++) {
                        User child = userList.get(i);
                        // add to database
                        if (child != null) {
                            UoloLogger.info(tag, "add child user to db : " + child.id + " " + child.fname);
                            if (userRepository.userExists(child.id)) {
                                userRepository.updateUser(child);
                            } else {
                                userRepository.insertUser(child);
                            }
                        }
                    }
                    if (currentUser.students != null) {
                        if (studentRepository == null) {
                            studentRepository = new StudentRepository(context);
                        }
                        for (int i = 0; i < currentUser.students.size(); i++) {
                            Student student = currentUser.students.get(i);
                            // Students without a pid are skipped, since the pid is the key for the
                            // exists check.
                            if (student != null && student.pid != null && !student.pid.isEmpty()) {
                                if (studentRepository.studentPidExists(student.pid)) {
                                    studentRepository.updateStudent(student);
                                } else {
                                    studentRepository.insertStudent(student);
                                }
                            }
                        }
                        studentRepository.clearDatabase();
                        studentRepository = null;
                    }
                    // A required password change stops the flow before the socket opens.
                    // loginState returns to idle, and the sync starts later from
                    // changePasswordCallback once a new token is saved.
                    if (currentUser.changePassword == 1) {
                        UoloLogger.info(tag, "change password call");
                        loginState = LOGIN_STATE_IDLE;
                        view.showFragmentMessage(loginState);
                        onChangePasswordRequired();
                        return;
                    }
                    // From here the sync chain runs over the WebSocket, starting in onOpen.
                    connectWebSocket();
                }

            } catch (JSONException e) {
                UoloLogger.logException(tag, "JSONException", e);
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
                handleLoginFailure();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            UoloLogger.error(tag, "failure");
            UoloLogger.error(tag, String.valueOf(error));
            loginState = LOGIN_STATE_FAIL;
            view.showFragmentMessage(loginState);
            UoloLogger.info(tag, error.getUrl());
            UoloLogger.info(tag, "kind " + error.getKind().toString());
            if (error.getSuccessType() != null) {
                UoloLogger.info(tag, "successType :" + error.getSuccessType().toString());
            } else {
                UoloLogger.error(tag, "successType is null");
            }
            if (error.getResponse() != null) {
                UoloLogger.info(tag, "error status: " + error.getResponse().getStatus());
                UoloLogger.info(tag, "error reason: " + error.getResponse().getReason());
                int errorCode = error.getResponse().getStatus();
                if (errorCode / 100 == 4) {
                    view.showSnackBar("Unable to Log in. Invalid username or password");
                } else if (errorCode / 100 == 5) {
                    view.showSnackBar("Unable to connect to server. Try again in some time");
                }
                view.submit();
            } else {
                UoloLogger.error(tag, "response is null");
                view.showSnackBar("Unable to connect to server. Try again in some time");
                view.submit();
            }
        }
    };

    Callback<Response> emailCheckCallback = new Callback<Response>() {
        @Override
        public void success(Response response, Response response2) {
            handleEmailCheckResponse(response, response2);
        }

        // Reads data.exists from the reply; exists 0 passes true to setSignUpLoading, and any
        // other value passes false.
        public void handleEmailCheckResponse(Response response, Response response2) {
            String responseString = NetworkUtils.readResponseBody(response);
            if (responseString == null) {
                UoloLogger.error(tag, "responseString is null");
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, new Exception("responseString is null"), null).toString()));
                handleLoginFailure();
                return;
            }
            UoloLogger.info(tag, "response: " + responseString);
            UoloLogger.info(tag, "url: " + response.getUrl());

            try {
                JSONObject jsonObject = new JSONObject(responseString);
                jsonObject = jsonObject.getJSONObject("data");
                int exists = jsonObject.getInt("exists");
                view.setSignUpLoading(exists == 0);
            } catch (JSONException e) {
                UoloLogger.logException(tag, "JSONException", e);
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
                handleLoginFailure();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            UoloLogger.error(tag, "failure");
            UoloLogger.error(tag, String.valueOf(error));
            loginState = LOGIN_STATE_FAIL;
            view.showFragmentMessage(loginState);
            UoloLogger.info(tag, "url" + error.getUrl());
            UoloLogger.info(tag, "kind " + error.getKind().toString());
            if (error.getSuccessType() != null) {
                UoloLogger.info(tag, "successType :" + error.getSuccessType().toString());
            } else {
                UoloLogger.error(tag, "successType is null");
            }
            loginState = LOGIN_STATE_FAIL;
            view.refreshForm();
        }
    };

    Callback<Response> signUpCallback = new Callback<Response>() {
        @Override
        public void success(Response response, Response response2) {
            handleSignUpResponse(response, response2);
        }

        // A sign-up counts only when statusCode is 1 and data.user_id is non-empty; every other
        // reply is logged and ends through handleLoginFailure.
        public void handleSignUpResponse(Response response, Response response2) {
            String responseString = NetworkUtils.readResponseBody(response);
            UoloLogger.info(tag, "url success: " + response.getUrl());
            UoloLogger.info(tag, "response: " + responseString);
            if (responseString == null) {
                UoloLogger.error(tag, "responseString is null");
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, new Exception("responseString is null"), null).toString()));
                handleLoginFailure();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                if (jsonObject.getInt("statusCode") != 1) {
                    Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, new Exception(responseString), null).toString()));
                    handleLoginFailure();
                    return;
                }
                String userId = jsonObject.getJSONObject("data").getString("user_id");
                if (userId.isEmpty()) {
                    Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, new Exception(responseString), null).toString()));
                    handleLoginFailure();
                    return;
                }
                UoloLogger.info(tag, "onSignupSuccess");
                view.onSignUpSuccess();
            } catch (JSONException e) {
                UoloLogger.logException(tag, "JSONException", e);
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, new Exception(responseString), responseString).toString()));
                handleLoginFailure();
            }

        }

        @Override
        public void failure(RetrofitError error) {
            UoloLogger.error(tag, "failure");
            UoloLogger.error(tag, String.valueOf(error));
            loginState = LOGIN_STATE_FAIL;
            view.showFragmentMessage(loginState);
            UoloLogger.info(tag, "url" + error.getUrl());
            UoloLogger.info(tag, "kind " + error.getKind().toString());
            if (error.getSuccessType() != null) {
                UoloLogger.info(tag, "successType :" + error.getSuccessType().toString());
            } else {
                UoloLogger.error(tag, "successType is null");
            }
            view.refreshForm();
        }
    };
    Callback<Response> changePasswordCallback = new Callback<Response>() {
        @Override
        public void success(Response response, Response response2) {
            handleChangePasswordResponse(response, response2);
        }

        // Checks that the reply is for change_password/v3.0 and has success 1. It then stores the
        // new token on currentUser, in LoginDetailsRepository and through NoteUtils before opening
        // the WebSocket, so the sync runs with the new token.
        public void handleChangePasswordResponse(Response response, Response response2) {
            String responseString = NetworkUtils.readResponseBody(response);
            if (responseString == null) {
                UoloLogger.error(tag, "responseString is null");
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, new Exception("responseString " +
                        "is null "), null).toString()));
                handleLoginFailure();
                view.submit();
                return;
            }
            UoloLogger.info(tag, "response: " + responseString);
            UoloLogger.info(tag, "url: " + response.getUrl());
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                String request = jsonObject.getString("request");
                if (request != null && !request.equals("change_password/v3.0")) {
                    UoloLogger.logWtf(tag, "unknown request: " + request);
                    Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, new Exception("unknown " +
                            "request: "), request).toString()));
                    handleLoginFailure();
                    return;
                }
                int success = jsonObject.getInt("success");
                // A refused change keeps the user on the form for another try.
                if (success != 1) {
                    UoloLogger.error(tag, "success: " + String.valueOf(success));
                    view.validateForm();
                } else {
                    jsonObject = jsonObject.getJSONObject("response").
                            getJSONObject("data");
                    String authToken = jsonObject.getString("token");
                    if (authToken != null && !authToken.isEmpty()) {
                        currentUser.authtoken = authToken;
                        userRepository.updateUser(currentUser);
                        LoginDetailsRepository loginDetailsRepository = new LoginDetailsRepository(context);
                        loginDetailsRepository.updateToken(authToken);
                        NoteUtils.updateToken(context, authToken);
                        connectWebSocket();
                    } else {
                        UoloLogger.logWtf(tag, "token not present");
                        Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, new Exception("token not " +
                                "present "), request).toString()));
                        view.refreshForm();
                    }
                }
            } catch (JSONException e) {
                UoloLogger.logException(tag, "JSONException", e);
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
                handleLoginFailure();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            UoloLogger.error(tag, "failure");
            UoloLogger.error(tag, String.valueOf(error));
            loginState = LOGIN_STATE_FAIL;
            view.showFragmentMessage(loginState);
            UoloLogger.info(tag, "url" + error.getUrl());
            UoloLogger.info(tag, "kind " + error.getKind().toString());
            if (error.getSuccessType() != null) {
                UoloLogger.info(tag, "successType :" + error.getSuccessType().toString());
            } else {
                UoloLogger.error(tag, "successType is null");
            }
            view.refreshForm();
        }
    };

    Callback<Response> phoneCheckCallback = new Callback<Response>() {
        @Override
        public void success(Response response, Response response2) {
            handlePhoneCheckResponse(response, response2);
        }

        // Same shape as the email check, but the exists flag enables or disables sign-up in the
        // view.
        public void handlePhoneCheckResponse(Response response, Response response2) {
            String responseString = NetworkUtils.readResponseBody(response);
            if (responseString == null) {
                UoloLogger.error(tag, "responseString is null");
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, new Exception("responseString is null"), null).toString()));
                handleLoginFailure();
                return;
            }
            UoloLogger.info(tag, "response: " + responseString);
            UoloLogger.info(tag, "url: " + response.getUrl());

            try {
                JSONObject jsonObject = new JSONObject(responseString);
                jsonObject = jsonObject.getJSONObject("data");
                int exists = jsonObject.getInt("exists");
                view.setSignUpEnabled(exists == 0);
            } catch (JSONException e) {
                UoloLogger.logException(tag, "JSONException", e);
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
                handleLoginFailure();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            UoloLogger.error(tag, "failure");
            UoloLogger.error(tag, String.valueOf(error));
            loginState = LOGIN_STATE_FAIL;
            view.showFragmentMessage(loginState);
            UoloLogger.info(tag, "url" + error.getUrl());
            UoloLogger.info(tag, "kind " + error.getKind().toString());
            if (error.getSuccessType() != null) {
                UoloLogger.info(tag, "successType :" + error.getSuccessType().toString());
            } else {
                UoloLogger.error(tag, "successType is null");
            }
            view.refreshForm();
        }
    };

    /**
     * Writes the session values read after login. It turns off the groups reload flag in app_pref,
     * stores the logged-in user id and student id "0" in testpref, and marks update changes as
     * seen. commit writes app_pref synchronously, while apply writes testpref in the background.
     */
    private void saveSessionPrefs() {
        // avoid reading groups again
        SharedPreferences.Editor edit = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE).edit();
        edit.putBoolean("reload_groups_0_1_76_1", false);
        edit.commit();
        SharedPreferences.Editor editor = context.getSharedPreferences("testpref", Context.MODE_PRIVATE).edit();
        editor.putString("loggedInUserId", currentUser.id);
        editor.putString("studentId", "0");
        editor.apply();
        UpdateChangesUtils updateChangesUtils = UpdateChangesUtils.init(context);
        updateChangesUtils.setChangesSeen(true);
    }

    /**
     * While resumed, it only sets pendingPasswordChange so that onPause shows the screen;
     * otherwise it shows the screen at once, with the stored username.
     */
    private void onChangePasswordRequired() {
        if (resumed) {
            pendingPasswordChange = true;
        } else {
            view.showChangePassword(username, false);
        }
    }

    /**
     * Needs a network, currentUser, its id and its authtoken; if any is missing, the view
     * validates and resubmits without a request. The request carries the device id, login id and
     * current token, and the answer goes to changePasswordCallback.
     */
    @Override
    public void changePassword(String newPassword) {
        if (!NetworkUtils.isNetworkConnected(context, true)) {
            view.showSnackBar("Unable to proceed. Check you network connection.");
            view.onRetryClicked();
            return;
        }

        UoloLogger.info(tag, "crunching data");
        if (currentUser == null) {
            UoloLogger.error(tag, "user is null");
            view.validateForm();
            view.submit();
            return;
        }
        String userId = currentUser.id;
        String authToken = currentUser.authtoken;
        if (userId == null || userId.isEmpty()) {
            UoloLogger.error(tag, "userId not present");
            view.validateForm();
            view.submit();
            return;
        }
        if (authToken == null || authToken.isEmpty()) {
            UoloLogger.error(tag, "token is not present");
            view.validateForm();
            view.submit();
            return;
        }

        notesApi.changePassword("change_password/v3.0", userId, NoteUtils.getDeviceUniqueId(context), "3.0",
                NoteUtils.getLoginId(context), authToken, newPassword, changePasswordCallback);
        view.recoverPassword();
    }

    @Override
    public void checkPhoneAvailability(String phone) {
        if (!NetworkUtils.isNetworkConnected(context, true)) {
            view.showSnackBar("Unable to proceed. Check you network connection.");
            view.onRetryClicked();
            return;
        }
        notesApi.checkPhoneAvailability(phone, phoneCheckCallback);
    }

    /**
     * synchronized so sends from different threads do not interleave on this presenter's socket. A
     * null webSocket or a closed connection throws inside the try, so the message is logged and
     * dropped, not retried.
     */
    synchronized private void sendWebSocketMessage(String message) {
        try {
            webSocket.send(message);
            UoloLogger.info("sending data :: ", message);
        } catch (AssertionError ae) {
            UoloLogger.logThrowable(tag, "AssertionError", ae);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, ae, null).toString()));
        } catch (Exception e) {
            UoloLogger.logException(tag, "Exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
        }
    }

    /**
     * Routes each socket reply by its request field to syncUsers, syncChannels or handleNotes; a
     * device-update reply copies gcm_id into old_gcm_id and saves the user. Replies without a
     * request field are ignored.
     */
    private void onWebSocketMessage(String message) {
        UoloLogger.info(tag, "onMessage string");
        UoloLogger.info(tag, message);
        JSONObject jsonObject;
		/* check success of the request */
        try {
            jsonObject = new JSONObject(message);
            int success = jsonObject.getInt("success");
            // A failed sync request closes the socket, and onClose then ends the login as a
            // failure. A failed device update is only logged. A reply without "success" throws and
            // also closes the socket.
            if (success == 0) {
                UoloLogger.error(tag, "request failed");
                if (!jsonObject.optString("request").equals("updatedevicedetail/v3.0")) {
                    disconnectWebSocket();
                }
                return;
            }

            if (!jsonObject.has("request")) {
                return;
            }
            String request = jsonObject.getString("request");
            if (request.equals("usersdetail/v3.0")) {
                // Each handler gets a fresh JSONObject parsed from the reply text rather than the
                // object read above.
                jsonObject = new JSONObject(jsonObject.toString());
                syncUsers(jsonObject);
            } else if (request.equals("mygroups/v3.0")) {
                jsonObject = new JSONObject(jsonObject.toString());
                syncChannels(jsonObject);
            } else if (request.equals("notes/v3.2")) {
                jsonObject = new JSONObject(jsonObject.toString());
                handleNotes(jsonObject);
            } else if (request.equals("updatedevicedetail/v3.0")) {
                currentUser.old_gcm_id = currentUser.gcm_id;
                userRepository.updateUser(currentUser);
            }
        } catch (JSONException e) {
            UoloLogger.logException(tag, "JSONException", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()));
            disconnectWebSocket();
        }
    }

    /**
     * Closing leads to the client's onClose, which fails the login if the sync has not finished;
     * the reference is cleared so that a later connectWebSocket opens a new connection.
     */
    @Override
    public void disconnectWebSocket() {
        if (webSocket != null) {
            webSocket.close();
            webSocket = null;
        }
    }

    /**
     * Clears the form and, only when a login is in progress, switches it to FAIL; idle and
     * completed states are left as they are.
     */
    private void onNetworkDisconnected() {
        view.clearFields();
        if (loginState == LOGIN_STATE_IN_PROGRESS) {
            loginState = LOGIN_STATE_FAIL;
            view.showFragmentMessage(loginState);
        }
    }

    /**
     * EventBus calls this on the main thread for each posted NetworkConnectivityEvent while the
     * presenter is registered; only state 1 is handled, as a disconnect.
     */
    public void onEventMainThread(NetworkConnectivityEvent event) {
        UoloLogger.info(tag, "NetworkConnectivityEvent: " + event.getState());
        if (event.getState() == 1) {
            onNetworkDisconnected();
        }
    }

}
