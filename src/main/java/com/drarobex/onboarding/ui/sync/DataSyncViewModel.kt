/*
 * Drives the post-login data sync for the onboarding screens. It stores the logged-in user and any
 * child users locally, then opens a secure WebSocket and runs a chain of requests: groups first,
 * then user details, then notes, then a final user-details round for any contacts found only in
 * individual notes. Each server reply arrives on the socket's thread and is routed by its
 * "request" field to a handler, and each handler sends the next request, so the order of steps
 * lives in the handlers themselves. The repositories, the pending-id list and the two request
 * counters are shared across those callbacks. Results reach the UI only through the three LiveData
 * fields, which are updated with postValue because most updates come from background threads.
 */
package com.drarobex.onboarding.ui.sync

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.common.reflect.TypeToken
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.drarobex.notes.commons.clevertapAnalytics.CleverTapAnalyticsHelper
import com.drarobex.notes.commons.constant.PreferencesConstants
import com.drarobex.notes.commons.database.Data.ChannelRepository
import com.drarobex.notes.commons.database.Data.NoteRepository
import com.drarobex.notes.commons.database.Data.StudentRepository
import com.drarobex.notes.commons.database.Data.UserRepository
import com.drarobex.notes.commons.database.communication.AnalyticsEvent
import com.drarobex.notes.commons.database.model.Note
import com.drarobex.notes.commons.database.model.NoteUtils
import com.drarobex.notes.commons.database.model.User
import com.drarobex.notes.commons.login.utils.PlayServicesUtils

import com.drarobex.notes.commons.utils.NetworkUtils
import com.drarobex.notes.commons.utils.NotesAPI
import com.drarobex.notes.commons.utils.UoloLogger
import com.drarobex.notes.commons.utils.UpdateChangesUtils
import com.drarobex.onboarding.di.userDetailPref.UserDetailPreferences
import com.drarobex.onboarding.model.LoginInfoModel
import com.drarobex.onboarding.utils.Resource
import com.drarobex.onboarding.utils.Status
import de.greenrobot.event.EventBus
import java.net.URI
import java.net.URISyntaxException
import java.text.ParseException
import java.util.Date
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import org.java_websocket.WebSocket
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit.Callback
import retrofit.RestAdapter
import retrofit.RetrofitError
import retrofit.client.Response

/**
 * Runs as a ViewModel so the sync state and the socket outlive configuration changes; login() and
 * proceedWithLogin() are the only entry points, and everything else is driven by socket callbacks.
 */
class DataSyncViewModel : ViewModel() {

    /**
     * Built lazily by getNotesApi() and reused for every later REST call.
     */
    private var restAdapter: RestAdapter? = null

    private var notesApi: NotesAPI? = null
    /**
     * Holds the push token, read from stored preferences or filled in later by registerForGcm();
     * it stays null until one of those succeeds.
     */
    private var gcmRegId: String? = null
    /**
     * Set to true only by finishSync(); onClose checks it to decide whether closing the socket
     * means the sync failed.
     */
    private var syncCompleted: Boolean = false
    /**
     * Ids of users found through individual notes whose details still have to be fetched. Null and
     * empty both mean none are pending, and that choice decides whether the next step is
     * finishSync() or one more users request.
     */
    private var pendingUserIds: JSONArray? = null
    /**
     * Set from the first decoded login user in proceedWithLogin(); most request builders and
     * channel helpers read it, so the sync cannot go further while it is null.
     */
    private var loggedInUser: User? = null

    /**
     * The repositories are created in initRepositories() or on demand in proceedWithLogin(), and
     * the safe-call operators on them make every write a no-op while they are null.
     */
    private var userRepository: UserRepository? = null
    private var studentRepository: StudentRepository? = null
    private var channelRepository: ChannelRepository? = null
    private var noteRepository: NoteRepository? = null

    /**
     * Counts usersdetail replies, compared with requestsSent to tell when every chunk of a users
     * request has been answered. Both counters are reset only in handleGroupsResponse.
     */
    private var usersReceived: Int = 0
    private var requestsSent: Int = 0

    /**
     * Carries the raw login reply from login(); the caller is expected to pass that JSON to
     * proceedWithLogin().
     */
    val loginResult: MutableLiveData<Resource<JSONObject>>
    /**
     * Carries the progress text shown while the sync steps run.
     */
    val progressLiveData: MutableLiveData<Resource<String>>
    /**
     * Set to LOADING when the sync starts, to SUCCESS with the user id when it finishes, and to
     * ERROR when a request fails or the socket closes before completion.
     */
    val syncStatusLiveData: MutableLiveData<Resource<String>>

    init {
        loginResult = MutableLiveData()
        progressLiveData = MutableLiveData()
        syncStatusLiveData = MutableLiveData()
    }

    /**
     * The open connection taken from the client after connect(). Null means there is no socket, so
     * sendMessage silently drops messages and connectWebSocket may open a new one.
     */
    private var webSocket: WebSocket? = null

    val logTag = "DataSyncViewModel"


    /**
     * Fetches a push token in the background. The success listener runs later, so gcmRegId may
     * still be null when proceedWithLogin() copies it into the user.
     */
    private fun registerForGcm(context: Context) {
        UoloLogger.debug(logTag, "register for gcm in background")
        FirebaseInstanceId.getInstance().instanceId
            .addOnSuccessListener {
                gcmRegId = it.getToken()
                val msg = "Device registered, registration ID=$gcmRegId"
                // Saves the token together with the current time so it can be read back through
                // PlayServicesUtils.getRegistrationId() on a later login.
                PlayServicesUtils.storeRegistrationId(context, gcmRegId, Date())

                UoloLogger.debug(logTag, "REG_ID = $gcmRegId")
            }
        }


    /**
     * Opens the sync socket only when none exists. Its onOpen callback starts the whole request
     * chain, so nothing is sent before the handshake completes.
     */
    private fun connectWebSocket(context: Context) {
        var uri: URI? = null
        try {
            uri = URI("wss://app.notes-sync.example:443/wss2/")
            UoloLogger.info(logTag, "WebSocket URI ===================>$uri")
        } catch (e: URISyntaxException) {
            UoloLogger.error(logTag, "URISyntaxException", e)
            // On a bad URI only the error is reported, and uri stays null for the client built
            // below.
            FirebaseCrashlytics.getInstance().recordException(Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()))

        }

        if (webSocket == null) {
            UoloLogger.debug(logTag, "Ws Address: " + "wss://app.notes-sync.example:443/wss2/")
            // The anonymous client turns library callbacks into calls on this ViewModel; every
            // callback runs on the client's own thread, not the main thread.
            val mWebSocket = object : WebSocketClient(uri) {


                override fun onOpen(serverHandshake: ServerHandshake?) {

                    UoloLogger.debug(logTag, "WebSocket connection opened");

                    // The groups request is the first link in the chain groups, users, notes;
                    // sending the device details beside it does not affect that chain.
                    sendGroupsRequest(context)
                    sendDeviceDetailUpdate(context)
                }

                override fun onMessage(s: String?) {
                    // Passes the message to the private onMessage overload, which needs the
                    // context to report errors.
                    onMessage(context, s)
                }

                override fun onClose(i: Int, s: String?, b: Boolean) {
                    UoloLogger.debug(logTag, "onClose $i $s")
                    UoloLogger.warning(logTag, "websocket closed: $i ,$s ,$b")

                    // Clearing the reference lets a later connectWebSocket() call open a new
                    // connection.
                    webSocket = null

                    // A close before finishSync() has run counts as a failed sync: the error is
                    // reported, pending ids are dropped so a retry starts clean, and observers get
                    // ERROR.
                    if (!syncCompleted) {
                        FirebaseCrashlytics.getInstance().recordException(Exception(NoteUtils.logExceptionOnCrashlytics(context, Exception("$i ,$s ,$b"), null).toString()))

                        pendingUserIds = null
                        syncStatusLiveData.postValue(Resource(Status.ERROR, null, null))
                    }
                }

                override fun onError(e: Exception) {
                    UoloLogger.error(logTag, "websocket error: ", e)
                    webSocket = null
                }
            }

            try {
                UoloLogger.debug(logTag, "Connect mWebSocket")
                // The default SSL context supplies a TLS socket, which the client needs for the
                // secure scheme.
                val sslContext = SSLContext.getDefault()
                val fact = sslContext.socketFactory
                val mSocket = fact.createSocket()

                mWebSocket.setSocket(mSocket)
                // Passes 600 to the client's connection-lost check, which the Java-WebSocket
                // library reads as seconds.
                mWebSocket.connectionLostTimeout = connectionLostTimeout
                // connect() does not wait for the handshake, so the reference stored next can
                // exist before onOpen has fired.
                mWebSocket.connect()
                webSocket = mWebSocket.connection

            } catch (e: AssertionError) {
                UoloLogger.warning(logTag, "" + e.message)
                FirebaseCrashlytics.getInstance().recordException(Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()))
            } catch (e: Exception) {
                UoloLogger.error(logTag, "Exception", e)
                FirebaseCrashlytics.getInstance().recordException(Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()))
            }
        }
    }

    /**
     * Read in connectWebSocket(); because it is declared after the init block, it already has its
     * value by the time any method runs.
     */
    private var connectionLostTimeout = 600

    /**
     * Sends through the current connection. Errors are logged and reported instead of thrown, so a
     * failed send never stops the calling handler.
     */
    private fun sendMessage(context: Context, message: String) {
        try {
            UoloLogger.debug("sending data ::", message)
            webSocket?.send(message)
        } catch (e: AssertionError) {
            UoloLogger.fatal(logTag, "AssertionError", e)
            FirebaseCrashlytics.getInstance().recordException(Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()))
        } catch (e: Exception) {
            UoloLogger.error(logTag, "Exception", e)
            FirebaseCrashlytics.getInstance().recordException(Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()))
        }
    }

    /**
     * Needs loggedInUser to be non-null, because the id is dereferenced with !!; finishSync() is
     * its only caller.
     */
    private fun saveLoginPreferences(context: Context) {
        val preferences = context.getSharedPreferences(PreferencesConstants.appPreferences, Context.MODE_PRIVATE)
        var editor = preferences.edit()
        editor.putBoolean("reload_groups_0_1_76_1", false)
        editor.apply()

        // Writes the user id under a separate preference file and sets studentId to "0".
        val testPreferences = context.getSharedPreferences("testpref", Context.MODE_PRIVATE)
        editor = testPreferences.edit()
        editor.putString("loggedInUserId", loggedInUser!!.id)
        editor.putString("studentId", "0")
        editor.apply()
        UpdateChangesUtils.init(context).setChangesSeen(true)
    }

    /**
     * Sets the platform's default SSL context factory as the process-wide default for
     * HttpsURLConnection; a failure is only logged.
     */
    private fun installTrustAllSslFactory(context: Context) {

        // install the platform's SSL socket factory as the default one for HTTPS connections.
        try {
            val sc = SSLContext.getDefault()
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.socketFactory)
        } catch (e: java.lang.Exception) {
            UoloLogger.error(logTag, "Exception", e)
            FirebaseCrashlytics.getInstance().recordException(Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()))
        }
    }

    /**
     * Called from onOpen. If there is no logged-in user, the request builder returns an empty
     * object and "{}" is sent.
     */
    private fun sendDeviceDetailUpdate(context: Context) {

        try {

            val req = buildDeviceDetailRequest(context)
            sendMessage(context, req.toString())

        } catch (e: Exception) {
            UoloLogger.error(logTag, "JSONException", e)
            FirebaseCrashlytics.getInstance().recordException(Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()))
        }
    }

    /**
     * Posts an analytics event, gets a push token, installs the default HTTPS factory and creates
     * the channel, user and note repositories. It runs only when the login reply has
     * loginDataModel.
     */
    private fun initRepositories(context: Context) {
        val bus = EventBus.getDefault()
        bus.post(AnalyticsEvent("DataSyncViewModel", 1))

        // A stored token is reused; a new one is requested only when none is stored or it is
        // empty.
        if (isPlayServicesAvailable(context)) {
            gcmRegId = PlayServicesUtils.getRegistrationId(context)

            if (gcmRegId.isNullOrEmpty()) {
                registerForGcm(context)
            }
            UoloLogger.debug(logTag, "GCM_REG_ID = $gcmRegId")
        } else {
            UoloLogger.warning(logTag, "PlayServices errors")
        }

        installTrustAllSslFactory(context)
        channelRepository = ChannelRepository(context)
        userRepository = UserRepository(context)
        noteRepository = NoteRepository(context)
    }

    // returns 1 if an individual channel is added, else 0.
    private fun addIndividualChannelForNote(note: Note): Int {

        // individual_channels is a comma-separated id string that grows by ",id" for each new
        // partner. Example: "" becomes ",u7" after a note sent to u7, and a second note to u7 is
        // then skipped by the contains check.
        if (loggedInUser == null) {
            Log.e(
                logTag,
                "Logged in user is null and unable to create individual channel"
            )
            return 0
        }

        // When the user sent the note, the partner is the recipient. When the user, or one of
        // their child_references, received it, the partner is the creator.
        if (loggedInUser!!.id == note.systemCreatedBy) {
            if (!loggedInUser!!.individual_channels.contains(note.recipient_id)) {
                loggedInUser!!.individual_channels += ("," + note.recipient_id)
                createIndividualChannelForUser(note.recipient_id)
                return 1
            }
        } else if (loggedInUser!!.id == note.recipient_id || (loggedInUser!!.child_references != null && loggedInUser!!.child_references.contains(
                note.recipient_id
            ))
        ) {
            if (!loggedInUser!!.individual_channels.contains(note.systemCreatedBy)) {
                loggedInUser!!.individual_channels += ("," + note.systemCreatedBy)
                createIndividualChannelForUser(note.systemCreatedBy)
                return 1
            }
        }

        return 0

    }

    /**
     * Only a result of 1 counts as available; -1, 0 and any other value return false.
     */
    private fun isPlayServicesAvailable(context: Context): Boolean {
        val result = PlayServicesUtils.checkPlayServices(context)
        when (result) {
            -1 -> {
                UoloLogger.warning(logTag, "Invalid device")
            }
            1 -> {
                UoloLogger.debug(logTag, "play serivces present")
                return true
            }
            0 -> {
                UoloLogger.warning(logTag, "Play services not found")
            }
        }

        return false
    }

    /**
     * Makes sure the partner exists locally; an unknown id gets a placeholder named "User". The id
     * is always queued in pendingUserIds so that its real details are fetched in the final users
     * round.
     */
    private fun createIndividualChannelForUser(id: String) {
        var user = userRepository?.getUserById(id)

        if (user == null) {
            UoloLogger.debug(logTag, "new user received")
            user = User()
            user.id = id
            user.fname = "User"
            user.lname = ""

            user.systemCreatedAt = Date()
            user.systemUpdatedAt = Date()

            userRepository?.insertUser(user)

            UoloLogger.debug(logTag, "created new user")
        }

        if (pendingUserIds == null) {
            pendingUserIds = JSONArray()
        }
        pendingUserIds?.put(id)

        // The channel is built from both users and inserted only if its id is not stored yet. The
        // !! throws when channelRepository is null.
        val ch = NoteUtils.createIndividualChannel(loggedInUser, user)

        if (ch != null) {
            if (!channelRepository?.channelExists(ch.id)!!) {
                UoloLogger.debug(logTag, "create indie channel: ${ch.id} ${ch.name}")
                channelRepository?.createChannel(ch)
            }
        }
    }

    /**
     * First request after the socket opens. Its reply is handled by handleGroupsResponse, which
     * goes on to the users request.
     */
    private fun sendGroupsRequest(context: Context) {
        try {
            val request = NoteUtils.getBaseRequest(loggedInUser, context)
            request.put("request", "mygroups/v3.0")
            val req = request.toString()
            sendMessage(context, req)
            progressLiveData.postValue(Resource(Status.ERROR, null, "Getting Groups information"))
            UoloLogger.debug(logTag, "getChannesl data sent")
        } catch (e: JSONException) {
            UoloLogger.error(logTag, "JSONException", e)
            FirebaseCrashlytics.getInstance().recordException(Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()))
            syncStatusLiveData.postValue(Resource(Status.ERROR, null, null))
        }

    }


    /**
     * Returns the full updatedevicedetail request, or an empty object when there is no logged-in
     * user or the base request cannot be built. If adding a field fails, the partly filled request
     * is still returned.
     */
    private fun buildDeviceDetailRequest(context: Context): JSONObject {

        try {
            // Returning early here means no device details are sent for a missing user.
            val user = loggedInUser ?: return JSONObject()

            val deviceDetail = NoteUtils.getDeviceInfoForLogin(context, user)
            val request = NoteUtils.getBaseRequest(user, context)

            try {
                request.put("request", "updatedevicedetail/v3.0")
                request.put("version", "3.0")
                deviceDetail.put("type", "g")
                request.put("deviceinfo", deviceDetail)

                UoloLogger.debug(logTag, "alex gcm test $request")

                return request
            } catch (e: JSONException) {
                UoloLogger.error(logTag, "JSONException", e)
                FirebaseCrashlytics.getInstance().recordException(Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()))
                return request
            }
        } catch (e: JSONException) {
            UoloLogger.error(logTag, "JSONException", e)
            FirebaseCrashlytics.getInstance().recordException(Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()))
        }
        return JSONObject()
    }

    /**
     * Creates the REST adapter and API proxy on the first call only; later calls return the cached
     * proxy.
     */
    private fun getNotesApi(): NotesAPI? {
        if (restAdapter == null) {
            restAdapter = RestAdapter.Builder()
                    .setEndpoint("https://app.notes-sync.example/")
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .build()

            notesApi = restAdapter!!.create(NotesAPI::class.java)
        }
        return notesApi
    }

    /**
     * Asks for notes through the socket, with lastsyncts set to "-1" and source set to "LOGIN".
     * The reply is handled by handleNotesResponse.
     */
    private fun sendNotesRequest(context: Context) {
        try {
            val request = NoteUtils.getBaseRequest(loggedInUser, context)

            request.put("request", "notes/v3.2")
            request.put("source", "LOGIN")
            request.put("version", "3.2")
            request.put("lastsyncts", "-1")
            request.put("app_version", 2358)
            request.put("type", "g")

            val req = request.toString()
            sendMessage(context, req)

            UoloLogger.debug(logTag, "get notes data query sent")
            progressLiveData.postValue(Resource(Status.ERROR, null, "Getting your latest notes"))
        } catch (ex: JSONException) {
            UoloLogger.error(logTag, "JSONException", ex)
            FirebaseCrashlytics.getInstance().recordException(Exception(NoteUtils.logExceptionOnCrashlytics(context, ex, null).toString()))
            syncStatusLiveData.postValue(Resource(Status.ERROR, null, null))
        }

    }

    /**
     * Builds the contacts to fetch from every subscribed channel found locally. Channels missing
     * from the repository are skipped, and a bad entry only skips that one channel.
     */
    private fun collectSubscriberIds(context: Context): JSONArray {
        // first get the id_list of all the channels.
        val subscribedChannels = NoteUtils.getSubscribedChannels(loggedInUser)

        // then create a unique set of all the contacts and pass it to the request.
        // A hashset is used to keep only unique values.
        val uniqueContacts = HashSet<String>()

        // The set removes duplicates across channels. Example: channels with subscribers [a,b] and
        // [b,c] give three ids, in HashSet order.
        for (i in 0 until subscribedChannels.length()) {
            try {
                val channelId = subscribedChannels.getString(i)
                val channel = channelRepository!!.getChannelById(channelId)

                if (channel != null) {
                    UoloLogger.debug(logTag, "channel id: " + channel.id)

                    val subscribers = NoteUtils.getSubscribers(channel)

                    for (j in 0 until subscribers.length()) {
                        UoloLogger.debug(logTag, "found user: " + subscribers.getString(j))


                        // skip empty subscriber ids
                        if(subscribers.getString(j).isNotEmpty()){
                            uniqueContacts.add(subscribers.getString(j))
                        }

                    }
                }
            } catch (e: JSONException) {
                UoloLogger.error(logTag, "JSONException", e)
                FirebaseCrashlytics.getInstance().recordException(Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()))
            }

        }
        UoloLogger.debug(logTag, "hashset size: " + uniqueContacts.size)
        // make a json array out of the unique ids set and use it to send request.

        val ids = JSONArray()

        // The order of the ids follows HashSet iteration, not the order of the channels.
        for (id in uniqueContacts) {
            ids.put(id)
        }

        return ids
    }

    /**
     * Sends one or more usersdetail requests and adds each send to requestsSent, so that
     * handleUsersResponse can wait for every reply.
     */
    private fun sendUsersRequest(context: Context) {
        try {

            // get users id from channels.
            val splitUserIds = NoteUtils.getSplitUserIdList(collectSubscriberIds(context))

            val request = NoteUtils.getBaseRequest(loggedInUser, context)
            request.put("request", "usersdetail/v3.0")

            // In the second round only the queued pending ids are sent, in one request. The
            // subscriber split above is computed but not used on this path.
            if (pendingUserIds != null && pendingUserIds!!.length() > 0) {
                request.put("userids", pendingUserIds)

                val req = request.toString()
                sendMessage(context, req)
                requestsSent++
            } else {

                // When the splitter gives no chunks, the full id list is collected again and sent
                // in a single request.
                if (splitUserIds.size == 0) {
                    request.put("userids", collectSubscriberIds(context))
                    val req = request.toString()
                    sendMessage(context, req)
                    requestsSent++

                    progressLiveData.postValue(Resource(Status.ERROR, null, "Getting Contacts.This might take a while."))

                } else {
                    // The same request object is reused, and "userids" is overwritten for each
                    // chunk before it is serialized. Example: three chunks mean three sends and
                    // requestsSent = 3.
                    for (idsArray in splitUserIds) {
                        request.put("userids", idsArray)
                        val req = request.toString()
                        sendMessage(context, req)
                        requestsSent++
                    }
                    progressLiveData.postValue(Resource(Status.ERROR, null, "Getting Contacts.This might take a while."))
                }
            }

        } catch (e: JSONException) {
            UoloLogger.error(logTag, "JSONException", e)
            FirebaseCrashlytics.getInstance().recordException(Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()))

            syncStatusLiveData.postValue(Resource(Status.ERROR, null, null))
        }

    }


    /**
     * Every server reply comes through here. A message without a numeric "success" or "request"
     * field throws a JSONException and is dropped after reporting; replies with unknown request
     * names are ignored.
     */
    private fun onMessage(context: Context, message: String?) {
        UoloLogger.debug(logTag, "onMessage string")
        UoloLogger.debug(logTag, message)

        if (message != null) {
            try {
                val json = JSONObject(message)

                // A failed request is only logged, and its reply is still passed to the handler
                // below.
                if (json.getInt("success") == 0) {
                    UoloLogger.warning(logTag, "request failed")
                }

                json.has("request")
                val request = json.getString("request")
                if (request != null) {
                    when (request) {
                        "updatedevicedetail/v3.0" -> {
                            // When the device update is acknowledged, the current gcm_id is copied
                            // to old_gcm_id and the user is saved.
                            userRepository?.let { repository ->
                                loggedInUser?.let {
                                    it.old_gcm_id = it.gcm_id
                                    repository.updateUser(it)
                                }
                            }
                        }
                        "mygroups/v3.0" -> {
                            // Handlers get a copy of the message made from its serialized text.
                            handleGroupsResponse(context, JSONObject(json.toString()))
                        }
                        "usersdetail/v3.0" -> {
                            handleUsersResponse(context, JSONObject(json.toString()))
                        }
                        "notes/v3.2" -> handleNotesResponse(context, JSONObject(json.toString()))
                    }
                }
            } catch (ex: JSONException) {
                UoloLogger.error(logTag, "JSONException", ex)
                FirebaseCrashlytics.getInstance().recordException(Exception(NoteUtils.logExceptionOnCrashlytics(context, ex, null).toString()))
            } catch (e: Exception) {
                UoloLogger.error(logTag, "Exception", e)
                FirebaseCrashlytics.getInstance().recordException(Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()))
            }

        }
    }

    /**
     * Last step of both end paths: it saves the login preferences, marks the sync complete so a
     * later socket close is not treated as an error, and posts SUCCESS with the user id.
     */
    private fun finishSync(context: Context) {
        saveLoginPreferences(context)
        syncCompleted = true
        syncStatusLiveData.postValue(Resource(Status.SUCCESS, loggedInUser?.id, null))
    }

     /**
      * Saves the synced notes, creates an individual channel for each new partner found in them,
      * stores sync timestamps, and then either fetches the queued partners or finishes the sync.
      */
     private fun handleNotesResponse(context: Context, json: JSONObject) {
        try {
            val noteList = NoteUtils.getNotes(context, json.getJSONObject("response"), true)

            UoloLogger.debug(logTag, "Total Notes Count : " + noteList.size)

            // Starting from "" lets addIndividualChannelForNote append ",id" entries without null
            // checks.
            if (loggedInUser?.individual_channels == null) {
                loggedInUser?.individual_channels = ""
            }
            // Deleted notes are removed through the iterator, because removing from the list
            // inside a for-each loop would throw ConcurrentModificationException.
            val it = noteList.iterator()
            while (it.hasNext()) {
                val n = it.next()
                UoloLogger.debug(logTag, "note: " + n.id + " " + n.title)
                UoloLogger.debug(logTag, "read ts: " + n.recipient_read_ts)

                if (n.systemIsDeleted) {
                    it.remove()
                }
            }

            // The first note left after deleted ones are removed gives the stored first-note
            // timestamp.
            if (noteList.size > 0) {
                NoteUtils.setFirstNoteTS(context, noteList[0].systemCreatedAt.time)
            }

            var tempCount = 0
            // iterate over note list.
             for (n in noteList) {
                 // Every synced note gets state 2, and notes written by the logged-in user are
                 // marked read.
                 n.state = 2

                if (n.composer_id == loggedInUser?.id) {
                    n.read_status = 1
                }

                if (n.mtype == 2) { // Individual note

                    // The individual channel id is "creator,recipient". Example: creator u1 and
                    // recipient u2 give "u1,u2".
                    n.channel_id = n.systemCreatedBy + "," + n.recipient_id

                    // Add user if that is not present.
                    tempCount += addIndividualChannelForNote(n)
                    UoloLogger.debug(logTag, "tempCount: $tempCount")
                    UoloLogger.debug(logTag, "Individual Note Found")

                } else {
                    UoloLogger.debug(logTag, "Group Note Found")
                }

                // tempCount keeps growing across the loop, so once any channel has been added the
                // user is saved again on every later note.
                if (tempCount > 0) {

                    Log.i(
                        logTag, String.format(
                            "udating user, userID: %s, Individual channel: %s",
                            loggedInUser?.id, loggedInUser?.individual_channels
                        )
                    )

                    userRepository?.updateUser(loggedInUser)
                }

            }

            // Notes are saved after the loop so the channel ids and flags set above are stored
            // with them.
            noteRepository?.saveNotesWithCache(noteList, true)
            // "onetoone" is read from the top level of the message, while "syncts" below is read
            // from "response".
            if (json.has("onetoone")) {
                val oneToOneNotes = json.getJSONArray("onetoone")
                UoloLogger.debug(logTag, "ontoone " + oneToOneNotes.length())
                UoloLogger.debug(logTag, "ontoone $oneToOneNotes")
                noteRepository?.updateReadTimestamps(oneToOneNotes)
            } else {
                UoloLogger.debug(logTag, "onetoone not found $json")
            }

            if (json.getJSONObject("response").has("syncts")) {
                val syncts = json.getJSONObject("response").getString("syncts")
                NoteUtils.setLastTimeSyncFlag(context, syncts)
                UoloLogger.debug(logTag, "sync ts response: $syncts")
            } else {
                UoloLogger.warning(logTag, "lastsync is not present")
            }

            // If any note added a partner, one more users request fetches those partners before
            // the sync finishes; otherwise the sync ends here.
            if (pendingUserIds != null && pendingUserIds!!.length() > 0) {
                sendUsersRequest(context)
            } else {
                finishSync(context)
            }
        } catch (ex: JSONException) {
            UoloLogger.error(logTag, "JSONException", ex)
            FirebaseCrashlytics.getInstance().recordException(Exception(NoteUtils.logExceptionOnCrashlytics(context, ex, null).toString()))
        }

    }

    /**
     * Stores the group sync timestamp and the channels, then starts the users round. A JSON or
     * parse failure is only reported, and the chain stops without posting an error.
     */
    private fun handleGroupsResponse(context: Context, json: JSONObject) {


        try {
            if (json.getJSONObject("response").has("syncts")) {
                NoteUtils.setLastTimeSyncGroup(context, json.getJSONObject("response").getString("syncts"))
            }

            val channels = NoteUtils.getChannelsDetail(json.getJSONObject("response").getJSONArray("groups"))

            channelRepository?.createChannels(channels)

            // Resetting the counters here means requestsSent counts every users request sent after
            // the groups reply, the pending round included.
            requestsSent = 0
            usersReceived = 0

            sendUsersRequest(context)

        } catch (ex: JSONException) {
            UoloLogger.error(logTag, "JSONException", ex)
            FirebaseCrashlytics.getInstance().recordException(Exception(NoteUtils.logExceptionOnCrashlytics(context, ex, null).toString()))
        } catch (e: ParseException) {
            UoloLogger.error(logTag, "ParseException", e)
            FirebaseCrashlytics.getInstance().recordException(e)
        }


    }

    /**
     * Saves the users in each usersdetail reply that are not already stored locally, and counts
     * the reply. After the last expected reply it either finishes or moves on to notes.
     */
    private fun handleUsersResponse(context: Context, json: JSONObject) {

            // The existing ids are joined into a string like "a,b," and checked with contains on
            // the response ids.
            val existingUsers = userRepository?.allUsers
            // remember the existing user ids, received data for those users will not be entered.

            val builder = StringBuilder()
            if (existingUsers != null) {
                for (u in existingUsers) {
                    builder.append(u.id + ",")
                }
            }

        try{
            if (json.getJSONObject("response").has("syncts")) {

                NoteUtils.setLastTimeSyncUser(context, json.getJSONObject("response").getString("syncts"))
            }

            // Users already present are removed from the list, so only new users are saved and
            // looked at below.
            val usersFromResponse = NoteUtils.getUsersDetail(json.getJSONObject("response").getJSONArray("users"))

            val users = usersFromResponse.iterator()

            while(users.hasNext()){
                val user = users.next()
                val newUserId = user.id

                if (builder.contains(newUserId)) {
                    // means the user details already exists.
                    users.remove()
                }else{
                    UoloLogger.debug(logTag, "added user: " + user.username)
                }
            }

            // save all the user details received.
            userRepository?.insertOrUpdateUsers(usersFromResponse)

            // Example: the groups step sent 3 chunks, so notes are requested only after the third
            // reply. A later pending round raises requestsSent to 4, and its single reply brings
            // usersReceived to 4 as well.
            usersReceived++

            // continue only when a response has been received for every users request sent.
            if (usersReceived != 0 && requestsSent != 0 && usersReceived == requestsSent) {

                // A non-empty pending list means this is the round after notes. Otherwise this is
                // the first round, and the notes come next.
                if (pendingUserIds != null && pendingUserIds!!.length() > 0) {

                    // update the individual channels of the received users.
                    for (user in usersFromResponse) {

                        // A user with no channel stored under their id goes on only if the id
                        // occurs after the first character of individual_channels, which is true
                        // for ids appended as ",id".
                        if (!channelRepository?.channelExists(user.id)!!) {
                            if (loggedInUser?.individual_channels?.indexOf(
                                    user.id
                                )!! <= 0
                            ) {
                                UoloLogger.warning(logTag, "indie channel not found")
                                continue
                            } else {
                                if (channelRepository?.channelExists(user.id)!!) {
                                    UoloLogger.warning(logTag, "indie channel not found")
                                    continue
                                }
                            }
                        }

                        // A missing channel is created and then read again. When one is found, it
                        // takes the user's name and picture so the placeholder "User" is replaced.
                        var ch = channelRepository?.getChannelById(user.id)

                        // create the individual channel if it is missing
                        if (ch == null) {
                            createIndividualChannelForUser(user.id)
                            ch = channelRepository?.getChannelById(user.id)
                        }
                        if (ch != null) {
                            UoloLogger.debug(logTag, "updating indieChannel")
                            ch.name = user.fname + " " + user.lname
                            ch.profile_pic_url = user.profile_pic_url
                            ch.profile_pic_local_path = user.profile_pic_local_path
                            ch.systemUpdatedAt = java.util.Date()
                            channelRepository?.updateChannel(ch)
                        } else {
                            UoloLogger.warning(logTag, "indie channel not found")
                        }
                    }
                    // Finishes after the pending round without clearing pendingUserIds.
                    finishSync(context)
                } else {
                    sendNotesRequest(context)
                }
            }
        } catch (ex: JSONException) {
            UoloLogger.debug(logTag, "jsondata: $json")
            UoloLogger.error(logTag, "JSONException", ex)
            FirebaseCrashlytics.getInstance().recordException(Exception(NoteUtils.logExceptionOnCrashlytics(context, ex, null).toString()))

            syncStatusLiveData.postValue(Resource(Status.ERROR, null, null))
        } catch (e: ParseException) {
            UoloLogger.error(logTag, "ParseException", e)
            FirebaseCrashlytics.getInstance().recordException(e)
        }

    }

    /**
     * Starts the sync from the login reply: it stores feature flags, saves the logged-in user,
     * child users and students, pushes the profiles to analytics, and then opens the socket, whose
     * onOpen sends the first request.
     */
    fun proceedWithLogin(context: Context, jsonData: JSONObject){
        syncStatusLiveData.postValue(Resource(Status.LOADING, null, null))

        // The TypeToken keeps the generic type that Gson uses to map the reply onto
        // LoginInfoModel.
        val type = object : TypeToken<LoginInfoModel>() {}.type

        val loginInfoModel =  Gson().fromJson<LoginInfoModel>(jsonData.toString(), type)

        try {
            if (loginInfoModel.statusCode!=0) {
                 syncStatusLiveData.postValue(Resource(Status.ERROR, null, null))
            }
            try {
                // When loginDataModel is null, this block is skipped, so initRepositories() does
                // not run and the channel and note repositories stay null.
                loginInfoModel?.loginDataModel?.let {

                    initRepositories(context)

                    // Attendance is written only when it is true, so an earlier stored true is
                    // never cleared here.
                    if (it.attendance)
                        UserDetailPreferences(context).attendance = it.attendance
                    if (it.modules.isNotEmpty()) {
                        for (i in 0 until it.modules.size) {
                            // Only the first module whose id contains "65" sets the read flag; the
                            // loop stops at that match.
                            if (it.modules.get(i).moduleId.contains("65")) {
                                UserDetailPreferences(context).read = it.modules.get(i).read
                                break
                            }
                        }
                    }


                }
            } catch (e: JSONException) {
                Log.d(logTag, "updateSelfData: No such flag found {ATTENDANCE} : in request")
            }

            try {
                // If loginDataModel or logindetails is missing, the !! throws and all three
                // preferences keep their stored values.
                val newData = loginInfoModel.loginDataModel!!.logindetails
                val mUserDetailPrefs= UserDetailPreferences(context)

                mUserDetailPrefs.onlineClass = newData.onlineClass
                mUserDetailPrefs.setPaymentCollection(newData.paymentCollection)
                mUserDetailPrefs.setEnglishLab(newData.englishLab)

            } catch (e:Exception) {
                e.printStackTrace()
            }


            // The first decoded user is the logged-in user; any users after it are treated as
            // children below.
            val users = NoteUtils.decodeLoginData(jsonData, context)

            if (users == null || users.isEmpty()) {
                syncStatusLiveData.postValue(Resource(Status.ERROR, null, null))
            }

            loggedInUser = users[0]

            if (loggedInUser != null) {
                // Log logged in user id to analytics
                FirebaseAnalytics.getInstance(context).setUserId(loggedInUser!!.id)
                // Sets the analytics user id and also records the id, email and mobile as user
                // properties.
                FirebaseAnalytics.getInstance(context).setUserProperty("userId", loggedInUser!!.id)
                FirebaseAnalytics.getInstance(context).setUserProperty("email", loggedInUser!!.email)
                FirebaseAnalytics.getInstance(context).setUserProperty("mobile", loggedInUser!!.mobile1)

                if (loggedInUser!!.mobile2 != null)
                    UoloLogger.debug(logTag, "User has mobile2 : " + loggedInUser!!.mobile2)
                else
                    UoloLogger.debug(logTag, "User do not have mobile2, mobile1=" + loggedInUser!!.mobile1)

                if (userRepository == null) {
                    userRepository = UserRepository(context)
                }

                // Copies the token only if one was already available. A token that arrives later
                // from registerForGcm() is stored in preferences but not on this user.
                if (gcmRegId != null) {
                    loggedInUser!!.gcm_id = gcmRegId
                }


                // The user is inserted or updated depending on whether its id exists already, so a
                // repeated login does not create duplicates.
                userRepository?.let {
                    if (it.userExists(loggedInUser!!.id)) {
                        it.updateUser(loggedInUser!!)
                    } else {
                        it.insertUser(loggedInUser!!)
                    }
                }

                // update the nurture and payment flags from the user's modules
                if (loggedInUser?.modules != null) {
                    try {
                        NoteUtils.changeNurtureAndPaymentFlag(
                            loggedInUser!!.modules,
                            context
                        )
                    } catch (e: Exception) {
                        UoloLogger.error(logTag, "Exception", e)
                        FirebaseCrashlytics.getInstance().recordException(Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()))
                    }

                }



                // Children are stored the same way, and each child uid is saved under the child's
                // upper-cased id.
                userRepository?.let {
                    val detailPreferences = UserDetailPreferences(context)

                    for (i in 1 until users.size) {
                        val child = users.get(i)
                        if (child.uid != null) {
                            detailPreferences.saveUid(child.id.uppercase(), child.uid)
                        }
                        UoloLogger.debug(logTag, "add child user to db : ${child.id} ${child.fname}")
                        if (it.userExists(child.id)) {
                            it.updateUser(child)
                        } else {
                            it.insertUser(child)
                        }
                    }

                    // Only students with a non-empty pid are inserted or updated, matched by pid.
                    if (loggedInUser?.students != null) {

                        if (studentRepository == null) {
                            studentRepository = StudentRepository(context)
                        }

                        studentRepository?.let {
                            for (student in loggedInUser!!.students) {
                                if (student.pid != null && student.pid.isNotEmpty()) {
                                    if (it.studentPidExists(student.pid))
                                        it.updateStudent(student)
                                    else
                                        it.insertStudent(student)
                                }
                            }
                        }
                        studentRepository?.clearDatabase()
                        studentRepository = null
                    }
                }
            }

            if (userRepository == null) {
                userRepository = UserRepository(context)
            }

            // All locally stored users, including ones from earlier sessions, are pushed to the
            // CleverTap profile.
            userRepository?.let {
                val userArrayList = it.allUsers
                if (userArrayList != null) {
                    CleverTapAnalyticsHelper.getInstance(context).pushUserProfile(context, userArrayList)
                }
            }
            // Called last so that loggedInUser and the repositories are ready when onOpen starts
            // sending requests.
            connectWebSocket(context)

        } catch (e: JSONException) {
            UoloLogger.error(logTag, "JSONException", e)
            FirebaseCrashlytics.getInstance().recordException(Exception(NoteUtils.logExceptionOnCrashlytics(context, e, null).toString()))

        } catch (e: ParseException) {
            UoloLogger.error(logTag, "ParseException", e)
            FirebaseCrashlytics.getInstance().recordException(e)
        } catch (e: Exception) {
            UoloLogger.error(logTag, "ParseException", e)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Calls the login endpoint through the lazily built REST API and reports the outcome only
     * through loginResult.
     */
    fun login(username:String,password:String) {
        loginResult.postValue(Resource.loading(null))

        // Retrofit runs the callback methods when the call completes.
        val callback = object : Callback<Response> {
            override fun success(t: Response?, response: Response?) {
                try {
                    val body = NetworkUtils.readResponseBody(response)
                    val jsonObject = JSONObject(body)

                    // A statusCode other than 0 is posted as an error carrying the full JSON. A
                    // reply without statusCode counts as success. If the body cannot be read or
                    // parsed, the exception is only printed and no result is posted.
                    if(jsonObject.has("statusCode") && jsonObject.getInt("statusCode")!=0){
                        loginResult.postValue(Resource.error(jsonObject))
                    }else{
                        loginResult.postValue(Resource.success("",jsonObject))
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun failure(error: RetrofitError?) {
                loginResult.postValue(Resource.success("",null))
            }
        }

        // getNotesApi() always returns a proxy after its first build, so the !! holds here.
        getNotesApi()!!.loginNew(username,password, callback)
    }


}
