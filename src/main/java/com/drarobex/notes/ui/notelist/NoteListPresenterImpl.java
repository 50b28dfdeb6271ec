/*
 * Drives the main note-list screen. It resolves the signed-in user from the launch arguments or
 * the "app_pref" store, loads that user on a worker thread, and pushes tabs, title, drawer,
 * profile icon and hints to NoteListView through a Handler bound to the thread that ran onCreate.
 * Calls must come in order: the constructor sets the search date range, and onCreate builds the
 * repositories, adapters and handler that most other methods read. refreshOnResume then registers
 * the presenter on the default EventBus, so the onEvent methods receive socket, feed, group and
 * community events. Logout, update prompts, group creation and exit, and a debounced note and
 * channel search with a from/to date filter also run through this presenter.
 */
package com.drarobex.notes.ui.notelist;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.DatePicker;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.veldeto.smartparent.utils.DateUtils;
import com.drarobex.notes.App;
import com.drarobex.notes.backgroundtasks.PeriodicJobsUtil;
import com.drarobex.notes.commons.R;
import com.drarobex.notes.commons.communication.MainUserChanged;
import com.drarobex.notes.commons.database.Data.ChannelRepository;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.Data.StudentRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.communication.IncomingNoteEvent;
import com.drarobex.notes.commons.database.model.Channel;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.Student;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.database.noteobject.NoteObjectInterface;
import com.drarobex.notes.commons.database.user.UserObject;
import com.drarobex.notes.commons.utils.Constants;
import com.drarobex.notes.commons.utils.DeviceDetailsUtils;
import com.drarobex.notes.commons.utils.DisplayUtils;
import com.drarobex.notes.commons.utils.GCMUtils;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.NotesAPI;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.utils.UpdateChangesUtils;
import com.drarobex.notes.commons.utils.ValidationUtils;
import com.drarobex.notes.commons.utils.WebSocketRequestEvent;
import com.drarobex.notes.communication.AppUpGradeEvent;
import com.drarobex.notes.communication.FeedEvent;
import com.drarobex.notes.communication.UpdateRequestEvent;
import com.drarobex.notes.communication.WebSocketResponseEvent;
import com.drarobex.notes.community.events.CommunityEvent;
import com.drarobex.notes.localNotification.NewNoteNotifDeleteHandler;
import com.drarobex.notes.ui.contactslist.ContactsEvent;
import com.drarobex.notes.ui.createnote.CreateAttachmentActivity;
import com.drarobex.notes.ui.createnote.CreateImageNoteActivity;
import com.drarobex.notes.ui.createnote.CreateNoteActivity;
import com.drarobex.notes.ui.createnote.CreateRSVPNoteActivity;
import com.drarobex.notes.ui.notedetail.NoteDetailsActivity;
import com.drarobex.notes.ui.notelist.grouplist.GroupListEvent;
import com.drarobex.notes.ui.notessearch.adapters.NoteSearchChannelAdapter;
import com.drarobex.notes.ui.notessearch.adapters.NoteSearchNoteAdapter;
import com.drarobex.notes.utils.AppNoteUtils;
import com.drarobex.notes.utils.FTUEPrefUtils;
import com.drarobex.notes.utils.LetterTileProvider;
import com.drarobex.notes.utils.TypefaceUtils;
import com.drarobex.notes.utils.UpdateAppUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.android.MainThreadExecutor;
import retrofit.client.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Presenter for notelist screen
 */
public class NoteListPresenterImpl implements NoteListPresenter, NoteSearchChannelAdapter.Listener, NoteSearchNoteAdapter.Listener {

    /**
     * Supplies the preference stores, repositories, resources and dialogs; fixed at construction.
     */
    private final Context context;
    private GCMUtils gcmUtils;
    private UserObject userObject;
    /**
     * Database row of the signed-in user. It is reassigned from onCreate, the loading and reload
     * threads, reloadUser and refreshOnResume, so a reader on the UI thread may see a value that
     * another thread has just replaced.
     */
    public User user;
    private Drawable profileDrawable;
    String userId;
    /**
     * Parsed from the user object's role string by loadUserInBackground. It stays -1 when that
     * string is missing or not an integer, which makes getJoinGroupLabel return an empty label and
     * resetUi do nothing.
     */
    private int roleId = -1;
    private NoteListView view;
    private UserRepository userRepository;
    private Handler handler;
    private EventBus eventBus;
    /**
     * Set just before the logout request is sent and cleared by either callback branch or by a
     * thrown exception, so a second logout while a request is out only logs.
     */
    private boolean logoutInProgress = false;
    /**
     * Compared with the "requestid" of device-detail socket responses in
     * onEvent(WebSocketResponseEvent); a match completes the logout locally.
     */
    private String gcmRequestId;
    private RestAdapter restAdapter;
    private NotesAPI notesApi;
    private ExecutorService executor;
    private SharedPreferences prefs;
    /**
     * True until the first reloadData call, which only clears it. The first refresh requested
     * through loadData or onResume is therefore a no-op.
     */
    private boolean skipInitRefresh = true;
    /**
     * Holds 0 or 1 and is exposed through getItemCount. loadUserInBackground only raises it to 1;
     * updateFeatureFlags sets it either way.
     */
    private int smartParentFlag = 0;
    /**
     * Holds 0 or 1 and is exposed through getSelectedCount, set in the same two places as
     * smartParentFlag.
     */
    private int paymentsFlag = 0;

    /**
     * Set by checkKnitTab when the screen was launched for the Knit tile; returned by
     * onBackPressed.
     */
    private boolean knitTab = false;
    private boolean searchPending=false;
    /**
     * Raised once an admin with no division is found. It is then passed to the join-group and
     * channel screens and the go-to-group dialog, and makes onNewIntent clear the create-group
     * tooltip.
     */
    private boolean forceCreateGroup=false;
    private boolean fromLogin = false;
    /**
     * Launch arguments handed back to the view through getTitle, getSubtitle and getCurrentTab.
     * They default to "", "" and -1 when the bundle or key is absent.
     */
    public String storyId = "";
    public String url = "";
    public int notificationId = -1;

    /**
     * Create a new note list presenter
     *
     * @param view view for the notelist
     */
    public NoteListPresenterImpl(NoteListView view, Context context, Bundle args) {
        this.context = context;
        this.view = view;

        UoloLogger.debug("NoteListPresenterImpl", "is Bundle null : " + (args == null));

        // Every launch extra is optional; a null bundle leaves all four defaults in place.
        if (args != null) {
            fromLogin = args.getBoolean("from_login", false);
            storyId = args.getString("storyid", "");
            url = args.getString("url", "");
            notificationId = args .getInt("notificationid",-1);
        }
        UoloLogger.debug("NoteListPresenterImpl", "from_login : " + fromLogin);
        UoloLogger.debug("NoteListPresenterImpl", "storyid : " + storyId);
        // The search range starts as today and the 15 days before it. The month passed in is the
        // current month minus one, the same zero-based form the date pickers later hand to
        // DateUtils.getDate.
        toDate = DateUtils.getDate(DateUtils.getCurrentYear(), DateUtils.getCurrentMonth() - 1,
                DateUtils.getCurrentDay());
        fromDate = DateUtils.minusDays(toDate, 15);
    }

    @Override
    public void onCreate(Bundle args) {
        // The launch bundle reaches the notification handler before any user state is loaded.
        NewNoteNotifDeleteHandler.handleNoteClick(context, args);

        userRepository = new UserRepository(context);
        if (args != null) {
            // An id passed in the arguments takes priority; the stored "logged_in_user" is read
            // only when it is null or empty.
            userId = args.getString("user_id");
        }

        // Created here, so it posts to the looper of the thread calling onCreate. The worker
        // threads below use it for every view call they make.
        handler = new Handler();

        // Folder creation must succeed first. On failure the error is logged, a toast is shown and
        // the screen restarts at the splash, and none of the repositories, adapters or threads
        // below are created.
        try {
            createAppFolders();
        } catch (RuntimeException e) {
            UoloLogger.logException("NoteListPresenterImpl", "RunTimeException", e);

            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));

            Toast.makeText(context, "Unable To Create Folders", Toast.LENGTH_LONG).show();

            view.restartSplash();
            return;
        }

        prefs = context.getSharedPreferences("app_pref",
                Context.MODE_PRIVATE);
        // Falls back to the stored id when the arguments carried none; a null result sends the
        // view back to the splash.
        if (TextUtils.isEmpty(userId)) {
            UoloLogger.debug("NoteListPresenterImpl",
                    "useriD-1 " + userId);
            userId = prefs.getString("logged_in_user", null);
        }

        if (userId == null || userId.isEmpty()) {
            view.restartSplash();
        } else {
            user = userRepository.getUserById(userId);

            // The id from the arguments may have no row. In that case the lookup is retried once
            // with the id stored in preferences, which can still yield null; loadUserInBackground
            // then sends the view to login.
            if (user == null) {
                prefs = context
                        .getSharedPreferences("app_pref",
                                Context.MODE_PRIVATE);
                UoloLogger.debug("NoteListPresenterImpl",
                        "useriD-1 " + userId);
                userId = prefs.getString("logged_in_user", null);

                user = userRepository.getUserById(userId);
            }

            // show welcome screen
            if (user != null && NoteUtils.isWelcomeScreenEnabled(App.getAppContext())) {
                // The welcome screen is shown only when it is enabled and the screen was not
                // opened straight from login.
                if (!fromLogin) {
                    view.openWelcomeScreen();
                }
            }

            if (user != null) {
                userObject = new UserObject(user, userId);
            }

            // Loading runs on a plain thread. It writes userObject, roleId and the feature flags
            // that UI-thread methods such as resetUi and getItemCount read later.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    loadUserInBackground();
                }
            });
            thread.start();

            // report app open
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs half a second after onCreate and sends the app-open payload through the
                    // socket request path.
                    trackAppOpen(NoteUtils.appOpen);
                }
            }, 500L);

            checkKnitTab(args);
            view.showMessage("NoteListActivity");
            view.hideLoading();
            // Background jobs are scheduled only when a user row was found.
            if (user != null) {
            UoloLogger.info("NoteListPresenterImpl", "Starting periodicjobsUtil only if user is logged in");

            PeriodicJobsUtil.scheduleJobs(context);
            }

            // Search state is created only on the signed-in path. onStop, removeItem, the search
            // timers and openNoteDetails all rely on these being non-null.
            notes = new ArrayList<>();
            channels = new ArrayList<>();
            channelAdapter = new NoteSearchChannelAdapter(NoteListPresenterImpl.this);
            noteAdapter = new NoteSearchNoteAdapter(NoteListPresenterImpl.this);
            noteRepository = new NoteRepository(App.getAppContext());
            channelRepository = new ChannelRepository(App.getAppContext());
        }
    }

    /**
     * Sets knitTab when the launch "tilename" equals "Knit" ignoring case, so "KNIT" also matches.
     * A missing key reads as "" and leaves the flag false.
     */
    public void checkKnitTab(Bundle args) {
        UoloLogger.debug("NoteListPresenterImpl", "checking for knit tab");
        if (args != null) {
            String requestCode = args.getString("tilename", "");
            if (requestCode.equalsIgnoreCase("Knit")) {
                UoloLogger.debug("NoteListPresenterImpl", "setting knit boolean");
                knitTab = true;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // True only when the screen was launched for the Knit tile; the caller decides what a true
        // result does.
        return knitTab;
    }

    @Override
    public void loadData() {
        refreshOnResume();
    }

    @Override
    public void onFabClicked() {
        // Detaches from the event bus first, then wipes the user database if onCreate created the
        // repository.
        clearSelection();
        if (userRepository != null) {
            userRepository.clearDatabase();
        }
    }

    /**
     * Second half of start-up, run off the UI thread. With no user row it only redirects to login.
     * Otherwise it starts the socket service, parses the role, sets the feature flags, persists
     * the user id, registers push messaging, builds the profile icon, queues the tab setup and
     * fires any pending one-shot requests. View calls are posted through the handler because this
     * thread cannot touch views.
     */
    private void loadUserInBackground() {
        if (user == null) {
            UoloLogger.error("NoteListPresenterImpl",
                    "user id not found in database");

            showLoginPrompt();
        } else {
            handler.post(new Runnable() {
                public void run() {
                    view.startWebSocketService();
                }
            });

            userObject = new UserObject(user, userId);

            String roleIdStr = userObject.getRoleId();

            // Guards Integer.valueOf, which would throw on a null, empty or non-numeric role
            // string; such roles leave roleId at -1.
            if (roleIdStr != null && !roleIdStr.isEmpty() && ValidationUtils.isInteger(roleIdStr)) {
                roleId = Integer.valueOf(userObject.getRoleId());
            }

            if (NoteUtils.isSmartParentEnabled(user)) {
                UoloLogger.debug("NoteListPresenterImpl", "enable smart parent");
                smartParentFlag = 1;
                // On first use, stores the user id and a studentId of "0" in the separate
                // "testpref" store. Values already present are kept.
                SharedPreferences prefs1 = context
                        .getSharedPreferences("testpref",
                                Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs1.edit();
                String id = prefs1.getString("loggedInUserId", null);
                if (id == null) {
                    editor.putString("loggedInUserId", userId);
                    editor.apply();

                }

                String studentId = prefs1.getString("studentId", null);
                if (studentId == null) {

                    editor.putString("studentId", "0");
                    editor.commit();
                }
            } else {
                UoloLogger.error("NoteListPresenterImpl", "disable smart parent");
            }

            if (NoteUtils.isPaymentsEnabled(user)) {
                UoloLogger.debug("NoteListPresenterImpl", "Payment Enabled");
                paymentsFlag = 1;
            }

            // Persists the resolved id so that a later start without arguments finds the same
            // user.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("logged_in_user", userId);
            editor.commit();
            UoloLogger.debug("NoteListPresenterImpl",
                    "user id - " + userId);

            gcmUtils = new GCMUtils(user, context);
            gcmUtils.register();

            // Order matters: buildProfileDrawable needs userObject, and setupChannelTabs queues
            // the tab post before the title and drawer post.
            buildProfileDrawable();
            setupChannelTabs();

            if (eventBus == null) {
                eventBus = EventBus.getDefault();
            }
            // One-shot requests. A set login-details flag posts an AppUpGradeEvent and is left as
            // it is. A set sync flag posts a socket request of type 6 and is then cleared, so the
            // sync fires only once.
            boolean loginDetailsFlag = NoteUtils.getLoginDetailsFlag(context);
            if (loginDetailsFlag == true) {
                UoloLogger.debug("NoteListPresenterImpl", "Posted an event to get LoginDetails");
                eventBus.post(new AppUpGradeEvent(1));
            } else {
                UoloLogger.debug("NoteListPresenterImpl", "getLoginDetails Flag is false");
            }
            try {
                boolean synchFlag = NoteUtils.getSyncFlag(context);
                if (synchFlag == true) {
                    UoloLogger.debug("NoteListPresenterImpl", "Posted an event to synch");
                    EventBus.getDefault().post(new WebSocketRequestEvent(6, ""));
                    NoteUtils.setSyncFlag(context, false);
                } else {
                    UoloLogger.debug("NoteListPresenterImpl", "get synch me flag Flag is false");
                }
            }catch (Exception e){
                UoloLogger.error("NoteListPresenterImpl","Exception"+e.toString());
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
            }


        }
    }

    private void showLoginPrompt() {
        // Posted so the redirect happens on the handler's thread even when called from the loading
        // thread.
        handler.post(new Runnable() {

            public void run() {
                view.redirectToLogin();
            }
        });
    }

    /**
     * Creates four fixed directories. A directory fails only if it was missing, mkdir returned
     * false and it still is not a directory, so a folder created in the meantime passes. mkdir
     * makes a single level, so each parent must already exist. The images folder is tested
     * together with the quiz folder in the last check.
     */
    private void createAppFolders() {
        File notesDir = new File(Constants.notesDirectory);
        boolean notesDirFailed = !notesDir.exists() && !notesDir.mkdir();
        if (notesDirFailed && !notesDir.isDirectory()) {
            throw new RuntimeException("Unable to create directory");
        }
        File dataDir = new File(Constants.dataDirectory);
        boolean dataDirFailed = !dataDir.exists() && !dataDir.mkdir();
        if (dataDirFailed && !dataDir.isDirectory()) {
            throw new RuntimeException("Unable to create directory");
        }
        File imagesDir = new File(Constants.imagesDirectory);
        boolean imageDirVisible = !imagesDir.exists() ? imagesDir.mkdir() : true;
        File quizDir = new File(Constants.quizDirectory);
        boolean quizDirFailed = !quizDir.exists() && !quizDir.mkdir();
        if ((quizDirFailed && !quizDir.isDirectory()) || (!imageDirVisible && !imagesDir.isDirectory())) {
            throw new RuntimeException("Unable to create directory");
        }
    }

    /**
     * Builds three tab bundles: subscribed channel ids plus user_id, individual channel ids, and
     * user_id alone. It runs on the loading thread and only posts the view calls.
     */
    private void setupChannelTabs() {
        ArrayList<String> channelIds = userObject.getSubscribedChannelList();
        UoloLogger.debug("alex NoteListActivityPresenter",
                channelIds.toString());
        final Bundle args = new Bundle();
        args.putStringArrayList("channelIds", channelIds);
        args.putString("user_id", userId);

        final ArrayList<String> ids = userObject
                .getIndividualChannelList();

        final Bundle args1 = new Bundle();
        args1.putStringArrayList("channelIds", ids);

        final Bundle args2 = new Bundle();
        args2.putString("user_id", userId);

        handler.post(new Runnable() {
            public void run() {
                // Individual chat enabled for an admin gives three tabs, for anyone else two tabs,
                // and disabled chat gives the subscribed-channels tab only.
                if (NoteUtils.isIndividualChatEnabled(user)) {
                    if (userObject.isAdmin()) {
                        view.initFragmentTabs(args, args1, args2);
                    } else {
                        Bundle[] bundles = new Bundle[]{args, args1};
                        view.initFragmentTabs(bundles);
                    }
                } else {
                    Bundle[] bundles = new Bundle[]{args};
                    view.initFragmentTabs(bundles);
                }
            }
        });

        // Queued after the tab post, so the title, options menu and drawer are set once the tabs
        // exist; registerGcm also runs here.
        handler.post(new Runnable() {
            public void run() {
                view.setTitleText(getJoinGroupLabel());
                view.refreshOptionsMenu();
                view.setupDrawer();
                registerGcm();
            }
        });

        // Runs on the calling thread after both posts are queued, so any create-group tooltip is
        // posted after the tab and drawer setup.
        forceCreateGroupIfNeeded();
    }

    /**
     * Builds a 112 by 112 letter tile from the user's full name, stores it in profileDrawable and
     * returns it. It also starts the user and children picture downloads, whose results replace
     * the icon later. Returns null when no user object exists yet.
     */
    private Drawable buildProfileDrawable() {
        Drawable profileDrawable = null;

        if (userObject != null) {
            loadChildrenImages(userObject);
            Bitmap b = new LetterTileProvider(context, 48).getLetterTile(getCategory(), getCategory(), 112, 112);
            this.profileDrawable = new BitmapDrawable(context.getResources(), b);

            profileDrawable = this.profileDrawable;
        } else {
            UoloLogger.error("NoteListPresenterImpl", "null user");
        }
        return profileDrawable;
    }

    @Override
    public void clearSelection() {
        if (eventBus != null) {
            eventBus.unregister(this);
        }
    }

    /**
     * Idempotent: registering twice would make EventBus throw, so it registers only when not
     * already registered.
     */
    public void registerEventBus() {
        if (eventBus == null) {
            eventBus = EventBus.getDefault();
        }
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    /**
     * Full name of the user, or "" before a user is loaded; also used as the letter-tile text.
     */
    @Override
    public String getCategory() {
        String category = "";
        if (userObject != null) {
            category = userObject.getFullName();
        }
        return category;
    }

    @Override
    public String getChannelName() {
        String channelName = null;
        if (userObject != null) {
            channelName = userObject.getId();
        }
        return channelName;
    }

    @Override
    public String getFooterText() {
        String footerText = null;
        if (userObject != null) {
            footerText = userObject.getUsername();
        }
        return footerText;
    }

    @Override
    public boolean isSelectionMode() {
        boolean isSelectionMode = false;
        if (userObject != null) {
            isSelectionMode = userObject.isAdmin();
        }
        return isSelectionMode;
    }

    /**
     * Shows at most one first-use hint, starting at the given tile and falling through the cases
     * in order. For example, with "Events" whose flag is false and community enabled with
     * "community_hint" never stored, the Events check fails and the Knit hint shows. A name
     * matching no case shows nothing.
     */
    @Override
    public void showMessage(String tilename) {

        FTUEPrefUtils instance = FTUEPrefUtils.getInstance();
        if (instance == null) {
            instance = FTUEPrefUtils.init(context);
        }

        // when a hint is not shown, the next tile's hint is checked
        switch (tilename) {

            case "Inbox":
                if (instance.getBoolean("inbox_hint", false)) {
                    view.showTileHint("Inbox", "This is Inbox");
                    break;
                }
            case "Chats":
                if (instance.getBoolean("chats_hint", false) && NoteUtils.isIndividualChatEnabled(user)) {
                    view.showTileHint("Chats", "This is Chats");
                    break;
                }
            case "Contacts":
                if (instance.getBoolean("contacts_hint", false) && userObject.isAdmin()) {
                    view.showTileHint("Contacts", "This is Contacts");
                    break;
                }
            case "Events":
                if (instance.getBoolean("events_hint", false)) {
                    view.showTileHint("Events", "This is Events");
                    break;
                }
            case "Knit":
                // The Knit and Fuze hints default to shown when never stored; the first four
                // default to hidden. The Fuze case always ends the switch.
                if (instance.getBoolean("community_hint", true) && NoteUtils.isCommunityEnabled(getCurrentUser().toUser())) {
                    view.showTileHint("Knit", "Discussion Forum");
                    break;
                }
            case "Fuze":
                if (instance.getBoolean("fuze_hint", true) && NoteUtils.isFeedEnabled(getCurrentUser().toUser())) {
                    view.showTileHint("Fuze", "Articles, stories and news  posted by teachers/students");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setSearchQuery(String tilename) {
        FTUEPrefUtils instance = FTUEPrefUtils.getInstance();
        if (instance == null) {
            instance = FTUEPrefUtils.init(context);
        }

        switch (tilename) {
            case "Inbox":

                instance.putBoolean("inbox_hint", false);
                break;

            case "Chats":

                instance.putBoolean("chats_hint", false);
                break;
            case "Contacts":

                instance.putBoolean("contacts_hint", false);
                break;
            case "Events":

                instance.putBoolean("events_hint", false);
                break;
            case "Knit":

                instance.putBoolean("community_hint", false);
                break;
            case "Fuze":

                instance.putBoolean("fuze_hint", false);
                break;
            default:
                break;
        }
    }

    @Override
    public void reloadData() {
        if (skipInitRefresh) {
            skipInitRefresh = false;
            UoloLogger.debug("NoteListPresenterImpl", "skip init refresh");
            return;
        }

        UoloLogger.debug("NoteListPresenterImpl", "refresh database");

        if (userId != null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        UoloLogger.debug("NoteListPresenterImpl",
                                "load user model " + userId);
                        user = userRepository.getUserById(userId);
                        if (user == null) {
                            UoloLogger.error("NoteListPresenterImpl",
                                    "user model is null");
                        } else {
                            userObject = new UserObject(user, userId);

                            ArrayList<String> channelIds = userObject
                                    .getSubscribedChannelList();
                            UoloLogger.debug("NoteListPresenterImpl", "Refresh database event sent");
                            // Type 3 carries the subscribed channel ids and type 5 the individual
                            // ones.
                            eventBus.post(new GroupListEvent(3, channelIds));


                            ArrayList<String> individualChannelIds = userObject
                                    .getIndividualChannelList();

                            UoloLogger.debug("NoteListPresenterImpl",
                                    "indie channel size: " + individualChannelIds.size());

                            eventBus.post(new GroupListEvent(5,
                                    individualChannelIds));

                        }
                    } catch (Exception e) {
                        UoloLogger.error("NoteListPresenterImpl", "Exception" + e.toString());
                        Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Synchronous reload on the caller's thread. A missing id or missing row redirects to login;
     * otherwise userObject is rebuilt from the fresh row.
     */
    private void reloadUser() {
        if (userRepository == null) {
            userRepository = new UserRepository(context);
        }

        if (userId == null || userId.isEmpty()) {
            view.redirectToLogin();
        } else {
            user = userRepository.getUserById(userId);

            if (user == null) {
                view.redirectToLogin();
            } else {
                userObject = new UserObject(user, userId);
            }
        }

    }

    @Override
    public Drawable getIcon() {
        // Rebuilds the letter tile on every call, which also restarts the picture downloads.
        return buildProfileDrawable();
    }

    @Override
    public int getItemCount() {
        // Reports the smart-parent flag as 0 or 1.
        return smartParentFlag;
    }

    @Override
    public int getSelectedCount() {
        // Reports the payments flag as 0 or 1.
        return paymentsFlag;
    }

    /**
     * Starts a server logout. It refuses with a message when offline or when no user is loaded,
     * and otherwise shows a progress dialog that the callback, the timeout or the failure path
     * dismisses.
     */
    private void logout() {
        if (!NetworkUtils.isNetworkConnected(
                context, true)) {
            view.showSnackBar(
                    "Unable to proceed. Check you network connection.");
            return;
        }

        if (userObject == null) {
            UoloLogger.error(
                    "NoteListPresenterImpl",
                    "user is null. logout what?");
            view.showSnackBar(
                    "Unable to proceed. Please try again later");
            return;
        }

        view.showProgressDialog("Log Out",
                "Please Wait...");

        callLogoutApi(userObject);
    }

    /**
     * Sends the logout request at most once at a time. Any exception while building or sending it
     * clears the in-progress flag and reports failure.
     */
    private void callLogoutApi(UserObject user) {
        if (!logoutInProgress) {

            try {
                // The REST client and its cached thread pool are built on the first logout and
                // reused afterwards, unless a timeout has shut the pool down.
                if (notesApi == null || executor.isShutdown()) {
                    executor = Executors.newCachedThreadPool();
                    restAdapter = new RestAdapter.Builder()
                            .setEndpoint("https://app.notes-service.example/")
                            .setExecutors(executor, new MainThreadExecutor()).build();
                    notesApi = restAdapter
                            .create(NotesAPI.class);
                }

                UoloLogger.debug("NoteListPresenterImpl", "gcm test" + user.getGcmId());
                String device_id = DeviceDetailsUtils.getDeviceIdWithFallback(context);
                logoutInProgress = true;
                // The callback arrives through MainThreadExecutor, so its view calls run on the
                // main thread.
                notesApi
                        .logout(user.getId(),
                                NoteUtils.getToken(context), NoteUtils.getLoginId(context), "logout/v3.0",
                                "3.0", user.getGcmId(), "", "g",
                                device_id, NoteUtils.getDeviceUniqueId(context),
                                logoutCallback);

                // If no callback removes it within 15 seconds, logoutTimeout shuts the executor
                // down and reports failure.
                handler.postDelayed(logoutTimeout, 15 * 1000);
            } catch (Exception e) {
                UoloLogger.error("NoteListPresenterImpl","Exception"+e.toString());
                logoutInProgress = false;
                onLogoutFailed();
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
            }
        } else {
            UoloLogger.debug("NoteListPresenterImpl",
                    " LogOut request is in process");
        }

    }

    /**
     * Parses the server reply. "success" 1 completes logout and removes the welcome images.
     * Otherwise "response_code" 502 still completes logout. Anything else, including an unreadable
     * body or a JSON error such as a missing key, reports failure.
     */
    Callback<Response> logoutCallback = new Callback<Response>() {
        @Override
        public void success(Response response, Response response2) {
            logoutInProgress = false;
            UoloLogger.debug("NoteListPresenterImpl",
                    "logout response success");

            String rep = NetworkUtils.readResponseBody(response);
            if (rep == null) {
                UoloLogger.error(
                        "NoteListPresenterImpl",
                        "response is null");
                onLogoutFailed();
            } else {
                try {
                    UoloLogger.debug("NoteListPresenterImpl",
                            "logout response: " + rep);

                    JSONObject jsonObj = new JSONObject(rep);
                    // For example, {"success":0,"response_code":502} logs out locally, while
                    // {"success":0,"response_code":500} ends in onLogoutFailed.
                    int success = jsonObj.getInt("success");

                    if (success == 1) {
                        onLogoutSuccess();
                        // Only the success branch deletes the welcome images folder; the 502
                        // branch leaves it.
                        deleteRecursively(new File(Constants.welcomeImagesDirectory));
                        return;
                    } else {
                        UoloLogger
                                .error(
                                        "NoteListPresenterImpl",
                                        "success is 0");
                        int resCode = jsonObj
                                .getInt("response_code");
                        if (resCode == 502) {
                            UoloLogger
                                    .error(
                                            "NoteListPresenterImpl",
                                            "token might have expired. logout anyway");
                            onLogoutSuccess();
                            return;
                        }
                    }
                } catch (JSONException e) {
                    UoloLogger.logException(
                            "NoteListPresenterImpl",
                            "JSONException", e);
                    Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
                }
                onLogoutFailed();
            }

        }

        @Override
        public void failure(RetrofitError error) {
            // Transport or HTTP errors only clear the flag and report failure; the user stays
            // signed in.
            logoutInProgress = false;

            UoloLogger.error("NoteListPresenterImpl",
                    "logout failed " + error.toString());
            onLogoutFailed();
        }
    };

    private void onLogoutFailed() {
        // Removing the pending timeout keeps it from reporting a second failure later.
        handler.removeCallbacks(logoutTimeout);

        view.dismissProgressDialog();

        showConnectionError();
    }

    private void showConnectionError() {
        view.showSnackBar(
                "Unable to connect to server. Try again later");
    }

    /**
     * Runs 15 seconds after the logout request was sent unless a result removed it first.
     * shutdownNow drops queued work, and the next logout attempt sees the shut-down executor and
     * builds a new client.
     */
    private Runnable logoutTimeout = new Runnable() {
        @Override
        public void run() {
            // force kill executor
            if (executor != null) {
                List<Runnable> runnables = executor.shutdownNow();
                if (runnables == null) {
                    UoloLogger.debug(
                            "NoteListPresenterImpl",
                            "no pending runnables");
                } else {
                    UoloLogger.debug(
                            "NoteListPresenterImpl",
                            "pending runnables: "
                                    + runnables.size());
                }
            }
            onLogoutFailed();
        }
    };

    private void onLogoutSuccess() {
        // Local sign-out. It cancels the timeout, sends a socket request of type -1 and detaches
        // from the bus, then clears all app data on a worker thread before dismissing the dialog
        // and redirecting to login on the handler's thread.
        handler.removeCallbacks(logoutTimeout);

        // Assumes eventBus was set by loadUserInBackground or registerEventBus.
        eventBus.post(new WebSocketRequestEvent(-1, ""));
        eventBus.unregister(this);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                AppNoteUtils.clearAllData(context);

                handler.post(new Runnable() {
                    public void run() {
                        view.dismissProgressDialog();
                        view.redirectToLogin();
                    }
                });
            }
        });
        thread.start();
    }

    @Override
    public void onSearchOpened() {
        // Shows the authentication-failure dialog; socket status 48 also leads here.
        view.showAuthFailureDialog();
    }

    @Override
    public void onSearchClosed() {
        reloadUser();
        updateProfileImage();
    }

    @Override
    public void onEditStarted() {
        logout();
    }

    @Override
    public void onEditFinished() {
        onLogoutSuccess();
    }

    /**
     * Picks the icon source in order: a decodable local file, then the remote URL, then the letter
     * tile. Exceptions, such as a null userObject, are logged and reported.
     */
    private void updateProfileImage() {
        UoloLogger.debug("NoteListPresenterImpl", "updateProfileImage");
        try {
            if (!TextUtils.isEmpty(userObject.getProfilePicLocalPath())) {
                // The tile edge is a sixth of the screen width, e.g. 1080 pixels gives 180 by 180.
                int tileSize = DisplayUtils.getScreenWidth(context) / 6;
                Bitmap profileBitmap = DisplayUtils.decodeBitmap(
                        userObject.getProfilePicLocalPath(),
                        tileSize, tileSize);

                // A local path whose file no longer decodes is cleared and saved, so later calls
                // go to the URL branch.
                if (profileBitmap == null) {
                    // if file was prev deleted unset local path
                    userObject.setProfilePicLocalPath("");
                    userRepository.updateUserObject(userObject);
                }
                UoloLogger
                        .debug("NoteListPresenterImpl",
                                "User Profile Picture loading from localpath  "
                                        + (profileBitmap == null));
                setProfileBitmap(profileBitmap);

            } else if (!TextUtils.isEmpty(userObject.getProfilePicUrl())) {
                int tileSize = DisplayUtils.getScreenWidth(context) / 6;
                App.getPicasso().load(userObject.getProfilePicUrl()).resize(tileSize, tileSize).into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        UoloLogger.debug("NoteListPresenterImpl"
                                , "User Profile Picture onFail..updateProfileImage " + from.name());
                        setProfileBitmap(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        UoloLogger.debug("NoteListPresenterImpl"
                                , "User Profile Picture onFail..onFail ");
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        UoloLogger.debug("NoteListPresenterImpl"
                                , "User Profile Picture onFail..onPrepareload ");
                    }
                });
            } else {

                UoloLogger.debug("NoteListPresenterImpl", "loading default profile pic ");
                Bitmap b = new LetterTileProvider(this.context, 48).getLetterTile(getCategory(), getCategory(), 112, 112);


                setProfileBitmap(b);

            }
        } catch (Exception e) {
            UoloLogger.debug("NoteListPresenterImpl", "updateProfileImage" + e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
        }
    }


    /**
     * Replaces the stored icon and pushes it to the view; downloads that finish later overwrite
     * earlier ones.
     */
    public void setProfileBitmap(Bitmap bitmap) {
        profileDrawable = new BitmapDrawable(context.getResources(), bitmap);
        UoloLogger
                .debug("NoteListPresenterImpl",
                        "updating profile picture gotBitmaoUpdateProfile");
        view.updateProfileIcon(profileDrawable);
    }

    @Override
    public void resetUi() {
        if (userObject != null) {
            if (roleId == 8
                    || roleId == 6) {
                view.showJoinGroupFragment();
            } else if (roleId == 7) {
                Bundle args = new Bundle();
                args.putString("user_id", userObject.getId());
                args.putBoolean("force_create_group", forceCreateGroup);
                view.openJoinGroup(args);
            }
        }
    }

    /**
     * Title text by role: "Join Group" for 8 or 6, "Join / Create Group" for 7, and "" otherwise.
     */
    public CharSequence getJoinGroupLabel() {
        UoloLogger.debug("NoteListPresenterImpl",
                "role_id: " + String.valueOf(roleId));
        CharSequence joinGroupLabel = "";
        if (roleId == 8
                || roleId == 6) {
            joinGroupLabel = "Join Group";
        } else if (roleId == 7) {
            joinGroupLabel = "Join / Create Group";
        }

        return joinGroupLabel;
    }

    /**
     * EventBus delivers onEventMainThread on the main thread; every incoming note triggers a list
     * reload.
     */
    public void onEventMainThread(IncomingNoteEvent event) {
        reloadData();
    }

    /**
     * Plain onEvent runs on the posting thread, so view work in the branches below is posted to
     * the handler.
     */
    public void onEvent(WebSocketResponseEvent event) {
        UoloLogger.debug("NoteListPresenterImpl",
                "websocketResponseEvent: " + event.getRequestId() + ", "
                        + event.getStatusCode());

        // Status 42 treats the request id as a channel id, posts it as a group event and reloads
        // the lists.
        if (event.getStatusCode() == 42) {
            UoloLogger.debug("NoteListPresenterImpl", "Event Reload Group");

            publishGroupEvent(event.getRequestId());

            reloadData();
        } else if (event.getStatusCode() == 46) {
            // Status 46 reloads the user synchronously; note that this may redirect to login from
            // the posting thread.
            reloadUser();
        } else {
            if (event.getStatusCode() == 48) {
                UoloLogger.error("NoteListPresenterImpl", "force log out event");

                handler.post(new Runnable() {
                    public void run() {
                        onSearchOpened();
                    }
                });
            } else if (event.getStatusCode() == 47) {
                UoloLogger.debug("NoteListPresenterImpl", "Event Profile Updated");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onStart();
                    }
                });

            }

            // For every status other than 42 and 46, a non-empty request id is parsed as JSON. A
            // device-detail request whose "requestid" matches gcmRequestId completes the logout.
            if (!event.getRequestId().isEmpty()) {
                try {
                    JSONObject obj = new JSONObject(event.getRequestId());

                    String request = obj.getString("request");
                    if (request.equals("updatedevicedetail/v3.0")
                            || request.equals("updatedeviceid")) {

                        String requestId = obj.getString("requestid");
                        if (requestId.equals(gcmRequestId)) {
                            UoloLogger.debug("NoteListPresenterImpl", "GCM Request finished");

                            onLogoutSuccess();
                        }
                    }
                } catch (JSONException e) {
                    UoloLogger.logException("NoteListPresenterImpl", "JSONException", e);

                    Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
                }
            }
        }
    }

    public void onEvent(MainUserChanged event) {
        UoloLogger.debug("NoteListPresenterImpl", "main user changed event");
        // A change of main user goes through the same path as resume: switch user if needed,
        // reload, register and check for updates.
        refreshOnResume();
    }

    /**
     * Type 0 refreshes the feed tab and type 2 the community tab, each from a fresh read of the
     * user row. Errors, such as a null user, are only logged.
     */
    public void onEvent(FeedEvent event) {
        try {
            if (event.getType() == 0) {
                UoloLogger.debug("NoteListPresenterImpl", "Feed Event");

                User myuser = userRepository.getUserById(user.id);
                boolean isFeedEnabled = NoteUtils.isFeedEnabled(myuser);
                view.updateFeedTab(isFeedEnabled);
            } else if (event.getType() == 2) {
                UoloLogger.debug("NoteListPresenterImpl", "Feed Event");
                User u = userRepository.getUserById(user.id);
                boolean iscommunityEnabled = NoteUtils.isCommunityEnabled(u);
                view.updateCommunityTab(iscommunityEnabled);

            }
        } catch (Exception e) {
            UoloLogger.error("NoteListPresenterImpl", e.toString());

        }

    }

    @Override
    public UserObject getCurrentUser() {
        // Returns the shared user object, which may be null before loading finishes.
        return userObject;
    }

    @Override
    public boolean isLoggedIn() {

        // True when join-group is enabled for the loaded user row.
        return NoteUtils.isJoinGroupEnabled(user);
    }


    @Override
    public boolean hasNetwork() {
        // True only when a user row is loaded and its client-admin flag is set.
        boolean isClientAdmin = false;
        if (user != null) {
            isClientAdmin = user.isclientadmin;

        }
        return isClientAdmin;
    }

    @Override
    public boolean isRefreshing() {
        // True when create-group is enabled for the loaded user row.
        return NoteUtils.isCreateGroupEnabled(user);
    }


    /**
     * Type 0 sends the view to login; other types are ignored.
     */
    public void onEvent(CommunityEvent event) {
        try {

            UoloLogger.debug("NoteListPresenterImpl", "CommunityEvent is posted");
            if (event.getType() == 0) {
                view.redirectToLogin();

            }
        } catch (Exception e) {
            UoloLogger.debug("NoteListPresenterImpl", e.toString());
        }
    }

    /**
     * Re-reads both feature flags from the user row and redraws the drawer.
     */
    public void notifyFeatureChanged() {
        updateFeatureFlags();
        view.refreshDrawer();
    }

    private void updateFeatureFlags() {
        if (NoteUtils.isSmartParentEnabled(user)) {
            UoloLogger.debug("NoteListPresenterImpl", "enable smart parent");
            smartParentFlag = 1;
        } else {
            UoloLogger.error("NoteListPresenterImpl", "disable smart parent");
            smartParentFlag = 0;
        }

        if (NoteUtils.isPaymentsEnabled(user)) {
            UoloLogger.debug("NoteListPresenterImpl", "Payment Enabled");
            paymentsFlag = 1;
        } else {
            UoloLogger.debug("NoteListPresenterImpl", "Payment Disabled");
            paymentsFlag = 0;
        }
    }

    /**
     * Type 1 opens the channel carried by the event and type 6 refreshes unread counts; other
     * types are ignored.
     */
    public void onEventMainThread(GroupListEvent event) {

        switch (event.getType()) {
            case 1:
                openChannelByType(event.getChannel());
                break;
            case 6:
                UoloLogger.debug("NoteListPresenterImpl", "EVENT_UPDATE_UNREAD_COUNT");
                view.updateUnreadCounts();
                break;
        }
    }

    /**
     * Channel types 1, 3 and 4 open through openChatChannel and type 2 through openGroupChannel. A
     * null channel or any other type does nothing.
     */
    private void openChannelByType(Channel channel) {
        if (channel != null) {
            switch (channel.type) {
                case 1:
                case 3:
                case 4:
                    openChatChannel(channel.id);
                    break;
                case 2:
                    openGroupChannel(channel.id);
                    break;
            }
        }
    }

    private void openChatChannel(String channelId) {
        // Needs a user id; without one a message is shown instead of opening the screen.
        if (userId == null) {
            view.showSnackBar(
                    "Unable to process your request");
        } else {
            Bundle args = new Bundle();
            args.putString("user_id", userId);
            args.putString("channel_id", channelId);
            view.openChannelScreen(args);

        }
    }

    private void openGroupChannel(String channelId) {
        if (userId == null) {
            view.showSnackBar(
                    "Unable to process your request");
        } else {
            Bundle args = new Bundle();
            args.putString("user_id", userId);
            args.putString("channel_id", channelId);
            view.openIndividualChannel(args);
        }
    }


    private void trackAppOpen(String arrayToJson) {
        // The argument is sent unchanged as a socket request.
        AppNoteUtils.sendSocketRequest(arrayToJson);
    }


    /**
     * Returns early when the user has no child list, which also skips the user's own picture
     * download. Otherwise it queues that download when a URL exists and no local copy is stored,
     * then one download per listed child with a stored URL and no local path. Each finished
     * download calls setProfileBitmap, so the last to complete becomes the icon.
     */
    private void loadChildrenImages(final UserObject userObject) {
        if (userObject.getChildList() == null
                || userObject.getChildList().isEmpty()) {
            UoloLogger.error(
                    "NoteListPresenterImpl",
                    "child list not available. return");
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(userObject.getProfilePicUrl()) && TextUtils.isEmpty(userObject.getProfilePicLocalPath())) {

                    App.getPicasso().load(userObject.getProfilePicUrl())
                            .into(new com.squareup.picasso.Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    UoloLogger.debug("NoteListPresenterImpl", "User Profile Picture Downloaded..downloadStudentProfileImageOnce " + from.name());
                                    setProfileBitmap(bitmap
                                    );
                                }

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {
                                    UoloLogger.debug("NoteListPresenterImpl", "User Profile Picture onFail..downloadStudentProfileImageOnce");
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                    UoloLogger.debug("NoteListPresenterImpl", "User Profile Picture onFail..downloadStudentProfileImageOnce");
                                }
                            });

                }
            }
        });

        try {
            UoloLogger.debug("NoteListPresenterImpl",
                    "child array: " + userObject.getChildList());
            // Parsing happens on the caller's thread, while student lookups and downloads are
            // posted to the handler; a parse error skips all children.
            final JSONArray array = new JSONArray(userObject.getChildList());

            final StudentRepository studentRepository = new StudentRepository(context);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A bad entry or an empty id skips only that child, because the try sits
                    // inside the loop.
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            String childId = array.getString(i);
                            if (!childId.isEmpty()) {
                                Student student = studentRepository.getStudentById(childId);
                                if (student != null) {
                                    UoloLogger.debug("NoteListPresenterImpl", "load image for: " + student.pid
                                            + " : " + student.profile_pic_url);
                                    if (!TextUtils.isEmpty(student.profile_pic_url) && TextUtils.isEmpty(student.profile_pic_local_path)) {
                                        App.getPicasso().load(student.profile_pic_url)
                                                .into(new com.squareup.picasso.Target() {
                                                    @Override
                                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                                        UoloLogger.debug("NoteListPresenterImpl", "User Profile Picture Downloaded..Child " + from.name());
                                                        setProfileBitmap(bitmap);
                                                    }

                                                    @Override
                                                    public void onBitmapFailed(Drawable errorDrawable) {
                                                        UoloLogger.debug("NoteListPresenterImpl", "User Profile Picture onFailed..child");
                                                    }

                                                    @Override
                                                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                                                        UoloLogger.debug("NoteListPresenterImpl", "User Profile Picture onPrepareLoad..child");
                                                    }
                                                });
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            UoloLogger.logException("NoteListPresenterImpl",
                                    "JSONException", e);

                            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
                        }
                    }

                }
            });


        } catch (JSONException e) {
            UoloLogger.logException("NoteListPresenterImpl",
                    "JSONException", e);

            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
        }
    }

    /**
     * Acts only when the stored version is above 2185. A stored response of 0 shows the update
     * dialog. A response of 2 shows it again once more than 86,400,000 ms (24 hours) have passed
     * since that answer. Responses 1 and 3 never re-show it.
     */
    private void checkAppUpdate() {

        UpdateAppUtils instance = UpdateAppUtils.getInstance();
        if (instance == null) {
            instance = UpdateAppUtils.init(context);
        }

        int dataVersion = instance.getVersion();
        if (dataVersion > 2185) {
            int response = instance.getUserResponse();

            switch (response) {
                case 0:
                    view.showUpdateDialog();
                    break;
                case 2:
                    long responseTime = instance.getResponseTime();
                    Date now = new Date();
                    long diff = now.getTime()
                            - responseTime;
                    // For example, answering 2 and refreshing 25 hours later gives a difference
                    // above one day, so the dialog shows again; after 23 hours it does not.
                    if (diff > 86400000L) {
                        view.showUpdateDialog();
                    }
                    break;
            }
        }
    }

    /**
     * Uses the data version, a separate stored value from the one checkAppUpdate reads; above 2185
     * it shows the unsupported-version dialog on every call.
     */
    public void showUpdateDialogIfNeeded() {
        UpdateAppUtils instance = UpdateAppUtils.getInstance();
        if (instance == null) {
            instance = UpdateAppUtils.init(context);
        }
        int dataVersion = instance.getDataVersion();
        if (dataVersion > 2185) {
            view.showUnsupportedVersionDialog();
        }
    }

    @Override
    public void onSelectAll() {
        UpdateAppUtils instance = UpdateAppUtils.getInstance();
        if (instance == null) {
            instance = UpdateAppUtils.init(context);
        }
        instance.saveUserResponse(1,
                new Date());
        view.openPlayStore();
    }

    @Override
    public void onDeselectAll() {
        UpdateAppUtils instance = UpdateAppUtils.getInstance();
        if (instance == null) {
            instance = UpdateAppUtils.init(context);
        }
        instance.saveUserResponse(2,
                new Date());
    }

    @Override
    public void onDeleteSelected() {
        UpdateAppUtils instance = UpdateAppUtils.getInstance();
        if (instance == null) {
            instance = UpdateAppUtils.init(context);
        }
        instance.saveUserResponse(3,
                new Date());
    }

    @Override
    public void handleIntent(Intent intent) {

        Bundle extras;
        if (intent != null) {
            extras = intent.getExtras();
            if (extras != null) {
                String channelId = extras.getString("channel_id", null);
                publishGroupEvent(channelId);
            }
        } else {
            UoloLogger.error("NoteListPresenterImpl",
                    "intent is null");
        }
    }

    /**
     * Lazily takes the default bus, so it also works before registerEventBus has run.
     */
    private void publishGroupEvent(String channelId) {
        if (eventBus == null) {
            eventBus = EventBus.getDefault();
        }
        eventBus.post(new GroupListEvent(
                4, channelId));
    }

    /**
     * Only an admin who is in no division is forced to create a group; the flag is raised and the
     * tooltip is posted.
     */
    private void forceCreateGroupIfNeeded() {
        if (userObject == null) {
            return;
        }

        if (userObject.isAdmin()) {
            if (!userObject.hasDivision()) {
                UoloLogger.debug("NoteListPresenterImpl",
                        "userObject is not part of any division");
                UoloLogger.debug("NoteListPresenterImpl",
                        "force create group");

                forceCreateGroup = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showCreateGroupTooltip();
                    }
                });
            }
        }
    }

    @Override
    public void openChannel(Channel channel) {
        CharSequence message = buildCreatedGroupMessage(channel);
        view.showGoToGroupDialog(channel.name, message, forceCreateGroup, channel.id);
        Intent intent = new Intent();
        intent.putExtra("channel_id", channel.id);
        intent.putExtra("success", 1);
        onNewIntent(intent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (forceCreateGroup) {
            FTUEPrefUtils instance = FTUEPrefUtils.getInstance();
            if (instance == null) {
                instance = FTUEPrefUtils.init(context);
            }
            instance.putBoolean(
                    "show_create_group", false);
            view.dismissTooltip();
        }

        if (intent == null) {
            UoloLogger.error(
                    "NoteListPresenterImpl",
                    "create group: intent is null");
        } else {
            final Bundle extras = intent.getExtras();
            if (extras == null) {
                UoloLogger
                        .error("NoteListPresenterImpl",
                                "create group: extras is null");
            } else {
                final String channelId = extras.getString(
                        "channel_id", null);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UoloLogger
                                .debug("NoteListPresenterImpl",
                                        "create contact: " + channelId);

                        // eventBus is read when the delayed task runs, not when it is queued.
                        eventBus.post(new ContactsEvent(
                                2, channelId));
                    }
                }, 1000L);
            }
        }
    }

    @Override
    public void handleShare(Intent intent) {
        if (intent == null) {
            UoloLogger.error("NoteListPresenterImpl",
                    "null intent");
            return;
        }
        if (eventBus == null) {
            UoloLogger.error("NoteListPresenterImpl",
                    "null EventBus");
            return;
        }
        if (intent.getExtras() == null) {
            return;
        }

        String channelIds = intent.getExtras().getString("channel_ids", null);
        if (channelIds != null) {

            // For example "a,,b" adds "a" and "b" and logs the empty middle entry; ids are added
            // only when a user object exists.
            String[] uidArray = channelIds.split(",");
            for (int i = 0; i < uidArray.length; i++) {
                String channelId = uidArray[i];
                UoloLogger.debug("NoteListPresenterImpl", "indie channel id: " + channelId);

                if (channelId != null && !channelId.isEmpty()) {
                    if (userObject != null) {
                        UoloLogger.debug("NoteListPresenterImpl", "indie channel id: " + channelId + " is added");
                        userObject.addIndividualChannel(channelId);
                    }
                } else {
                    UoloLogger.debug("NoteListPresenterImpl", "indie channel id: " + channelId + " is empty");
                }
            }

            userRepository.updateUserObject(userObject);

            eventBus.post(new WebSocketRequestEvent(3, ""));

            reloadData();
        }

    }

    @Override
    public void setCurrentTab(int position) {
        if (userObject == null || !userObject.isAdmin()) {
            return;
        }

        Intent intent = null;

        Bundle args = new Bundle();
        args.putString("user_id", userId);

        switch (position) {
            case 1:
                intent = new Intent(context,
                        CreateNoteActivity.class);
                break;
            case 7:
                intent = new Intent(context,
                        CreateAttachmentActivity.class);
                break;
            case 3:
                intent = new Intent(context, CreateImageNoteActivity.class);

                break;
            case 4:
                intent = new Intent(context, CreateRSVPNoteActivity.class);

                break;

        }

        if (intent != null) {
            intent.putExtras(args);
            view.startIntent(intent);
        }
    }

    /**
     * Registers push messaging again only until the changes flag is marked seen, so it runs once.
     */
    private void registerGcm() {
        UpdateChangesUtils instance = UpdateChangesUtils.getInstance();
        if (instance == null) {
            instance = UpdateChangesUtils.init(context);
        }
        if (!instance.hasSeenChanges()) {
            gcmUtils = new GCMUtils(user, App.getAppContext());
            gcmUtils.register();
            instance.setChangesSeen(true);
        }
    }

    @Override
    public void onShareIntent(Intent intent) {
        if (intent == null) {
            UoloLogger.error(
                    "NoteListPresenterImpl",
                    "group delete intent is null");
        } else {
            final Bundle extras = intent.getExtras();
            if (extras == null) {
                UoloLogger.error(
                        "NoteListPresenterImpl",
                        "group delete extras is null");
            } else {
                final String channelId = extras.getString("channel_id", null);
                if (channelId != null) {
                    UoloLogger.debug("NoteListPresenterImpl", "sending group delete event: "
                            + channelId);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            eventBus.post(new ContactsEvent(
                                    1, channelId));
                        }
                    }, 1000);

                } else {
                    UoloLogger
                            .error("NoteListPresenterImpl",
                                    "group delete channel id is not present");
                }
            }
        }
    }

    @Override
    public void onStart() {
        try {
            onSearchClosed();
            SharedPreferences testPrefs = context.getSharedPreferences("testpref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = testPrefs.edit();
            if (user != null) {
                boolean smartParentEnabled = NoteUtils.isSmartParentEnabled(user);
                boolean paymentsEnabled = NoteUtils.isPaymentsEnabled(user);
                boolean nurturePresent = testPrefs.getBoolean("nurturePresenceFlag", false);
                boolean paymentPresent = testPrefs.getBoolean("paymentPresenceFlag", false);
                // For example, when smart parent is enabled and "nurturePresenceFlag" was never
                // stored (false), the drawer refreshes and true is saved, so the next start skips
                // the refresh.
                if (smartParentEnabled != nurturePresent || paymentsEnabled != paymentPresent) {
                    notifyFeatureChanged();
                    editor.putBoolean("nurturePresenceFlag", smartParentEnabled);
                    editor.putBoolean("paymentPresenceFlag", paymentsEnabled);
                    editor.apply();
                }
            }
        } catch (Exception e) {
            UoloLogger.error("NoteListPresenterImpl", "Exception" + e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
        }
    }

    @Override
    public void setSubtitle(String subTitle) {
        Bundle args = new Bundle();
        args.putString("channel_id", subTitle);
        args.putString("user_id", getChannelName());
        args.putBoolean("force_create_note", forceCreateGroup);
        args.putBoolean("force_check_group_info", forceCreateGroup);
        view.openChannel(args, 91);
    }

    /**
     * Deletes children before their parent, since a directory must be empty to delete. Failures,
     * such as a null listing, are logged and reported, and any remaining children are left in
     * place.
     */
    public void deleteRecursively(File fileOrDirectory) {

        try {
            if (fileOrDirectory.isDirectory()) {
                for (String child : fileOrDirectory
                        .list()) {
                    UoloLogger.debug("NoteListPresenterImpl", "Deleting childs " + child);
                    deleteRecursively(new File(fileOrDirectory, child));
                }

            }
            fileOrDirectory.delete();
            UoloLogger.debug("NoteListPresenterImpl", "Welcome Images Delted");
        } catch (Exception e) {
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
            UoloLogger.debug("NoteListPresenterImpl", e.toString());


        }
    }

    @Override
    public String getTitle() {
        // Story id from the launch arguments, or "".
        return storyId;
    }

    @Override
    public String getSubtitle() {
        // URL from the launch arguments, or "".
        return url;
    }

    @Override
    public int getCurrentTab() {
        // Notification id from the launch arguments, or -1.
        return notificationId;
    }

    /**
     * Exits a group locally: drops the channel from the subscribed and admin lists, saves the
     * user, then deletes the channel's notes and the channel row. The contacts event and the
     * server request after the try are sent even if the local cleanup threw.
     */
    @Override
    public void setTitle(String channelId) {
        try {
            UoloLogger.debug("NoteListPresenterImpl", "new channel " + user.subscribedChannels);

            UoloLogger.debug("NoteListPresenterImpl", "new channel str : " + "ChannelId " + channelId);
            // removeSubscribedChannel is called inside this log message, so deleting the line
            // would also drop the removal.
            UoloLogger.debug("NoteListPresenterImpl", "new channel str : " + userObject.removeSubscribedChannel(channelId));
            UoloLogger.debug("NoteListPresenterImpl", "new channel UserObj channels : " + userObject.joinSubscribedChannels());
            userObject.removeAdminChannel(channelId);
            userRepository.updateUserObject(userObject);

            UserRepository userRepository1 = new UserRepository(context);
            User user1 = userRepository1.getUserById(userObject.getId());
            UoloLogger.debug("NoteListPresenterImpl", "new channel User subschannels : " + user1.subscribedChannels);

            NoteRepository noteRepositoryLocal = new NoteRepository(context);
            noteRepositoryLocal.deleteNotesByChannel(channelId);

            ChannelRepository channelRepository1 = new ChannelRepository(context);
            Channel channelById = new ChannelRepository(context).getChannelById(channelId);
            channelRepository1.deleteChannel(channelById);

        } catch (Exception e) {
            UoloLogger.debug("NoteListPresenterImpl", e.toString());
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
        }

        EventBus.getDefault()
                .post(new ContactsEvent(1, channelId));
        sendRemoveExitedGroupRequest(channelId);
    }

    private void sendRemoveExitedGroupRequest(String channelId) {
        // Sends a socket request of type 2 with the group id and the logged-in user's id under
        // "data"; a JSON error only logs.
        try {
            JSONObject obj = NoteUtils.getBaseRequest(user, App.getAppContext());

            obj.put("request", "remove_exited_group/v3.0");
            JSONObject data = new JSONObject();

            data.put("group_id", channelId);
            data.put("user_remove_id", NoteUtils.getLoggedInUserId(context));
            obj.put("data", data);

            EventBus.getDefault().post(
                    new WebSocketRequestEvent(
                            2, obj
                            .toString()));
            UoloLogger.debug("NoteListPresenterImpl", "Event Posted");
        } catch (JSONException e) {
            UoloLogger.logException("NoteListPresenterImpl",
                    "JSONException", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
        }
    }

    /**
     * When the stored logged-in id differs from the one in memory, it switches to the stored user
     * first. It then reloads, attaches to the bus and checks both update prompts.
     */
    private void refreshOnResume() {
        if (!TextUtils.isEmpty(userId)) {
            try {
                String sharedUserId = NoteUtils.getLoggedInUserId(context);
                UoloLogger.debug("NoteListPresenterImpl", "Loaded from shared prefs " + sharedUserId);
                UoloLogger.debug("NoteListPresenterImpl", "Loaded from memory " + userId);
                if (!TextUtils.isEmpty(sharedUserId)) {
                    // An empty stored id keeps the current user.
                    if (userId.compareTo(sharedUserId) != 0) {
                        userId = sharedUserId;
                        user = userRepository.getUserById(userId);
                        userObject = new UserObject(user, userId);

                    }
                }
            } catch (Exception e) {
                UoloLogger.debug("NoteListPresenterImpl", e.toString());
                Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getAppContext(), e, null).toString()));
            }
        }
        reloadData();
        registerEventBus();
        checkAppUpdate();
        showUpdateDialogIfNeeded();
        searchPending=false;


    }


    /**
     * Builds the group-created message: a fixed sentence, the group name in green bold at 1.2x
     * size, then two line breaks and the unique code in green bold at normal size.
     */
    private CharSequence buildCreatedGroupMessage(Channel channel) {


        SpannableStringBuilder SS = new SpannableStringBuilder("Congratulations! You have successfully created a new group: ");

        ForegroundColorSpan fcsGreen = new ForegroundColorSpan(context.getResources().getColor(R.color.green_primary));
// set color

        StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
// set bold

        RelativeSizeSpan rss = new RelativeSizeSpan(1.2f);
        SpannableStringBuilder SS1 = new SpannableStringBuilder(channel.name);
        SS1.setSpan(fcsGreen, 0, SS1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SS1.setSpan(bss, 0, SS1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SS1.setSpan(rss, 0, SS1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SS.append(SS1);

        SpannableStringBuilder SS2 = new SpannableStringBuilder();
        SS.append("\n\nYour group's unique code is: ");
        SpannableStringBuilder SS3 = new SpannableStringBuilder(channel.unique_code);
        // wrap yields distinct span objects. Reusing fcsGreen and bss directly would move those
        // spans from the name to the code once both are appended to SS.
        SS3.setSpan(CharacterStyle.wrap(fcsGreen), 0, SS3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SS3.setSpan(CharacterStyle.wrap(bss), 0, SS3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
// set bold

        SS.append(SS3);



        return SS;



    }

    /**
     * Marks empty channels, sends delete requests for every stored note id in batches, removes
     * unscheduled notes and reloads. Any error stops the batching, but the cleanup and reload
     * still run.
     */
    @Override
    public void onResume() {
        try {
            NoteUtils.markEmptyChannels(context);

            List<Note> notes = new NoteRepository(context).getAllNoteIds();


            // send delete requests in batches of about 50 notes
            for (int i = 0; i < notes.size(); i++) {
                JSONObject requestBody = NoteUtils.getBaseRequest(user, App.getAppContext());
                requestBody.put("request", "update_notes/v3.1");
                requestBody.put("version", "3.1");

                JSONArray noteArray = new JSONArray();

                // Inner and outer loops advance i together. The break happens at the first
                // non-zero multiple of 50, before the increment, so 120 notes give batches of
                // indices 0–50, 51–100 and 101–119; an empty table sends nothing.
                for (int j = i; j < notes.size(); j++, i++) {
                    JSONObject noteObj = NoteUtils.getDeleteNoteJsonObject(notes.get(i).id);
                    noteArray.put(noteObj);

                    if (i != 0) {
                        if (i % 50 == 0) {
                            break;
                        }
                    }
                }
                requestBody.put("notes", noteArray);
                eventBus.post(new WebSocketRequestEvent(2, requestBody.toString()));
            }
        } catch (Exception e) {
            UoloLogger.error("NoteListPresenterImpl", e.toString());
        }
        // Runs even after a failure in the batching loop above.
        new NoteRepository(context).deleteUnscheduledNotes();

        reloadData();

    }

    @Override
    public void onPause() {
        new NoteRepository(context).markAllNotesRead();
        eventBus.post(new UpdateRequestEvent(1, ""));
        reloadData();

    }

    @Override
    public void onStop() {
        view.onSearchCleared();
        view.onSearchDismissed();

        view.setChannelSearchAdapter(channelAdapter);
        view.setNoteSearchAdapter(noteAdapter);
    }

    @Override
    public void removeItem(String query) {
        query = query.replaceAll("[%]", "");
        query = query.replaceAll("[_]", "");

        UoloLogger.debug("NoteListPresenterImpl", query);
        if (TextUtils.isEmpty(query)) {
            view.hideSearchHeader();
            view.hideDateRangeFilter();
            view.hideNoteBanner();
            view.showViewPager();
            view.hideNoteBanner();
            return;
        }

        // Posted through the handler, so it runs after the synchronous view calls below.
        showSearchLoading();
        view.hideViewPager();
        view.showDateRangeFilter();
        view.showSearchHeader();

        scheduleChannelSearch(query);
        scheduleNoteSearch(query);
        UoloLogger.debug("NoteListPresenterImpl", "searching for notes and chats");

    }

    /**
     * Search state created in onCreate; the lists and adapters serve the search panels.
     */
    private List<Channel> channels;
    private List<Note> notes;
    private ChannelRepository channelRepository;
    private NoteSearchNoteAdapter noteAdapter;
    private NoteSearchChannelAdapter channelAdapter;
    private NoteRepository noteRepository;


    /**
     * Debounces the channel search by two seconds. If the box no longer holds the same text, the
     * search is dropped, e.g. typing "ma" then "mat" within two seconds drops the "ma" search.
     * Results are also dropped if the text changed while the query ran.
     */
    public void scheduleChannelSearch(final String query) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // One-shot: cancelling here ends the timer thread after this run.
                timer.cancel();
                if (query.equals(view.getSearchText())) {
                    queryChannels(channelRepository, query)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<List<Channel>>() {
                                @Override
                                public void call(List<Channel> channels) {

                                    if (query.equals(view.getSearchText())) {
                                        showChannelResults(channels);
                                    }
                                }
                            });
                }

            }
        }, 2000L);
    }

    /**
     * Bounds of the note search, changed only through setFromDate, setToDate and showProgress.
     */
    private Date toDate;
    private Date fromDate;

    /**
     * Wraps the date-range note query in an Observable, so it runs on the scheduler chosen by the
     * subscriber. Repository errors go to onError.
     */
    public Observable<List<Note>> queryNotes(final NoteRepository noteRepository, final String query, final Date from, final Date to) {

        return Observable.create(new Observable.OnSubscribe<List<Note>>() {
            @Override
            public void call(Subscriber<? super List<Note>> subscriber) {
                try {
                    // The upper bound starts from the day after "to" (minusDays with -1) and is
                    // then passed through shiftTime, so notes on the "to" date itself are
                    // included.
                    subscriber.onNext(
                            noteRepository.searchNotesByDateRange(query, from, DateUtils.shiftTime(DateUtils.minusDays(to, -1), 1))
                    );
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });


    }

    /**
     * Wraps the channel name search in an Observable; repository errors go to onError.
     */
    public Observable<List<Channel>> queryChannels(final ChannelRepository channelRepository, final String query) {

        return Observable.create(new Observable.OnSubscribe<List<Channel>>() {
            @Override
            public void call(Subscriber<? super List<Channel>> subscriber) {
                try {
                    subscriber.onNext(channelRepository.searchChannelsByName(query));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });


    }

    public void showChannelResults(List<Channel> channels) {
        UoloLogger.debug("NoteListPresenterImpl", "Channels Size :: " + channels.size());
        channelAdapter.setChannels(channels);
    }

    /**
     * Same two-second debounce as the channel search, using the date range current at the moment
     * the timer fires.
     */
    public void scheduleNoteSearch(final String query) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                if (query.equals(view.getSearchText())) {
                    queryNotes(noteRepository, query, fromDate, toDate)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<List<Note>>() {
                                @Override
                                public void call(List<Note> notes) {
                                    if (query.equals(view.getSearchText())) {
                                        // Counts are read when note results arrive, so the panels
                                        // reflect whatever channel results exist at that moment.
                                        showNoteResults(notes);
                                        updateSearchCounts();
                                    }
                                }
                            });
                }

            }
        }, 2000L);
    }

    public void showNoteResults(List<Note> notes) {
        UoloLogger.debug("NoteListPresenterImpl", "Notes Size :: " + notes.size());
        noteAdapter.setNotes(notes);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public Typeface getRegularTypeface() {
        // Returns the regular typeface from TypefaceUtils index 5.
        return TypefaceUtils.getTypeface(App.getAppContext(), 5);
    }

    @Override
    public Typeface getBoldTypeface() {
        // Returns the bold typeface from index 1.
        return TypefaceUtils.getTypeface(App.getAppContext(), 1);
    }

    @Override
    public Typeface getTileTypeface() {
        // Returns the tile typeface from index 3.
        return TypefaceUtils.getTypeface(App.getAppContext(), 3);
    }

    @Override
    public void onNoteClick(NoteObjectInterface noteObject) {
        openNoteDetails(noteObject);
    }

    /**
     * Opens the note detail screen with the note id, user id and composer. The group name is the
     * channel's name, or "1x1 Chat" when no channel row exists.
     */
    public void openNoteDetails(NoteObjectInterface noteObjectInterface) {
        UoloLogger.error("NoteListPresenterImpl", "viewNoteDetails");

        Channel channel = channelRepository.getChannelById(noteObjectInterface.getChannelId());
        Bundle args = new Bundle();
        args.putString("id", noteObjectInterface.getNoteId());
        args.putString("user_id", userId);
        args.putString("composer", noteObjectInterface.getComposerName());

        String groupName = "1x1 Chat";
        if (channel != null) {
            groupName = channel.name;
        }

        args.putString("group_name", groupName);

        UoloLogger.debug("PDF TEST", "inside view note details: ");


        Intent intent = new Intent(context, NoteDetailsActivity.class);
        intent.putExtras(args);

        view.launchIntent(intent);
    }

    @Override
    public void onChannelClick(Channel channel) {
        UoloLogger.debug("NoteListPresenterImpl", "Channel Clicked");
        openChannelByType(channel);
    }

    @Override
    public void onRefresh() {
        view.setToDateLabel(DateUtils.format(toDate, "MMM dd, yyyy"));
        view.setFromDateLabel(DateUtils.format(fromDate, "MMM dd, yyyy"));
        view.showSyncIndicator();
    }

    @Override
    public void onDestroy() {
        DatePickerDialog.OnDateSetListener d = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                setFromDate(DateUtils.getDate(i, i1, i2));
            }
        };
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, android.R.style.Theme_Holo_Light_Dialog_MinWidth, d,
                DateUtils.getYear(fromDate), DateUtils.getMonth(fromDate) - 1, DateUtils.getDay(fromDate));
        view.showDatePicker(datePickerDialog);
    }

    /**
     * Accepts a start date no later than the end date or now, updates the label and reruns the
     * search with the current text; otherwise a message is posted.
     */
    public void setFromDate(Date date) {
        if (date.compareTo(toDate) <= 0 &&
                date.compareTo(new Date()) <= 0) {
            fromDate = date;
            view.setFromDateLabel(DateUtils.format(fromDate, "MMM dd, yyyy"));
            removeItem(view.getSearchText());
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.showSnackBar(
                            "Please select fromdate less than todate and current date");
                }
            });
        }
    }

    @Override
    public void onFinish() {
        DatePickerDialog.OnDateSetListener d = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                setToDate(DateUtils.getDate(i, i1, i2));
            }
        };
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, android.R.style.Theme_Holo_Light_Dialog_MinWidth, d,
                DateUtils.getYear(toDate), DateUtils.getMonth(toDate) - 1, DateUtils.getDay(toDate));
        view.showDatePicker(datePickerDialog);
    }

    public void setToDate(Date date) {
        // Accepts an end date no earlier than the start date and no later than now, then updates
        // the label and reruns the search; otherwise a message is posted.
        if (date.compareTo(fromDate) >= 0 &&
                date.compareTo(new Date()) <= 0) {
            toDate = date;
            view.setToDateLabel(DateUtils.format(toDate, "MMM dd, yyyy"));
            removeItem(view.getSearchText());
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    UoloLogger.debug("NoteListPresenterImpl", "Snack message has posted");
                    view.showSnackBar("Please select todate greater than fromdate and less than current date");
                }
            });
        }
    }

    @Override
    public String getSearchQuery() {
        return view.getSearchText();
    }

    public void showSearchLoading() {
        // Hides both result panels and shows the loading banner.
        handler.post(new Runnable() {
            @Override
            public void run() {
                view.hideSearchPanels();
                view.showNoteBanner();
            }
        });
    }

    public void updateSearchCounts() {
        // Runs on the main thread from the note subscriber, but still posts each view change. The
        // empty state shows only when both adapters are empty; otherwise each non-empty panel is
        // shown.
        handler.post(new Runnable() {
            @Override
            public void run() {
                view.hideNoteBanner();
            }
        });
        if (channelAdapter.getItemCount() == 0 && noteAdapter.getItemCount() == 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.showEmptyState();
                }
            });
        }
        if (channelAdapter.getItemCount() != 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.showSearchChannelPanel();
                }
            });
        }
        if (noteAdapter.getItemCount() != 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.showSearchNotePanel();
                }
            });
        }
    }

    @Override
    public void showProgress() {
        //set inital dates
        toDate = DateUtils.getDate(DateUtils.getCurrentYear(), DateUtils.getCurrentMonth() - 1,
                DateUtils.getCurrentDay());
        fromDate = DateUtils.minusDays(toDate, 15);
        view.setFromDateLabel(DateUtils.format(fromDate, "MMM dd, yyyy"));
        view.setToDateLabel(DateUtils.format(toDate, "MMM dd, yyyy"));
    }
}
