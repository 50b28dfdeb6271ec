/*
 * Settings screen that wires notification switches, a welcome-screen toggle, a Facebook login row
 * and menu actions to a SettingsPresenter, and serves that presenter back as its SettingsView.
 * onCreate has to run in a set order: fonts and colors, then the presenter, then the views that
 * ask the presenter for the current user, then the Facebook callback and card, and
 * presenter.onCreate last. Switch listeners pass changes to the presenter, and back or up
 * navigation saves notification settings before closing. The default EventBus registration lasts
 * from onCreate to onDestroy and lets socket response events refresh the Facebook card.
 */
package com.drarobex.notes.ui.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.cardview.widget.CardView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.github.mrengineer13.snackbar.SnackBar;
import com.drarobex.notes.App;
import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.commons.R;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.LocalNotifcationutils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.utils.WebSocketRequestEvent;
import com.drarobex.notes.communication.WebSocketResponseEvent;
import com.drarobex.notes.ui.profile.ProfileActivity;
import com.drarobex.notes.utils.FTUEPrefUtils;
import com.drarobex.notes.utils.TypefaceUtils;
import com.drarobex.notes.views.OpenSourceLicenseAdapter;

import de.greenrobot.event.EventBus;

/**
 * Serves as both the screen and the view for its presenter: the presenter reads switch positions
 * through the is...Checked getters and pushes state back through the set... methods.
 */
public class SettingsActivity extends BaseActivity implements SettingsView {

    /* ======================================== OBJECTS ======================================== */
    private final String logTag = "SettingsActivity";

    /* Presenter */
    private SettingsPresenter presenter;

    /* UI Objects */
    private Toolbar toolbar;

    /**
     * Bound in initViews to the main, sound and vibrate switch views; setSoundChecked drives
     * secondarySwitch and setVibrateChecked drives tertiarySwitch.
     */
    private SwitchCompat generalSwitch;
    private SwitchCompat secondarySwitch;
    private SwitchCompat tertiarySwitch;
    private SwitchCompat welcomeScreenSwitch;

    /* feeds notification switch */
    private SwitchCompat feedNotifySwitch;
    /* community notification switch */
    private SwitchCompat communityNotifySwitch;
    /* local notification switch */
    private SwitchCompat localNotifySwitch;

    private CardView welcomeCard;
    private CardView notificationCard;
    private Button logoutButton;

    /* Typeface */
    private Typeface headingTypeface;
    private Typeface bodyTypeface;
    private Typeface labelTypeface;

    /* Colors */
    private int disabledTextColor;
    /**
     * disabledTextColor is also used as the login button background when setCommunityChecked is
     * given false.
     */
    private int primaryTextColor;
    private int facebookBlue;

    /* web socket */
    EventBus eventBus;

    /* Facebook */
    RelativeLayout facebookRow;
    TextView facebookLabel;
    TextView facebookNameText;
    LoginButton facebookLoginButton;
    TextView facebookHintText;

    CardView facebookCard;

    /**
     * Shared by registerCallback in onCreate and by onActivityResult, which must forward results
     * to it or the FacebookCallback never fires.
     */
    CallbackManager callbackManager;

    /**
     * Reassigned on every updateFacebookOption call and null before the first one.
     */
    private User currentUser;

    /**
     * At most one tracker is live: handleLoginResult stops the previous one before creating
     * another, and onDestroy stops whatever remains.
     */
    private ProfileTracker profileTracker;
    /* ========================================================================================= */


    /* ===================================== LIFECYCLE ACTIONS ========================================= */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView inflates the layout that holds the LoginButton.
        FacebookSdk.sdkInitialize(this);
        setContentView(R.layout.activity_settings);

        /* Web socket */
        eventBus = EventBus.getDefault();
        // While registered, onEventMainThread receives posted WebSocketResponseEvent objects; the
        // registration is undone in onDestroy.
        eventBus.register(this);

        callbackManager = CallbackManager.Factory.create();

        /* Init Typeface */
        headingTypeface = TypefaceUtils.getTypeface(this, Typeface.BOLD);
        labelTypeface = TypefaceUtils.getTypeface(this, 5);
        bodyTypeface = TypefaceUtils.getTypeface(this, 3);

        /* Init colors */
        disabledTextColor = getResources().getColor(R.color.black_24);
        primaryTextColor = getResources().getColor(R.color.black_87);
        facebookBlue = getResources().getColor(R.color.fb_blue);

        // initToolbar applies headingTypeface, so it must come after the typeface setup above.
        initToolbar();
        // The presenter must exist before initViews, which calls presenter.getCurrentUser() to
        // decide which switches to show.
        presenter = new SettingsPresenterImpl(this, this);
        // initViews assigns facebookLoginButton, so the callback registration below depends on it
        // having run.
        initViews();

        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            // Shown whenever no profile name is available yet.
            public String defaultUsername = "Facebook/Username";

            @Override
            public void onSuccess(LoginResult result) {
                handleLoginResult(result);
            }

            public void handleLoginResult(LoginResult result) {
                Log.i(logTag, "Fb loginbutton callback Result : " + result.getAccessToken());
                // A token means login succeeded; without one the row falls back to
                // defaultUsername.
                if (result.getAccessToken() != null) {
                    Profile profile = Profile.getCurrentProfile();
                    // Stops a tracker left over from an earlier login, so two trackers never race
                    // to set the name.
                    if (profileTracker != null) {
                        profileTracker.stopTracking();
                    }
                    // Profile data can arrive after the token. The tracker sets the name on the
                    // first change and then stops itself, and until then the lines below show
                    // defaultUsername.
                    if (profile == null) {
                        profileTracker = new ProfileTracker() {
                            @Override
                            protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                                Log.v("facebook - profile", newProfile.getFirstName());
                                setUsername(newProfile.getName());
                                profileTracker.stopTracking();
                            }
                        };
                        profileTracker.startTracking();
                    }
                    String name = profile != null ?
                            profile.getName() : defaultUsername;
                    setUsername(name);
                } else {
                    UoloLogger.info(logTag, "Facebook profile is null");
                    setUsername(defaultUsername);
                }
            }

            @Override
            public void onCancel() {
                Log.e(logTag, "onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(logTag, "FacebookException LoginButton :" + error.getMessage());
                showSnackBar("Unable to login through facebook, Please try again. ", SnackBar.Style.ALERT);
            }
        });

        // Looked up after initViews and before updateFacebookOption, which sets its visibility.
        facebookCard = (CardView) findViewById(R.id.settings_card_facebook);
        updateFacebookOption();
        // Called last so the presenter can push saved state into views that already exist and have
        // their listeners attached.
        presenter.onCreate(savedInstanceState);
    }

    private void initToolbar() {
        /* Init Toolbar */
        toolbar = (Toolbar) findViewById(com.google.android.gms.R.id.toolbar);
        TextView titleTv = (TextView) toolbar.findViewById(com.veldeto.smartparent.R.id.toolbar_title_textview);
        titleTv.setTypeface(headingTypeface);
        // Clears the built-in title so only the custom title TextView shows text.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Shows the up arrow; a tap on it reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    private void initViews() {
        /* Notification section */
        TextView notifHeaderTv = (TextView) findViewById(R.id.text_settings_category_notifications);
        notifHeaderTv.setTypeface(labelTypeface);

        generalSwitch = (SwitchCompat) findViewById(R.id.switch_settings_notifications_main);
        generalSwitch.setTypeface(headingTypeface);

        secondarySwitch = (SwitchCompat) findViewById(R.id.switch_settings_notifications_sound);
        secondarySwitch.setTypeface(labelTypeface);

        tertiarySwitch = (SwitchCompat) findViewById(R.id.switch_settings_notifications_vibrate);
        tertiarySwitch.setTypeface(labelTypeface);

        welcomeScreenSwitch = (SwitchCompat) findViewById(R.id.switch_settings_notifications_show_welcome_screen);
        welcomeScreenSwitch.setTypeface(labelTypeface);

        // These fields are declared at the bottom of the class. The feed divider is hidden when
        // either the feed switch or the community switch is unavailable.
        feedSectionDivider = findViewById(R.id.notification_feed_section_divider);
        localNotifyDivider = findViewById(R.id.notification_local_section_divider);

        notificationCard = (CardView) findViewById(R.id.settings_card_notifications);

        feedNotifySwitch = (SwitchCompat) findViewById(R.id.switch_feed_notification);
        feedNotifySwitch.setTypeface(labelTypeface);

        communityNotifySwitch = (SwitchCompat) findViewById(R.id.switch_community_notification);
        communityNotifySwitch.setTypeface(labelTypeface);

        localNotifySwitch = (SwitchCompat) findViewById(R.id.switch_local_notification);
        localNotifySwitch.setTypeface(labelTypeface);

        welcomeCard = (CardView) findViewById(R.id.settings_card_welcome_screen);
        // A flag of 0 hides the whole welcome card. Otherwise the switch is checked only when the
        // flag is 2, so 1 or any other non-zero value shows it unchecked.
        if(NoteUtils.getWelcomeScreenFlag(App.getInstance()) == 0) {
            welcomeCard.setVisibility(View.GONE);
        } else {
            welcomeScreenSwitch.setChecked(NoteUtils.getWelcomeScreenFlag(App.getInstance()) == 2 ? true : false);
        }

        // Feature checks use the presenter's current user. An unavailable switch is hidden rather
        // than disabled, and its stored value is not read.
        if (!NoteUtils.isFeedEnabled(presenter.getCurrentUser())) {
            feedNotifySwitch.setVisibility(View.GONE);
            feedSectionDivider.setVisibility(View.GONE);
        } else {
            feedNotifySwitch.setChecked(NoteUtils.getFuzeNotificaiton(App.getInstance()));
        }

        if (!NoteUtils.isCommunityEnabled(presenter.getCurrentUser())) {
            communityNotifySwitch.setVisibility(View.GONE);
            feedSectionDivider.setVisibility(View.GONE);
        } else {
            communityNotifySwitch.setChecked(NoteUtils.getCommunityNotification(App.getInstance()));
        }

        /* Show the local notification switch only when local notifications are available */
        if (!LocalNotifcationutils.isNotificationEnabled(this)) {
            UoloLogger.debug(logTag, "local notification switch not availbale....");
            localNotifySwitch.setVisibility(View.GONE);
            localNotifyDivider.setVisibility(View.GONE);
        } else {
            UoloLogger.debug(logTag, "local notification switch availbale....");
            // set local notification switch
            boolean isLocalNotificationEnabled = LocalNotifcationutils.isUserNotificationEnabled(this);
            localNotifySwitch.setChecked(isLocalNotificationEnabled);
        }

        /* Hide the whole notification card when none of its switches is available */
        if (!NoteUtils.isFeedEnabled(presenter.getCurrentUser()) && !NoteUtils.isCommunityEnabled(presenter.getCurrentUser())
                && !LocalNotifcationutils.isNotificationEnabled(this)) {
            UoloLogger.info(logTag, "three switches are closed");
            notifHeaderTv.setVisibility(View.GONE);
            notificationCard.setVisibility(View.GONE);
        }

        // Listeners are attached only after the initial setChecked calls above, so loading stored
        // values does not report changes back to the presenter.
        communityNotifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                presenter.onCommunityNotificationChanged(isChecked);
            }
        });

        feedNotifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                presenter.onFuzeNotificationChanged(isChecked);
            }
        });

        welcomeScreenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                presenter.onWelcomeScreenChanged(isChecked);
            }
        });

        // Master notification switch
        generalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setNotifMainChecked(isChecked);
            }
        });

        localNotifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // toggle local notification based on user input
                LocalNotifcationutils.setUserNotificationEnabled(SettingsActivity.this, isChecked);
            }
        });

        logoutButton = (Button) findViewById(R.id.btn_logout);
        logoutButton.setTypeface(labelTypeface);
        // This button goes to presenter.checkSystemStatus(). The menu's logout goes through
        // confirmLogout() and logout() instead.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.checkSystemStatus();
            }
        });

        /* Facebook */
        facebookRow = (RelativeLayout) findViewById(R.id.row_facebook);
        facebookLabel = (TextView) findViewById(R.id.section_label_facebook);
        facebookLabel.setTypeface(labelTypeface);
        facebookNameText = (TextView) findViewById(R.id.btn_facebook_username);
        facebookNameText.setTypeface(labelTypeface);

        // registerCallback in onCreate uses this button, and getLoginButton hands it to the
        // presenter.
        facebookLoginButton = (LoginButton) findViewById(R.id.facebook_login_button);

        facebookHintText = (TextView) findViewById(R.id.text_facebook_hint);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // presenter.onDestroy() runs after this activity's own teardown.
        eventBus.unregister(this);
        // Stops a tracker still waiting for a profile, so it cannot call setUsername after
        // teardown.
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
        presenter.onDestroy();
    }

    @Override
    public void setNotifMainChecked(boolean isChecked) {
        if (isChecked)  {
            tertiarySwitch.setTextColor(primaryTextColor);
            secondarySwitch.setTextColor(primaryTextColor);
            feedNotifySwitch.setTextColor(primaryTextColor);
        } else                {
            tertiarySwitch.setTextColor(disabledTextColor);
            secondarySwitch.setTextColor(disabledTextColor);
            feedNotifySwitch.setTextColor(disabledTextColor);
        }
        secondarySwitch.setEnabled(isChecked);
        tertiarySwitch.setEnabled(isChecked);
        feedNotifySwitch.setEnabled(isChecked);
        communityNotifySwitch.setEnabled(isChecked);
    }

    @Override
    public void setNotifMainVisible(boolean isVisible) {
        generalSwitch.setChecked(isVisible);
    }

    @Override
    public void setSoundChecked(boolean isChecked) {
        secondarySwitch.setChecked(isChecked);
    }

    @Override
    public void setVibrateChecked(boolean isChecked) {
        tertiarySwitch.setChecked(isChecked);
    }

    @Override
    public void setFuzeChecked(boolean isChecked) {
        feedNotifySwitch.setChecked(isChecked);
    }

    @Override
    public boolean isNotifMainChecked() {
        return generalSwitch.isChecked();
    }

    @Override
    public boolean isSoundChecked() {
        return secondarySwitch.isChecked();
    }

    @Override
    public boolean isVibrateChecked() {
        return tertiarySwitch.isChecked();
    }

    @Override
    public void showSnackBar(final String message, final SnackBar.Style style) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new SnackBar.Builder(SettingsActivity.this)
                        .withMessage(message)
                        .withStyle(style)
                        .show();
            }
        });
    }

    @Override
    public void showDialog(final MaterialDialog dialog) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        UoloLogger.logException(logTag, "exception", e);
                        Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
                    }
                }
            }
        });
    }

    @Override
    public void dismissDialog(final MaterialDialog dialog) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        UoloLogger.logException(logTag, "exception", e);
                        Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
                    }
                }
            }
        });
    }

    @Override
    public void showDialogWithMessage(final MaterialDialog dialog, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.setContent(message);
                }
            }
        });
    }
    /* ========================================================================================= */


    /* ======================================== UI EVENTS ======================================= */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After the switch, every case falls through to super, so the return value always comes
        // from the base class.
        int id = item.getItemId();
        switch(id) {
            // Calls presenter.saveNotificationSettings() before finishing, like onBackPressed.
            case android.R.id.home:
                /* Exit out from the activity */
                presenter.saveNotificationSettings();
                finish();
                break;
            case R.id.action_open_profile:
                openProfile();
                break;
            case R.id.action_view_licenses:
                showLicenses();
                break;
            case R.id.action_logout:
                confirmLogout();
                break;
            case R.id.action_trigger_help:
                showHelp();
                break;
            case R.id.action_request_sync:
                requestSync();
                break;
            case R.id.action_send_feedback:
                sendFeedback();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openProfile() {
        // Reads the logged-in user id from the app_pref store; if the entry is missing, null is
        // passed as user_id.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("app_pref", MODE_PRIVATE);
        String userId = prefs.getString("logged_in_user", null);
        Intent intentToStartSignInActivity = new Intent(SettingsActivity.this,
                ProfileActivity.class);
        intentToStartSignInActivity.putExtra("user_id", userId);
        // onActivityResult does not check request code 67; it refreshes the Facebook name after
        // any result.
        startActivityForResult(intentToStartSignInActivity, 67);
    }

    private void sendFeedback() {
        // Device details go into an HTML body; for example, SDK_INT 23 gives the line "Android SDK
        // version : 23<br>". Html.fromHtml turns the tags into styled text for EXTRA_TEXT.
        String myDeviceModel = android.os.Build.MODEL;
        String myDevice = Build.DEVICE;
        String myOS = Build.VERSION.RELEASE;
        String myVersion = Integer.toString(android.os.Build.VERSION.SDK_INT);

        // ACTION_SENDTO with a mailto Uri limits the chooser to apps that handle mailto.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto","support@mail.example", null));
        String message =
                "Android SDK version : "+myVersion + "<br>";
        message+="Device : " + myDevice + "<br>";
        message+="Device model : " + myDeviceModel + "<br>";
        message+="OS version : " + myOS + "<br>";

        intent.putExtra(Intent.EXTRA_TEXT,
                Html.fromHtml("<b>Device info :-</b><br>" + message +
                        "<p><b>How can we help you? </b></p>"));

        // Despite its name, this string becomes the mail subject, made of a fixed prefix and a
        // fixed suffix.
        String toastMessage =
                "Feedback on NotesApp ".concat("0.2.18.5");
        intent.putExtra(Intent.EXTRA_SUBJECT, toastMessage);
        startActivity(Intent.createChooser(intent, "Feedback"));
    }

    @Override
    public void onBackPressed() {
        // If saving throws, super.onBackPressed is skipped, so the screen stays open and the error
        // is only logged.
        try {
            presenter.saveNotificationSettings();
            super.onBackPressed();
        } catch (Exception e){
            UoloLogger.info(logTag, "Fragment Out of Scope :: " +e.toString());
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
        }
    }

    private void showLicenses() {
        // An exception from show is logged and reported, and the screen is left as it was.
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .adapter(new OpenSourceLicenseAdapter(this), null)
                .build();
        try {
            dialog.show();
        } catch (Exception e) {
            UoloLogger.logException(logTag, "exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
        }
    }

    /**
     * This is the menu's logout path; only the positive button goes on to logout().
     */
    private void confirmLogout() {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title("Log Out")
                .content("Are you sure you want to log out?")
                .typeface(headingTypeface, labelTypeface)
                .positiveText("Log Out")
                .negativeText("No")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        logout();
                    }
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                })
                .build();
        try {
            dialog.show();
        } catch (Exception e) {
            UoloLogger.logException(logTag, "exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
        }

    }

    private void logout() {
        NoteUtils.sendScreenHit("Logout");
        SharedPreferences prefs = getSharedPreferences("app_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Both counters are reset and written with commit, which returns only after the write,
        // before the result is set and the activity finishes.
        editor.putInt("DownloadCnt", 0);
        editor.putInt("UploadCnt", 0);
        editor.commit();

        // Hands the launching intent back with result code 98 and finishes; besides the two
        // counters, this method clears nothing itself.
        setResult(98, getIntent());
        finish();
    }

    private void showHelp() {
        // getInstance can return null, so init creates the instance before clear is called.
        FTUEPrefUtils ftuePrefUtils = FTUEPrefUtils.getInstance();
        if(null == ftuePrefUtils) {
            ftuePrefUtils = FTUEPrefUtils.init(this);
        }

        ftuePrefUtils.clear();

        showSnackBar("Help will be shown once as you reopen the app", SnackBar.Style.INFO);
    }

    private void requestSync() {
        // Posts a WebSocketRequestEvent with code 6 and an empty payload on the default bus. The
        // method then only shows a notice and does not wait for a reply.
        EventBus.getDefault().post(new WebSocketRequestEvent(6,
                ""));
        showSnackBar("All data will be synced automatically within few minutes", SnackBar
                .Style.INFO);
    }

    @Override
    public void setUsername(CharSequence username) {
        facebookNameText.setText(username);
    }

    @Override
    public void setFacebookConnected(boolean connected) {
    }

    @Override
    public LoginButton getLoginButton() {
        return facebookLoginButton;
    }

    /**
     * Ties the Facebook row's look to the community flag: true gives primary text and a Facebook
     * blue button, false greys both the name and the button background.
     */
    @Override
    public void setCommunityChecked(boolean isChecked) {
        if (isChecked) {
            facebookNameText.setTextColor(primaryTextColor);
            facebookLoginButton.setBackgroundColor(facebookBlue);
        } else {
            facebookNameText.setTextColor(disabledTextColor);
            facebookLoginButton.setBackgroundColor(disabledTextColor);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result so the LoginButton's result reaches the FacebookCallback
        // registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        UoloLogger.info(logTag, "onActivityResult");
        // Refreshes the name for any request code, including the profile screen's 67; when there
        // is no current profile, the label is left unchanged.
        Profile profile = Profile.getCurrentProfile();
        if (profile != null) {
            setUsername(profile.getName());
        }

    }

    /* ========================================================================================= */


    /* ================================== WEB SOCKET EVENTS =================================== */

    public void onEventMainThread(WebSocketResponseEvent event) {
        switch (event.getStatusCode()) {

            case 49:
                UoloLogger.info(logTag, " onEventMainThread updateFacebookOption");
                updateFacebookOption();
                break;
        }
    }

    public void updateFacebookOption() {
        try {
            UoloLogger.info(logTag, "updateFacebookOption");
            currentUser = presenter.getCurrentUser();
            /* The Facebook option is offered only to users with role 7 or 3 */
            if (Integer.parseInt(currentUser.roleid.trim()) == 7 ||
                    Integer.parseInt(currentUser.roleid.trim()) == 3) {
                UoloLogger.info(logTag, "updateFacebookOption " + NoteUtils.isFacebookEnabled(currentUser) + " " + currentUser.roleid);
                // Roles 7 and 3 still need isFacebookEnabled to show the card; every other outcome
                // hides both the card and its label.
                if (!NoteUtils.isFacebookEnabled(currentUser)) {
                    facebookCard.setVisibility(View.GONE);
                    facebookLabel.setVisibility(View.GONE);
                } else {
                    facebookCard.setVisibility(View.VISIBLE);
                    facebookLabel.setVisibility(View.VISIBLE);
                }
            } else {
                facebookCard.setVisibility(View.GONE);
                facebookLabel.setVisibility(View.GONE);
            }
        } catch(Exception e) {
            facebookCard.setVisibility(View.GONE);
            facebookLabel.setVisibility(View.GONE);
            UoloLogger.logException(logTag, "exception", e);
            Crashlytics.logException(new Exception(NoteUtils.logExceptionOnCrashlytics(App.getInstance(), e, null).toString()));
        }
    }

    /**
     * Assigned in initViews. The feed divider is shared by the feed and community switches, and
     * the local divider belongs to the local switch.
     */
    View feedSectionDivider;
    View localNotifyDivider;
    /* ========================================================================================= */
}
