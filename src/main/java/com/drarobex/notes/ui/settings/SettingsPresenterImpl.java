/*
 * Runs the settings screen: onCreate loads notification preferences and Facebook login state into
 * the view, and each toggle handler saves its flag and posts a WebSocketRequestEvent on the
 * default EventBus. checkSystemStatus runs a check in stages: local network, then an internet
 * probe on a new thread, then a WebSocketRequestEvent(0) whose answer arrives in onEvent as a
 * WebSocketConnectionEvent. A Handler timeout reports failure if no answer comes within
 * connectTimeoutMs. checkInProgress and serviceReachable are shared by onEvent and the timeout, so
 * a check shows one outcome and later calls are ignored. onCreate must run first because it
 * creates the handler, prefs, fonts and bus registration that the other methods use.
 */
package com.drarobex.notes.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.widget.LoginButton;
import com.github.mrengineer13.snackbar.SnackBar;
import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.utils.WebSocketRequestEvent;
import com.drarobex.notes.communication.NotificationCommunicationEvent;
import com.drarobex.notes.communication.WebSocketConnectionEvent;
import com.drarobex.notes.utils.FbUtils;

import de.greenrobot.event.EventBus;

public class SettingsPresenterImpl extends AccessTokenTracker implements SettingsPresenter {

    /**
     * Shown as the username whenever no Facebook profile is available, both at startup and on
     * access token changes.
     */
    public String defaultUsername = "Facebook/Username";
    private final String title = "Settings";
    private final String logTag = "SettingsPresenter";
    /**
     * Delay before timeoutTask fires; a server answer must arrive within these 5000 ms or the
     * check is reported as failed.
     */
    private final int connectTimeoutMs = 5000;
    CallbackManager callbackManager;
    LoginButton loginButton;
    private SettingsView view;
    private EventBus eventBus;
    private Handler handler;
    private Runnable timeoutTask;
    /**
     * Set once a server answer has been seen, so a timeout that still fires afterwards does not
     * show the failure message.
     */
    private boolean serviceReachable = false;
    /**
     * True from the start of checkSystemStatus until showServiceStatus or a failed network step
     * ends the check; showServiceStatus does nothing while it is false.
     */
    private boolean checkInProgress = false;
    private MaterialDialog statusDialog;
    private boolean notifMain, notifSound, notifVibrate, fuzeNotification;
    private SharedPreferences prefs;
    private int prefMode = Context.MODE_PRIVATE;
    private Typeface boldFont, regularFont;
    private Context context;

    /**
     * Only stores the view and context; all other setup waits for onCreate.
     */
    public SettingsPresenterImpl(SettingsView view, Context context) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The SDK is initialized before the CallbackManager is created and before Profile is read
        // further down.
        FacebookSdk.sdkInitialize(context);
        view.showMessage(title);
        view.hideLoading();
        callbackManager = CallbackManager.Factory.create();
        boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis/Dosis-Bold.ttf");
        regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis/Dosis-Regular.ttf");
        eventBus = EventBus.getDefault();
        // Registration is what delivers WebSocketConnectionEvent to onEvent; onDestroy undoes it.
        eventBus.register(this);
        // A no-argument Handler binds to the calling thread's Looper, so timeoutTask later runs on
        // the thread that called onCreate.
        handler = new Handler();
        // reports a failed check if the server does not answer in time
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                showServiceStatus(false);
            }
        };


        // Each key defaults to true, so on first run all three notification switches start on.
        prefs = context.getSharedPreferences("notif_preferences", prefMode);
        notifMain = prefs.getBoolean("notif_main", true);
        notifSound = prefs.getBoolean("notif_sound", true);
        notifVibrate = prefs.getBoolean("notif_vibrate", true);
        fuzeNotification = NoteUtils.getFuzeNotificaiton(App.getInstance());

        view.setNotifMainChecked(notifMain);
        // The main switch's checked state also sets its visibility, so both get the same value.
        view.setNotifMainVisible(notifMain);

        view.setSoundChecked(notifSound);
        view.setVibrateChecked(notifVibrate);
        view.setFuzeChecked(fuzeNotification);
        // The default name is set first and replaced below only when a Facebook login with a
        // non-null profile exists.
        view.setUsername(defaultUsername);
        boolean fbSharingEnabled = FbUtils.isPostOnFbEnabled(context);
        view.setFacebookConnected(fbSharingEnabled);
        // The community switch is always shown checked here, whatever was stored by
        // onCommunityNotificationChanged.
        view.setCommunityChecked(true);
        if (FbUtils.isLoggedIn()) {
            Profile profile = Profile.getCurrentProfile();
            String username = (profile != null) ? profile.getName() : defaultUsername;
            view.setUsername(username);

        }
        loginButton = view.getLoginButton();
        loginButton.setPublishPermissions("publish_actions");
    }

    @Override
    public void saveNotificationSettings() {
        notifMain = view.isNotifMainChecked();
        notifSound = view.isSoundChecked();
        notifVibrate = view.isVibrateChecked();
        saveNotifPrefs();
        sendNotifCommunication();
    }

    @Override
    public void onWelcomeScreenChanged(boolean send) {
        try {
            // The stored flag is 1 when send is false and 2 when send is true.
            NoteUtils.setWelcomeScreenFlag(App.getInstance(), !send ? 1 : 2);
            // The local flag above is already written before this line, so an exception here,
            // including one from getCurrentUser, leaves the flag saved but nothing sent.
            EventBus.getDefault().post(new WebSocketRequestEvent(2, NoteUtils.getWelcomeScreenSettingsEvent(getCurrentUser(), App.getInstance(), send).toString()));
        } catch (Exception e) {
            UoloLogger.info(logTag, e.toString());
        }
    }

    @Override
    public void onFuzeNotificationChanged(boolean send) {
        try {
            NoteUtils.setFuzeNotificaiton(App.getInstance(), send);
            EventBus.getDefault().post(new WebSocketRequestEvent(2, NoteUtils.getFuzeSettingsEvent(getCurrentUser(), App.getInstance(), send).toString()));
        } catch (Exception e) {
            UoloLogger.info(logTag, e.toString());
        }
    }

    @Override
    public void onCommunityNotificationChanged(boolean send) {
        try {
            NoteUtils.setCommunityNotification(App.getInstance(), send);
            EventBus.getDefault().post(new WebSocketRequestEvent(2, NoteUtils.getCommunitySettingsEvent(getCurrentUser(), App.getInstance(), send).toString()));
        } catch (Exception e) {
            UoloLogger.info(logTag, e.toString());
        }
    }

    @Override
    public void checkSystemStatus() {
        // Both flags are reset so that a result left over from an earlier check cannot affect this
        // one.
        serviceReachable = false;
        checkInProgress = true;
        // Without a network no dialog is opened, so the check ends here with only a snackbar.
        if (!NetworkUtils.isNetworkConnected(context, true)) {
            view.showSnackBar("Device is not connected to any networks", SnackBar.Style.ALERT);
            checkInProgress = false;
        } else {
            statusDialog = new MaterialDialog.Builder(context).title("Checking System Status")
                    .content("Checking Interent Connection").typeface(boldFont, regularFont)
                    .progress(true, 0).build();
            view.showDialog(statusDialog);

            // The next stage runs on a new thread; the dialog stays open until that stage or
            // showServiceStatus dismisses it.
            checkInternet();

        }
    }

    @Override
    public void onDestroy() {
        // Both guards cover the case where onCreate never ran and the fields are still null.
        if (eventBus != null && eventBus.isRegistered(this))
            eventBus.unregister(this);
        if (handler != null)
            handler.removeCallbacks(timeoutTask);
    }

    private void saveNotifPrefs() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("notif_main", notifMain);
        editor.putBoolean("notif_vibrate", notifVibrate);
        editor.putBoolean("notif_sound", notifSound);
        // commit writes synchronously and returns only after the write, before
        // sendNotifCommunication posts its event.
        editor.commit();
    }

    private void sendNotifCommunication() {
        EventBus.getDefault().post(new NotificationCommunicationEvent(2, ""));
    }


    private void checkInternet() {
        // NetworkUtils.hasInternetAccess runs on a new thread, so the probe does not run on the
        // thread that called checkSystemStatus.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!NetworkUtils.hasInternetAccess()) {
                    view.dismissDialog(statusDialog);
                    view.showSnackBar("Internet connection is not active", SnackBar.Style.ALERT);
                    checkInProgress = false;
                } else
                    checkServerConnection();
            }
        }).start();

    }

    private void checkServerConnection() {
        view.showDialogWithMessage(statusDialog, "Checking Server Connection");
        // The timeout is scheduled before the request is posted, so even a quick answer finds a
        // callback to remove in showServiceStatus.
        handler.postDelayed(timeoutTask, connectTimeoutMs);
        eventBus.post(new WebSocketRequestEvent(0, ""));
    }

    private void showServiceStatus(boolean isConnected) {
        // A second result for the same check, such as the timeout firing after success, falls
        // through here and changes nothing.
        if (checkInProgress) {
            if (isConnected) {
                serviceReachable = true;
                handler.removeCallbacks(timeoutTask);
                view.showSnackBar("Notes Service is running normally", SnackBar.Style.INFO);
            } else {
                // After a success this failure message is suppressed, although the dialog is still
                // dismissed and the check ended.
                if (!serviceReachable)
                    view.showSnackBar("Notes Service is experiencing some difficulties", SnackBar.Style.ALERT);
            }
            view.dismissDialog(statusDialog);
            checkInProgress = false;
        }

    }

    public void onEvent(WebSocketConnectionEvent event) {
        // Only states 1 and 0 count as a working connection; any other state is ignored and the
        // timeout reports the failure instead.
        if (event.getState() == 1 || event.getState() == 0) {
            UoloLogger.info(logTag, "connection working");
            showServiceStatus(true);
        }
    }

    @Override
    protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        // The username comes from Profile.getCurrentProfile rather than from either token
        // argument.
        Profile profile = Profile.getCurrentProfile();
        if (profile == null) {
            Log.e(logTag, "null facebook profile instance");
            view.setUsername(defaultUsername);
        } else
            view.setUsername(profile.getName());
    }

    @Override
    public User getCurrentUser() {
        // Reads the id under the same "logged_in_user" key in "app_pref" that
        // SharedContentReceiverPresenterImpl uses.
        String userId = App.getInstance().getSharedPreferences("app_pref", 0).getString("logged_in_user", null);
        User user = new UserRepository(App.getInstance()).getUserById(userId);
        return user;
    }


}
