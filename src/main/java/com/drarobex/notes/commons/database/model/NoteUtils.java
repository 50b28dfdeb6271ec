/*
 * Converts between the server's JSON payloads and the app's User, Channel, Note, Student and
 * ExtraDetails models, builds the JSON bodies of outgoing requests, and reads and writes the
 * settings the server pushes into the "app_pref" SharedPreferences file. Login responses go
 * through decodeLoginData or updateLoginDetails(JSONObject, Context). Both save a LoginDetailsDto
 * through LoginDetailsRepository and then call updateLoginDetails(Context), which copies its
 * token, login id and device id into preferences. The getBaseRequest builders read those same keys
 * back through getToken, getLoginId and getDeviceUniqueId, so a request built before any login
 * decode carries whatever those keys last held, or nothing when they were never set. Feature
 * checks parse the user's stored modules JSON text and look for one module id, while the remaining
 * helpers format times, build Crashlytics messages and post analytics and quiz events on the
 * default EventBus.
 */
package com.drarobex.notes.commons.database.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.drarobex.notes.commons.clevertapAnalytics.CleverTapAnalyticsHelper;
import com.drarobex.notes.commons.communication.QuizServiceStartEvent;
import com.drarobex.notes.commons.database.Data.AppInstallsRepository;
import com.drarobex.notes.commons.database.Data.ChannelRepository;
import com.drarobex.notes.commons.database.Data.ExtraDetailRepository;
import com.drarobex.notes.commons.database.Data.LoginDetailsRepository;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.communication.AnalyticsEvent;
import com.drarobex.notes.commons.database.loginmodel.LoginDetailsDto;
import com.drarobex.notes.commons.database.model.quiz.Quiz;
import com.drarobex.notes.commons.database.model.quiz.QuizUploaderObject;
import com.drarobex.notes.commons.database.user.UserObject;
import com.drarobex.notes.commons.utils.Constants;
import com.drarobex.notes.commons.utils.DateUtils;
import com.drarobex.notes.commons.utils.DeviceDetailsUtils;
import com.drarobex.notes.commons.utils.LocalNotifcationutils;
import com.drarobex.notes.commons.utils.UoloLogger;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for all objects
 */
public class NoteUtils {

    /**
     * The constants below are the JSON keys, request names and preference keys that this class and
     * its callers share. Values that end in a version, such as "/v3.0", are request names of the
     * kind this class puts under JSON_REQUEST, while plain words are field or preference keys.
     * Several names hold the same text, for example JSON_ROLE_ID and JSON_ROLEID, JSON_LASTSYNCTS
     * and JSON_LAST_SYNC_TS, or JSON_MSGREADTS and JSON_MSG_READ_TS. Either name of such a pair
     * addresses the same field, and editing one without the other splits them.
     */
    public static final String NOTE_LIST_ACTIVITY = "NoteListActivity";
    public static final String NOTE_DETAIL_ACTIVITY = "Note Details Activity";
    public static final String NOTE_ID = "noteid";
    /**
     * This key is "_id", while JSON_ID further down is "id"; every parser in this class reads the
     * id under "id".
     */
    public static final String JSON__ID = "_id";
    public static final String JSON_TYPE = "type";
    /**
     * Carries the per-request id that the getBaseRequest variants fill in: either a note's local
     * id or the current time in milliseconds as text.
     */
    public static final String JSON_REQUEST_ID = "requestid";
    public static final String PREV_REQUEST_ID = "previousrequestid";
    public static final String JSON_USER_ID = "user_id";
    public static final String JSON_USER_ADMIN_ID = "user_admin_id";
    public static final String JSON_USER_REMOVE_ID = "user_remove_id";
    public static final String JSON_USER_EDIT_ID = "user_edit_id";
    /**
     * The same "deviceuniqid" text is the request key, the login-details key and the app_pref key
     * that getDeviceUniqueId reads and updateLoginDetails(Context) writes.
     */
    public static final String JSON_DEVICE_UNIQUE_ID = "deviceuniqid";
    /**
     * Requests send the login id as "login_id", which is also its app_pref key. The login-details
     * block and getLoginIdAndTokenRequest use JSON_LOGINID ("loginid") instead.
     */
    public static final String JSON_LOGIN_ID = "login_id";
    /**
     * One "token" text serves as the request key, the login-details key and the app_pref key that
     * getToken, updateToken and updateLoginDetails(Context) all share, so the last writer decides
     * what the next request sends.
     */
    public static final String JSON_TOKEN = "token";
    /**
     * Same text as JSON_LAST_SYNC_TS further down.
     */
    public static final String JSON_LASTSYNCTS = "lastsyncts";
    public static final String JSON_MMSIZE = "mmsize";
    public static final String JSON_TIMEZONE_DIFF = "timezonediff";
    public static final String JSON_FILE_NAME = "filename";
    public static final String JSON_EXTENSION_TYPE = "extension";
    /**
     * wmtxt is read in two places: from the login-details block into the DTO, and from each
     * channel object into watermark_text.
     */
    public static final String JSON_WATERMARK_TEXT = "wmtxt";
    /**
     * A per-note boolean that parseNote and parseNotePartial read with getBoolean and the two note
     * serialisers write back.
     */
    public static final String JSON_HAS_WATERMARK = "haswm";
    public static final String JSON_USER = "user";
    public static final String JSON_USERS = "users";
    /**
     * modules is an array of objects. decodeLoginData stores it on the user as JSON text, and the
     * is...Enabled checks parse that text and compare each object's moduleid with one of the
     * MODULE_ ids.
     */
    public static final String JSON_MODULES = "modules";
    public static final String JSON_MODULE_ID = "moduleid";
    public static final String JSON_FNAME = "fname";
    public static final String JSON_LNAME = "lname";
    public static final String JSON_EMAIL = "email";
    public static final String JSON_MOBILE_1 = "mobile1";
    public static final String JSON_MOBILE_2 = "mobile2";
    public static final String JSON_MSG = "msg";
    public static final String JSON_HMSG = "hmsg";
    public static final String FB_SHARE_STATUS = "sharedonfb";
    public static final String JSON_TITLE = "title";
    public static final String JSON_COUNT = "count";
    public static final String JSON_GROUP = "group";
    public static final String JSON_ISVERIFIED = "isverified";
    public static final String JSON_VALUE = "value";
    public static final String JSON_SRC = "src";
    public static final String JSON_REQUEST_SOURCE = "source";
    /**
     * Nearly every response decoded here nests its payload under "data", and the event builders
     * send their key/value list under the same key.
     */
    public static final String JSON_DATA = "data";
    public static final String JSON_NEW_ID = "newid";
    public static final String JSON_OLD_ID = "oldid";
    public static final String JSON_DEVICE_ID = "deviceid";
    public static final String JSON_GTYPE = "gtype";
    /**
     * Optional on users; read with getBoolean only when present, so an absent key leaves the User
     * default.
     */
    public static final String JSON_IS_CLIENT_ADMIN = "isclientadmin";
    public static final String JSON_MEMBERS = "members";
    public static final String JSON_ADMINS = "admins";
    public static final String JSON_SUBSCRIBERS = "subscribers";
    public static final String JSON_KEY = "key";
    public static final String JSON_MMTYPE = "mmtype";
    public static final String JSON_MMPATH = "mmpath";
    public static final String JSON_MORE = "more";
    public static final String JSON_ID = "id";
    public static final String JSON_DELIVERED_TS = "deliveredts";
    public static final String JSON_IS_DELETED = "isdeleted";
    public static final String JSON_MSG_TYPE = "msgtype";
    public static final String JSON_STATE = "state";
    public static final String JSON_CAPTURE_TIME = "capturetime";
    public static final String JSON_TAGS = "tags";
    public static final String JSON_EVENT_ID = "eventid";
    public static final String JSON_READ_TS = "readts";
    public static final String JSON_DETAILS = "details";
    public static final String JSON_STATS = "stats";
    public static final String JSON_TOTAL = "total";
    public static final String JSON_READ_COUNT = "readcount";
    public static final String JSON_POSITIVE = "positive";
    public static final String JSON_NEUTRAL = "neutral";
    public static final String JSON_NEGATIVE = "negative";
    /**
     * Read with getInt everywhere. A missing divid, or one that cannot be read as an int, falls
     * back to NO_DIVID.
     */
    public static final String JSON_DIVID = "divid";
    /**
     * The five system fields are required on users, channels and full notes. The parsers read them
     * with getString or getBoolean, so a missing one aborts that whole object, and the two
     * timestamp strings then go through DateUtils.parseIstDate.
     */
    public static final String JSON_SYSTEM_CREATED_BY = "systemCreatedBy";
    public static final String JSON_SYSTEM_UPDATED_BY = "systemUpdatedBy";
    public static final String JSON_SYSTEM_IS_DELETED = "systemIsDeleted";
    public static final String JSON_SYSTEM_CREATED_AT = "systemCreatedAt";
    public static final String JSON_SYSTEM_UPDATED_AT = "systemUpdatedAt";
    /**
     * syncts, synctsuser and synctsgroup double as the app_pref keys under which the
     * setLastTimeSync... methods store the last sync timestamps of notes, users and groups as
     * strings.
     */
    public static final String JSON_SYNC_TS = "syncts";
    public static final String JSON_SYNC_USER = "synctsuser";
    public static final String JSON_SYNC_GROUP = "synctsgroup";
    /**
     * Same text as NOTE_LOCAL_ID; it links a server note to the note created locally before
     * upload.
     */
    public static final String JSON_LOCAL_ID = "lid";
    public static final String JSON_NEW_TOKEN = "newtoken";
    public static final String JSON_ROLE_ID = "roleid";
    public static final String JSON_CHANNEL_ID = "channelid";
    public static final String JSON_NAME = "name";
    public static final String JSON_DESC = "desc";
    public static final String JSON_MAIL_ID = "mailid";
    /**
     * A login-details flag that updateLoginDetails(Context) copies into app_pref. Only the value 1
     * switches the logger on; any other value switches it off.
     */
    public static final String JSON_LOGGING_ENABLED = "loggingallowed";
    public static final String JSON_URL = "url";
    public static final String JSON_CELL = "cell";
    public static final String JSON_ROLE = "role";
    /**
     * A required array in the login-details block. Both login decoders read it with getJSONArray,
     * so a block without it throws.
     */
    public static final String JSON_SPLASHSCREENS = "splashscreens";
    public static final String JSON_CLASS_ID = "classid";
    /**
     * On users, groups holds bare id strings. On scheduled notes it holds objects that each carry
     * an id.
     */
    public static final String JSON_GROUPS = "groups";
    /**
     * The fallback that getSupportEmailAddr returns until a login response stores a
     * feedbackemailid value.
     */
    public static final String DEFAULT_SUPPORT_EMAIL = "support@company.example";
    /**
     * Used as both the login-details field and the app_pref key for the sync interval in minutes.
     * getSyncAlarmFrequency falls back to SYNC_ALARM_FREQUENCY_MINUTES (30) when nothing is
     * stored.
     */
    public static final String SYNC_ALARM_FREQUENCY = "alarmfrequency";
    public static final String FUZE_MESSAGE = "fuzemsg";
    /**
     * Returned by getFuzeMessage until a login response carries a fuzemsg value.
     */
    public static final String FUZE_MESSAGE_DEFAULT = "Igniting Imagination ...";
    /**
     * The app_pref counter that incrementStoryReminderCount raises and getStoryReminderCount
     * reads, starting from 0.
     */
    public static final String STORY_NOTIFICATION_REMINDER_COUNT = "story_reminder_count";
    public static final String JSON_DELETE_GROUP = "remove_exited_group/v3.0";
    public static final String JSON_GEO_LOCATION_DATA = "geolocdata";
    public static final String JSON_LOCATION = "location";
    public static final String JSON_CREATE_GROUP = "create_group/v3.0";
    /**
     * Sent as the device "type" by getDeviceInfoForLogin.
     */
    public static final String JSON_TYPE_G = "g";
    public static final String JSON_LOCATION_TYPE = "locationtype";
    /**
     * One-letter codes that tell the GPS provider ("G") apart from the network provider ("N").
     */
    public static final String LOCATION_PROVIDER_GPS = "G";
    public static final String LOCATION_PROVIDER_NETWORK = "N";
    public static final String JSON_USERNAME = "username";
    public static final String JSON_ROLEID = "roleid";
    /**
     * The pid of a user. Only users with a non-empty pid appear in the first user's child_list.
     */
    public static final String JSON_PID = "pid";
    public static final String JSON_USERID = "userid";
    public static final String JSON_USERID_JOIN = "userid_join";
    public static final String JSON_MY_GROUPS = "mygroups/v3.0";
    public static final String JSON_JOIN_GROUP = "join_group/v3.0";
    public static final String JSON_GROUP_CODE = "groupcode";
    /**
     * Read as an int both from the login-details block and from the user object; the value on the
     * user object wins because it is applied later.
     */
    public static final String JSON_CHANGE_PASSWORD = "chngpwd";
    public static final String JSON_LINK_CLICK = "click_link";
    public static final String JSON_GROUP_ID = "group_id";
    /**
     * The chatbot flag, stored as an int where isChatbotEnabled treats only 1 as on, and the
     * chatbot URL. Both come from the login-details block.
     */
    public static final String JSON_CBOT = "cbot";
    public static final String JSON_CBOTURL = "cboturl";
    public static final String JSON_IS_QUICK_NOTE = "isquicknote";
    public static final String JSON_EDIT_PROFILE_INFO = "edit_profileinfo";
    /**
     * These two keys differ by one letter; the parsers here read only profilepicpath
     * (JSON_PROFILE_PIC_PATH).
     */
    public static final String JSON_PROFILE_PICT_PATH = "profilepictpath";
    public static final String JSON_PROFILE_PIC_PATH = "profilepicpath";
    public static final String JSON_UPDATE_DEVICE_DETAILS = "updatedevicedetail/v3.0";
    /**
     * Sent with a fixed number by getDeviceInfoForLogin.
     */
    public static final String JSON_ANDROID_APP_VERSION = "android_app_version";
    public static final String JSON_REQUEST_SUBMIT_QUIZ = "submit_quiz";
    public static final String JSON_STATUS_CODE = "statusCode";
    public static final String JSON_USERS_DETAIL = "usersdetail/v3.0";
    public static final String JSON_CLASS_NAME = "classname";
    public static final String JSON_DIV_NAME = "divname";
    /**
     * A JSON object sent as text. decodeLoginData keeps the text and looks inside it for
     * smssignature, and getSchoolCode looks inside it for "code".
     */
    public static final String JSON_DIVINFO = "divinfo";
    public static final String JSON_DOB = "dob";
    public static final String JSON_ADDRESS = "address";
    /**
     * Read with getLong, so the value must be numeric or a numeric string.
     */
    public static final String JSON_BARCODE = "barcodeid";
    public static final String JSON_COMMTYPE = "commtype";
    public static final String JSON_BEGIN_TIME = "beginTime";
    public static final String JSON_END_TIME = "endTime";
    public static final String JSON_ALL_DAY = "allDay";
    public static final String JSON_COMPOSER_ID = "composer_id";
    public static final String JSON_USER_IDS = "userids";
    public static final String JSON_BLOOD_GROUP = "bloodgroup";
    public static final String JSON_PARENT_NAME = "parentname";
    public static final String JSON_SETTINGS = "settings";
    /**
     * welcome-screen, fuze-notif and community-notif are the keys that getSettingsEvent sends for
     * the three notification settings.
     */
    public static final String JSON_WELCOME_SCREEN = "welcome-screen";
    /**
     * opinion is the user's own response, stored in user_upvote_response. opinioncount is the
     * total, stored in upvote_count.
     */
    public static final String JSON_OPINION = "opinion";
    public static final String JSON_OPINION_COUNT = "opinioncount";
    public static final String JSON_FEED_UNREAD_COUNT = "newstorycount";
    public static final String JSON_COMMUNITY_NOTIF = "community-notif";
    public static final String JSON_FUZE = "fuze";
    /**
     * These keys repeat the text of JSON_TITLE and JSON_DESC.
     */
    public static final String JSON_SHOW_STORY_TITLE = "title";
    public static final String JSON_SHOW_STORY_DESC = "desc";
    public static final String JSON_SHOW_STORY_IMG = "img";
    public static final String JSON_STORY_NOTIFICATION_INFO = "storyinfo";
    public static final String JSON_SHOW_STORY_NOTIFICATION = "show";
    public static final String JSON_SHOW_STORY_READ_LATER = "readlater";
    public static final String JSON_CHILD_LIST = "childlist";
    public static final String JSON_PWD = "pwd";
    /**
     * decodeLoginData reads this key into child_references and later replaces that value with the
     * ids of the decoded child users.
     */
    public static final String JSON_USER_REFERENCES = "userreferences";
    public static final String JSON_FUZE_NOTIF = "fuze-notif";
    /**
     * The event key that getStoryAckRequest sends together with the unread story count.
     */
    public static final String JSON_NEW_STORY = "new_story";
    public static final String JSON_MSGREADTS = "msgreadts";
    public static final String JSON_IS_SCHEDULED = "isschedulednote";
    /**
     * schedulets is the key that getNoteJson writes and parseNotePartial reads. Server notes carry
     * the time as scheduledts (JSON_SCHEDULE_TS), which parseNote and getNoteRequestData use.
     */
    public static final String JSON_SYSTEM_SCHEDULE_AT = "schedulets";
    public static final String JSON_VALIDITY = "validity";
    public static final String JSON_SMS = "sms";
    public static final String JSON_UNIQUE_CODE = "uniquecode";
    public static final String JSON_CLASS_ORDER = "corder";
    /**
     * The event key that getNotesAckRequest sends with the value true.
     */
    public static final String JSON_NOTES_ACK = "notes_ack";
    public static final String JSON_RECIEVER_ID = "recieverid";
    /**
     * A channel's isexited flag is stored in Channel.isgroupdelted.
     */
    public static final String JSON_IS_EXITED = "isexited";
    public static final String JSON_AUTO_APPROVAL = "autoapproval";
    /**
     * An optional server message id, copied to note_msg_id by the note parsers and by syncNote.
     */
    public static final String JSON_NOTES_MSG_ID = "notesmsgid";
    public static final String JSON_MSG_READ_TS = "msgreadts";
    public static final String JSON_SCHEDULE_TS = "scheduledts";
    /**
     * notetype is the key read from server notes. note_type is the key that getNoteRequestData and
     * getNoteJson write. parseNotePartial accepts either key and prefers notetype.
     */
    public static final String JSON_NOTE_TYPE = "notetype";
    public static final String JSON_NOTE__TYPE = "note_type";
    public static final String JSON_DESCRIPTION = "description";
    public static final String JSON_ONE_TO_ONE = "onetoone";
    /**
     * A local media path that getNoteJson writes and parseNotePartial reads; the server-note
     * parser does not look at it.
     */
    public static final String JSON_MMPATH_LOCAL = "mmpath_local";
    public static final String JSON_MMPATHCDN = "mmpathcdn";
    /**
     * Copied to app_pref by updateLoginDetails(Context); getPdfMaxSize then never returns 0.
     */
    public static final String JSON_PDF_MAX_SIZE = "pdfmaxsize";
    public static final String JSON_TIMEZONE = "timezone";
    public static final String JSON_EMAIL_VERIFIED = "emailverified";
    /**
     * Per-user watermark text for one-to-one chats. On the logged-in user it overrides the DTO's
     * watermark text.
     */
    public static final String JSON_WATERMARK_TEXT_FOR_ONE_TO_ONE = "wmtextfor1x1chat";
    /**
     * Copied to app_pref by updateLoginDetails(Context). getVoiceNoteDuration falls back to 30
     * when nothing is stored.
     */
    public static final String JSON_VOICE_NOTE_DURATION = "voicenoteduration";
    /**
     * Read into response_text by the parsers; getDeleteNoteJsonObject sends it as "1".
     */
    public static final String JSON_RESPONSE_TEXT = "resptxt";
    public static final int MIN_PASSWORD_LENGTH = 6;
    public static final int MAX_PASSWORD_LENGTH = 16;
    /**
     * Used as both the login field and the app_pref key holding one of the three
     * WELCOME_SCREEN_FLAG_ values. getWelcomeScreenFlag defaults to WELCOME_SCREEN_FLAG_ON.
     */
    public static final String WELCOME_SCREEN_FLAG = "userwelcomescreen";
    /**
     * Module ids are strings. Each check parses user.modules and compares every entry's moduleid
     * with one of these values by equals.
     */
    public static final String MODULE_WELCOME_SCREEN = "50";
    /**
     * Live tracking, ediary and attendance are the modules that isSmartParentEnabled accepts next
     * to the smart-parent module.
     */
    public static final String MODULE_LIVE_TRACKING = "24";
    public static final String MODULE_EDIARY = "25";
    public static final String MODULE_ATTENDANCE = "37";
    public static final String MODULE_SMART_PARENT = "38";
    public static final String MODULE_INDIVIDUAL_CHAT = "40";
    public static final String MODULE_VOICE_NOTE = "41";
    public static final String MODULE_WATERMARK_FOR_ONE_TO_ONE = "45";
    public static final String MODULE_PDF_NOTE = "43";
    public static final String MODULE_FACEBOOK = "44";
    public static final String MODULE_PAYMENTS = "45";
    public static final String MODULE_CREATE_GROUP = "46";
    public static final String MODULE_JOIN_GROUP = "47";
    public static final String MODULE_VIDEO = "51";
    public static final String MODULE_APP_STORE = "53";
    public static final String MODULE_FEED = "56";
    public static final String MODULE_COMMUNITY = "57";
    /**
     * isWelcomeScreenEnabled is true only for WELCOME_SCREEN_FLAG_ON (2); both OFF values give
     * false.
     */
    public static final int WELCOME_SCREEN_FLAG_DIV_OFF = 0;
    public static final int WELCOME_SCREEN_FLAG_USER_OFF = 1;
    public static final int WELCOME_SCREEN_FLAG_ON = 2;
    /**
     * Each entry that packageInstallData builds pairs a trimmed packagename with an installed
     * boolean.
     */
    public static final String PACKAGE_INSTALLED = "installed";
    public static final String PACKAGE_NAME = "packagename";
    public static final String PACKAGE_INSTALLS_REQUEST = "packageinstalls/v3.0";
    public static final String JSON_APP_INSTALLS_DATA = "appinstalls/v3.0";
    public static final String JSON_REQUEST_PING = "ping/v3.0";
    /**
     * Same text as JSON_SETTINGS. It is sent as the "type" of settings and generic event requests.
     */
    public static final String TYPE_SETTINGS = "settings";
    public static final String REQUEST_REFRESH_ME = "refresh_me/v3.0";

    /**
     * Server status codes. RESPONSE_TOKEN_EXPIRED and AUTH_FAILED share the value 502.
     */
    public static final int RESPONSE_DUPLICATE_REQUEST = 603;
    public static final int RESPONSE_TOKEN_EXPIRED = 502;

    /**
     * String Variables for Request
     */
    public static final String COMPOSE_NOTE = "Compose Note";
    /**
     * Same text as JSON_LOCAL_ID.
     */
    public static final String NOTE_LOCAL_ID = "lid";
    public static final String REQUEST_COMPOSE_NOTE = "compose_note/v3.0";
    public static final String JSON_NOTE = "note";
    /**
     * getNoteRequestData and getNoteJson send exactly one of these two keys: group ids when mtype
     * is 1, and user ids otherwise.
     */
    public static final String JSON_RECEIVER_GROUP_IDS = "receivergroupids";
    public static final String JSON_RECEIVER_USER_IDS = "receiveruserids";

    public static final String PICK_CONTACTS = "Contact Pick";
    public static final String CHANGE_PASSWORD = "Change Password";
    public static final String LOGOUT = "Logout";
    public static final String GROUP_ACTIVITY = "Group Activity";
    public static final String GROUP_INFO_ACTIVITY = "Group Info Activity";
    public static final String PROFILE_PIC_CHANGE = "Chnage Profile Picture";
    public static final String PREVIEW_IMAGE_ACTIVITY = "Preview Image Activity";
    public static final String VIEW_STATS = "View Stats";
    /**
     * This request name carries version 3.2, matching REQUEST_NEW_NOTES_VERSION.
     */
    public static final String REQUEST_NOTES = "notes/v3.2";
    public static final String JSON_REQUEST_VERSION = "version";
    public static final String JSON_REQUEST = "request";
    public static final String REQUEST_LOGOUT = "logout/v3.0";
    public static final String REQUEST_EDIT_PERSON = "editperson/v3.0";
    public static final String REQUEST_DUPLICATE_NOTES = "duplicate_note/v3.0";
    public static final String REQUEST_MAKE_ADMIN = "make_admin/v3.0";
    public static final String REQUEST_CHANGE_PASSWORD = "change_password/v3.0";
    public static final String REQUEST_NEW_TOKEN = "new_token/v3.0";
    public static final String REQUEST_UPDATE_GROUP = "update_group/v3.0";
    public static final String REQUEST_GET_MULTIPLE_GROUPS = "multiple_groups_details/v3.0";
    public static final String REQUEST_GET_UPDATED_GROUPS = "get_updated_groups/v3.0";
    public static final String REQUEST_GET_UPDATED_USERS = "get_updated_users/v3.0";
    public static final String REQUEST_APP_LISTING = "applisting";
    /**
     * The request name that throwQuizUpdate puts into the ServerRequest it posts.
     */
    public static final String SUBMIT_QUIZ_REQUEST = "quiz_submit_data/v3.0";
    public static final String UPGRADE_APP_REQUEST = "upgrade_app/v3.0";
    public static final String REQUEST_SCHEDULE_NOTE = "schedule_note/v3.0";
    public static final String DELETE_SCHEDULED_NOTES_REQUEST = "delete_scheduled_notes/v3.0";


    /**
     * Sent by getQuizDataToUpload, capped at Quiz.QUIZ_COMPLETED.
     */
    public static final String QUIZ_SUBMIT_STATUS = "quizstatus";
    /**
     * The app_pref key written by setSyncFlag and read by getSyncFlag, which defaults to false.
     */
    public static final String SYNCH_ME_FLAG = "synchmeflag";
    public static final String IS_USER_SWIPED_AT_LEAST_ONCE = "isuserswipedatleastonce";
    /**
     * String Variables for Response
     */
    public static final String JSON_GROUP_DETAILS = "group_details/v3.0";
    /**
     * The top-level array that getNotes reads with getJSONArray, so a response without it throws.
     */
    public static final String JSON_NOTES = "notes";
    /**
     * Same text as JSON_REQUEST_EVENT. The event and ack builders put it under JSON_REQUEST.
     */
    public static final String EVENT_REQUEST = "event/v3.0";

    /**
     * A secure WebSocket endpoint for callers.
     */
    public static final String websocketAdress = "wss://app.company.example:443/wss2/";

    public static final String JSON_NOTIFICATION = "notification";
    public static final String JSON_RETRIEVE_NOTES = "retrieve_notes";

    public static final String JSON_DEVICE_INFO = "deviceinfo";
    /**
     * The login-details block nested inside "data" of login and upgrade responses.
     */
    public static final String JSON_LOGIN_DETAILS = "logindetails";

    public static final String ERROR_MESSAGE = "errmsg";
    public static final String JSON_REQUEST_EVENT = "event/v3.0";


    /**
     * smssignature sits inside the divinfo text. Only its length is kept, under the app_pref key
     * smsignaturelength.
     */
    public static final String JSON_EXISTS = "exists";
    public static final String SMS_SIGNATURE = "smssignature";
    public static final String SMS_SIGNATURE_LENGTH = "smsignaturelength";
    /**
     * The maximum text-note length. getMaxTextLength falls back to 300 when nothing is stored.
     */
    public static final String TEXT_NOTE_MAX_LENGTH = "maxmsglength";
    /**
     * Same value as RESPONSE_TOKEN_EXPIRED.
     */
    public static final int AUTH_FAILED = 502;
    public static final int WRONG_REQUEST = 501;
    public static final int INCORRECT_DATA = 503;
    public static final String JSON_LOGINID = "loginid";

    /**
     * Every getBaseRequest variant and getBaseRequestByContext put this value under JSON_VERSION,
     * whatever the request.
     */
    public static final String VERSION = "3.0";

    /**
     * Json String Variables
     */
    public static final String JSON_VERSION = "version";
    /**
     * JSON_VERSION_VALUE and the per-request versions are plain strings; the base requests
     * themselves always send VERSION.
     */
    public static final String JSON_VERSION_VALUE = "3.0";
    public static final String JSON_VERSION_VALUE_UPDATE_API = "3.1";
    public static final String NOTES_REQUEST_MORE_FLAG = "more";
    public static final String REQUEST_COMPOSE_NOTE_VERSION = "3.0";
    public static final String REQUEST_EDIT_PERSON_VERSION = "3.0";
    public static final String REQUEST_NEW_NOTES_VERSION = "3.2";
    public static final String REQUEST_NOTES_VERSION = "3.0";
    /**
     * Values of the "more" flag in notes responses: 0 means no further page and 1 means more notes
     * are waiting.
     */
    public static final int NO_MORE_NOTES = 0;
    public static final int MORE_NOTES = 1;
    public static final int RESPONSE_UNAUTHOROIZED = 403;
    public static final int WRONG_GROUP_CODE = 504;
    /**
     * The largest batch that getSplitUserIdList produces: 1,201 ids become batches of 500, 500 and
     * 201.
     */
    public static final int SPLIT_USER_IDS_LIMIT = 500;
    /**
     * Used as both the login field and the app_pref key. getTrackNotificationFlag defaults to
     * TRACK_NOTIFICATION_ON (1).
     */
    public static final String TRACK_NOTIFICATION = "tnf";
    public static final int TRACK_NOTIFICATION_ON = 1;
    public static final int TRACK_NOTIFICATION_OFF = 0;

    /**
     * Labels naming what triggered a sync. Unlike the constants above they are not final, so an
     * assignment anywhere changes them for every reader in the process.
     */
    public static String moreFlag = "moreflag";
    public static String syncButton = "sync";
    public static String swipeToRefresh = "pull";
    public static String serviceRestart = "restart";
    public static String appOpen = "appopen";
    public static String periodic = "periodic";
    public static String gcmNewNotes = "gcmnewnotes";
    public static String onConnect = "onnetwork";

    public static String gcmRefresh = "gcmrefresh";
    public static String alarmNewNotes = "alarmnewnotes";

    /**
     * Values that mark a media type or an in-progress upload.
     */
    public static final String FILE_TYPE_IMAGE = "image";
    public static final String FILE_TYPE_VIDEO = "video";
    public static final String FILE_UPLOADING = "uploading";
    /**
     * The private app_pref key behind getCleverTapUserId and setCleverTapUserId.
     */
    private static final String CLEVERTAP_USER_ID = "clevertap_user_id";


    /**
     * Field names of an app store entry plus the key under which a whole app store response is
     * kept.
     */
    public static final String APP_TAGS = "app_tags";
    public static final String APP_TITLE = "app_title";
    public static final String APP_SHORT_DESC = "app_short_desc";
    public static final String APP_LONG_DESC = "app_long_desc";
    public static final String APP_NO_OF_VIEWS = "app_no_of_views";
    public static final String APP_NO_OF_USERS = "app_no_of_users";
    public static final String APP_STAR_RATING = "app_star_rating";
    public static final String APP_SMALL_IMG_URL = "app_small_img_url";
    public static final String APP_LINK = "app_link";
    public static final String APP_STORE_RESPONSE = "app_store_response";

    /**
     * Sent under JSON_SRC only by getBaseRequest(User, Context) and getBaseRequestByContext; the
     * note and UserObject variants send no src.
     */
    public static final int REQUEST_SOURCE_VALUE = 1;
    /**
     * The default of getSyncAlarmFrequency.
     */
    public static final int SYNC_ALARM_FREQUENCY_MINUTES = 30;
    /**
     * Status codes for account recovery, OTP and scheduled-note results returned by the server.
     */
    public static final int STATUS_RECOVERY_USER_NOT_FOUND = 600;
    public static final int STATUS_RECOVERY_TRY_LIMIT_EXCEEDED = 601;
    public static final int STATUS_OTP_KEY_MISMATCH = 607;
    public static final int STATUS_OTP_OTP_MISMATCH = 608;
    public static final int DELAYED_COMPOSE_NOTE = 611;
    public static final int DELETE_SCHEDULE_NOTE_FAILED = 512;
    public static final int INVALID_SCHEDULE_NOTE = 513;

    /**
     * The batch size for note deletions.
     */
    public static final int DELETE_NOTE_BATCH_COUNT = 50;

    /**
     * Values of exitgroupallowed. getAllowExitGroup returns EXIT_GROUP_NOT_ALLOWED (0) until a
     * login stores another value.
     */
    public static final int EXIT_GROUP_ALLOWED = 1;
    public static final int EXIT_GROUP_NOT_ALLOWED = 0;
    public static final String ALLOW_EXIT_GROUP = "exitgroupallowed";
    public static final String JSON_USER_DETAILS = "userdetails";
    /**
     * The app_pref key for the time of the last periodic call.
     */
    public static final String LAST_PERIODIC_CALL_TS = "lastperiodiccallts";
    public static final String FEED_UNREAD_COUNT = "feed_unred_count";
    /**
     * The default that both getFeedUnreadCount and getCommunityUnreadCount return.
     */
    public static final String FEED_DEFAULT_COUNT = "0";
    public static final String FB_SHARE_LINK = "shorturl";
    public static final String COMMUNITY_UNREAD_COUNT = "communtiy_unread_count";
    public static final String WELCOME_SCREEN_SETTINGS = "welcome_screen_Setting";
    /**
     * Quiz upload keys. Each per-question object carries id, selectedoption, an optional
     * correctoption, hits and timetaken, and getQuizDataToUpload sends them as an array under
     * questioninsfo.
     */
    public static final String SELECTED_OPTION = "selectedoption";
    /**
     * Holds the key "message"; parseNote logs notes that carry it.
     */
    public static final String QUIZ = "message";
    public static final String CORRECT_OPTION = "correctoption";
    public static final String QUIZ_REMAINING_TIME = "remainingtime";
    public static final String QUIZ_NOTE_ID = "noteid";
    public static final String QUIZ_HITS = "hits";
    public static final String QUIZ_ID = "quizid";
    public static final String QUESTIONS_INFO = "questioninsfo";
    public static final String QUESTION_ID = "id";
    public static final String QUESTION_HIT = "hits";
    public static final String QUESTION_TIME_TAKEN = "timetaken";
    /**
     * An app_pref key read by getFirstNoteTS, which defaults to 0.
     */
    public static final String FIRST_NOTE_TS = "firstnotets";
    /**
     * Notification toggles stored as booleans. Both getters default to true.
     */
    public static final String FUZE_NOTIFICAITON = "fuze_notification";
    public static final String COMMUNITY_NOTIFICAITON = "community_notification";
    /**
     * getQuizDataToUpload sends the quiz's lastupdatedat value under this key.
     */
    public static final String QUIZ_TS = "lastupdatedserverat";
    public static final String GROUP_IDS = "group_ids";
    /**
     * The direction codes that animateView accepts; any other value does nothing.
     */
    public static final int animateLeftDirection = 1;
    public static final int animateRightDirection = 2;
    /**
     * Role ids. decodeLoginData compares the first user's roleid text with
     * String.valueOf(ROLE_TEACHER), that is "7".
     */
    public static final int ROLE_TEACHER = 7;
    public static final int ROLE_STUDENT = 8;
    public static final int ROLE_PARENT = 6;
    public static final String JSON_STATUS = "status";
    /**
     * An app_pref flag with setter and getter below; it defaults to false.
     */
    public static final String GET_INDIE_CHANNELS = "getindiechannels";
    /**
     * The app_pref key of the logged-in user's id. getLoggedInUserId returns null until it is set.
     */
    public static final String JSON_LOGGED_IN_USER = "logged_in_user";
    /**
     * Each admingroups entry is an object whose id the user parsers flatten into adminChannels.
     */
    public static final String JSON_ADMIN_GROUPS = "admingroups";

    public static final String JSON_NOTES_STAT = "notes_stat";
    public static final String NOTES_STAT_V3_0 = "notes_stat/v3.0";

    /**
     * Login field and app_pref key for the support email that overrides DEFAULT_SUPPORT_EMAIL.
     */
    public static final String SUPPORT_EMAIL = "feedbackemailid";
    /**
     * Copied as an int into app_pref by setWordExcelFlag; getWordExcelFlag defaults to 0.
     */
    public static final String JSON_WORD_EXCEL = "isattachmentallowed";
    /**
     * The key keeps this spelling on the server and in app_pref. getVideoMaxDuration defaults to
     * 1.
     */
    public static final String JSON_VIDEO_MAX_DURATION = "videoduartion";
    /**
     * Read with getBoolean into Channel.show_members when present.
     */
    public static final String JSON_SHOW_MEMBERS = "showmembers";

    /**
     * The individual recipient id and that recipient's read time, both read only by parseNote.
     */
    public static final String JSON_INDIVIDUAL_RECIPIENT_ID = "indvidrecpid";
    public static final String JSON_INDIVIDUAL_RECIPIENT_READ_TS = "indvidrecpreadts";

    public static final String JSON_CITY = "city";
    public static final String JSON_EDIT_USER = "edit_user/v3.0";
    public static final String JSON_LAST_SYNC_TS = "lastsyncts";
    public static final String JSON_LEAVE_GROUP = "leave_group/v3.0";
    public static final String JSON_NOTE_IDS = "noteids";
    /**
     * ques is the user's own question flag and quescount is the total; both are read as ints.
     */
    public static final String JSON_OUES = "ques";
    public static final String JSON_OUESCOUNT = "quescount";
    public static final String JSON_REQUEST_SRC = "src";
    public static final String JSON_RESPONSE = "response";
    public static final String JSON_RESPONSE_CODE = "response_code";
    /**
     * An optional second array that getNotes appends after the regular notes.
     */
    public static final String JSON_SCHEDULED_NOTES = "schedulednotes";
    public static final String JSON_SHARE_LOCATION = "share_location";
    /**
     * decodeUserData and decodeSubsribers read an int success and look under response only when it
     * is exactly 1.
     */
    public static final String JSON_SUCCESS = "success";
    public static final String JSON_UPDATE_NOTES = "update_notes/v3.1";
    /**
     * May arrive as an int or a boolean; parseChannel accepts both forms.
     */
    public static final String JSON_WATERMARK_ENABLED = "wmenabled";
    /**
     * The fallback for any divid that is missing or not an int. isSmartParentEnabled treats "0" as
     * having no division.
     */
    public static final String NO_DIVID = "0";
    /**
     * The app_pref flag behind setLoginDetailsFlag and getLoginDetailsFlag, which defaults to
     * false.
     */
    public static final String FETCH_LOGIN_DETAILS_ON_UPGRADE = "upgradelogindetails";

    /**
     * Pulls the splash-screen image list out of a login response as type-1 ExtraDetails that have
     * no division name. The result is null when the response has no "data" or "data" has no
     * "users". It is an empty list when "users" exists but "logindetails" does not, or when it
     * lists no screens. Otherwise it holds one entry per screen, in server order. A "logindetails"
     * without a "splashscreens" array throws JSONException to the caller.
     */
    public static List<ExtraDetails> decodeExtraDetails(JSONObject jsonObject) throws JSONException {
        List<ExtraDetails> users = null;

        if (jsonObject.has("data")) {
            users = new ArrayList<ExtraDetails>();
            jsonObject = jsonObject.getJSONObject("data");
            if (jsonObject.has("users")) {

                if (jsonObject.has("logindetails")) {
                    JSONObject loginDetailSet = jsonObject.getJSONObject("logindetails");
                    JSONArray imageArray = loginDetailSet.getJSONArray(JSON_SPLASHSCREENS);
                    // The screens are copied by hand so that the DTO's splashscreens array is
                    // exactly the server array, whatever Gson mapped.
                    String[] splashScreens = new String[imageArray.length()];

                    for (int i = 0; i < imageArray.length(); i++) {
                        splashScreens[i] = imageArray.getString(i);
                    }

                    Gson gson = new Gson();
                    LoginDetailsDto loginDetailsDto = gson.fromJson(loginDetailSet.toString(), LoginDetailsDto.class);
                    loginDetailsDto.splashscreens = splashScreens;

                    // Each screen becomes its own row of type 1, which is the type
                    // getExtraDetailsSplashScreens later asks the repository for.
                    for (int i = 0; i < loginDetailsDto.getSplashscreens().length; i++) {
                        users.add(new ExtraDetails(1, loginDetailsDto.getSplashscreens()[i], null));
                    }

                } else {
                    UoloLogger.info("NoteUtils", "no login details found " + jsonObject.toString());
                }
            } else {
                // A "data" object without "users" gives null here, rather than the empty list
                // created above.
                users = null;
            }
        }
        return users;
    }


    /**
     * Re-reads the "logindetails" block of a response and stores it the same way decodeLoginData
     * does, but decodes no user. Every exception is caught and only logged, including a missing
     * "data", "localnotify" or "splashscreens", so the caller never learns of a failure. The steps
     * are not rolled back: preference setters that ran before a failure stay applied.
     */
    public static void updateLoginDetails(JSONObject jsonObject, Context c) {
        try {

            JSONObject data = jsonObject.getJSONObject(JSON_DATA);

            if (data.has(JSON_LOGIN_DETAILS)) {
                UoloLogger.info("NoteUtils", "Updating Login Details");
                JSONObject loginDetailSet = data.getJSONObject(JSON_LOGIN_DETAILS);

                // localnotify is read with getJSONObject, so a block without it fails here before
                // any other setting is stored.
                JSONObject jsonObjectLocal = loginDetailSet.getJSONObject("localnotify");
                LocalNotifcationutils.saveNotificationSettings(jsonObjectLocal, c);

                Gson gson = new Gson();
                // Gson maps the fields by name; the explicit reads below then replace a mapped
                // value only when its key is present, and an absent key keeps whatever Gson left.
                LoginDetailsDto loginDetailsDto = gson.fromJson(loginDetailSet.toString(), LoginDetailsDto.class);

                JSONArray imageArray = loginDetailSet.getJSONArray(JSON_SPLASHSCREENS);
                String[] splashScreens = new String[imageArray.length()];

                for (int i = 0; i < imageArray.length(); i++) {
                    splashScreens[i] = imageArray.getString(i);
                }

                loginDetailsDto.splashscreens = splashScreens;

                if (loginDetailSet.has(JSON_LOGINID)) {
                    loginDetailsDto.loginid = loginDetailSet.getString(JSON_LOGINID);
                }

                if (loginDetailSet.has(JSON_DEVICE_UNIQUE_ID)) {
                    loginDetailsDto.deviceuniqid = loginDetailSet.getString(JSON_DEVICE_UNIQUE_ID);
                }

                if (loginDetailSet.has(JSON_TOKEN)) {
                    loginDetailsDto.token = loginDetailSet.getString(JSON_TOKEN);
                }

                if (loginDetailSet.has(JSON_WATERMARK_TEXT)) {
                    loginDetailsDto.wmtxt = loginDetailSet.getString(JSON_WATERMARK_TEXT);
                }

                if (loginDetailSet.has(JSON_USERNAME)) {
                    loginDetailsDto.username = loginDetailSet.getString(JSON_USERNAME);
                }

                if (loginDetailSet.has(JSON_CHANGE_PASSWORD)) {
                    loginDetailsDto.chngpwd = loginDetailSet.getInt(JSON_CHANGE_PASSWORD);
                }

                if (loginDetailSet.has(JSON_LOGGING_ENABLED)) {
                    loginDetailsDto.loggingallowed = loginDetailSet.getInt(JSON_LOGGING_ENABLED);
                }

                if (loginDetailSet.has(JSON_VOICE_NOTE_DURATION)) {
                    loginDetailsDto.voicenoteduration = loginDetailSet.getInt(JSON_VOICE_NOTE_DURATION);
                }

                if (loginDetailSet.has(JSON_PDF_MAX_SIZE)) {
                    loginDetailsDto.pdfmaxsize = loginDetailSet.getInt(JSON_PDF_MAX_SIZE);
                }

                // These settings do not live on the DTO. Each one is committed to app_pref at
                // once, so it persists even if a later step throws.
                if (loginDetailSet.has(JSON_VIDEO_MAX_DURATION)) {
                    NoteUtils.setVideoMaxDuration(c, loginDetailSet.getInt(JSON_VIDEO_MAX_DURATION));
                }

                if (loginDetailSet.has(JSON_WORD_EXCEL)) {
                    NoteUtils.setWordExcelFlag(c, loginDetailSet.getInt(JSON_WORD_EXCEL));
                }

                if (loginDetailSet.has(SUPPORT_EMAIL)) {
                    NoteUtils.setSupportEmailAddr(c, loginDetailSet.getString(SUPPORT_EMAIL));
                }

                if (loginDetailSet.has(ALLOW_EXIT_GROUP)) {
                    NoteUtils.setExitGroupAllowed(c, loginDetailSet.getInt(ALLOW_EXIT_GROUP));
                }

                if (loginDetailSet.has(TEXT_NOTE_MAX_LENGTH)) {
                    NoteUtils.setMaxTextLength(c, loginDetailSet.getInt(TEXT_NOTE_MAX_LENGTH));
                }

                if (loginDetailSet.has(WELCOME_SCREEN_FLAG)) {
                    NoteUtils.setWelcomeScreenFlag(c, loginDetailSet.getInt(WELCOME_SCREEN_FLAG));
                }

                if (loginDetailSet.has(TRACK_NOTIFICATION)) {
                    NoteUtils.setTrackNotificationFlag(c, loginDetailSet.getInt(TRACK_NOTIFICATION));
                }

                if (loginDetailSet.has(SYNC_ALARM_FREQUENCY)) {
                    NoteUtils.setSyncAlarmFrequency(c, loginDetailSet.getInt(SYNC_ALARM_FREQUENCY));
                }

                if (loginDetailSet.has(JSON_CBOT)) {
                    NoteUtils.setChatbotEnabled(c, loginDetailSet.getInt(JSON_CBOT));
                }

                if (loginDetailSet.has(JSON_CBOTURL)) {
                    NoteUtils.setChatbotUrl(c, loginDetailSet.getString(JSON_CBOTURL));
                }


                UoloLogger.info("NoteUtils", "JSON :: " + loginDetailSet.toString());
                UoloLogger.info("NoteUtils", "lOGGING ALLOWED FLAG " + loginDetailsDto.loggingallowed);

                // The DTO is saved before the splash rows are written and before
                // updateLoginDetails(Context) copies its credentials into preferences.
                LoginDetailsRepository loginDetailsRepository = new LoginDetailsRepository(c);
                loginDetailsRepository.saveDetails(new LoginDetails(loginDetailsDto));

                ExtraDetailRepository extraDetailRepository = new ExtraDetailRepository(c);

                // An empty splash list deletes the first stored extra-detail row. A non-empty list
                // adds rows, and each row reads divname with getString, so a block without divname
                // throws after the login details are saved but before the preference copy below.
                if (loginDetailsDto.getSplashscreens().length == 0) {
                    extraDetailRepository.deleteFirstExtraDetails();
                }

                for (int i = 0; i < loginDetailsDto.getSplashscreens().length; i++) {
                    extraDetailRepository.saveExtraDetails(new ExtraDetails(1, loginDetailsDto.getSplashscreens()[i], loginDetailSet.getString(JSON_DIV_NAME)));
                }

                // Copies the saved token, login id, device id and limits into app_pref and
                // switches the logger. The request builders read those keys, so this call must
                // come after saveDetails.
                NoteUtils.updateLoginDetails(c);
            } else {
                UoloLogger.info("NoteUtils", "no login details found " + data.toString());
            }
        } catch (Exception e) {
            UoloLogger.info("NoteUtils", "Error Occured while parsing the loginDetails data onUpgrade " + e.toString());
        }
    }

    /**
     * Decodes a login response into a list. Its first entry is the logged-in user; the later
     * entries are the other objects in data.users. Stored login details, settings and the fuze
     * message are side effects. Returns null when "data" or "data.users" is missing. The first
     * user's admin and subscribed channel strings are widened to cover every child's channels, its
     * child_references lists the child ids, and its students and child_list are derived from the
     * decoded users. A missing required key throws JSONException, possibly after some settings
     * were already stored.
     */
    public static List<User> decodeLoginData(JSONObject jsonObject, Context c) throws JSONException {
        List<User> users = null;

        if (jsonObject.has(JSON_DATA)) {
            jsonObject = jsonObject.getJSONObject(JSON_DATA);
            if (jsonObject.has(JSON_USERS)) {
                JSONArray users_arr = jsonObject.getJSONArray(JSON_USERS);
                users = new ArrayList<User>();

                // Only index 0 is decoded here, and an empty users array throws. Entries from
                // index 1 on go through decodeChildUsersData.
                JSONObject json_user = users_arr.getJSONObject(0);
                User user = new User();
                user.id = json_user.getString(JSON_ID);
                user.uid = json_user.optString("uid", null);
                user.access = json_user.optString("access", "");
                user.corder = json_user.optInt("corder", 0);
                user.mobiles = json_user.optString("mobiles", "");
                user.fname = json_user.getString(JSON_FNAME);
                user.lname = json_user.getString(JSON_LNAME);

                if (json_user.has(JSON_IS_CLIENT_ADMIN)) {
                    user.isclientadmin = json_user.getBoolean(JSON_IS_CLIENT_ADMIN);
                }
                // The raw divinfo text is kept as is, and is also parsed once only to store the
                // length of its smssignature. For example, "Regards" stores 7 and an empty
                // signature stores 0. If the inner parse fails, the previously stored length
                // stays.
                if (json_user.has(JSON_DIVINFO)) {
                    user.div_info = json_user.getString(JSON_DIVINFO);
                    try {
                        JSONObject divInfo = new JSONObject(user.div_info);
                        if (divInfo.has(SMS_SIGNATURE)) {
                            String signature = divInfo.getString(SMS_SIGNATURE);
                            if (!TextUtils.isEmpty(signature)) {
                                setSmsSignatureLength(c, signature.length());
                            } else {
                                setSmsSignatureLength(c, 0);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                if (json_user.has(JSON_PARENT_NAME)) {
                    user.parent_name = json_user.getString(JSON_PARENT_NAME);
                }
                if (json_user.has(JSON_BLOOD_GROUP)) {
                    user.blood_group = json_user.getString(JSON_BLOOD_GROUP);
                }
                if (json_user.has(JSON_BARCODE)) {
                    user.barcode = json_user.getLong(JSON_BARCODE);
                }

                if (json_user.has(JSON_DOB)) {
                    user.dob = json_user.getString(JSON_DOB);
                }
                if (json_user.has(JSON_ADDRESS)) {
                    user.address = json_user.getString(JSON_ADDRESS);
                }
                if (json_user.has(JSON_ISVERIFIED)) {
                    user.isverified = json_user.getBoolean(JSON_ISVERIFIED);
                }
                if (json_user.has(JSON_VALIDITY)) {
                    user.validity = json_user.getString(JSON_VALIDITY);
                }
                if (json_user.has(JSON_CLASS_NAME)) {
                    user.class_name = json_user.getString(JSON_CLASS_NAME);
                }

                // This read requires classname, so a first user without it makes the whole decode
                // throw.
                UoloLogger.info("NoteUtils", "classname::" + json_user.getString(JSON_CLASS_NAME));

                // Stays null when there is no "logindetails" block, and that decides the token
                // fallback further down.
                LoginDetailsDto loginDetailsDto = null;
                if (jsonObject.has(JSON_LOGIN_DETAILS)) {
                    JSONObject loginDetailSet = jsonObject.getJSONObject(JSON_LOGIN_DETAILS);

                    // From here the login block is handled step for step as in
                    // updateLoginDetails(JSONObject, Context), except that exceptions propagate to
                    // the caller instead of being swallowed.
                    JSONObject jsonObjectLocal = loginDetailSet.getJSONObject("localnotify");
                    LocalNotifcationutils.saveNotificationSettings(jsonObjectLocal, c);

                    Gson gson = new Gson();
                    loginDetailsDto = gson.fromJson(loginDetailSet.toString(), LoginDetailsDto.class);

                    JSONArray imageArray = loginDetailSet.getJSONArray(JSON_SPLASHSCREENS);
                    String[] splashScreens = new String[imageArray.length()];

                    for (int i = 0; i < imageArray.length(); i++) {
                        splashScreens[i] = imageArray.getString(i);
                    }

                    loginDetailsDto.splashscreens = splashScreens;

                    if (loginDetailSet.has(JSON_LOGINID)) {
                        loginDetailsDto.loginid = loginDetailSet.getString(JSON_LOGINID);
                    }

                    if (loginDetailSet.has(JSON_DEVICE_UNIQUE_ID)) {
                        loginDetailsDto.deviceuniqid = loginDetailSet.getString(JSON_DEVICE_UNIQUE_ID);
                    }

                    if (loginDetailSet.has(JSON_TOKEN)) {
                        loginDetailsDto.token = loginDetailSet.getString(JSON_TOKEN);
                    }

                    if (loginDetailSet.has(JSON_WATERMARK_TEXT)) {
                        loginDetailsDto.wmtxt = loginDetailSet.getString(JSON_WATERMARK_TEXT);
                    }

                    if (loginDetailSet.has(JSON_USERNAME)) {
                        loginDetailsDto.username = loginDetailSet.getString(JSON_USERNAME);
                    }

                    if (loginDetailSet.has(JSON_CHANGE_PASSWORD)) {
                        loginDetailsDto.chngpwd = loginDetailSet.getInt(JSON_CHANGE_PASSWORD);
                    }


                    if (loginDetailSet.has(JSON_LOGGING_ENABLED)) {
                        loginDetailsDto.loggingallowed = loginDetailSet.getInt(JSON_LOGGING_ENABLED);
                    }

                    if (loginDetailSet.has(JSON_VOICE_NOTE_DURATION)) {
                        loginDetailsDto.voicenoteduration = loginDetailSet.getInt(JSON_VOICE_NOTE_DURATION);
                    }

                    if (loginDetailSet.has(JSON_PDF_MAX_SIZE)) {
                        loginDetailsDto.pdfmaxsize = loginDetailSet.getInt(JSON_PDF_MAX_SIZE);
                    }

                    if (loginDetailSet.has(JSON_VIDEO_MAX_DURATION)) {
                        NoteUtils.setVideoMaxDuration(c, loginDetailSet.getInt(JSON_VIDEO_MAX_DURATION));
                    }

                    if (loginDetailSet.has(JSON_WORD_EXCEL)) {
                        NoteUtils.setWordExcelFlag(c, loginDetailSet.getInt(JSON_WORD_EXCEL));
                    }

                    if (loginDetailSet.has(SUPPORT_EMAIL)) {
                        NoteUtils.setSupportEmailAddr(c, loginDetailSet.getString(SUPPORT_EMAIL));
                    }

                    if (loginDetailSet.has(ALLOW_EXIT_GROUP)) {
                        NoteUtils.setExitGroupAllowed(c, loginDetailSet.getInt(ALLOW_EXIT_GROUP));
                    }

                    if (loginDetailSet.has(TEXT_NOTE_MAX_LENGTH)) {
                        NoteUtils.setMaxTextLength(c, loginDetailSet.getInt(TEXT_NOTE_MAX_LENGTH));
                    }

                    if (loginDetailSet.has(WELCOME_SCREEN_FLAG)) {
                        NoteUtils.setWelcomeScreenFlag(c, loginDetailSet.getInt(WELCOME_SCREEN_FLAG));
                    }


                    if (loginDetailSet.has(TRACK_NOTIFICATION)) {
                        NoteUtils.setTrackNotificationFlag(c, loginDetailSet.getInt(TRACK_NOTIFICATION));
                    }

                    if (loginDetailSet.has(SYNC_ALARM_FREQUENCY)) {
                        NoteUtils.setSyncAlarmFrequency(c, loginDetailSet.getInt(SYNC_ALARM_FREQUENCY));
                    }

                    if (loginDetailSet.has(JSON_CBOT)) {
                        NoteUtils.setChatbotEnabled(c, loginDetailSet.getInt(JSON_CBOT));
                    }

                    if (loginDetailSet.has(JSON_CBOTURL)) {
                        NoteUtils.setChatbotUrl(c, loginDetailSet.getString(JSON_CBOTURL));
                    }

                    UoloLogger.info("NoteUtils", " JSON :: " + loginDetailSet.toString());
                    UoloLogger.info("NoteUtils", " LOGING ALLOWED " + loginDetailsDto.loggingallowed);

                    LoginDetailsRepository loginDetailsRepository = new LoginDetailsRepository(c);
                    loginDetailsRepository.saveDetails(new LoginDetails(loginDetailsDto));

                    ExtraDetailRepository extraDetailRepository = new ExtraDetailRepository(c);

                    if (loginDetailsDto.getSplashscreens().length == 0) {
                        extraDetailRepository.deleteFirstExtraDetails();
                    }

                    for (int i = 0; i < loginDetailsDto.getSplashscreens().length; i++) {
                        extraDetailRepository.saveExtraDetails(new ExtraDetails(1, loginDetailsDto.getSplashscreens()[i], loginDetailSet.getString(JSON_DIV_NAME)));
                    }

                    NoteUtils.updateLoginDetails(c);
                } else {
                    UoloLogger.info("NoteUtils", "no login details found " + jsonObject.toString());
                }

                // The fuze message is replaced only when present; otherwise the stored message, or
                // its default, stays.
                if (jsonObject.has(FUZE_MESSAGE)) {
                    NoteUtils.setFuzeMessage(c, jsonObject.getString(FUZE_MESSAGE));
                } else {
                    UoloLogger.info("NoteUtils", "no fuze message found " + jsonObject.toString());
                }

                // A token on the user object wins. Otherwise the DTO supplies the token,
                // change-password flag, username and watermark text. The username, chngpwd and
                // wmtextfor1x1chat values on the user object are applied later, so they override
                // the DTO values whenever present.
                if (json_user.has(JSON_TOKEN)) {
                    user.authtoken = json_user.getString(JSON_TOKEN);
                } else if (loginDetailsDto != null) {
                    user.authtoken = loginDetailsDto.getToken();
                    user.changePassword = loginDetailsDto.getChangePassword();
                    user.username = loginDetailsDto.getUsername();
                    user.wmtext_individual = loginDetailsDto.getWatermarkText();
                }

                // roleid may arrive as a number or a string; String.valueOf on get keeps either
                // form as text, so 7 becomes "7" for the teacher check below.
                user.roleid = String.valueOf(json_user.get(JSON_ROLEID));

                if (json_user.has(JSON_EMAIL)) {
                    user.email = json_user.getString(JSON_EMAIL);
                }

                if (json_user.has(JSON_USERNAME)) {
                    user.username = json_user.getString(JSON_USERNAME);
                }

                // modules is read from "data", not from the user object, and is stored as the
                // array's JSON text; every is...Enabled check parses this text again.
                JSONArray json_modules = jsonObject.getJSONArray(JSON_MODULES);
                user.modules = json_modules.toString();

                // mobile1 is required; mobile2 is optional and is only logged when absent.
                user.mobile1 = json_user.getString(JSON_MOBILE_1);
                if (json_user.has(JSON_MOBILE_2)) {
                    user.mobile2 = json_user.getString(JSON_MOBILE_2);
                    UoloLogger.info("NoteUtils", "User has mobile2 : " + user.mobile2);
                } else {
                    UoloLogger.info("NoteUtils", "User do not have mobile2, mobile1=" + user.mobile1);
                    UoloLogger.info("NoteUtils", jsonObject.toString() + " mobile2");
                }

                    /*admin channels are sent in a jsonarray in the response. Save the channels as a comma separated string in admin_channels*/
                JSONArray admin_channels_arr = json_user.getJSONArray(JSON_ADMIN_GROUPS);

                // The array itself is kept so that the child merge below can read each user's
                // admin ids again.
                user.json_admin_channels = admin_channels_arr;

                String admin_groups = "";

                for (int i = 0; i < admin_channels_arr.length(); i++) {
                    JSONObject channel = admin_channels_arr.getJSONObject(i);
                    String channel_id = channel.getString(JSON_ID);

                    admin_groups += channel_id + ",";
                }

                user.adminChannels = admin_groups;
                UoloLogger.info("NoteUtils", "admin groups: " + user.adminChannels);

                    /* subscribed channels are sent in a json array in the response. Save the channels as a comma separated string in subscribed_channels*/
                JSONArray subscribed_channels_arr = json_user.getJSONArray(JSON_GROUPS);

                // The same JSONArray instance is kept; the child merge below appends extra group
                // ids to it, so the array and the string stay in step.
                user.json_subscribed_channels = subscribed_channels_arr;

                String subscribed_groups = "";

                for (int i = 0; i < subscribed_channels_arr.length(); i++) {
                    String channel_id = subscribed_channels_arr.getString(i);
                    subscribed_groups += channel_id + ",";
                }

                user.subscribedChannels = subscribed_groups;

                // getInt throws when divid is missing or cannot be read as an int, and the catch
                // maps that to NO_DIVID ("0").
                try {
                    user.divid = String.valueOf(json_user.getInt(JSON_DIVID));
                } catch (JSONException e) {
                    user.divid = NO_DIVID;
                }

                user.systemIsDeleted = json_user.getBoolean(JSON_SYSTEM_IS_DELETED);
                user.systemCreatedBy = json_user.getString(JSON_SYSTEM_CREATED_BY);
                user.systemUpdatedBy = json_user.getString(JSON_SYSTEM_UPDATED_BY);

                // An empty string skips parsing, and a null result from DateUtils.parseIstDate is
                // ignored, so in both cases the date keeps whatever the new User holds.
                String system_createdat = json_user.getString(JSON_SYSTEM_CREATED_AT);
                if (!system_createdat.isEmpty()) {
                    Date date = DateUtils.parseIstDate(system_createdat);
                    if (date != null) {
                        user.systemCreatedAt = date;
                    }
                }

                String system_updatedat = json_user.getString(JSON_SYSTEM_UPDATED_AT);
                if (!system_updatedat.isEmpty()) {
                    Date date = DateUtils.parseIstDate(system_updatedat);
                    if (date != null) {
                        user.systemUpdatedAt = date;
                    }
                }

                // profilepicpath and emailverified are required; a missing one throws.
                user.profile_pic_url = json_user.getString(JSON_PROFILE_PIC_PATH);
                user.emailverfied = json_user.getBoolean(NoteUtils.JSON_EMAIL_VERIFIED);

                if (json_user.has(JSON_CHANGE_PASSWORD)) {
                    user.changePassword = json_user.getInt(JSON_CHANGE_PASSWORD);
                }
                if (json_user.has(JSON_WATERMARK_TEXT_FOR_ONE_TO_ONE)) {
                    user.wmtext_individual = json_user.getString(JSON_WATERMARK_TEXT_FOR_ONE_TO_ONE);
                }
                if (json_user.has(JSON_USER_REFERENCES)) {
                    user.child_references = json_user.getString(JSON_USER_REFERENCES);
                }
                if (json_user.has(JSON_PID)) {
                    user.pid = json_user.getString(JSON_PID);
                }
                // Added first so that index 0 of the result is always the logged-in user.
                users.add(user);
                //Decode Child users
                List<User> child_users = decodeChildUsersData(users_arr);
                // Collects every child id with a trailing comma. It replaces child_references on
                // the first user after the loop, discarding any userreferences value read above.
                String childReferenceIds = "";
                for (int i = 0; i < child_users.size(); i++) {
                    User u = child_users.get(i);
                    users.add(u);
                    childReferenceIds = childReferenceIds + u.id + ",";

                    // Merges each child's groups into the first user without duplicates.
                    // getListOfIds turns the current string into a set, so "3,4," plus a child in
                    // groups 4 and 9 becomes "3,4,9,". Subscribed ids are also appended to the
                    // JSON array, while admin ids change only the string.
                    for (int k = 0; k < u.json_admin_channels.length(); k++) {
                        String channel_id = u.json_admin_channels.getJSONObject(k).getString(JSON_ID);

                        if (!getListOfIds(user.adminChannels).contains(channel_id)) {
                            user.adminChannels = user.adminChannels + channel_id + ",";
                        }
                    }

                    for (int k = 0; k < u.json_subscribed_channels.length(); k++) {
                        String channel_id = u.json_subscribed_channels.getString(k);

                        if (!getListOfIds(user.subscribedChannels).contains(channel_id)) {
                            user.subscribedChannels = user.subscribedChannels + channel_id + ",";
                            user.json_subscribed_channels.put(channel_id);
                        }
                    }
                }
                users.get(0).child_references = childReferenceIds;
                // For a teacher (roleid "7") the first user is left out of the student list. For
                // any other role, every decoded user, the first one included, becomes a Student.
                if (user.roleid.equals(String.valueOf(ROLE_TEACHER))) {
                    user.students = getStudentList(users.subList(1, users.size()));
                } else {
                    user.students = getStudentList(users);
                }

                //Store Children

                JSONArray childArr = new JSONArray();
                // child_list keeps only the non-empty pids as a JSON array string such as
                // ["p1","p2"]. Students without a pid stay in students but are not listed here.
                for (int i = 0; i < user.students.size(); i++) {
                    String pid = user.students.get(i).pid;
                    if (pid != null && !pid.isEmpty()) {
                        childArr.put(pid);
                    }
                }

                user.child_list = childArr.toString();
                UoloLogger.info("NoteUtils", "children " + user.child_list);
            }
        }
        return users;
    }

    /**
     * Builds a User for each array entry from index 1 on, skipping index 0, which decodeLoginData
     * decodes as the logged-in user. Unlike that first user, divinfo, parentname, bloodgroup,
     * barcodeid, dob, address, isverified, validity and classname are all required here. One child
     * that is missing any of them throws and aborts the whole login decode. An array of length 0
     * or 1 gives an empty list.
     */
    public static List<User> decodeChildUsersData(JSONArray childrenArray) throws JSONException {
        List<User> users = new ArrayList<User>();
        for (int j = 1; j < childrenArray.length(); j++) {
            JSONObject json_user = childrenArray.getJSONObject(j);
            User user = new User();
            user.id = json_user.getString(JSON_ID);
            user.uid = json_user.optString("uid", null);
            user.access = json_user.optString("access", "");
            user.corder = json_user.optInt("corder", 0);
            user.mobiles = json_user.optString("mobiles", "");
            user.fname = json_user.getString(JSON_FNAME);
            user.lname = json_user.getString(JSON_LNAME);
            user.roleid = String.valueOf(json_user.get(JSON_ROLEID));
            user.div_info = json_user.getString(JSON_DIVINFO);
            user.parent_name = json_user.getString(JSON_PARENT_NAME);
            user.blood_group = json_user.getString(JSON_BLOOD_GROUP);
            user.barcode = json_user.getLong(JSON_BARCODE);
            user.dob = json_user.getString(JSON_DOB);
            user.address = json_user.getString(JSON_ADDRESS);
            user.isverified = json_user.getBoolean(JSON_ISVERIFIED);
            user.validity = json_user.getString(JSON_VALIDITY);
            user.class_name = json_user.getString(JSON_CLASS_NAME);
            UoloLogger.info("NoteUtils", "classname::" + json_user.getString(JSON_CLASS_NAME));

            if (json_user.has(JSON_EMAIL)) {
                user.email = json_user.getString(JSON_EMAIL);
            }

            if (json_user.has(JSON_USERNAME)) {
                user.username = json_user.getString(JSON_USERNAME);
            }

            if (json_user.has(JSON_PID)) {
                user.pid = json_user.getString(JSON_PID);
            }

            user.mobile1 = json_user.getString(JSON_MOBILE_1);
            if (json_user.has(JSON_MOBILE_2)) {
                user.mobile2 = json_user.getString(JSON_MOBILE_2);
            }

                /*admin channels are sent in a jsonarray in the response. Save the channels as a comma separated string in admin_channels*/
            JSONArray admin_channels_arr = json_user.getJSONArray(JSON_ADMIN_GROUPS);

            // Kept so decodeLoginData can merge these admin ids into the first user.
            user.json_admin_channels = admin_channels_arr;

            String admin_groups = "";

            for (int i = 0; i < admin_channels_arr.length(); i++) {
                JSONObject channel = admin_channels_arr.getJSONObject(i);
                String channel_id = channel.getString(JSON_ID);

                admin_groups += channel_id + ",";
            }

            user.adminChannels = admin_groups;
            UoloLogger.info("NoteUtils", "admin groups: " + user.adminChannels);

                /* subscribed channels are sent in a json array in the response. Save the channels as a comma separated string in subscribed_channels*/
            JSONArray subscribed_channels_arr = json_user.getJSONArray(JSON_GROUPS);

            // Kept so decodeLoginData can merge these group ids into the first user's string and
            // array.
            user.json_subscribed_channels = subscribed_channels_arr;

            String subscribed_groups = "";

            for (int i = 0; i < subscribed_channels_arr.length(); i++) {
                String channel_id = subscribed_channels_arr.getString(i);
                subscribed_groups += channel_id + ",";
            }

            user.subscribedChannels = subscribed_groups;

            try {
                user.divid = String.valueOf(json_user.getInt(JSON_DIVID));
            } catch (JSONException e) {
                user.divid = NO_DIVID;
            }

            user.systemIsDeleted = json_user.getBoolean(JSON_SYSTEM_IS_DELETED);
            user.systemCreatedBy = json_user.getString(JSON_SYSTEM_CREATED_BY);
            user.systemUpdatedBy = json_user.getString(JSON_SYSTEM_UPDATED_BY);

            String system_createdat = json_user.getString(JSON_SYSTEM_CREATED_AT);
            if (!system_createdat.isEmpty()) {
                Date date = DateUtils.parseIstDate(system_createdat);
                if (date != null) {
                    user.systemCreatedAt = date;
                }
            }

            String system_updatedat = json_user.getString(JSON_SYSTEM_UPDATED_AT);
            if (!system_updatedat.isEmpty()) {
                Date date = DateUtils.parseIstDate(system_updatedat);
                if (date != null) {
                    user.systemUpdatedAt = date;
                }
            }

            user.profile_pic_url = json_user.getString(JSON_PROFILE_PIC_PATH);
            user.emailverfied = json_user.getBoolean(NoteUtils.JSON_EMAIL_VERIFIED);

            users.add(user);
        }
        return users;
    }

    /**
     * Returns the parsed response.user when success is exactly 1, and null otherwise. A missing
     * success, response or user key throws.
     */
    public static User decodeUserData(JSONObject jsonObject) throws JSONException {
        User user = null;
        int success = jsonObject.getInt(JSON_SUCCESS);
        if (success == 1) {
            JSONObject response = jsonObject.getJSONObject(JSON_RESPONSE);
            JSONObject json_user = response.getJSONObject(JSON_USER);
            user = parseUser(json_user);
        }
        return user;
    }

    /**
     * Decodes one user as sent in user lists. Unlike the login decode it needs no login block or
     * modules, and it keeps only the flattened admin and group strings, not the arrays.
     * getSubscribedChannels later rebuilds json_subscribed_channels from that string. The admin
     * and group strings are set only when those arrays exist; otherwise they keep the User
     * defaults.
     */
    public static User parseUser(JSONObject json_user) throws JSONException {
        UoloLogger.info("NoteUtils", "json_user" + json_user.toString());
        User user = new User();
        user.id = json_user.getString(JSON_ID);
        user.uid = json_user.optString("uid", null);
        user.access = json_user.optString("access", "");
        user.corder = json_user.optInt("corder", 0);
        user.mobiles = json_user.optString("mobiles", "");
        user.fname = json_user.getString(JSON_FNAME);
        user.lname = json_user.getString(JSON_LNAME);
        if (json_user.has(JSON_USERNAME)) {
            user.username = json_user.getString(JSON_USERNAME);
        }
        if (json_user.has(JSON_STATUS)) {
            user.status = json_user.getInt(JSON_STATUS);
        }
        user.emailverfied = json_user.getBoolean(NoteUtils.JSON_EMAIL_VERIFIED);
        // getInt also accepts a numeric string such as "7"; any other value throws and fails the
        // whole user.
        user.roleid = String.valueOf(json_user.getInt(JSON_ROLEID));

        if (json_user.has(JSON_ADMIN_GROUPS)) {
            JSONArray admin_groups_arr = json_user.getJSONArray(JSON_ADMIN_GROUPS);
            String admin_groups = "";
            for (int i = 0; i < admin_groups_arr.length(); i++) {
                JSONObject channel = admin_groups_arr.getJSONObject(i);
                String channel_id = channel.getString(JSON_ID);
                admin_groups += channel_id + ",";
            }
            user.adminChannels = admin_groups;
            UoloLogger.info("NoteUtils", "other user adminChannels: " + user.adminChannels);
        }

        if (json_user.has(JSON_GROUPS)) {
            JSONArray groups_arr = json_user.getJSONArray(JSON_GROUPS);
            String subscribed_groups = "";
            for (int i = 0; i < groups_arr.length(); i++) {
                String channel_id = groups_arr.getString(i);
                subscribed_groups += channel_id + ",";
            }
            user.subscribedChannels = subscribed_groups;
        }
        user.mobile1 = json_user.getString(JSON_MOBILE_1);
        if (json_user.has(JSON_MOBILE_2)) {
            user.mobile2 = json_user.getString(JSON_MOBILE_2);
        }
        try {
            user.divid = String.valueOf(json_user.getInt(JSON_DIVID));
        } catch (JSONException e) {
            user.divid = NO_DIVID;
        }

        user.systemIsDeleted = json_user.getBoolean(JSON_SYSTEM_IS_DELETED);
        user.systemCreatedBy = json_user.getString(JSON_SYSTEM_CREATED_BY);
        user.systemUpdatedBy = json_user.getString(JSON_SYSTEM_UPDATED_BY);

        String system_createdat = json_user.getString(JSON_SYSTEM_CREATED_AT);
        if (!system_createdat.isEmpty()) {
            Date date = DateUtils.parseIstDate(system_createdat);
            if (date != null) {
                user.systemCreatedAt = date;
            }
        }

        String system_updatedat = json_user.getString(JSON_SYSTEM_UPDATED_AT);
        if (!system_updatedat.isEmpty()) {
            Date date = DateUtils.parseIstDate(system_updatedat);
            if (date != null) {
                user.systemUpdatedAt = date;
            }
        }
        // Optional here as in the login decode; the profile picture path after it is required.
        if (json_user.has(JSON_IS_CLIENT_ADMIN)) {
            user.isclientadmin = json_user.getBoolean(JSON_IS_CLIENT_ADMIN);
        }
        user.profile_pic_url = json_user.getString(JSON_PROFILE_PIC_PATH);
        return user;
    }

    /**
     * All six fields are required; any missing one throws.
     */
    public static Student parseStudent(JSONObject jsonObject) throws JSONException {
        Student student = new Student();
        student.pid = jsonObject.getString(JSON_PID);
        student.fname = jsonObject.getString(JSON_FNAME);
        student.lname = jsonObject.getString(JSON_LNAME);
        student.profile_pic_url = jsonObject.getString(JSON_PROFILE_PIC_PATH);
        student.class_id = jsonObject.getString(JSON_CLASS_ID);
        student.class_name = jsonObject.getString(JSON_CLASS_NAME);
        return student;
    }

    /**
     * Copies the same six fields from an already decoded User without any JSON access.
     */
    public static Student parseStudent(User user) {
        Student student = new Student();
        student.pid = user.pid;
        student.fname = user.fname;
        student.lname = user.lname;
        student.profile_pic_url = user.profile_pic_url;
        student.class_id = user.class_id;
        student.class_name = user.class_name;
        return student;
    }

    /**
     * A single entry that fails to parse throws and loses the whole list.
     */
    public static List<Student> getStudentList(JSONArray jsonArray) throws JSONException {
        List<Student> studentList = new ArrayList<Student>();
        for (int i = 0; i < jsonArray.length(); i++) {
            studentList.add(parseStudent(jsonArray.getJSONObject(i)));
        }
        return studentList;
    }

    /**
     * Maps each user to a Student, keeping the list order.
     */
    public static List<Student> getStudentList(List<User> jsonArray) {
        List<Student> studentList = new ArrayList<Student>();
        for (int i = 0; i < jsonArray.size(); i++) {
            studentList.add(parseStudent(jsonArray.get(i)));
        }
        return studentList;
    }

    /**
     * Unlike decodeSubsribers, an entry that fails is logged to Crashlytics together with the
     * whole array and then skipped. The result can therefore be shorter than the input, but it is
     * never null.
     */
    public static List<User> getUsersDetail(JSONArray users_arr) {
        List<User> users = new ArrayList<User>();
        for (int i = 0; i < users_arr.length(); i++) {
            try {
                User u = parseUser(users_arr.getJSONObject(i));
                users.add(u);
            } catch (JSONException e) {
                UoloLogger.error("NoteUtils", e.toString());
                Crashlytics.logException(new Exception(logExceptionOnCrashlytics(null, e, users_arr.toString()).toString()));
            }
        }

        return users;
    }

    /**
     * Returns null when success is not 1. Otherwise every subscriber must parse, or the whole call
     * throws.
     */
    public static List<User> decodeSubsribers(JSONObject jsonObject) throws JSONException {
        List<User> users = null;
        int success = jsonObject.getInt(JSON_SUCCESS);
        if (success == 1) {
            JSONObject response = jsonObject.getJSONObject(JSON_RESPONSE);
            JSONArray users_arr = response.getJSONArray(JSON_SUBSCRIBERS);
            users = new ArrayList<User>();
            for (int i = 0; i < users_arr.length(); i++) {
                User u = parseUser(users_arr.getJSONObject(i));
                users.add(u);
            }
        }
        return users;
    }

    /**
     * Uses the same skip-and-report policy as getUsersDetail: a bad channel is logged and left
     * out, and the list is never null.
     */
    public static List<Channel> getChannelsDetail(JSONArray channels_arr) {
        List<Channel> channels = new ArrayList<Channel>();
        for (int i = 0; i < channels_arr.length(); i++) {
            try {
                Channel c = parseChannel(channels_arr.getJSONObject(i));
                channels.add(c);
            } catch (JSONException e) {
                UoloLogger.error("NoteUtils", e.toString());
                Crashlytics.logException(new Exception(logExceptionOnCrashlytics(null, e, channels_arr.toString()).toString()));
            }
        }

        return channels;
    }

    /**
     * Decodes one group channel. isexited goes to isgroupdelted, commtype to comm_type and gtype
     * to type. members and admins are flattened into comma-terminated strings such as "5,8,". The
     * keys id, commtype, name, gtype, systemCreatedBy, channelid, uniquecode, members, admins, the
     * system fields and profilepicpath are required, so a missing one throws. desc, wmenabled,
     * wmtxt and showmembers are optional.
     */
    public static Channel parseChannel(JSONObject json_channel) throws JSONException {
        Channel channel = new Channel();
        if (json_channel.has(JSON_IS_EXITED)) {
            channel.isgroupdelted = json_channel.getBoolean(JSON_IS_EXITED);
        }
        channel.id = json_channel.getString(JSON_ID);
        channel.comm_type = json_channel.getInt(JSON_COMMTYPE);
        channel.name = json_channel.getString(JSON_NAME);
        if (json_channel.has(JSON_DESC)) {
            channel.description = json_channel.getString(JSON_DESC);
        }
        channel.type = json_channel.getInt(JSON_GTYPE);
        channel.created_by = json_channel.getString(JSON_SYSTEM_CREATED_BY);
        channel.channel_id = json_channel.getString(JSON_CHANNEL_ID);
        channel.unique_code = json_channel.getString(JSON_UNIQUE_CODE);

        JSONArray subscribers_arr = json_channel.getJSONArray(JSON_MEMBERS);

        UoloLogger.info("NoteUtils", "subscribers_arr: " + subscribers_arr.toString());

        String subscribers = "";
        for (int i = 0; i < subscribers_arr.length(); i++) {
            String subscriber_id = subscribers_arr.getString(i);
            subscribers += subscriber_id + ",";
            UoloLogger.info("NoteUtils", "subscribers: " + subscribers);
        }
        channel.subscribers = subscribers;
        UoloLogger.info("NoteUtils", "channel subscribers: " + channel.subscribers);
        // Admin ids arrive as bare strings here, unlike a user's admingroups, which are objects.
        JSONArray admins_arr = json_channel.getJSONArray(JSON_ADMINS);
        String admins = "";
        for (int i = 0; i < admins_arr.length(); i++) {
            String admin_id = admins_arr.getString(i);
            admins += admin_id + ",";
        }
        channel.admins = admins;

        // Falls back to NO_DIVID in the same way as the user parsers.
        try {
            channel.divid = String.valueOf(json_channel.getInt(JSON_DIVID));
        } catch (JSONException e) {
            channel.divid = NO_DIVID;
        }
        channel.systemIsDeleted = json_channel.getBoolean(JSON_SYSTEM_IS_DELETED);
        channel.systemCreatedBy = json_channel.getString(JSON_SYSTEM_CREATED_BY);
        channel.systemUpdatedBy = json_channel.getString(JSON_SYSTEM_UPDATED_BY);

        String system_createdat = json_channel.getString(JSON_SYSTEM_CREATED_AT);
        if (!system_createdat.isEmpty()) {
            Date date = DateUtils.parseIstDate(system_createdat);
            if (date != null) {
                channel.systemCreatedAt = date;
            }
        }

        String system_updatedat = json_channel.getString(JSON_SYSTEM_UPDATED_AT);
        if (!system_updatedat.isEmpty()) {
            Date date = DateUtils.parseIstDate(system_updatedat);
            if (date != null) {
                channel.systemUpdatedAt = date;
            }
        }


        channel.profile_pic_url = json_channel.getString(JSON_PROFILE_PIC_PATH);

        //Add watermark details; the flag may come as an int or a boolean
        if (json_channel.has(JSON_WATERMARK_ENABLED)) {
            // Any other form, such as the string "1", leaves watermark_enabled at its default.
            Object b_value = json_channel.get(JSON_WATERMARK_ENABLED);
            if (b_value instanceof Integer) {
                channel.watermark_enabled = ((int) b_value) == 1;
            } else if (b_value instanceof Boolean) {
                channel.watermark_enabled = (boolean) b_value;
            }
        }

        if (json_channel.has(JSON_WATERMARK_TEXT)) {
            channel.watermark_text = json_channel.getString(JSON_WATERMARK_TEXT);
        }

        if (json_channel.has(JSON_SHOW_MEMBERS)) {
            channel.show_members = json_channel.getBoolean(JSON_SHOW_MEMBERS);
        }

        return channel;
    }

    /**
     * The request id is the note's local_id rather than a timestamp, so every request built for
     * the same note carries the same id. Token, login id and device id come from app_pref. When
     * one was never stored, JSONObject.put with null removes that key, so the field is simply
     * absent. Unlike the (User, Context) variant, this one sends no src field.
     */
    public static JSONObject getBaseRequest(User user, Note note, Context context) throws JSONException {
        JSONObject object = new JSONObject();
        String token = getToken(context);
        object.put(JSON_TOKEN, token);
        object.put(JSON_USER_ID, user.id);
        object.put(JSON_REQUEST_ID, note.local_id);
        object.put(JSON_LOGIN_ID, getLoginId(context));
        object.put(JSON_VERSION, VERSION);
        object.put(JSON_DEVICE_UNIQUE_ID, getDeviceUniqueId(context));
        return object;
    }

    /**
     * Acknowledges new stories through a notification event. The value is the unread count string,
     * or the integer 1 when the count is null or empty, so the server sees either "5" or 1.
     */
    public static JSONObject getStoryAckRequest(User user, Context context, String unreadCount) throws JSONException {
        JSONObject object = getBaseRequest(user, context);
        object.put(JSON_TYPE, JSON_NOTIFICATION);

        JSONArray array = new JSONArray();
        JSONObject unevent = new JSONObject();
        unevent.put(JSON_KEY, JSON_NEW_STORY);
        unevent.put(JSON_VALUE, TextUtils.isEmpty(unreadCount) ? 1 : unreadCount);
        array.put(unevent);
        object.put(JSON_DATA, array);
        object.put(JSON_REQUEST, EVENT_REQUEST);
        return object;
    }

    /**
     * The same notification event shape as the story ack, with the key notes_ack and the boolean
     * value true.
     */
    public static JSONObject getNotesAckRequest(User user, Context context) throws JSONException {
        JSONObject object = getBaseRequest(user, context);
        object.put(JSON_TYPE, JSON_NOTIFICATION);

        JSONArray array = new JSONArray();
        JSONObject unevent = new JSONObject();
        unevent.put(JSON_KEY, JSON_NOTES_ACK);
        unevent.put(JSON_VALUE, true);
        array.put(unevent);
        object.put(JSON_DATA, array);
        object.put(JSON_REQUEST, EVENT_REQUEST);
        return object;
    }

    /**
     * Reports a clicked link through the same notification event shape, with the link text as the
     * value.
     */
    public static JSONObject getClickLinkRequest(User user, String link, Context context) throws JSONException {
        JSONObject object = getBaseRequest(user, context);
        object.put(JSON_TYPE, JSON_NOTIFICATION);

        JSONArray array = new JSONArray();
        JSONObject unevent = new JSONObject();
        unevent.put(JSON_KEY, JSON_LINK_CLICK);
        unevent.put(JSON_VALUE, link);
        array.put(unevent);
        object.put(JSON_DATA, array);
        object.put(JSON_REQUEST, EVENT_REQUEST);
        return object;
    }

    /**
     * Sends only the login id, under "loginid" rather than the "login_id" used by the base
     * requests, and the stored token.
     */
    public static JSONObject getLoginIdAndTokenRequest(Context context) throws JSONException {
        JSONObject object = new JSONObject();
        object.put(JSON_LOGINID, getLoginId(context));
        object.put(JSON_TOKEN, getToken(context));
        return object;
    }

    /**
     * Builds a settings event with one key. The value is the string "1" or "0", not a boolean or a
     * number.
     */
    public static JSONObject getSettingsEvent(User user, Context context, boolean enabled, String key) throws JSONException {
        JSONObject object = getBaseRequest(user, context);
        object.put(JSON_TYPE, TYPE_SETTINGS);
        JSONArray array = new JSONArray();
        JSONObject unevent = new JSONObject();
        unevent.put(JSON_KEY, key);
        unevent.put(JSON_VALUE, enabled ? "1" : "0");
        array.put(unevent);
        object.put(JSON_DATA, array);
        object.put(JSON_REQUEST, EVENT_REQUEST);

        return object;
    }

    /**
     * The welcome-screen setting as a settings event.
     */
    public static JSONObject getWelcomeScreenSettingsEvent(User user, Context context, boolean enabled) throws JSONException {
        return NoteUtils.getSettingsEvent(user, context, enabled, JSON_WELCOME_SCREEN);
    }

    /**
     * The fuze notification setting as a settings event.
     */
    public static JSONObject getFuzeSettingsEvent(User user, Context context, boolean enabled) throws JSONException {
        return NoteUtils.getSettingsEvent(user, context, enabled, JSON_FUZE_NOTIF);
    }

    /**
     * The community notification setting as a settings event.
     */
    public static JSONObject getCommunitySettingsEvent(User user, Context context, boolean enabled) throws JSONException {
        return NoteUtils.getSettingsEvent(user, context, enabled, JSON_COMMUNITY_NOTIF);
    }

    /**
     * The request id is the current time in milliseconds as text, so each call gets a fresh id.
     * This variant and getBaseRequestByContext are the only ones that add src
     * (REQUEST_SOURCE_VALUE).
     */
    public static JSONObject getBaseRequest(User user, Context context) throws JSONException {
        JSONObject object = new JSONObject();
        String token = getToken(context);
        object.put(JSON_TOKEN, token);
        object.put(JSON_USER_ID, user.id);
        object.put(JSON_REQUEST_ID, String.valueOf(new Date().getTime()));
        object.put(JSON_LOGIN_ID, getLoginId(context));
        object.put(JSON_VERSION, VERSION);
        object.put(JSON_SRC, REQUEST_SOURCE_VALUE);
        object.put(JSON_DEVICE_UNIQUE_ID, getDeviceUniqueId(context));
        return object;
    }

    /**
     * The same request as getBaseRequest(User, Context), but the user id comes from app_pref. If
     * it was never stored, the null put drops user_id from the request.
     */
    public static JSONObject getBaseRequestByContext(Context context) throws JSONException {
        JSONObject object = new JSONObject();
        String token = getToken(context);
        object.put(JSON_TOKEN, token);
        object.put(JSON_USER_ID, getLoggedInUserId(context));
        object.put(JSON_REQUEST_ID, String.valueOf(new Date().getTime()));
        object.put(JSON_LOGIN_ID, getLoginId(context));
        object.put(JSON_VERSION, VERSION);
        object.put(JSON_SRC, REQUEST_SOURCE_VALUE);
        object.put(JSON_DEVICE_UNIQUE_ID, getDeviceUniqueId(context));
        return object;
    }

    /**
     * Marks a note as deleted for the server: the id, resptxt "1" and isdeleted 1. A failure is
     * logged and the object built so far is returned.
     */
    public static JSONObject getDeleteNoteJsonObject(String noteId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(JSON_ID, noteId);
            jsonObject.put(JSON_RESPONSE_TEXT, "1");
            jsonObject.put(JSON_IS_DELETED, 1);
        } catch (Exception e) {
            UoloLogger.info("NoteUtils", e.toString());
        }

        return jsonObject;
    }

    /**
     * Builds a settings event with one {key, value} object for each map entry. HashMap iteration
     * order is unspecified, so the entries can appear in any order. Values are sent as the strings
     * given, unlike getSettingsEvent, which maps a boolean to "1" or "0".
     */
    public static JSONObject getEventRequest(User user, Context context, HashMap<String, String> eventList) throws JSONException {
        JSONObject object = getBaseRequest(user, context);
        object.put(NoteUtils.JSON_TYPE, TYPE_SETTINGS);
        object.put("request", "event/v3.0");
        Iterator<String> iterator = eventList.keySet().iterator();
        JSONArray dataArray = new JSONArray();
        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONObject object1 = new JSONObject();
            object1.put("key", key);
            object1.put("value", eventList.get(key));
            dataArray.put(object1);
        }
        object.put("data", dataArray);
        UoloLogger.info("NoteUtils", object.toString());
        return object;
    }

    /**
     * The same as getBaseRequest(User, Context) for a UserObject, but without a src field.
     */
    public static JSONObject getBaseRequest(UserObject user, Context context) throws JSONException {
        JSONObject object = new JSONObject();
        String token = getToken(context);
        object.put(JSON_TOKEN, token);
        object.put(JSON_USER_ID, user.getId());
        object.put(JSON_REQUEST_ID, String.valueOf(new Date().getTime()));
        object.put(JSON_LOGIN_ID, getLoginId(context));
        object.put(JSON_VERSION, VERSION);
        object.put(JSON_DEVICE_UNIQUE_ID, getDeviceUniqueId(context));
        return object;
    }

    /**
     * The same as getBaseRequest(User, Note, Context) for a UserObject: the note's local_id is the
     * request id.
     */
    public static JSONObject getBaseRequest(UserObject user, Note note, Context context) throws JSONException {
        JSONObject object = new JSONObject();
        String token = getToken(context);
        object.put(JSON_TOKEN, token);
        object.put(JSON_USER_ID, user.getId());
        object.put(JSON_REQUEST_ID, note.local_id);
        object.put(JSON_LOGIN_ID, getLoginId(context));
        object.put(JSON_VERSION, VERSION);
        object.put(JSON_DEVICE_UNIQUE_ID, getDeviceUniqueId(context));
        return object;
    }

    /**
     * Builds and caches the subscribed ids on the user. The first call on a user without an array
     * splits the comma string and stores the resulting array on the user, and later calls return
     * that same instance. A null subscribedChannels string throws.
     */
    public static JSONArray getSubscribedChannels(User user) {
        JSONArray jsonArray;
        if (user.json_subscribed_channels == null) {
            String[] group_array = TextUtils.split(user.subscribedChannels, ",");
            List<String> groups = new ArrayList(Arrays.asList(group_array));
            jsonArray = new JSONArray(groups);
            user.json_subscribed_channels = jsonArray;
        }
        return user.json_subscribed_channels;
    }

    /**
     * Builds a fresh array from the channel's subscriber string on every call; nothing is cached
     * on the channel.
     */
    public static JSONArray getSubscribers(Channel channel) {
        String[] subscribers_array = TextUtils.split(channel.subscribers, ",");

        for (int i = 0; i < subscribers_array.length; i++) {
            UoloLogger.info("NoteUtils", "subscriber id: " + subscribers_array[i]);
        }
        List<String> subscribers = new ArrayList(Arrays.asList(subscribers_array));
        JSONArray jsonArray = new JSONArray(subscribers);
        UoloLogger.info("NoteUtils", "subscriber jsonarr: " + jsonArray.toString());
        return jsonArray;
    }

    /**
     * Combines the "notes" array with the optional "schedulednotes" array, with regular notes
     * first. A response without "notes" throws JSONException.
     */
    public static List<Note> getNotes(Context context, JSONObject jsonObject, boolean postServer) throws JSONException {

        JSONArray messages_arr = jsonObject.getJSONArray(JSON_NOTES);

        List<Note> notes = new ArrayList();
        notes.addAll(getNotesFromJSON(messages_arr, context, postServer));

        if (jsonObject.has(JSON_SCHEDULED_NOTES)) {

            JSONArray scheduled_array = jsonObject.getJSONArray(JSON_SCHEDULED_NOTES);
            notes.addAll(getNotesFromJSON(scheduled_array, context, postServer));
        }
        return notes;
    }

    /**
     * Returns one entry per array element in order. A note that fails to parse shows up as a null
     * element, because parseNote returns null instead of throwing. The whole list becomes null
     * only when an element is not a JSON object at all, and that failure is reported to
     * Crashlytics with the raw array.
     */
    public static List<Note> getNotesFromJSON(JSONArray msg_array, Context context, boolean postServer) {
        List<Note> notes = null;
        try {
            notes = new ArrayList<Note>();

            for (int i = 0; i < msg_array.length(); i++) {
                JSONObject json_note = msg_array.getJSONObject(i);
                Note note = parseNote(context, json_note, postServer);
                notes.add(note);
            }
        } catch (Exception e) {
            UoloLogger.error("NoteUtils", e.toString());
            Crashlytics.logException(new Exception(logExceptionOnCrashlytics(context, e, msg_array.toString()).toString()));
            notes = null;
        }

        return notes;
    }

    /**
     * Decodes one server note. Any exception inside, such as a missing id, msgtype, src, state,
     * systemCreatedBy, tags, title, msg, mmtype, mmpath, mmsize, systemIsDeleted, systemCreatedAt,
     * systemUpdatedAt, capturetime or systemUpdatedBy, is sent to Crashlytics with the raw JSON
     * and makes the result null. postServer only decides whether msgreadts marks the note read.
     */
    public static Note parseNote(Context context, JSONObject json_note, boolean postServer) {
        Note note = null;

        try {
            note = new Note();
            note.id = json_note.getString(JSON_ID);

            if (json_note.has(JSON_NOTES_MSG_ID)) {
                note.note_msg_id = json_note.getString(JSON_NOTES_MSG_ID);
            }

            if (json_note.has(JSON_LOCAL_ID)) {
                note.local_id = json_note.getString(JSON_LOCAL_ID);
            }
            if (json_note.has(QUIZ)) {
                note.message = json_note.getString(QUIZ);
                UoloLogger.info("NoteUtils", "Found Quiz Login :: " + json_note.getString(QUIZ) + " note id::" + note.id);
            }

            // A note that carries scheduledts is treated as scheduled. When the time parses, the
            // note is marked read and schedulestate is set to 2. Its target groups come from a
            // "groups" array of objects, flattened to a string such as "3,7,", while other notes
            // take their single "group" string.
            if (json_note.has(JSON_SCHEDULE_TS)) {
                UoloLogger.info("NoteUtils", "Debug Schedule Note found");
                String schedule_ts = json_note.getString(JSON_SCHEDULE_TS);

                if (!schedule_ts.isEmpty()) {
                    Date date = DateUtils.parseIstDate(schedule_ts);
                    if (date != null) {
                        note.schedulets = date;
                        note.read_status = 1;
                        note.schedulestate = 2;
                    }
                }

                // Scheduled notes carry their groups as an array of objects
                JSONArray json_group = json_note.getJSONArray(JSON_GROUPS);
                // Reset to "" before appending, so an empty groups array leaves an empty string
                // rather than null.
                note.channel_id = "";
                for (int g_count = 0; g_count < json_group.length(); g_count++) {
                    String groupID = json_group.getJSONObject(g_count).getString(JSON_ID);
                    note.channel_id += groupID + ",";
                }

            } else {
                note.channel_id = json_note.getString(JSON_GROUP);

            }
            note.mtype = json_note.getInt(JSON_MSG_TYPE);
            note.src = json_note.getInt(JSON_SRC);
            note.state = json_note.getInt(JSON_STATE);

            // Set to "" rather than left null when the key is absent.
            if (json_note.has(JSON_INDIVIDUAL_RECIPIENT_ID)) {
                note.recipient_id = json_note.getString(JSON_INDIVIDUAL_RECIPIENT_ID);
            } else {
                note.recipient_id = "";
            }
            // The composer is taken from systemCreatedBy; server notes carry no composer_id.
            note.composer_id = json_note.getString(JSON_SYSTEM_CREATED_BY);

            note.tags = json_note.getString(JSON_TAGS);
            note.title = json_note.getString(JSON_TITLE);
            note.message = json_note.getString(JSON_MSG);

            // hmsg is stored only when non-empty, so an empty value leaves hmessage at its
            // default.
            if (json_note.has(JSON_HMSG)) {

                String message = json_note.getString(JSON_HMSG);

                if (!TextUtils.isEmpty(message))
                    note.hmessage = json_note.getString(JSON_HMSG);
            }

            // Both reads share one try. A note with sharedonfb but no shorturl keeps the status
            // and leaves the link unset, and a note without sharedonfb skips both.
            try {
                note.fb_share_status = json_note.getInt(FB_SHARE_STATUS);
                note.fbshortlink = json_note.getString(FB_SHARE_LINK);
                UoloLogger.info("NoteUtils", "Facebook share status found " + note.id + " " + note.message + " " + note.fb_share_status + " LINK " + note.fbshortlink + " id " + note.id);
            } catch (Exception e) {
                UoloLogger.info("NoteUtils", "Facebook share status not found " + note.id + " " + note.message + " " + e.toString());
            }

            // note_type defaults to 1. A notetype value that is not an int is reported and the
            // default kept, rather than failing the note.
            note.note_type = 1;
            if (json_note.has(JSON_NOTE_TYPE)) {
                try {
                    note.note_type = json_note.getInt(JSON_NOTE_TYPE);
                } catch (JSONException e) {
                    UoloLogger.error("NoteUtils", e.toString());
                    Crashlytics.logException(new Exception(logExceptionOnCrashlytics(null, e, json_note.toString()).toString()));
                }
            }

            note.mmtype = json_note.getInt(JSON_MMTYPE);

            note.mmpath = json_note.getString(JSON_MMPATH);

            if (json_note.has(JSON_MMPATHCDN)) {
                note.mmpathcdn = json_note.getString(JSON_MMPATHCDN);
            }

            if (json_note.has(JSON_FILE_NAME)) {
                note.file_name = json_note.getString(JSON_FILE_NAME);
            }
            if (json_note.has(JSON_EXTENSION_TYPE)) {
                note.extension_type = json_note.getString(JSON_EXTENSION_TYPE);
            }

            // get throws when mmsize is absent, which fails the whole note. A present value that
            // is not an Integer, such as a string or a Long, leaves mmsize untouched.
            if (json_note.get(JSON_MMSIZE) instanceof Integer) {
                note.mmsize = json_note.getInt(JSON_MMSIZE);
            }

            // Falls back to NO_DIVID when divid is missing or not an int.
            try {
                note.divid = String.valueOf(json_note.getInt(JSON_DIVID));
            } catch (JSONException e) {
                note.divid = NO_DIVID;
            }
            note.systemIsDeleted = json_note.getBoolean(JSON_SYSTEM_IS_DELETED);

            String system_createdat = json_note.getString(JSON_SYSTEM_CREATED_AT);
            if (!system_createdat.isEmpty()) {
                Date date = DateUtils.parseIstDate(system_createdat);
                if (date != null) {
                    note.systemCreatedAt = date;
                }
            }

            String system_updatedat = json_note.getString(JSON_SYSTEM_UPDATED_AT);
            if (!system_updatedat.isEmpty()) {
                Date date = DateUtils.parseIstDate(system_updatedat);
                if (date != null) {
                    note.systemUpdatedAt = date;
                }
            }

            // capturetime is required here, although an empty value is accepted and leaves
            // capture_ts unset.
            String notes_capturets = json_note.getString(JSON_CAPTURE_TIME);
            if (!notes_capturets.isEmpty()) {
                Date date = DateUtils.parseIstDate(notes_capturets);
                if (date != null) {
                    note.capture_ts = date;
                }
            }

            // msgreadts marks the note read only when postServer is true. read_status is set
            // before the date is parsed, so an unparseable time still counts as read, only without
            // a read date.
            if (json_note.has(JSON_MSG_READ_TS)) {
                String note_readts_android = json_note.getString(JSON_MSG_READ_TS);
                if (!note_readts_android.isEmpty() && postServer) {
                    note.read_status = 1; // Note has been read on server already
                    Date date = DateUtils.parseIstDate(note_readts_android);
                    if (date != null) {
                        note.note_read_ts = date;
                        note.schedulestate = 2;
                    }
                }
            }

            // Both are required; a note without them fails as a whole even though all other fields
            // are set by now.
            note.systemCreatedBy = json_note.getString(JSON_SYSTEM_CREATED_BY);
            note.systemUpdatedBy = json_note.getString(JSON_SYSTEM_UPDATED_BY);
            if (json_note.has(JSON_RESPONSE_TEXT)) {
                note.response_text = json_note.getString(JSON_RESPONSE_TEXT);
            }

            // Read with getBoolean, so "true" and "false" strings are accepted as well as
            // booleans.
            if (json_note.has(JSON_HAS_WATERMARK)) {
                note.has_watermark = json_note.getBoolean(JSON_HAS_WATERMARK);
            }

            if (json_note.has(JSON_OPINION)) {
                note.user_upvote_response = json_note.getInt(JSON_OPINION);
            }

            if (json_note.has(JSON_OPINION_COUNT)) {
                note.upvote_count = json_note.getInt(JSON_OPINION_COUNT);
                UoloLogger.info("NoteUtils", "opinioncount: " + note.upvote_count);
            }

            // The time the individual recipient read the note, kept apart from the note's own read
            // state.
            if (json_note.has(JSON_INDIVIDUAL_RECIPIENT_READ_TS)) {
                String note_readts_client = json_note.getString(JSON_INDIVIDUAL_RECIPIENT_READ_TS);
                if (!note_readts_client.isEmpty()) {
                    Date date = DateUtils.parseIstDate(note_readts_client);
                    if (date != null) {
                        note.recipient_read_ts = date; // Note read by the recipient
                    }
                }
            }

            // The user's own question flag and the total question count, both optional ints.
            if (json_note.has(JSON_OUES)) {
                note.is_user_questioned = json_note.getInt(JSON_OUES);
                UoloLogger.info("NoteUtils", "is_user_questioned: " + note.is_user_questioned);
            }

            if (json_note.has(JSON_OUESCOUNT)) {
                note.user_questioned_count = json_note.getInt(JSON_OUESCOUNT);
                UoloLogger.info("NoteUtils", "user_questioned_count: " + note.user_questioned_count);
            }

            if (note.schedulets != null) {
                UoloLogger.info("NoteUtils", "Debug scheduled note storing " + new Gson().toJson(note));
            }

        } catch (Exception e) {
            e.printStackTrace();

            Crashlytics.logException(new Exception(logExceptionOnCrashlytics(context, e, json_note.toString()).toString()));

            return null;
        }

        return note;
    }

    /**
     * A light decode for scheduled-note responses that reads only id, lid, mmpath, mmsize and
     * scheduledts. mmsize must be present because get throws otherwise. Any failure is reported to
     * Crashlytics and returns null.
     */
    public static Note parseScheduledNote(Context context, JSONObject json_note, boolean postServer) {
        Note note = null;

        try {
            note = new Note();
            note.id = json_note.getString(JSON_ID);

            if (json_note.has(JSON_LOCAL_ID)) {
                note.local_id = json_note.getString(JSON_LOCAL_ID);
            }

            if (json_note.has(JSON_MMPATH)) {
                note.mmpath = json_note.getString(JSON_MMPATH);
            }

            if (json_note.get(JSON_MMSIZE) instanceof Integer) {
                note.mmsize = json_note.getInt(JSON_MMSIZE);
            }

            if (json_note.has(JSON_SCHEDULE_TS)) {
                String schedule_ts = json_note.getString(JSON_SCHEDULE_TS);
                if (!schedule_ts.isEmpty()) {
                    Date date = DateUtils.parseIstDate(schedule_ts);
                    // An unparseable schedule time leaves schedulets null rather than failing the
                    // note.
                    if (date != null)
                        note.schedulets = date;
                }
            }

        } catch (Exception e) {
            Crashlytics.logException(new Exception(logExceptionOnCrashlytics(context, e, json_note.toString()).toString()));
            return null;
        }
        return note;
    }

    /**
     * Splits the ids into batches of at most SPLIT_USER_IDS_LIMIT while keeping their order.
     * Values are read with getString, so numeric ids become their text. An empty input gives an
     * empty list. When an error occurs, it is logged and the batches built so far are returned.
     */
    public static List<JSONArray> getSplitUserIdList(JSONArray userIds) {

        List<JSONArray> jsonArrays = new ArrayList<>();

        try {
            String[] originalIds = new String[userIds.length()];

            for (int i = 0; i < userIds.length(); i++) {
                originalIds[i] = userIds.getString(i);
            }

            // The batch count is the ceiling of length / 500. For example, 1,201 ids give 2 + 1 =
            // 3 batches, covering indexes 0 to 499, 500 to 999 and 1000 to 1200; 1,000 ids give
            // exactly 2.
            int batchCount = originalIds.length / SPLIT_USER_IDS_LIMIT;
            batchCount += ((originalIds.length % SPLIT_USER_IDS_LIMIT == 0) ? 0 : 1);

            int startIndex = 0;
            for (int i = 0; i < batchCount; i++) {
                // The upper bound is clipped to the array length, so the last batch holds only the
                // remainder.
                String[] originalIds1 = Arrays.copyOfRange(
                        originalIds,
                        startIndex,
                        (startIndex + SPLIT_USER_IDS_LIMIT) > originalIds.length ? originalIds.length : startIndex + SPLIT_USER_IDS_LIMIT
                );

                JSONArray jsonArray = new JSONArray();
                for (String id :
                        originalIds1) {
                    jsonArray.put(id);
                }

                startIndex += SPLIT_USER_IDS_LIMIT;
                jsonArrays.add(jsonArray);
            }

        } catch (Exception e) {
            UoloLogger.logException("NoteUtils", "Exception", e);
        }

        return jsonArrays;
    }

    /**
     * A lenient note decode that accepts the keys getNoteJson writes, such as composer_id,
     * note_type, mmpath_local and schedulets, as well as server-style keys. Most fields are
     * optional, but group, msgtype, src, state, tags, title, msg, mmtype and mmsize are required.
     * Unlike parseNote, exceptions propagate to the caller instead of returning null.
     */
    public static Note parseNotePartial(JSONObject jsonObject) throws JSONException {
        Note note = new Note();

        if (jsonObject.has(JSON_ID)) {
            note.id = jsonObject.getString(JSON_ID);
        }

        if (jsonObject.has(JSON_NOTES_MSG_ID)) {
            note.note_msg_id = jsonObject.getString(JSON_NOTES_MSG_ID);
        }

        if (jsonObject.has(JSON_LOCAL_ID)) {
            note.local_id = jsonObject.getString(JSON_LOCAL_ID);
        }

        // The group is a single string here; the groups-array form of scheduled notes is not
        // handled.
        note.channel_id = jsonObject.getString(JSON_GROUP);
        note.mtype = jsonObject.getInt(JSON_MSG_TYPE);
        note.src = jsonObject.getInt(JSON_SRC);
        note.state = jsonObject.getInt(JSON_STATE);

        if (jsonObject.has(JSON_COMPOSER_ID)) {
            note.composer_id = jsonObject.getString(JSON_COMPOSER_ID);
        }
        note.tags = jsonObject.getString(JSON_TAGS);
        note.title = jsonObject.getString(JSON_TITLE);
        note.message = jsonObject.getString(JSON_MSG);
        note.note_type = 1;
        // notetype wins when both keys are present; note_type is read only as the second choice,
        // and 1 stays the default.
        if (jsonObject.has(JSON_NOTE_TYPE)) {
            try {
                note.note_type = jsonObject.getInt(JSON_NOTE_TYPE);
            } catch (JSONException e) {
                UoloLogger.error("NoteUtils", e.toString());
                Crashlytics.logException(new Exception(logExceptionOnCrashlytics(null, e, jsonObject.toString()).toString()));
            }
        } else if (jsonObject.has(JSON_NOTE__TYPE)) {
            try {
                note.note_type = jsonObject.getInt(JSON_NOTE__TYPE);
            } catch (JSONException e) {
                UoloLogger.error("NoteUtils", e.toString());
                Crashlytics.logException(new Exception(logExceptionOnCrashlytics(null, e, jsonObject.toString()).toString()));
            }
        }
        note.mmtype = jsonObject.getInt(JSON_MMTYPE);
        if (jsonObject.has(JSON_MMPATH)) {
            note.mmpath = jsonObject.getString(JSON_MMPATH);
        }

        if (jsonObject.has(JSON_FILE_NAME)) {
            note.file_name = jsonObject.getString(JSON_FILE_NAME);
        }
        if (jsonObject.has(JSON_EXTENSION_TYPE)) {
            note.extension_type = jsonObject.getString(JSON_EXTENSION_TYPE);
        }
        if (jsonObject.has(JSON_MMPATH_LOCAL)) {
            note.mmpath_local = jsonObject.getString(JSON_MMPATH_LOCAL);
        }
        // get throws when mmsize is absent; a non-Integer value is ignored.
        if (jsonObject.get(JSON_MMSIZE) instanceof Integer) {
            note.mmsize = jsonObject.getInt(JSON_MMSIZE);
        }
        try {
            note.divid = String.valueOf(jsonObject.getInt(JSON_DIVID));
        } catch (JSONException e) {
            note.divid = NO_DIVID;
        }

        if (jsonObject.has(JSON_SYSTEM_IS_DELETED)) {
            note.systemIsDeleted = jsonObject.getBoolean(JSON_SYSTEM_IS_DELETED);
        }

        if (jsonObject.has(JSON_SYSTEM_CREATED_AT)) {
            String system_createdat = jsonObject.getString(JSON_SYSTEM_CREATED_AT);
            UoloLogger.info("NoteUtils", "JSON_SYSTEM_CREATED_AT " + system_createdat);
            if (!system_createdat.isEmpty()) {
                // systemCreatedAt may be epoch milliseconds or a date string. "1500" parses as a
                // number and becomes new Date(1500), while a date string fails Long.parseLong,
                // isNumber returns -1, and the text goes to DateUtils.parseIstDate.
                long l = isNumber(system_createdat);
                if (l != -1) {
                    note.systemCreatedAt = new Date(l);
                } else {
                    Date date = DateUtils.parseIstDate(system_createdat);
                    note.systemCreatedAt = date;
                }
            }
        }

        if (jsonObject.has(JSON_SYSTEM_SCHEDULE_AT)) {
            String system_schduleAt = jsonObject.getString(JSON_SYSTEM_SCHEDULE_AT);
            UoloLogger.info("NoteUtils", "JSON_SYSTEM_SCHEDULE_AT " + system_schduleAt);
            if (!system_schduleAt.isEmpty()) {
                Date date = DateUtils.parseIstDate(system_schduleAt);
                note.schedulets = date;
            }
        }

        if (jsonObject.has(JSON_SYSTEM_UPDATED_AT)) {
            String system_updatedat = jsonObject.getString(JSON_SYSTEM_UPDATED_AT);
            if (!system_updatedat.isEmpty()) {
                Date date = DateUtils.parseIstDate(system_updatedat);
                if (date != null) {
                    note.systemUpdatedAt = date;
                }
            }
        }

        if (jsonObject.has(JSON_CAPTURE_TIME)) {
            String notes_capturets = jsonObject.getString(JSON_CAPTURE_TIME);
            if (!notes_capturets.isEmpty()) {
                Date date = DateUtils.parseIstDate(notes_capturets);
                if (date != null) {
                    note.capture_ts = date;
                }
            }
        }

        if (jsonObject.has(JSON_MSG_READ_TS)) {
            String note_readts_android = jsonObject.getString(JSON_MSG_READ_TS);
            // Unlike parseNote there is no postServer gate here: any non-empty msgreadts marks the
            // note read.
            if (!note_readts_android.isEmpty()) {
                note.read_status = 1; // Note has been read on server already
                Date date = DateUtils.parseIstDate(note_readts_android);
                if (date != null) {
                    note.note_read_ts = date;
                }
            }
        }

        // Optional here. A missing creator is only logged, unlike parseNote, where it fails the
        // note.
        if (jsonObject.has(JSON_SYSTEM_CREATED_BY)) {
            note.systemCreatedBy = jsonObject.getString(JSON_SYSTEM_CREATED_BY);
        } else {
            UoloLogger.info("NoteUtils", "system created by is null " + jsonObject.toString());
        }
        if (jsonObject.has(JSON_SYSTEM_UPDATED_BY)) {
            note.systemUpdatedBy = jsonObject.getString(JSON_SYSTEM_UPDATED_BY);
        }

        if (jsonObject.has(JSON_RESPONSE_TEXT))
            note.response_text = jsonObject.getString(JSON_RESPONSE_TEXT);

        if (jsonObject.has(JSON_HAS_WATERMARK)) {
            note.has_watermark = jsonObject.getBoolean(JSON_HAS_WATERMARK);
        }

        if (jsonObject.has(JSON_OPINION)) {
            note.user_upvote_response = jsonObject.getInt(JSON_OPINION);
        }

        if (jsonObject.has(JSON_OPINION_COUNT)) {
            note.upvote_count = jsonObject.getInt(JSON_OPINION_COUNT);
            UoloLogger.info("NoteUtils", "opinioncount: " + note.upvote_count);
        }

        // The recipient comes from receiveruserids here, whereas parseNote uses indvidrecpid.
        if (jsonObject.has(JSON_RECEIVER_USER_IDS)) {
            note.recipient_id = jsonObject.getString(JSON_RECEIVER_USER_IDS);
        }

        if (jsonObject.has(JSON_OUES)) {
            note.is_user_questioned = jsonObject.getInt(JSON_OUES);
        }

        if (jsonObject.has(JSON_OUESCOUNT)) {
            note.user_questioned_count = jsonObject.getInt(JSON_OUESCOUNT);
        }

        return note;
    }

    /**
     * Builds the note body for compose and schedule requests. Scheduled notes send scheduledts
     * formatted to the minute as "yyyy-MM-dd HH:mm", plus isschedulednote true, while capturetime
     * carries seconds. The device time zone id and GMT abbreviation are sent with every note.
     * Fields whose value is null are dropped by JSONObject.put rather than sent as null.
     */
    public static JSONObject getNoteRequestData(Note note) throws JSONException {
        JSONObject jsonObject = new JSONObject();


        if (note.schedulets != null) {
            String schedule_string = DateUtils.formatDate(note.schedulets, "yyyy-MM-dd HH:mm");
            jsonObject.put(JSON_SCHEDULE_TS, schedule_string);
            jsonObject.put(JSON_IS_SCHEDULED, true);
        }

        jsonObject.put(JSON_LOCAL_ID, note.local_id);
        jsonObject.put(JSON_COMPOSER_ID, note.composer_id);
        jsonObject.put(JSON_MSG, note.message);
        jsonObject.put(JSON_TITLE, note.title);
        jsonObject.put(JSON_TAGS, note.tags);
        jsonObject.put(JSON_MSG_TYPE, note.mtype);
        jsonObject.put(JSON_NOTE__TYPE, note.note_type);
        // isquicknote is 1 only for note_type 1 and 0 for every other type.
        jsonObject.put(JSON_IS_QUICK_NOTE, NoteUtils.isItQuickNote(note.note_type));
        jsonObject.put(JSON_MMTYPE, note.mmtype);
        jsonObject.put(JSON_MMPATH, note.mmpath);
        jsonObject.put(JSON_MMSIZE, note.mmsize);
        jsonObject.put(JSON_SRC, note.src);
        jsonObject.put(FB_SHARE_STATUS, note.fb_share_status);
        jsonObject.put(JSON_STATE, note.state);
        String capture_ts = DateUtils.formatDate(note.capture_ts, "yyyy-MM-dd HH:mm:ss");
        jsonObject.put(JSON_CAPTURE_TIME, capture_ts);
        jsonObject.put(JSON_TIMEZONE, DateUtils.getDefaultTimeZoneId());
        jsonObject.put(JSON_TIMEZONE_DIFF, DateUtils.getGmtZoneAbbreviation());
        // mtype 1 sends the group ids; any other mtype sends the individual recipient ids instead.
        if (note.mtype == 1) {
            jsonObject.put(JSON_RECEIVER_GROUP_IDS, note.channel_id);
        } else {
            jsonObject.put(JSON_RECEIVER_USER_IDS, note.recipient_id);
        }
        jsonObject.put(JSON_HAS_WATERMARK, note.has_watermark);

        // File name and extension are sent only when non-empty, so an empty string never reaches
        // the server.
        if (note.file_name != null && !note.file_name.isEmpty()) {
            jsonObject.put(JSON_FILE_NAME, note.file_name);

        }
        if (note.extension_type != null && !note.extension_type.isEmpty()) {
            jsonObject.put(JSON_EXTENSION_TYPE, note.extension_type);

        }
        UoloLogger.info("NoteUtils", " note json :: " + jsonObject);
        return jsonObject;
    }

    /**
     * Serialises a note with its server id, local id, group, local media path, creator and
     * creation time. It omits the time zone fields, the Facebook share status and isquicknote that
     * getNoteRequestData sends. A schedule is written under "schedulets" with seconds, which is
     * the key parseNotePartial reads back.
     */
    public static JSONObject getNoteJson(Note note) throws JSONException {

        JSONObject jsonObject = new JSONObject();

        // The ids are written only when set. Other null fields are dropped by JSONObject.put.
        if (note.id != null) {
            jsonObject.put(JSON_ID, note.id);
        }

        if (note.local_id != null) {
            jsonObject.put(JSON_LOCAL_ID, note.local_id);
        }
        jsonObject.put(JSON_COMPOSER_ID, note.composer_id);
        jsonObject.put(JSON_GROUP, note.channel_id);
        jsonObject.put(JSON_MSG, note.message);
        jsonObject.put(JSON_TITLE, note.title);
        jsonObject.put(JSON_TAGS, note.tags);
        jsonObject.put(JSON_MSG_TYPE, note.mtype);
        jsonObject.put(JSON_NOTE__TYPE, note.note_type);
        jsonObject.put(JSON_MMTYPE, note.mmtype);
        jsonObject.put(JSON_MMPATH, note.mmpath);
        jsonObject.put(JSON_MMPATH_LOCAL, note.mmpath_local);
        jsonObject.put(JSON_MMSIZE, note.mmsize);
        jsonObject.put(JSON_SRC, note.src);
        jsonObject.put(JSON_STATE, note.state);
        String capture_ts = DateUtils.formatDate(note.capture_ts, "yyyy-MM-dd HH:mm:ss");
        jsonObject.put(JSON_CAPTURE_TIME, capture_ts);
        if (note.mtype == 1) {
            jsonObject.put(JSON_RECEIVER_GROUP_IDS, note.channel_id);
        } else {
            jsonObject.put(JSON_RECEIVER_USER_IDS, note.recipient_id);
        }
        jsonObject.put(JSON_HAS_WATERMARK, note.has_watermark);

        if (note.file_name != null && !note.file_name.isEmpty()) {
            jsonObject.put(JSON_FILE_NAME, note.file_name);
        }

        if (note.extension_type != null && !note.extension_type.isEmpty()) {
            jsonObject.put(JSON_EXTENSION_TYPE, note.extension_type);
        }

        jsonObject.put(JSON_SYSTEM_CREATED_BY, note.systemCreatedBy);
        String system_created_at = DateUtils.formatDate(note.systemCreatedAt, "yyyy-MM-dd HH:mm:ss");
        jsonObject.put(JSON_SYSTEM_CREATED_AT, system_created_at);

        if (note.schedulets != null) {
            String schedule_string = DateUtils.formatDate(note.schedulets, "yyyy-MM-dd HH:mm:ss");
            jsonObject.put(JSON_SYSTEM_SCHEDULE_AT, schedule_string);
        }

        return jsonObject;
    }

    /**
     * Merges without forcing, so an existing server id on the local note is kept.
     */
    public static Note syncNote(Note current_note, Note new_note) {
        return NoteUtils.syncNote(current_note, new_note, false);
    }

    // "force" also overwrites an existing server id of the current note
    public static Note syncNote(Note current_note, Note new_note, boolean force) {

        // Merges a server copy into a local note in place and returns the same object. The id and
        // composer fill in only when empty. Media path, type and size are taken together, and only
        // when the local path is empty and the server has one. The remaining fields below are
        // copied unconditionally, nulls included. Title, message, tags and local id are never
        // taken from new_note, apart from the quiz merge at the end.
        if (!validateString(current_note.id) || force) {
            current_note.id = new_note.id;
        }

        if (!validateString(current_note.composer_id)) {
            current_note.composer_id = new_note.composer_id;
        }

        if (!validateString(current_note.channel_id)) {
            current_note.channel_id = new_note.channel_id;
        }

        if (!validateString(current_note.mmpath) && validateString(new_note.mmpath)) {
            current_note.mmpath = new_note.mmpath;
            current_note.mmtype = new_note.mmtype;
            current_note.mmsize = new_note.mmsize;
        }

        current_note.channel_id = new_note.channel_id;

        current_note.schedulestate = new_note.schedulestate;
        current_note.schedulets = new_note.schedulets;
        current_note.note_delivery_ts = new_note.note_delivery_ts;
        current_note.divid = new_note.divid;

        current_note.systemCreatedBy = new_note.systemCreatedBy;
        current_note.systemUpdatedBy = new_note.systemUpdatedBy;
        current_note.systemUpdatedAt = new_note.systemUpdatedAt;
        current_note.systemCreatedAt = new_note.systemCreatedAt;
        current_note.systemIsDeleted = new_note.systemIsDeleted;

        current_note.total_count = new_note.total_count;
        current_note.read_count = new_note.read_count;
        current_note.positive_count = new_note.positive_count;
        current_note.neutral_count = new_note.neutral_count;
        current_note.negative_count = new_note.negative_count;

        current_note.response_text = new_note.response_text;

        current_note.has_watermark = new_note.has_watermark;
        current_note.user_upvote_response = new_note.user_upvote_response;
        current_note.upvote_count = new_note.upvote_count;
        current_note.is_user_questioned = new_note.is_user_questioned;
        current_note.user_questioned_count = new_note.user_questioned_count;
        current_note.note_msg_id = new_note.note_msg_id;

        current_note.extension_type = new_note.extension_type;
        // For quiz notes (type 9) the local quiz JSON is kept, but its status becomes the higher
        // of the two, so local 1 and server 3 give 3. Once the server quiz has reached
        // QUIZ_COMPLETED, each server answer replaces the local selection at the same question
        // index. Any failure, such as fewer local questions than the server count, is logged and
        // leaves the message unchanged.
        if (new_note.note_type == 9) {
            try {
                Quiz currentQuiz = new Gson().fromJson(current_note.message, Quiz.class);
                Quiz serverQuiz = new Gson().fromJson(new_note.message, Quiz.class);
                currentQuiz.setQuizstatus(Math.max(currentQuiz.getQuizstatus(), serverQuiz.getQuizstatus()));
                if (serverQuiz.getQuizstatus() >= Quiz.QUIZ_COMPLETED) {
                    for (int i = 0; i < serverQuiz.getQuestioncount(); i++) {
                        currentQuiz.getQuestion(i).setSelectedoption(serverQuiz.getQuestion(i).getSelectedoption());
                    }
                }
                current_note.message = new Gson().toJson(currentQuiz);
            } catch (Exception e) {
                UoloLogger.error("NoteUtils", e.toString());
                Crashlytics.logException(new Exception(logExceptionOnCrashlytics(null, e, current_note.message + "\n+New Message " + new_note.message)));
            }
        }

        return current_note;
    }

    /**
     * True only for a non-null, non-empty string; whitespace counts as content.
     */
    public static boolean validateString(String s) {
        if (s == null || s.isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * When the ids match, copies the name, both channel strings, the mobiles, the update time and
     * the picture URL from new_user, and returns current_user. Returns null when the ids differ. A
     * null id on current_user throws.
     */
    public static User syncUser(User current_user, User new_user) {

        if (current_user.id.equals(new_user.id)) {
            current_user.fname = new_user.fname;
            current_user.lname = new_user.lname;
            current_user.subscribedChannels = new_user.subscribedChannels;
            current_user.adminChannels = new_user.adminChannels;
            current_user.mobile1 = new_user.mobile1;
            current_user.mobile2 = new_user.mobile2;
            current_user.systemUpdatedAt = new_user.systemUpdatedAt;
            current_user.profile_pic_url = new_user.profile_pic_url;


            current_user.subscribedChannels = current_user.subscribedChannels;
        } else {
            current_user = null;
        }
        return current_user;
    }

    /**
     * Builds an in-memory group channel of type 1 with the creator as its only subscriber and the
     * id reused as the unique code. The subscriber string has no trailing comma; getListOfIds and
     * TextUtils.split read it the same either way.
     */
    public static Channel createGroup(String id, String user_id) {
        Channel channel = new Channel();
        channel.id = id;
        channel.name = "New Group";
        channel.type = 1;
        channel.created_by = user_id;
        channel.subscribers = user_id;
        channel.unique_code = channel.id;
        channel.systemIsDeleted = false;
        channel.systemCreatedBy = user_id;
        channel.systemCreatedAt = new Date();
        channel.systemUpdatedBy = user_id;
        channel.systemUpdatedAt = new Date();
        return channel;
    }

    /**
     * Copies the saved LoginDetails into app_pref under the keys that getToken, getLoginId,
     * getDeviceUniqueId and getUserName read. It also sets the logger's enabled flag, which only
     * loggingallowed == 1 turns on. Mode 0 is the value of MODE_PRIVATE, so this is the same file
     * that getPrefs opens.
     */
    public static void updateLoginDetails(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("app_pref", 0);
        LoginDetails loginDetails = new LoginDetailsRepository(context).getDetails();

        final SharedPreferences.Editor editor = sharedPreferences.edit();

        UoloLogger.info("NoteUtils", "DEVICE_UNIQUE_ID " + loginDetails.deviceuniqid);
        UoloLogger.info("NoteUtils", "LOGIN_ID " + loginDetails.loginid);
        // Only whether a token exists is logged, not its value.
        UoloLogger.info("NoteUtils", "TOKEN " + (TextUtils.isEmpty(loginDetails.token) ? "empty" : "present"));
        UoloLogger.info("NoteUtils", "USER_NAME " + loginDetails.username);
        UoloLogger.info("NoteUtils", "LOGGING_aLLOWED " + loginDetails.loggingallowed);

        editor.putString("deviceuniqid", loginDetails.deviceuniqid);
        editor.putString("login_id", loginDetails.loginid);
        editor.putString("token", loginDetails.token);
        // Written under "usernamev3", the key that getUserName reads.
        editor.putString("usernamev3", loginDetails.username);
        editor.putInt("loggingallowed", loginDetails.loggingallowed);
        editor.putInt("voicenoteduration", loginDetails.voicenoteduration);
        editor.putInt("pdfmaxsize", loginDetails.pdfmaxsize);

        UoloLogger.info("NoteUtils", "voiceduration updated :: " + loginDetails.voicenoteduration);
        UoloLogger.info("NoteUtils", "PDFMAX SIZE updated :: " + loginDetails.pdfmaxsize);

        if (loginDetails.loggingallowed == 1) {
            UoloLogger.enabled = true;
        } else {
            UoloLogger.enabled = false;
        }

        // commit writes synchronously, so the new credentials are stored before this method
        // returns.
        editor.commit();
    }

    /**
     * Three conditions must all hold. The division must be real: divid not null, empty, "0" or
     * "-1". The smart-parent module (38) must be present. At least one of attendance (37), ediary
     * (25) or live tracking (24) must also be present. For example, divid "12" with modules 38 and
     * 25 gives true, while module 25 alone gives false. A malformed modules text is reported and
     * gives false.
     */
    public static final boolean isSmartParentEnabled(User user) {
        String divid = user.divid;
        String modules = user.modules;
        boolean isSmartParentEnabled = false;

        if (divid != null && !divid.isEmpty() && !divid.equals("0") && !divid.equals("-1")) {

            if (modules != null && !modules.isEmpty()) {
                try {
                    JSONArray jsonArray = new JSONArray(modules);

                    if (jsonArray.length() != 0) {

                        boolean isDivModuleExists = false;
                        for (int i = 0; i < jsonArray.length(); i++) {

                            if (jsonArray.getJSONObject(i).getString(JSON_MODULE_ID).equals(MODULE_SMART_PARENT)) {
                                isDivModuleExists = true;
                                break;
                            }
                        }


                        if (isDivModuleExists) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String module_id = jsonArray.getJSONObject(i).getString(JSON_MODULE_ID);
                                if (module_id.equals(MODULE_ATTENDANCE) ||
                                        module_id.equals(MODULE_EDIARY) ||
                                        module_id.equals(MODULE_LIVE_TRACKING)) {
                                    isSmartParentEnabled = true;
                                    break;

                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    UoloLogger.error("NoteUtils", e.toString());
                    Crashlytics.logException(new Exception(logExceptionOnCrashlytics(null, e, user.id).toString()));
                }
            }
        }
        return isSmartParentEnabled;
    }

    /**
     * Only the stored value WELCOME_SCREEN_FLAG_ON counts as enabled; nothing stored also gives ON
     * through the getter's default.
     */
    public static boolean isWelcomeScreenEnabled(Context c) {
        int result = NoteUtils.getWelcomeScreenFlag(c);

        return result == NoteUtils.WELCOME_SCREEN_FLAG_ON;
    }

    public static boolean isExitGroupEnabled(User user) {
        String modules = user.modules;
        boolean isWelcomeScreenEnable = false;

        UoloLogger.info("NoteUtils", "Module String : " + modules);

        if (modules != null && !modules.isEmpty()) {

            try {
                JSONArray jsonArray = new JSONArray(modules);

                if (jsonArray.length() == 0)
                    return isWelcomeScreenEnable;
                else {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String module_id = jsonArray.getJSONObject(i).getString(JSON_MODULE_ID);
                        if (module_id.equals(MODULE_WELCOME_SCREEN)) {
                            isWelcomeScreenEnable = true;
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                UoloLogger.error("NoteUtils", e.toString());
                Crashlytics.logException(new Exception(logExceptionOnCrashlytics(null, e, user.id).toString()));
            }
        }
        return isWelcomeScreenEnable;
    }

    /**
     * True when any module entry's moduleid equals "40". Each entry must be an object with a
     * moduleid; otherwise getJSONObject or getString throws. The JSONException is reported and
     * ends the scan with whatever was found so far. A null user throws, since user.modules is read
     * without a check.
     */
    public static boolean isIndividualChatEnabled(User user) {
        String modules = user.modules;
        boolean isSmartParentEnabled = false;

        if (modules != null && !modules.isEmpty()) {

            try {
                JSONArray jsonArray = new JSONArray(modules);

                if (jsonArray.length() == 0)
                    return isSmartParentEnabled;
                else {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String module_id = jsonArray.getJSONObject(i).getString(JSON_MODULE_ID);
                        if (module_id.equals(MODULE_INDIVIDUAL_CHAT)) {
                            isSmartParentEnabled = true;
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                UoloLogger.error("NoteUtils", e.toString());
                Crashlytics.logException(new Exception(logExceptionOnCrashlytics(null, e, user.id).toString()));
            }
        }

        return isSmartParentEnabled;
    }

    /**
     * The same scan for the voice-note module ("41"), except that a null user is logged and gives
     * false instead of throwing.
     */
    public static boolean isVoiceChatEnabled(User user) {
        boolean isSmartParentEnabled = false;
        if (user == null) {
            UoloLogger.error("NoteUtils", " isVoiceChatEnabled : mUser is Null");
        } else {
            String modules = user.modules;
            if (!TextUtils.isEmpty(modules)) {
                try {
                    JSONArray jsonArray = new JSONArray(modules);
                    if (jsonArray.length() == 0)
                        return isSmartParentEnabled;
                    else {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String module_id = jsonArray.getJSONObject(i).getString(JSON_MODULE_ID);
                            if (module_id.equals(MODULE_VOICE_NOTE)) {
                                isSmartParentEnabled = true;
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    UoloLogger.error("NoteUtils", e.toString());
                    Crashlytics.logException(new Exception(logExceptionOnCrashlytics(null, e, user.id).toString()));
                }
            }
        }
        return isSmartParentEnabled;
    }

    /**
     * The same scan for the feed module ("56"); a null user gives false.
     */
    public static boolean isFeedEnabled(User user) {
        boolean isFeedEnabled = false;
        if (user == null) {
            UoloLogger.error("NoteUtils", " isFeedEnabled : mUser is Null");
        } else {

            String modules = user.modules;

            if (!TextUtils.isEmpty(modules)) {
                try {

                    JSONArray jsonArray = new JSONArray(modules);

                    if (jsonArray.length() == 0) {
                        return isFeedEnabled;
                    } else {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String module_id = jsonArray.getJSONObject(i).getString(JSON_MODULE_ID);
                            if (module_id.equals(MODULE_FEED)) {
                                isFeedEnabled = true;
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    UoloLogger.error("NoteUtils", e.toString());
                    Crashlytics.logException(new Exception(logExceptionOnCrashlytics(null, e, user.id).toString()));
                }
            }
        }
        return isFeedEnabled;
    }

    /**
     * The same scan for the community module ("57"); a null user gives false.
     */
    public static boolean isCommunityEnabled(User user) {
        boolean isCommunityEnabled = false;
        if (user == null) {
            UoloLogger.error("NoteUtils", " isFeedEnabled : mUser is Null");
        } else {

            String modules = user.modules;

            if (!TextUtils.isEmpty(modules)) {
                try {

                    JSONArray jsonArray = new JSONArray(modules);

                    if (jsonArray.length() == 0) {
                        return isCommunityEnabled;
                    } else {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String module_id = jsonArray.getJSONObject(i).getString(JSON_MODULE_ID);
                            if (module_id.equals(MODULE_COMMUNITY)) {
                                isCommunityEnabled = true;
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    UoloLogger.error("NoteUtils", e.toString());
                    Crashlytics.logException(new Exception(logExceptionOnCrashlytics(null, e, user.id).toString()));
                }
            }
        }
        return isCommunityEnabled;
    }

    /**
     * The same scan for MODULE_PAYMENTS; a null user gives false.
     */
    public static boolean isPaymentsEnabled(User user) {
        boolean isPaymentsEnabled = false;
        if (user == null) {
            UoloLogger.error("NoteUtils", " isPaymentsEnabled : mUser is Null");
        } else {

            String modules = user.modules;

            if (!TextUtils.isEmpty(modules)) {
                try {

                    JSONArray jsonArray = new JSONArray(modules);

                    if (jsonArray.length() == 0) {
                        return isPaymentsEnabled;
                    } else {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String module_id = jsonArray.getJSONObject(i).getString(JSON_MODULE_ID);
                            if (module_id.equals(MODULE_PAYMENTS)) {
                                isPaymentsEnabled = true;
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    UoloLogger.error("NoteUtils", e.toString());
                    Crashlytics.logException(new Exception(logExceptionOnCrashlytics(null, e, user.id).toString()));
                }
            }
        }
        return isPaymentsEnabled;
    }

    /**
     * The same scan for the app store module ("53"). A parse failure here is only logged locally
     * and not reported to Crashlytics.
     */
    public static boolean isAppStoreTabEnabled(User user) {
        boolean isAppStoreTabEnabled = false;
        if (user == null) {
            UoloLogger.error("NoteUtils", " isAppStoreTabEnabled : mUser is Null");
        } else {
            String modules = user.modules;
            if (!TextUtils.isEmpty(modules)) {
                try {
                    JSONArray jsonArray = new JSONArray(modules);
                    if (jsonArray.length() == 0)
                        return isAppStoreTabEnabled;
                    else {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String module_id = jsonArray.getJSONObject(i).getString(JSON_MODULE_ID);
                            UoloLogger.debug("NoteUtils", "MOdule ID test" + module_id);
                            if (module_id.equals(MODULE_APP_STORE)) {
                                isAppStoreTabEnabled = true;
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    UoloLogger.error("NoteUtils", "Exception" + e);
                }
            }
        }
        return isAppStoreTabEnabled;
    }

    /**
     * Recomputes the flag, stores the new value under app_store_flag on every call, and returns
     * whether it differs from the value passed in. For example, passing false for a user whose
     * modules contain 53 stores true and returns true.
     */
    public static boolean isAppStoreFlagChanged(User user, boolean appStoreTabEnabledFlagValue, Context context) {

        boolean newIsAppStoreTabEnabledFlagValue = isAppStoreTabEnabled(user);
        updateAppStoreFlag(newIsAppStoreTabEnabledFlagValue,context);
        return !(appStoreTabEnabledFlagValue == newIsAppStoreTabEnabledFlagValue);
    }

    public static void updateAppStoreFlag(boolean appStoreTabEnabledFlagValue, Context context) {
        SharedPreferences.Editor editor = getPrefsEditor(context);
        editor.putBoolean("app_store_flag", appStoreTabEnabledFlagValue);
        editor.commit();
    }

    /**
     * The same scan for the create-group module ("46"); a null user gives false.
     */
    public static boolean isCreateGroupEnabled(User user) {
        boolean isCreateGroupEnabled = false;
        if (user == null) {
            UoloLogger.error("NoteUtils", " isCreateGroupEnabled : mUser is Null");
        } else {

            String modules = user.modules;

            if (!TextUtils.isEmpty(modules)) {
                try {

                    JSONArray jsonArray = new JSONArray(modules);

                    if (jsonArray.length() == 0) {
                        return isCreateGroupEnabled;
                    } else {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String module_id = jsonArray.getJSONObject(i).getString(JSON_MODULE_ID);
                            if (module_id.equals(MODULE_CREATE_GROUP)) {
                                isCreateGroupEnabled = true;
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    UoloLogger.error("NoteUtils", e.toString());
                    Crashlytics.logException(new Exception(logExceptionOnCrashlytics(null, e, user.id).toString()));
                }
            }
        }
        return isCreateGroupEnabled;
    }

    /**
     * The same scan for the Facebook module ("44"); a null user gives false.
     */
    public static boolean isFacebookEnabled(User user) {
        boolean isFacbookEnabled = false;
        if (user == null) {
            UoloLogger.error("NoteUtils", " isPaymentsEnabled : mUser is Null");
        } else {

            String modules = user.modules;

            if (!TextUtils.isEmpty(modules)) {
                try {

                    JSONArray jsonArray = new JSONArray(modules);

                    if (jsonArray.length() == 0) {
                        return isFacbookEnabled;
                    } else {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String module_id = jsonArray.getJSONObject(i).getString(JSON_MODULE_ID);
                            if (module_id.equals(MODULE_FACEBOOK)) {
                                isFacbookEnabled = true;
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    UoloLogger.error("NoteUtils", e.toString());
                    Crashlytics.logException(new Exception(logExceptionOnCrashlytics(null, e, user.id).toString()));
                }
            }
        }
        return isFacbookEnabled;
    }

    /**
     * The same scan for the PDF module ("43"); a null user gives false.
     */
    public static boolean isPDFAttachmentEnabled(User user) {
        boolean isPDFEnable = false;
        if (user == null) {
            UoloLogger.error("NoteUtils", " isPDFAttachmentEnabled : mUser is Null");
        } else {

            String modules = user.modules;

            if (!TextUtils.isEmpty(modules)) {
                try {

                    JSONArray jsonArray = new JSONArray(modules);

                    if (jsonArray.length() == 0) {
                        return isPDFEnable;
                    } else {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String module_id = jsonArray.getJSONObject(i).getString(JSON_MODULE_ID);
                            if (module_id.equals(MODULE_PDF_NOTE)) {
                                isPDFEnable = true;
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    UoloLogger.error("NoteUtils", e.toString());
                    Crashlytics.logException(new Exception(logExceptionOnCrashlytics(null, e, user.id).toString()));
                }
            }
        }
        return isPDFEnable;
    }

    /**
     * The same scan for MODULE_WATERMARK_FOR_ONE_TO_ONE. The outer try also swallows any non-JSON
     * exception and returns the result found so far.
     */
    public static boolean isWatermarkForOneToOneEnabled(User user) {
        boolean isPDFEnable = false;
        try {
            if (user == null) {
                UoloLogger.error("NoteUtils", " isPDFAttachmentEnabled : mUser is Null");
            } else {

                String modules = user.modules;

                if (!TextUtils.isEmpty(modules)) {
                    try {

                        JSONArray jsonArray = new JSONArray(modules);

                        if (jsonArray.length() == 0) {
                            return isPDFEnable;
                        } else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String module_id = jsonArray.getJSONObject(i).getString(JSON_MODULE_ID);
                                if (module_id.equals(MODULE_WATERMARK_FOR_ONE_TO_ONE)) {
                                    isPDFEnable = true;
                                    break;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        UoloLogger.error("NoteUtils", e.toString());
                        Crashlytics.logException(new Exception(logExceptionOnCrashlytics(null, e, user.id).toString()));
                    }
                }
            }
        } catch (Exception e) {

        }
        return isPDFEnable;
    }

    /**
     * The same scan for the join-group module ("47"); a null user gives false.
     */
    public static boolean isJoinGroupEnabled(User user) {
        boolean isJoinGroupEnabled = false;
        if (user == null) {
            UoloLogger.error("NoteUtils", " isJoinGroupEnabled : mUser is Null");
        } else {

            String modules = user.modules;

            if (!TextUtils.isEmpty(modules)) {
                try {

                    JSONArray jsonArray = new JSONArray(modules);

                    if (jsonArray.length() == 0) {
                        return isJoinGroupEnabled;
                    } else {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String module_id = jsonArray.getJSONObject(i).getString(JSON_MODULE_ID);
                            if (module_id.equals(MODULE_JOIN_GROUP)) {
                                isJoinGroupEnabled = true;
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    UoloLogger.error("NoteUtils", e.toString());
                    Crashlytics.logException(new Exception(logExceptionOnCrashlytics(null, e, user.id).toString()));
                }
            }
        }
        return isJoinGroupEnabled;
    }

    /**
     * Builds a one-to-one channel keyed by the other user's id, with type 2, subscribers self then
     * other, no admins and the division of self_user. Its name and picture come from the other
     * user. Returns null, after logging, when either user is null.
     */
    public static Channel createIndividualChannel(User self_user, User other_user) {

        Channel channel = null;

        if ((self_user != null) && (other_user != null)) {
            channel = new Channel();
            channel.id = other_user.id;
            channel.name = other_user.fname + " " + other_user.lname;
            channel.type = 2;
            channel.created_by = self_user.id;
            channel.subscribers = self_user.id + "," + other_user.id;
            channel.admins = "";
            channel.unique_code = channel.id;
            channel.divid = self_user.divid;
            channel.systemIsDeleted = false;
            channel.systemCreatedBy = self_user.id;
            channel.systemCreatedAt = new Date();
            channel.systemUpdatedBy = self_user.id;
            channel.systemUpdatedAt = new Date();
            channel.profile_pic_local_path = other_user.profile_pic_local_path;
            channel.profile_pic_url = other_user.profile_pic_url;

        } else {
            // Error  has occurred
            UoloLogger.error("NoteUtils", "self or other user is null");
        }

        return channel;
    }

    /**
     * Writes to a separate "testpref" file, not app_pref. A null or empty string, or an empty
     * array, leaves both flags as they were. Otherwise both flags are first reset to false, then
     * set to true for the smart-parent module and MODULE_PAYMENTS. Malformed JSON throws before
     * anything changes, but an entry without a moduleid throws after the reset, leaving the flags
     * false or only partly set.
     */
    public static void changeNurtureAndPaymentFlag(String jsonArrayString, Context context) throws JSONException {
        SharedPreferences.Editor editor = context.getSharedPreferences("testpref", Context.MODE_PRIVATE).edit();
        if (!TextUtils.isEmpty(jsonArrayString)) {
            JSONArray jsonArray = new JSONArray(jsonArrayString);
            if (jsonArray.length() == 0) {
                return;
            } else {
                editor.putBoolean("nurturePresenceFlag", false);
                editor.putBoolean("paymentPresenceFlag", false);
                editor.apply();

                for (int i = 0; i < jsonArray.length(); i++) {
                    String module_id = jsonArray.getJSONObject(i).getString(JSON_MODULE_ID);
                    if (module_id.equals(MODULE_SMART_PARENT)) {
                        editor.putBoolean("nurturePresenceFlag", true);
                        editor.apply();
                    }
                    if (module_id.equals(MODULE_PAYMENTS)) {
                        editor.putBoolean("paymentPresenceFlag", true);
                        editor.apply();
                    }
                }

            }
        }
    }

    /**
     * Returns a new editor on every call; nothing it holds is stored until commit or apply is
     * called on it.
     */
    public static SharedPreferences.Editor getPrefsEditor(Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        return editor;
    }

    /**
     * Every helper here except changeNurtureAndPaymentFlag reads and writes this one private
     * "app_pref" file.
     */
    public static SharedPreferences getPrefs(Context context) {
        SharedPreferences pref = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
        return pref;
    }

    public static void commitEditor(SharedPreferences.Editor editor) {
        editor.commit();
    }

    /**
     * Committed synchronously through commitEditor, like all the setters below.
     */
    public static void setLoginDetailsFlag(Context c, boolean b) {
        SharedPreferences.Editor editor = getPrefsEditor(c);

        editor.putBoolean(NoteUtils.FETCH_LOGIN_DETAILS_ON_UPGRADE, b);
        commitEditor(editor);

        UoloLogger.info("NoteUtils", "LOGIN DETAILS FLAG IS SET TO " + b);
    }

    public static void setIndieChannelsFlag(Context c, boolean b) {
        SharedPreferences.Editor editor = getPrefsEditor(c);

        editor.putBoolean(NoteUtils.GET_INDIE_CHANNELS, b);
        commitEditor(editor);

        UoloLogger.info("NoteUtils", "GET_INDIE_CHANNELS IS SET TO " + b);
    }

    public static void updateLoggedInUserId(Context c, String userId) {
        SharedPreferences.Editor editor = getPrefsEditor(c);

        editor.putString(NoteUtils.JSON_LOGGED_IN_USER, userId);
        editor.commit();

        UoloLogger.info("NoteUtils", "LOGIN DETAILS FLAG IS SET TO " + userId);
    }

    public static boolean getLoginDetailsFlag(Context c) {

        boolean flag = getPrefs(c).getBoolean(NoteUtils.FETCH_LOGIN_DETAILS_ON_UPGRADE, false);

        UoloLogger.info("NoteUtils", "fetch login details flag is " + flag);
        return flag;
    }

    public static boolean getIndieChannelsFlag(Context c) {

        boolean flag = getPrefs(c).getBoolean(NoteUtils.GET_INDIE_CHANNELS, false);

        UoloLogger.info("NoteUtils", "fetch GET_INDIE_CHANNELS flag is " + flag);
        return flag;
    }

    /**
     * Returns null until a user id is stored, and getBaseRequestByContext then sends no user_id.
     */
    public static String getLoggedInUserId(Context c) {
        return getPrefs(c).getString(JSON_LOGGED_IN_USER, null);
    }

    /**
     * Returns DEFAULT_SUPPORT_EMAIL until a login stores feedbackemailid.
     */
    public static String getSupportEmailAddr(Context c) {

        return getPrefs(c).getString(NoteUtils.SUPPORT_EMAIL, NoteUtils.DEFAULT_SUPPORT_EMAIL);

    }

    /**
     * Returns EXIT_GROUP_NOT_ALLOWED (0) until a login stores exitgroupallowed.
     */
    public static int getAllowExitGroup(Context c) {

        return getPrefs(c).getInt(NoteUtils.ALLOW_EXIT_GROUP, EXIT_GROUP_NOT_ALLOWED);

    }

    public static void setSupportEmailAddr(Context c, String address) {
        SharedPreferences.Editor editor = getPrefsEditor(c);

        editor.putString(NoteUtils.SUPPORT_EMAIL, address);
        editor.commit();
        UoloLogger.info("NoteUtils", " updated support email address " + address);
    }

    public static void setExitGroupAllowed(Context c, int allowed) {
        SharedPreferences.Editor editor = getPrefsEditor(c);

        editor.putInt(NoteUtils.ALLOW_EXIT_GROUP, allowed);
        editor.commit();
        UoloLogger.info("NoteUtils", " updated support email address " + allowed);
    }

    /**
     * Unread counts are kept as strings; both getters default to "0".
     */
    public static void setFeedUnreadCount(Context c, String count) {
        SharedPreferences.Editor editor = getPrefsEditor(c);

        editor.putString(NoteUtils.FEED_UNREAD_COUNT, count);
        editor.commit();
        UoloLogger.info("NoteUtils", " setFeedUnreadCount " + count);
    }

    public static void setCommunityUnreadCount(Context c, String count) {
        SharedPreferences.Editor editor = getPrefsEditor(c);

        editor.putString(NoteUtils.COMMUNITY_UNREAD_COUNT, count);
        editor.commit();
        UoloLogger.info("NoteUtils", " setFeedUnreadCount " + count);
    }

    /**
     * The timestamp is stored as a long; getFirstNoteTS returns 0 when nothing is stored.
     */
    public static void setFirstNoteTS(Context c, long ts) {
        SharedPreferences.Editor editor = getPrefsEditor(c);

        editor.putLong(NoteUtils.FIRST_NOTE_TS, ts);
        editor.commit();
        UoloLogger.info("NoteUtils", " setFirstNoteTS " + ts);
    }

    public static long getFirstNoteTS(Context c) {

        return getPrefs(c).getLong(NoteUtils.FIRST_NOTE_TS, 0);

    }

    /**
     * Called from the login decoders with maxmsglength; getMaxTextLength falls back to 300.
     */
    public static void setMaxTextLength(Context c, int value) {

        SharedPreferences.Editor editor = getPrefsEditor(c);

        editor.putInt(NoteUtils.TEXT_NOTE_MAX_LENGTH, value);

        editor.commit();

        UoloLogger.info("NoteUtils", " setMaxTextLength " + value);
    }

    public static void setVideoMaxDuration(Context c, int value) {

        SharedPreferences.Editor editor = getPrefsEditor(c);

        editor.putInt(NoteUtils.JSON_VIDEO_MAX_DURATION, value);

        editor.commit();

        UoloLogger.info("NoteUtils", " setMaxDuration :: " + value);
    }

    public static void setWordExcelFlag(Context c, int value) {

        SharedPreferences.Editor editor = getPrefsEditor(c);

        editor.putInt(NoteUtils.JSON_WORD_EXCEL, value);

        editor.commit();

        UoloLogger.info("NoteUtils", " setWordExcelFlag :: " + value);
    }

    /**
     * Returns 0 until a login stores isattachmentallowed.
     */
    public static int getWordExcelFlag(Context c) {

        return getPrefs(c).getInt(NoteUtils.JSON_WORD_EXCEL, 0);

    }

    /**
     * Returns 1 until a login stores the video limit.
     */
    public static int getVideoMaxDuration(Context c) {

        return getPrefs(c).getInt(NoteUtils.JSON_VIDEO_MAX_DURATION, 1);

    }

    public static void setWelcomeScreenFlag(Context c, int value) {

        SharedPreferences.Editor editor = getPrefsEditor(c);

        editor.putInt(NoteUtils.WELCOME_SCREEN_FLAG, value);

        editor.commit();

        UoloLogger.info("NoteUtils", " setMaxTextLength " + value);
    }

    public static void setTrackNotificationFlag(Context c, int value) {

        SharedPreferences.Editor editor = getPrefsEditor(c);
        editor.putInt(TRACK_NOTIFICATION, value);
        editor.commit();
        UoloLogger.info("NoteUtils", " setTrackNotification " + value);
    }

    /**
     * Returns TRACK_NOTIFICATION_ON (1) until a login stores another value.
     */
    public static int getTrackNotificationFlag(Context c) {

        return getPrefs(c).getInt(TRACK_NOTIFICATION, TRACK_NOTIFICATION_ON);
    }

    public static void setSyncAlarmFrequency(Context c, int minute) {

        SharedPreferences.Editor editor = getPrefsEditor(c);

        editor.putInt(NoteUtils.SYNC_ALARM_FREQUENCY, minute);

        editor.commit();

        UoloLogger.info("NoteUtils", " setSyncAlarmFrequency " + minute);
    }

    public static void setChatbotEnabled(Context c, int value) {

        SharedPreferences.Editor editor = getPrefsEditor(c);

        editor.putInt(NoteUtils.JSON_CBOT, value);

        editor.commit();

        UoloLogger.info("NoteUtils", " setChatbotEnabled " + value);
    }

    /**
     * Only a stored 1 enables the chatbot; nothing stored gives 0 and therefore false.
     */
    public static boolean isChatbotEnabled(Context c) {

        return (getPrefs(c).getInt(NoteUtils.JSON_CBOT, 0) == 1);
    }

    public static void setChatbotUrl(Context c, String cbot_url) {

        SharedPreferences.Editor editor = getPrefsEditor(c);

        editor.putString(NoteUtils.JSON_CBOTURL, cbot_url);

        editor.commit();

        UoloLogger.info("NoteUtils", " setChatbotUrl " + cbot_url);
    }

    /**
     * Returns "" until a login stores cboturl.
     */
    public static String getChatbotUrl(Context c) {

        return getPrefs(c).getString(NoteUtils.JSON_CBOTURL, "");
    }

    /**
     * Returns SYNC_ALARM_FREQUENCY_MINUTES (30) until a login stores alarmfrequency.
     */
    public static int getSyncAlarmFrequency(Context c) {

        return getPrefs(c).getInt(NoteUtils.SYNC_ALARM_FREQUENCY, NoteUtils.SYNC_ALARM_FREQUENCY_MINUTES);

    }

    public static void setFuzeMessage(Context c, String fuzeMessage) {

        SharedPreferences.Editor editor = getPrefsEditor(c);
        editor.putString(NoteUtils.FUZE_MESSAGE, fuzeMessage);
        editor.commit();

        UoloLogger.info("NoteUtils", " setFuzeMessage " + fuzeMessage);
    }

    public static String getFuzeMessage(Context c) {

        return getPrefs(c).getString(NoteUtils.FUZE_MESSAGE, FUZE_MESSAGE_DEFAULT);

    }

    /**
     * Reads the stored count, adds one, commits and returns the new value, so the first call
     * returns 1.
     */
    public static int incrementStoryReminderCount(Context c) {

        SharedPreferences.Editor editor = getPrefsEditor(c);
        int count = getStoryReminderCount(c);
        count++;
        editor.putInt(STORY_NOTIFICATION_REMINDER_COUNT, count);
        editor.commit();
        return count;
    }

    public static int getStoryReminderCount(Context c) {

        return getPrefs(c).getInt(STORY_NOTIFICATION_REMINDER_COUNT, 0);

    }

    /**
     * Returns WELCOME_SCREEN_FLAG_ON (2) when nothing is stored, so the welcome screen counts as
     * enabled by default.
     */
    public static int getWelcomeScreenFlag(Context c) {

        return getPrefs(c).getInt(NoteUtils.WELCOME_SCREEN_FLAG, WELCOME_SCREEN_FLAG_ON);

    }

    /**
     * Stores only the signature's length; decodeLoginData passes 0 for an empty signature.
     */
    public static void setSmsSignatureLength(Context c, int signatureLength) {

        SharedPreferences.Editor editor = getPrefsEditor(c);

        editor.putInt(NoteUtils.SMS_SIGNATURE_LENGTH, signatureLength);

        editor.commit();

        UoloLogger.info("NoteUtils", " setSmsSignatureLength " + signatureLength);
    }

    /**
     * Returns 300 when no maximum has been stored.
     */
    public static int getMaxTextLength(Context c) {

        int maxTextNoteLength = getPrefs(c).getInt(NoteUtils.TEXT_NOTE_MAX_LENGTH, 300);

        UoloLogger.info("NoteUtils", " getMaxTextLength " + maxTextNoteLength);

        return maxTextNoteLength;
    }

    /**
     * Returns 0 when no signature length has been stored.
     */
    public static int getSmsSignatureLength(Context c) {

        int smsSignatureLength = getPrefs(c).getInt(NoteUtils.SMS_SIGNATURE_LENGTH, 0);

        UoloLogger.info("NoteUtils", " getSmsSignatureLength " + smsSignatureLength);

        return smsSignatureLength;
    }

    /**
     * Writes the same "token" key that updateLoginDetails(Context) writes and getToken reads, so
     * whichever runs last decides the token that later requests carry.
     */
    public static void updateToken(Context c, String token) {

        SharedPreferences.Editor editor = getPrefsEditor(c);

        editor.putString("token", token);
        editor.commit();
        UoloLogger.info("NoteUtils", "Updated token in sharedPrefs");
    }

    /**
     * Writes the same "usernamev3" key that updateLoginDetails(Context) writes.
     */
    public static void updateUserName(Context c, String userName) {

        SharedPreferences.Editor editor = getPrefsEditor(c);
        editor.putString("usernamev3", userName);
        editor.commit();
        UoloLogger.info("NoteUtils", "Updated username in sharedPrefs " + userName);
    }

    /**
     * Stores the flag that getIsUserSwipedAtLeastOnce reads.
     */
    public static void isUserSwipedAtLeastOnce(Context c, boolean b) {

        SharedPreferences.Editor editor = getPrefsEditor(c);
        editor.putBoolean(NoteUtils.IS_USER_SWIPED_AT_LEAST_ONCE, b);
        editor.commit();
        UoloLogger.info("NoteUtils", "Updated swiped in sharedPrefs " + b);
    }

    /**
     * Returns null until a login has been stored.
     */
    public static String getLoginId(Context c) {

        return getPrefs(c).getString("login_id", null);
    }

    public static boolean getIsUserSwipedAtLeastOnce(Context c) {

        return getPrefs(c).getBoolean(NoteUtils.IS_USER_SWIPED_AT_LEAST_ONCE, false);


    }

    /**
     * Returns null until a login has been stored.
     */
    public static String getDeviceUniqueId(Context c) {

        return getPrefs(c).getString("deviceuniqid", null);
    }

    public static String getFeedUnreadCount(Context context) {

        return getPrefs(context).getString(NoteUtils.FEED_UNREAD_COUNT, FEED_DEFAULT_COUNT);
    }

    public static String getCommunityUnreadCount(Context context) {

        return getPrefs(context).getString(NoteUtils.COMMUNITY_UNREAD_COUNT, FEED_DEFAULT_COUNT);
    }

    public static void setWelcomeScreenSetting(Context c, boolean value) {
        SharedPreferences.Editor editor = getPrefsEditor(c);
        editor.putBoolean(WELCOME_SCREEN_SETTINGS, value);
        editor.commit();
    }

    /**
     * Returns true when nothing has been stored.
     */
    public static boolean getWelcomeScreenSetting(Context c) {

        return getPrefs(c).getBoolean(WELCOME_SCREEN_SETTINGS, true);

    }

    public static void setFuzeNotificaiton(Context c, boolean value) {
        SharedPreferences.Editor editor = getPrefsEditor(c);
        editor.putBoolean(FUZE_NOTIFICAITON, value);
        editor.commit();
    }

    public static boolean getFuzeNotificaiton(Context c) {

        return getPrefs(c).getBoolean(FUZE_NOTIFICAITON, true);

    }

    public static void setCommunityNotification(Context c, boolean value) {
        SharedPreferences.Editor editor = getPrefsEditor(c);
        editor.putBoolean(COMMUNITY_NOTIFICAITON, value);
        editor.commit();
    }

    public static boolean getCommunityNotification(Context c) {

        return getPrefs(c).getBoolean(COMMUNITY_NOTIFICAITON, true);

    }

    /**
     * Returns 0 here, although updateLoginDetails(Context) writes the same key from the saved
     * details.
     */
    public static int getLoggingAllowedFlag(Context c) {

        return getPrefs(c).getInt(NoteUtils.JSON_LOGGING_ENABLED, 0);

    }

    /**
     * Returns null until a token is stored; the base requests then drop the token field.
     */
    public static String getToken(Context context) {

        return getPrefs(context).getString("token", null);
    }

    /**
     * Falls back to the stored user's username when the preference is absent, then writes the
     * result back. If no user or username is found, null is written. A null putString removes the
     * key, so every later call repeats the lookup.
     */
    public static String getUserName(Context context) {

        String userName = getPrefs(context).getString("usernamev3", null);

        if (userName == null) {

            String loggedInUserId = getLoggedInUserId(context);
            UserRepository userRepository = new UserRepository(context);
            User user = userRepository.getUserById(loggedInUserId);
            if (user != null) {
                userName = user.username;
            }
            updateUserName(context, userName);
        }

        return userName;
    }

    /**
     * Lists the file names, not full paths, in Constants.welcomeImagesDirectory. A path that is
     * not a directory gives an empty list. If list() returns null, the for-each throws and the
     * catch turns the whole result into null.
     */
    public static List<String> getWelcomeImages() {
        List<String> welcomeImages = new ArrayList<String>();

        try {
            File directory =
                    new File(Constants.welcomeImagesDirectory);

            if (directory.isDirectory()) {
                String[] files = directory.list();

                for (String file : files) {
                    welcomeImages.add(file);
                }
            }
        } catch (Exception e) {
            UoloLogger.info("NoteUtils", e.toString());
            welcomeImages = null;
        }

        return welcomeImages;
    }

    /**
     * Returns the stored type-1 rows whose image is not yet in the local welcome directory. A null
     * context gives null without touching the repository.
     */
    public static List<ExtraDetails> getExtraDetailsSplashScreens(Context context) {
        List<ExtraDetails> extraDetails = null;

        if (context == null) {
            UoloLogger.info("NoteUtils", "Context is Null");
            return extraDetails;
        }

        ExtraDetailRepository extraDetailRepository = new ExtraDetailRepository(context);

        extraDetails = extraDetailRepository.getExtraDetailsByType(1);

        List<String> welcomeImages = getWelcomeImages();

        Iterator it = extraDetails.iterator();

        // Drop splash screens whose image is already present locally
        while (it.hasNext()) {
            ExtraDetails e = (ExtraDetails) it.next();

            // The last path segment is compared with the local file names, so a value ending in
            // "splash/s1.png" matches a local "s1.png".
            String[] temps = e.value.split("/");

            // If getWelcomeImages returned null, contains throws here. That is logged for each row
            // and the row is kept, so every row comes back.
            try {
                UoloLogger.info("NoteUtils", welcomeImages.contains(temps[temps.length - 1]) + " " + welcomeImages + " " + temps[temps.length - 1]);
                if (welcomeImages.contains(temps[temps.length - 1])) {
                    it.remove();
                }
            } catch (Exception e1) {
                UoloLogger.error("NoteUtils", e1.toString());
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(context, e1, null).toString()));

            }
        }

        UoloLogger.info("NoteUtils", "Welcome Images Size: " + extraDetails.size());

        return extraDetails;

    }

    /**
     * Collects device details for a login request. The old and new gcm ids are sent as empty
     * strings when absent, rather than being omitted. On a JSONException the failure is reported
     * and the object built so far is returned.
     */
    public static JSONObject getDeviceInfoForLogin(Context context, User user) {
        JSONObject deviceinfo = new JSONObject();
        try {

            String deviceID = DeviceDetailsUtils.getDeviceId(context);
            String accountMail = DeviceDetailsUtils.getAccountEmail(context);
            String model = Build.MODEL;
            String build = Build.PRODUCT;
            String osVersion = Build.VERSION.RELEASE;
            String sdkVersion = Integer.toString(Build.VERSION.SDK_INT);

            deviceinfo.put(JSON_DEVICE_ID, deviceID);
            deviceinfo.put(JSON_MAIL_ID, accountMail);
            deviceinfo.put("osversion", osVersion);
            deviceinfo.put("model", model);
            deviceinfo.put("sdkversion", sdkVersion);
            deviceinfo.put("build", build);

            if (TextUtils.isEmpty(user.old_gcm_id)) {
                deviceinfo.put("oldid", "");
            } else {
                deviceinfo.put("oldid", user.old_gcm_id);
            }

            if (TextUtils.isEmpty(user.gcm_id)) {
                deviceinfo.put("newid", "");
            } else {
                deviceinfo.put("newid", user.gcm_id);
            }
            deviceinfo.put("type", JSON_TYPE_G);
            // A fixed app version number sent with every login.
            deviceinfo.put(JSON_ANDROID_APP_VERSION, 2185);


        } catch (JSONException e) {
            UoloLogger.error("NoteUtils", e.toString());
            Crashlytics.logException(new Exception(logExceptionOnCrashlytics(context, e, user.id).toString()));
        }
        return deviceinfo;
    }

    /**
     * Returns 1 for note_type 1 and 0 for every other type.
     */
    public static int isItQuickNote(int noteType) {
        return (noteType == 1 ? noteType : 0);
    }

    //Appends login id, device unique id and the current token to a request
    public static String putLoginParametersIfNotPresent(Context context, String postMessage) {
        // Fills login_id and deviceuniqid only when they are absent, but always makes the token
        // match the stored one. When the message already has a token and none is stored, compareTo
        // throws, and the original text comes back unchanged. Any other failure, such as
        // postMessage not being a JSON object, also returns the original text.
        String preMessage = postMessage;
        UoloLogger.info("NoteUtils", "trying to put loginDetails - preMessage:" + postMessage);

        try {

            JSONObject json = new JSONObject(postMessage);

            if (!json.has(NoteUtils.JSON_LOGIN_ID)) {
                UoloLogger.info("NoteUtils", "LOGIN_ID is not found" + " LoginId:" + NoteUtils.getLoginId(context));
                json.put(NoteUtils.JSON_LOGIN_ID, NoteUtils.getLoginId(context));
            } else {
                UoloLogger.info("NoteUtils", "LOGIN_ID is present " + json.getString(NoteUtils.JSON_LOGIN_ID));
            }


            if (!json.has(NoteUtils.JSON_DEVICE_UNIQUE_ID)) {
                UoloLogger.info("NoteUtils", "JSON_DEVICE_UNIQUE_ID is not found" + " JSON_DEVICE_UNIQUE_ID:" + NoteUtils.getDeviceUniqueId(context));
                json.put(NoteUtils.JSON_DEVICE_UNIQUE_ID, NoteUtils.getDeviceUniqueId(context));
            } else {
                UoloLogger.info("NoteUtils", "JSON_DEVICE_UNIQUE_ID is present " + json.getString(NoteUtils.JSON_DEVICE_UNIQUE_ID));
            }

            String token = NoteUtils.getToken(context);
            if (json.has(NoteUtils.JSON_TOKEN)) {
                if (token.compareTo(json.getString(NoteUtils.JSON_TOKEN)) != 0)
                    json.put(NoteUtils.JSON_TOKEN, token);
            } else
                json.put(NoteUtils.JSON_TOKEN, token);

            postMessage = json.toString();

            UoloLogger.info("NoteUtils", "trying to put loginDetails - postMessage:" + postMessage);
            return postMessage;

        } catch (Exception e) {
            UoloLogger.info("RequestObject", e.toString());
        }

        return preMessage;

    }

    /**
     * Returns null when no app installs are stored or when building fails. The data is the Gson
     * JSON of the stored list as one string, not a nested array.
     */
    public static JSONObject getAppInstallsRequest(User user, Context context) {

        JSONObject object = null;
        try {
            JSONObject baseRequest = NoteUtils.getBaseRequest(user, context);
            baseRequest.put(JSON_REQUEST, JSON_APP_INSTALLS_DATA);
            AppInstallsRepository appInstallsRepository = new AppInstallsRepository(context);
            List<AppInstalls> list = appInstallsRepository.getAll();
            if (list != null && list.size() != 0) {
                baseRequest.put(JSON_DATA, new JSONArray(new Gson().toJson(list)).toString());
                UoloLogger.info("NoteUtils", "AppInstallRequest :: " + baseRequest.toString());
                object = baseRequest;
            }
        } catch (Exception e) {
            Crashlytics.logException(new Exception(logExceptionOnCrashlytics(context, new Exception("AppInstall Request Failed :: " + e.toString()), null).toString()));

        }
        return object;
    }

    /**
     * Sends the installed state of each listed package under the same request name as
     * getAppInstallsRequest. On failure it returns an empty object, not null.
     */
    public static JSONObject getPackageInstallsRequest(User user, Context context, String packagenames) {
        JSONObject packageObject;
        try {
            packageObject = NoteUtils.getBaseRequest(user, context);
            packageObject.put(JSON_REQUEST, JSON_APP_INSTALLS_DATA);
            packageObject.put(JSON_DATA, packageInstallData(packagenames, context));
            UoloLogger.info("NoteUtils", "getPackageInstallsRequest :: " + packageObject.toString());
        } catch (Exception e) {
            Crashlytics.logException(new Exception(logExceptionOnCrashlytics(context, new Exception("AppInstall Request Failed :: " + e.toString()), null).toString()));
            packageObject = new JSONObject();
        }
        return packageObject;
    }

    /**
     * Builds a ping request only when the given JSON carries an eventid and returns null
     * otherwise. On failure it returns an empty object.
     */
    public static JSONObject getPingRequest(User user, Context context, JSONObject json) {
        JSONObject object = null;
        try {
            UoloLogger.info("NoteUtilsPING Response", json.toString());
            if (json.has(JSON_EVENT_ID)) {
                object = NoteUtils.getBaseRequest(user, context);
                object.put(JSON_REQUEST, JSON_REQUEST_PING);
                object.put(JSON_DATA, json);
                UoloLogger.info("NoteUtils", "getPingRequest :: " + object.toString());
            }
        } catch (Exception e) {
            Crashlytics.logException(new Exception(logExceptionOnCrashlytics(context, new Exception("Ping Request Failed :: " + e.toString()), null).toString()));
            object = new JSONObject();
        }
        return object;
    }

    /**
     * True when the package manager knows the package; only NameNotFoundException is turned into
     * false.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Splits the comma list and trims each name, so "pkg.one, pkg.two" gives two entries of the
     * form {"packagename":"pkg.one","installed":true}. On any failure the string "{}" is returned,
     * an object rather than an array.
     */
    public static String packageInstallData(String packageNames, Context context) {
        String result;
        try {
            JSONArray jsonArray = new JSONArray();
            String packagenames[] = packageNames.split(",");
            int i = 0;
            for (String eachPackage : packagenames) {
                jsonArray.put(i++,
                        new JSONObject().put(PACKAGE_NAME, eachPackage.trim()).put(PACKAGE_INSTALLED, isPackageInstalled(eachPackage.trim(), context)));
            }
            UoloLogger.info("NoteUtils", "Packages Install status " + jsonArray.toString());
            result = jsonArray.toString();
        } catch (Exception e) {
            Crashlytics.logException(new Exception(logExceptionOnCrashlytics(context, e, null).toString()));
            result = new JSONObject().toString();
        }
        return result;
    }

    /**
     * The same scan for the video module ("51"); a null user gives false.
     */
    public static boolean isVideosEnabled(User user) {
        boolean isVideoEnabled = false;
        if (user == null) {
            UoloLogger.error("NoteUtils", " isPaymentsEnabled : mUser is Null");
        } else {

            String modules = user.modules;

            if (!TextUtils.isEmpty(modules)) {
                try {

                    JSONArray jsonArray = new JSONArray(modules);

                    if (jsonArray.length() == 0) {
                        return isVideoEnabled;
                    } else {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String module_id = jsonArray.getJSONObject(i).getString(JSON_MODULE_ID);
                            if (module_id.equals(MODULE_VIDEO)) {
                                isVideoEnabled = true;
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    UoloLogger.error("NoteUtils", e.toString());
                    Crashlytics.logException(new Exception(logExceptionOnCrashlytics(null, e, user.id).toString()));
                }
            }
        }
        return isVideoEnabled;
    }

    /**
     * Direction codes other than animateLeftDirection and animateRightDirection leave the view
     * untouched.
     */
    public static void animateView(final View rootView, int type) {
        if (type == animateLeftDirection) {
            animateLeft(rootView);
        } else if (type == animateRightDirection) {
            animateRight(rootView);
        }
    }

    /**
     * Cancelling first stops a running animation from fighting the new start values. The view then
     * starts 100 pixels to the right and fully transparent, and slides to its place while fading
     * in over 500 ms.
     */
    public static void animateRight(final View view) {
        view.animate().cancel();
        view.setTranslationX(100);
        view.setAlpha(0);
        view.animate().alpha(1).translationX(0).setDuration(500);
    }

    /**
     * The mirror of animateRight: the view starts 100 pixels to the left.
     */
    public static void animateLeft(final View view) {
        view.animate().cancel();
        view.setTranslationX(-100);
        view.setAlpha(0);
        view.animate().alpha(1).translationX(0).setDuration(500);
    }

    /**
     * Returns "mp4" only when the URI text ends with "mp4", and "" for everything else.
     */
    public static String getMimeType(Uri uri) {
        String mimeType = "";
        if (uri.toString().endsWith("mp4")) {
            mimeType = "mp4";
        }
        return mimeType;
    }

    public static void setSyncFlag(Context c, boolean b) {
        SharedPreferences.Editor editor = getPrefsEditor(c);


        editor.putBoolean(SYNCH_ME_FLAG, b);

        editor.commit();

        UoloLogger.info("NoteUtils", "s " + b);
    }

    /**
     * Timestamps are stored as the strings given; the matching getters return null when nothing is
     * stored.
     */
    public static void setLastTimeSyncFlag(Context c, String lastSyncTS) {
        SharedPreferences.Editor editor = getPrefsEditor(c);

        editor.putString(NoteUtils.JSON_SYNC_TS, lastSyncTS);

        editor.commit();

        UoloLogger.info("NoteUtils", " set last sync timeStamp " + lastSyncTS);
    }

    public static void setLastTimeSyncUser(Context c, String ts_us) {
        SharedPreferences.Editor editor = getPrefsEditor(c);

        editor.putString(NoteUtils.JSON_SYNC_USER, ts_us);

        editor.commit();

        UoloLogger.info("NoteUtils", " set last sync timeStamp " + ts_us);
    }

    public static void setLastTimeSyncGroup(Context c, String ts_grp) {
        SharedPreferences.Editor editor = getPrefsEditor(c);

        editor.putString(NoteUtils.JSON_SYNC_GROUP, ts_grp);

        editor.commit();

        UoloLogger.info("NoteUtils", " set last sync timeStamp " + ts_grp);
    }

    /**
     * Returns false until setSyncFlag stores true.
     */
    public static boolean getSyncFlag(Context c) {

        boolean flag = getPrefs(c).getBoolean(NoteUtils.SYNCH_ME_FLAG, false);

        UoloLogger.info("NoteUtils", "fetch login details flag is " + flag);
        return flag;
    }

    public static String getLastTimeSyncNotes(Context c) {

        String lastTimeSyncNotes = getPrefs(c).getString(NoteUtils.JSON_SYNC_TS, null);
        UoloLogger.info("NoteUtils", " get last sync timeStamp " + lastTimeSyncNotes);
        return lastTimeSyncNotes;
    }

    public static String getLastTimeSyncUser(Context c) {

        String lastTimeSyncNotesUser = getPrefs(c).getString(NoteUtils.JSON_SYNC_USER, null);
        UoloLogger.info("NoteUtils", " get last sync timeStamp " + lastTimeSyncNotesUser);
        return lastTimeSyncNotesUser;
    }

    public static String getLastTimeSyncGroup(Context c) {

        String lastTimeSyncGroup = getPrefs(c).getString(NoteUtils.JSON_SYNC_GROUP, null);
        UoloLogger.info("NoteUtils", " get last sync timeStamp " + lastTimeSyncGroup);
        return lastTimeSyncGroup;
    }

    /**
     * Returns 30 when no duration has been stored.
     */
    public static int getVoiceNoteDuration(Context c) {

        int voiceNoteDuration = getPrefs(c).getInt(NoteUtils.JSON_VOICE_NOTE_DURATION, 30);

        UoloLogger.info("NoteUtils", "fetch voice flag duration " + voiceNoteDuration);
        return voiceNoteDuration;
    }

    /**
     * A key written by one storeString overload must be read with the matching getStoredString
     * overload. SharedPreferences throws ClassCastException when the stored type differs.
     */
    public static void storeString(Context c, String key, String data) {
        SharedPreferences.Editor editor = getPrefsEditor(c);

        editor.putString(key, data);
        editor.commit();
        UoloLogger.info("NoteUtils", " Strored in SharedPreferences" + key + " - " + data);
    }

    public static String getStoredString(Context c, String key, String defaultData) {

        String data = getPrefs(c).getString(key, defaultData);

        UoloLogger.info("NoteUtils", "Getting from SharedPrefences " + key + " - " + data);
        return data;
    }

    /**
     * Stores a long under the key despite the method name; read it back with the long
     * getStoredString.
     */
    public static void storeString(Context c, String key, long data) {
        SharedPreferences.Editor editor = getPrefsEditor(c);

        editor.putLong(key, data);
        editor.commit();
        UoloLogger.info("NoteUtils", " Strored in SharedPreferences" + key + " - " + data);
    }

    public static long getStoredString(Context c, String key, long defaultData) {

        long data = getPrefs(c).getLong(key, defaultData);

        UoloLogger.info("NoteUtils", "Getting from SharedPrefences " + key + " - " + data);
        return data;
    }

    /**
     * Defaults to 1 and never returns 0: a stored 0 is turned into 1.
     */
    public static int getPdfMaxSize(Context c) {

        int PDFmaxSize = c.getSharedPreferences("app_pref", Context.MODE_PRIVATE).getInt(JSON_PDF_MAX_SIZE, 1);

        if (PDFmaxSize == 0)
            PDFmaxSize += 1;

        UoloLogger.info("NoteUtils", "fetch pdf max size " + PDFmaxSize);
        return PDFmaxSize;
    }

    /**
     * Formats seconds as mm:ss. 75 gives "01:15" and 600 gives "10:00". With units, a leading "00"
     * adds " sec" and anything else adds " min", so 45 gives "00:45 sec" and 75 gives "01:15 min".
     * Minutes above 99 simply get more digits.
     */
    public static String getDisplayableTime(int duration, boolean unit_needed) {

        int minute = duration / 60;
        int second = duration % 60;
        second = second > 60 ? 60 : second;

        String time;
        if (minute == 0) {
            time = "00:";
            time += (second > 9 ? second : ("0" + second));

        } else {
            time = "";
            time += minute > 9 ? minute + ":" : "0" + minute + ":";
            time += second > 9 ? second + "" : "0" + second;

        }

        if (unit_needed) {
            if (time.charAt(0) == time.charAt(1) && time.charAt(1) == '0')
                time += " sec";
            else
                time += " min";
        }
        return time;
    }

    /**
     * Posts a screen event with the second argument 2, while sendEventHit uses 1. A failure to
     * post is sent to Crashlytics and never reaches the caller.
     */
    public static void sendScreenHit(String screen) {
        try {
            EventBus.getDefault().post(new AnalyticsEvent(screen, 2));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Posts an analytics event tagged with the logged-in user id from app_pref. Failures are
     * reported and logged but not rethrown.
     */
    public static void sendEventHit(String category, String type, String action, String details, Context context) {
        try {
            EventBus.getDefault().post(new AnalyticsEvent(category, type, action, details, NoteUtils.getLoggedInUserId(context), 1));
        } catch (Exception e) {
            Crashlytics.logException(e);
            UoloLogger.info("NoteUtils", e.toString());
        }
    }

    /**
     * Returns the full printStackTrace text. If writing it fails, it falls back to the short
     * descriptions of both throwables.
     */
    public static String getStackTrace(final Exception eIn) {
        try {
            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw, true);
            eIn.printStackTrace(pw);
            return sw.getBuffer().toString();
        } catch (Exception de) {
            return de.toString() + " - " + eIn.toString();
        } catch (Error de) {
            return de.toString() + " - " + eIn.toString();
        }
    }

    /**
     * The same as the Exception overload, for an Error.
     */
    public static String getStackTrace(Error error) {
        try {
            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw, true);
            error.printStackTrace(pw);
            return sw.getBuffer().toString();
        } catch (Exception de) {
            return de.toString() + " - " + error.toString();
        } catch (Error de) {
            return de.toString() + " - " + error.toString();
        }
    }

    /**
     * Builds and returns, without sending, an Exception whose message joins the device unique id,
     * the login id (both empty when context is null), the full stack trace and data, or "No Data"
     * when data is empty. If building fails, the original exception is returned.
     */
    public static Exception logExceptionOnCrashlytics(Context context, Exception e, String data) {
        try {
            String deviceUniqueid = context==null?"":NoteUtils.getDeviceUniqueId(context);
            String loginId = context==null?"":NoteUtils.getLoginId(context);
            String strPrint = NoteUtils.getStackTrace(e);
            String info = "DeviceUniqueId - " + deviceUniqueid + "\n" + "LoginId - " + loginId+"\n"+strPrint+"\n"+(TextUtils.isEmpty(data)?"No Data":data);
            return new Exception(info);
        } catch (Exception e1) {
            return e;
        }
    }

    /**
     * The same message built for an Error. If building fails, the result joins both stack traces.
     */
    public static Exception logExceptionOnCrashlytics(Context context, Error e, String data) {
        try {
            String deviceUniqueid = context==null?"":NoteUtils.getDeviceUniqueId(context);
            String loginId = context==null?"":NoteUtils.getLoginId(context);
            String strPrint = NoteUtils.getStackTrace(e);
            String info = "DeviceUniqueId - " + deviceUniqueid + "\n" + "LoginId - " + loginId+"\n"+strPrint+"\n"+(TextUtils.isEmpty(data)?"No Data":data);
            return new Exception(info);
        } catch (Exception e1) {
            String strPrint = NoteUtils.getStackTrace(e);
            return new Exception(strPrint + " " + NoteUtils.getStackTrace(e1));
        }
    }

    /**
     * Stores the message, or "" when it is empty, as the note's error, sets retry_count to 4 and
     * saves the note. A missing note is only logged, and any exception is reported, never thrown.
     */
    public static void markNoteAsFailed(NoteRepository noteRepository, String local_id, String message) {
        try {
            Note note = noteRepository.getNote(local_id);

            if (note != null) {
                if (!TextUtils.isEmpty(message)) {
                    note.errormessage = message;
                } else {
                    note.errormessage = "";
                }

                note.retry_count = 4;
                noteRepository.updateNote(note);
            } else {
                UoloLogger.error("NoteUtils", "Note is null " + local_id);
            }
        } catch (Exception e) {
            UoloLogger.error("NoteUtils", e.toString());
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(null, e,null).toString()));
        }
    }

    /**
     * Returns the parsed long, or -1 for anything Long.parseLong rejects, so "1500" gives 1500 and
     * "abc" gives -1.
     */
    public static long isNumber(String s) {
        try {
            long aLong = Long.parseLong(s);
            return aLong;
        } catch (Exception e) {
            UoloLogger.info("NoteUtils", e.toString());
        }

        return -1;
    }

    /**
     * Returns null for notes other than type 9, and on a JSON failure. A message that Gson cannot
     * parse throws before the try. The status is capped with Math.min at QUIZ_COMPLETED.
     * correctoption is sent only when the question has answers, and uses the first correct option
     * of the first answer.
     */
    public static JSONObject getQuizDataToUpload(Note note) {
        if (note.note_type == 9) {
            Gson gson = new Gson();
            Quiz quiz = gson.fromJson(note.message, Quiz.class);
            UoloLogger.info("NoteUtils", note.message);
            try {
                JSONObject quizDataUpload = new JSONObject();

                quizDataUpload.put(JSON_ID, note.id);
                quizDataUpload.put(QUIZ_ID, quiz.getId());
                quizDataUpload.put(QUIZ_HITS, quiz.getHits());

                quizDataUpload.put(QUIZ_REMAINING_TIME, quiz.getRemainingtime());
                // The quiz's local update time is sent under the lastupdatedserverat key.
                quizDataUpload.put(QUIZ_TS, quiz.getLastupdatedat());
                quizDataUpload.put(QUIZ_SUBMIT_STATUS, Math.min(Quiz.QUIZ_COMPLETED, quiz.getQuizstatus()));

                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < quiz.getQuestioncount(); i++) {
                    JSONObject questionJSON = new JSONObject();
                    UoloLogger.info("NoteUtils", String.valueOf(quiz.getQuestions().get(i).getSelectedoption()));
                    questionJSON.put(QUESTION_ID, quiz.getQuestion(i).getId());
                    questionJSON.put(SELECTED_OPTION, quiz.getQuestion(i).getSelectedoption());
                    if (quiz.getQuestion(i).getAnswer() != null && quiz.getQuestion(i).getAnswer().length > 0) {
                        questionJSON.put(CORRECT_OPTION, quiz.getQuestion(i).getAnswer()[0].getCorrectoption()[0]);
                    }

                    questionJSON.put(QUESTION_HIT, quiz.getQuestion(i).getHits());
                    questionJSON.put(QUESTION_TIME_TAKEN, quiz.getQuestion(i).getTimetaken());

                    jsonArray.put(questionJSON);
                }

                quizDataUpload.put(QUESTIONS_INFO, jsonArray);

                UoloLogger.info("NoteUtils", quizDataUpload.toString());
                return quizDataUpload;
            } catch (JSONException e) {
                UoloLogger.info("NoteUtils", e.toString());
                Crashlytics.logException(e);
            }
        }
        return null;
    }

    /**
     * Posts a QuizServiceStartEvent carrying a submit request only when the local update time is
     * newer than the last server update. Server 1000 and local 1500 post the event; equal times
     * post nothing. The request's id and message both hold the note's server id.
     */
    public static void throwQuizUpdate(Note note, Context context) {
        if (note.note_type == 9) {

            Gson gson = new Gson();
            Quiz quiz = gson.fromJson(note.message, Quiz.class);

            if (quiz.getLastupdatedserverat() < quiz.getLastupdatedat()) {

                Date serverDate = new Date(quiz.getLastupdatedserverat());
                Date lastDate = new Date(quiz.getLastupdatedat());

                UoloLogger.info("NoteUtils", "serverDate :: " + serverDate.toString());
                UoloLogger.info("NoteUtils", "lastDate :: " + lastDate.toString());
                UoloLogger.info("NoteUtils", "update quiznote is called " + note.id);

                ServerRequest serverRequest = new ServerRequest();
                serverRequest.id = note.id;
                serverRequest.request = NoteUtils.SUBMIT_QUIZ_REQUEST;
                serverRequest.message = note.id;
                UoloLogger.info("NoteUtils", "posted quizrequest " + note.id);
                EventBus.getDefault().post(new QuizServiceStartEvent(new QuizUploaderObject(serverRequest, context)));

            }
        }
    }

    /**
     * Logs the remaining time, type and status of a quiz.
     */
    public static void printQuiz(Quiz quiz) {
        UoloLogger.info("NoteUtils", "quizData remainingtime " + quiz.getRemainingtime());
        UoloLogger.info("NoteUtils", "quizData quiztype " + quiz.getQuiztype());
        UoloLogger.info("NoteUtils", "quizData quizstatus " + quiz.getQuizstatus());
    }

    /**
     * Turns elapsed minutes into a label. 0 to 4 gives "Just Now". 5 to 59 gives "N mins ago". 60
     * to 1439 gives whole hours, so 150 minutes shows "2 hrs ago". 1440 to 2879 gives "Yesterday".
     * Anything older shows "d-MMM, H:mm". A null date gives "Long Ago".
     */
    public static String getChatDisplayableTime(Date targetTimeStamp) {
        String targetText = "Long Ago";
        if (targetTimeStamp != null) {
            long minuteDiff = DateUtils.elapsedSince(targetTimeStamp, TimeUnit.MINUTES);
            if (minuteDiff < 5) {
                targetText = "Just Now";
            } else if (minuteDiff >= 5 && minuteDiff < 60) {
                targetText = String.valueOf(minuteDiff) + " mins ago";
            } else if (minuteDiff >= 60 && minuteDiff < 1440) {
                targetText = String.valueOf(minuteDiff / 60) + " hrs ago";
            } else if (minuteDiff >= 1440 && minuteDiff < 2880) {
                targetText = "Yesterday";
            } else {
                targetText = DateUtils.formatDate(targetTimeStamp, "d-MMM") + ", " + DateUtils.formatDate(targetTimeStamp, "H:mm");
            }
        }

        return targetText;
    }

    /**
     * Reads a date in yyyy-MM-dd form and prints it as d-MMM, yyyy. Any parse or format failure
     * gives "---".
     */
    public static String getDisplayableDOB(String targetDate) {
        UoloLogger.info("NoteUtils", targetDate);
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");

        String finalValue = "---";

        try {
            finalValue = DateUtils.formatDate(inputFormat.parse(targetDate), "d-MMM, yyyy");
        } catch (Exception e) {
            UoloLogger.info("NoteUtils", e.toString());
        }

        return finalValue;
    }

    /**
     * Parses the same yyyy-MM-dd form into a Date; a failure is logged and gives null.
     */
    public static Date getDateFromDOB(String targetDate) {
        UoloLogger.info("StudentProfile", targetDate);
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");

        Date returnDate = null;
        try {
            returnDate = inputFormat.parse(targetDate);
        } catch (Exception e) {
            UoloLogger.info("NoteUtils", e.toString());
        }
        UoloLogger.info("StudentProfile", String.valueOf(returnDate));
        return returnDate;
    }

    /**
     * TextUtils.split keeps the empty piece after a trailing comma, so "3,4," also yields "", and
     * the emptiness check keeps it out of the set. Duplicates collapse, and order is not kept.
     */
    public static Set<String> getListOfIds(String groups) {
        String[] gs = TextUtils.split(groups, ",");
        Set<String> savedGroups = new HashSet<>();
        for (String group_id:gs) {
            if (group_id != null && !group_id.isEmpty())
            savedGroups.add(group_id);
        }
        return savedGroups;
    }

    /**
     * A channel keeps its nomsgtext flag only when it was already set and no note of that channel
     * is dated before now. Every other channel is written back with the flag cleared. Every
     * channel is saved, whether or not it changed.
     */
    public static void markEmptyChannels(Context c) {
        ChannelRepository channelRepository = new ChannelRepository(c);
        NoteRepository noteRepository = new NoteRepository(c);
        List<Channel> channels = channelRepository.getAllChannels();
        for (Channel ch:channels) {
            if (ch.nomsgtext && (noteRepository.countNoteIdsBefore(ch.id,new Date()) == 0)) {
                ch.nomsgtext = true;
            } else {
                ch.nomsgtext = false;
            }
            channelRepository.updateChannel(ch);
        }
    }

    /**
     * The user id last sent to CleverTap as the profile identity; "" when none was sent.
     */
    public static String getCleverTapUserId(Context c) {
        return getPrefs(c).getString(CLEVERTAP_USER_ID, "");
    }

    /**
     * Stores the value that getCleverTapUserId returns.
     */
    public static void setCleverTapUserId(Context c, String userId) {
        SharedPreferences.Editor editor = getPrefsEditor(c);
        editor.putString(CLEVERTAP_USER_ID, userId);
        commitEditor(editor);
    }

    /**
     * The logged-in user's mobile number; "" when there is no stored user or number.
     */
    public static String getMobileNo(Context c) {
        // A missing logged-in id is passed to getUserById as null.
        User user = new UserRepository(c).getUserById(getLoggedInUserId(c));
        if (user == null || user.mobile1 == null) {
            return "";
        }
        return user.mobile1;
    }

    /**
     * Hands the decoded users to the CleverTap helper, which is created or fetched for the given
     * context.
     */
    public static void pushCleverTapProfile(Context c, List<User> users) {
        CleverTapAnalyticsHelper.getInstance(c).pushUserProfile(c, users);
    }

    /**
     * The code of the logged-in user's school (the "code" of its division info); "" when unknown.
     */
    public static String getSchoolCode(Context c) {
        User user = new UserRepository(c).getUserById(getLoggedInUserId(c));
        if (user == null || TextUtils.isEmpty(user.div_info)) {
            return "";
        }
        // A malformed divinfo is logged and gives "" rather than throwing.
        try {
            return new JSONObject(user.div_info).optString("code", "");
        } catch (JSONException e) {
            UoloLogger.logException("NoteUtils", "JSONException", e);
            return "";
        }
    }

    /**
     * Returns the same value as getSchoolCode.
     */
    public static String getSchoolCodeProfile(Context c) {
        return getSchoolCode(c);
    }
}
