/*
 * Opens an online class in the Zoom SDK, or falls back to a browser when it can't. With a zoom_url
 * extra it parses the link into recording or meeting ids and asks a JoinOnlineClassPresenter for
 * the meeting details, which come back through showJoinMeeting or showError. Without a URL it
 * initializes the SDK at once, using the meeting id and password from the intent. Once the SDK
 * initializes, the activity joins or starts the meeting and registers itself as a listener. SDK
 * callbacks then hide the progress layout, finish the activity or call handleJoinFailure, whose
 * response depends on the forceZoomInApp and overrideZoomInApp flags from the fetched model.
 */
package com.drarobex.notes.ui.uolozoom;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.drarobex.notes.BaseActivity;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.CustomDialog;
import com.drarobex.notes.commons.utils.NetworkUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.utils.AppUtils;
import com.drarobex.notes.utils.DeepLinkUtils;

import java.util.HashMap;
import java.util.List;

import us.zoom.sdk.FreeMeetingNeedUpgradeType;
import us.zoom.sdk.InMeetingAudioController;
import us.zoom.sdk.InMeetingChatMessage;
import us.zoom.sdk.InMeetingEventHandler;
import us.zoom.sdk.InMeetingService;
import us.zoom.sdk.InMeetingServiceListener;
import us.zoom.sdk.JoinMeetingOptions;
import us.zoom.sdk.JoinMeetingParams;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingServiceListener;
import us.zoom.sdk.MeetingStatus;
import us.zoom.sdk.StartMeetingOptions;
import us.zoom.sdk.StartMeetingParamsWithoutLogin;
import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKInitParams;
import us.zoom.sdk.ZoomSDKInitializeListener;

/**
 * Serves as the presenter's view and as the listener for both SDK services, and all of these
 * callbacks share the same fields. The meeting details written in showJoinMeeting are what the
 * init listener in initZoomSdk reads later.
 */
public class ZoomActivity extends BaseActivity implements MeetingServiceListener, InMeetingServiceListener, JoinOnlineClassView {
    private final static String logTag = ZoomActivity.class.getName();
    /**
     * These meeting details are filled from intent extras or from showJoinMeeting. A missing extra
     * leaves the field null, which hasMeetingCredentials handles.
     */
    private String meetingNumber = "";
    private String meetingPassword = "";
    private String displayName = "";
    /**
     * An empty token makes the init listener join as a participant; a non-empty one makes it start
     * the meeting instead. This token is set only in showJoinMeeting.
     */
    private String zoomAccessToken = "";
    private String zoomUserId = "";
    /**
     * The deep link that selects the presenter path in onCreate; showRetryDialog reuses it as the
     * browser URL.
     */
    private String zoomUrl= "";
    /**
     * Obtained in initZoomSdk and cleared in onDestroy. joinMeeting and startMeeting return early
     * while it is null.
     */
    ZoomSDK zoomSdk;
    private RelativeLayout progressLayout;

    /**
     * Both flags are copied from the fetched model and stay false on a direct launch;
     * handleJoinFailure uses them to pick its response.
     */
    private boolean forceZoomInApp = false;
    private boolean overrideZoomInApp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_zoom);

        if (getIntent() != null) {
            // Initialize the values coming from the intent.
            meetingNumber = getIntent().getStringExtra("meeting_id");
            meetingPassword = getIntent().getStringExtra("meeting_pass");
            displayName = getIntent().getStringExtra("display_name");
            zoomUrl = getIntent().getStringExtra("zoom_url");
        }

        progressLayout = findViewById(R.id.progress_layout);

        if (zoomUrl != null && !zoomUrl.isEmpty()) {
            JoinOnlineClassPresenter joinOnlineClassPresenter = new JoinOnlinePresenterImpl(this);

            // The network check comes before any parsing, so with no network the activity shows a
            // toast and closes without calling the presenter.
            if (!NetworkUtils.isNetworkAvailable(this, true)) {
                showToast(getString(R.string.no_internet));
                finish();
                return;
            }
            // A URL containing "rc" whose recording ids both parse takes the recording path. Every
            // other URL is parsed as a meeting link.
            HashMap<String, String> rcParams = zoomUrl.contains("rc") ? DeepLinkUtils.getRecordingLinkParams(zoomUrl) : null;
            if (rcParams != null && rcParams.get("rcId") != null && rcParams.get("userId") != null) { // recording
                HashMap<String, String> params = rcParams;
                String userId = params.get("userId");
                String rcId = params.get("rcId");

                if (rcId != null && userId != null) {
                    // The progress layout stays visible until the presenter calls showJoinMeeting
                    // or showError.
                    progressLayout.setVisibility(View.VISIBLE);

                    joinOnlineClassPresenter.joinRcMeeting(rcId, userId);
                }
            } else {
                HashMap<String, String> params = DeepLinkUtils.getMeetingLinkParams(zoomUrl);
                String userId = params.get("userId");
                String meetingId = params.get("meetingId");

                // If either id is missing from the link, no request is made and onCreate ends with
                // no further action.
                if (meetingId != null && userId != null) {
                    progressLayout.setVisibility(View.VISIBLE);

                    joinOnlineClassPresenter.joinMeeting(meetingId, userId);
                }
            }
        } else {
            // Direct launch: the meeting number and password from the extras go straight to the
            // SDK once it has initialized.
            initZoomSdk(this);
        }
    }

    @Override
    protected void onDestroy() {
        UoloLogger.log(logTag, "onDestroy");
        // Teardown runs only after the SDK has initialized. It leaves any current meeting and
        // unregisters this activity from both services, so the destroyed activity gets no more
        // callbacks.
        if (zoomSdk != null && zoomSdk.isInitialized()) {
            InMeetingService inMeetingService = zoomSdk.getInMeetingService();
            MeetingService meetingService = zoomSdk.getMeetingService();

            if (inMeetingService != null) {
                inMeetingService.leaveCurrentMeeting(true);
                inMeetingService.removeListener(this);
            }

            if (meetingService != null) {
                meetingService.removeListener(this);
            }

            // Once the field is cleared, any later joinMeeting or startMeeting call returns early.
            zoomSdk = null;
        }
        super.onDestroy();
    }

    /**
     * Returns true only when both strings are non-null and non-empty. For example, number "123"
     * with a null password gives false, so the init listener skips the join.
     */
    private boolean hasMeetingCredentials(String meetingNumber, String meetingPassword) {
        if (meetingNumber != null && !meetingNumber.isEmpty()) {
            if (meetingPassword != null && !meetingPassword.isEmpty()) {
                return true;
            }
        }

        return false;
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Joins as a participant with invites and phone dial-in turned off. It returns without doing
     * anything if the SDK or its meeting service is missing.
     */
    private void joinMeeting(Context context, String meetingNum, String meetingPass, String meetingName) {
        MeetingService meetingService = null;
        InMeetingService inMeetingService = null;

        if (zoomSdk != null) {
            meetingService = zoomSdk.getMeetingService();
            inMeetingService = zoomSdk.getInMeetingService();
        }

        if(meetingService == null) {
            return;
        }

        JoinMeetingOptions optionsJoin = new JoinMeetingOptions();
        optionsJoin.no_invite = true;
        optionsJoin.no_dial_in_via_phone = true;
        optionsJoin.meeting_views_options = 32;

        JoinMeetingParams params = new JoinMeetingParams();
        params.displayName = meetingName;
        params.meetingNo = meetingNum;
        params.password = meetingPass;

        // The activity is registered as the meeting listener before the join call, so the status
        // callbacks for this join reach onMeetingStatusChanged. In-meeting listening is added
        // afterwards, and only if that service exists.
        meetingService.addListener(this);
        meetingService.joinMeetingWithParams(context, params, optionsJoin);

        if (inMeetingService != null) {
            inMeetingService.addListener(this);
        }
    }

    /**
     * Starts the meeting without a login, using the Zoom user id and access token from the fetched
     * model; meetingNumber is passed in as meetingId. It has the same null guards as joinMeeting,
     * and the SDK's integer return value is only logged.
     */
    private void startMeeting(String zoomUserId, String zoomAccessToken, String displayName, String meetingId) {
        MeetingService meetingService = null;
        InMeetingService inMeetingService = null;

        if (zoomSdk != null) {
            meetingService = zoomSdk.getMeetingService();
            inMeetingService = zoomSdk.getInMeetingService();
        }

        if(meetingService == null) {
            return;
        }

        StartMeetingOptions optionsStart = new StartMeetingOptions();
        StartMeetingParamsWithoutLogin paramsStart = new StartMeetingParamsWithoutLogin();

        paramsStart.userId = zoomUserId;
        paramsStart.userType = 0;
        paramsStart.displayName = displayName;
        paramsStart.zoomAccessToken = zoomAccessToken;
        paramsStart.meetingNo = meetingId;

        meetingService.addListener(this);
        int ret = meetingService.startMeetingWithParams(this, paramsStart, optionsStart);

        if (inMeetingService != null) {
            // Participant renaming is turned off only on this start path, not when joining.
            inMeetingService.allowParticipantsToRename(false);
            inMeetingService.addListener(this);
        }

        UoloLogger.error(logTag, "startMeetingWithVanityId, ret=" + ret);
    }

    /**
     * Shows the progress layout, gets the SDK singleton once and initializes it with the app key
     * and secret from string resources. The result arrives later in the listener. onCreate,
     * showJoinMeeting and the Retry button all call this method, so it can run more than once on
     * the same instance.
     */
    public void initZoomSdk(Context context) {
        progressLayout.setVisibility(View.VISIBLE);

        if (zoomSdk == null) {
            zoomSdk = ZoomSDK.getInstance();
        }

        ZoomSDKInitParams params = new ZoomSDKInitParams();
        params.appKey = getString(R.string.appKey);
        params.appSecret = getString(R.string.appSecret);
        params.domain = "zoom.us";
        params.enableLog = true;

        ZoomSDKInitializeListener listener = new ZoomSDKInitializeListener() {
            @Override
            public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
                UoloLogger.log(logTag, "Zoom============>" + errorCode + "========" + internalErrorCode);

                // Code 0 goes on to join or start the meeting. Code 3 shows the no-internet toast
                // and closes the activity. Any other code goes to handleJoinFailure.
                if (errorCode == 0) {
                    // Without an access token the user joins; with one the meeting is started.
                    if (zoomAccessToken.isEmpty()) {
                        // If the number or password is missing, no join is attempted.
                        if (hasMeetingCredentials(meetingNumber, meetingPassword)) {
                            joinMeeting(ZoomActivity.this, meetingNumber, meetingPassword, displayName);
                        }
                    } else {
                        startMeeting(zoomUserId, zoomAccessToken, displayName, meetingNumber);
                    }
                } else if (errorCode == 3) {
                    showToast(getResources().getString(R.string.no_internet));
                    progressLayout.setVisibility(View.GONE);
                    finish();
                } else {
                    handleJoinFailure();
                }
            }

            @Override
            public void onZoomAuthIdentityExpired() {
                handleJoinFailure();
                UoloLogger.log(logTag, "Zoom============>onZoomAuthIdentityExpired");
            }
        };

        // An exception from initialize is only logged, so the activity stays on the progress
        // layout set above and shows no toast.
        try {
            zoomSdk.initialize(context, listener, params);
        } catch (Exception e) {
            UoloLogger.log(logTag, e.getMessage());
        }
    }

    //---------------------------------------- MeetingServiceListener functions
    @Override
    public void onMeetingStatusChanged(MeetingStatus meetingStatus, int errorCode,
                                       int internalErrorCode) {
        UoloLogger.error(logTag, "onMeetingStatusChanged, meetingStatus=" + meetingStatus + ", errorCode=" + errorCode
                + ", internalErrorCode=" + internalErrorCode);

        // these error codes are reported to the user as a missing connection
        if ((errorCode == 3) || (errorCode == 5)) {
            showToast(getResources().getString(R.string.no_internet));
            progressLayout.setVisibility(View.GONE);
            finish();
            return;
        }

        // Code 0 hides the progress layout but keeps the activity open. A FAILED status or code 4
        // also reaches handleJoinFailure, and this can happen in the same call as the hide.
        if (errorCode == 0) {
            // hide the progress bar
            progressLayout.setVisibility(View.GONE);
        }

        if (meetingStatus == MeetingStatus.MEETING_STATUS_FAILED ||
                errorCode == 4) {
            handleJoinFailure();
        }
    }

    /**
     * When forceZoomInApp is false, the retry dialog offers zoomUrl as it is. When it is forced
     * but overridden, the dialog offers zoomUrl with "/fallBack=true" appended. When it is forced
     * and not overridden, only a message is shown. On a direct launch both flags stay false, so
     * the plain retry dialog is used.
     */
    private void handleJoinFailure() {
        progressLayout.setVisibility(View.GONE);

        if (!forceZoomInApp) {
            showRetryDialog(false);
        } else if (overrideZoomInApp) {
            showRetryDialog(true);
        } else {
            showMessage(getResources().getString(R.string.something_went_wrong));
        }
    }


    /**
     * Handled the same way as a failed status change.
     */
    @Override
    public void onMeetingFail(int errorCode, int internalErrorCode) {
        handleJoinFailure();
    }

    /**
     * Closes the activity once the SDK reports that the meeting was left.
     */
    @Override
    public void onMeetingLeaveComplete(long lId) {
        finish();
    }

    //---------------------------------------- InMeetingServiceListener functions
    @Override
    public void onFreeMeetingReminder(boolean b, boolean b1, boolean b2) {
    }

    /**
     * This callback and the in-meeting callbacks that follow are empty; the activity reacts only
     * to meeting-service status, fail and leave events.
     */
    @Override
    public void onMeetingActiveVideo(long l) {
    }

    @Override
    public void onInvalidReclaimHostkey() {
    }

    @Override
    public void onLowOrRaiseHandStatusChanged(long l, boolean b) {
    }

    @Override
    public void onChatMessageReceived(InMeetingChatMessage inMeetingChatMessage) {
    }

    @Override
    public void onMicrophoneStatusError(InMeetingAudioController.MobileRTCMicrophoneError mobileRTCMicrophoneError) {
    }

    @Override
    public void onUserAudioTypeChanged(long l) {
    }

    @Override
    public void onSinkAllowAttendeeChatNotification(int i) {
    }

    @Override
    public void onSilentModeChanged(boolean b) {
    }

    @Override
    public void onFreeMeetingUpgradeToGiftFreeTrialStop() {
    }

    @Override
    public void onMeetingNeedColseOtherMeeting(InMeetingEventHandler inMeetingEventHandler) {
    }

    @Override
    public void onUserAudioStatusChanged(long l, InMeetingServiceListener.AudioStatus audioStatus) {
    }

    @Override
    public void onHostAskUnMute(long l) {
    }

    @Override
    public void onUserVideoStatusChanged(long l, InMeetingServiceListener.VideoStatus videoStatus) {
    }

    @Override
    public void onFreeMeetingNeedToUpgrade(FreeMeetingNeedUpgradeType type, String url) {
    }

    @Override
    public void onFreeMeetingUpgradeToGiftFreeTrialStart() {
    }

    @Override
    public void onClosedCaptionReceived(String closedCaption) {
    }

    @Override
    public void onRecordingStatus(InMeetingServiceListener.RecordingStatus recordingStatus) {
    }

    @Override
    public void onHostAskStartVideo(long l) {
    }

    @Override
    public void onMeetingUserJoin(List<Long> lstUserId) {
    }

    @Override
    public void onUserNetworkQualityChanged(long l) {
    }

    @Override
    public void onJoinWebinarNeedUserNameAndEmail(InMeetingEventHandler inMeetingEventHandler) {
    }

    @Override
    public void onMeetingHostChanged(long l) {
    }

    @Override
    public void onMyAudioSourceTypeChanged(int i) {
    }

    @Override
    public void onMeetingUserLeave(List<Long> lstUserId) {
    }

    @Override
    public void onMeetingCoHostChanged(long l) {
    }

    @Override
    public void onFreeMeetingUpgradeToProMeeting() {
    }

    @Override
    public void onUserNameChanged(long l, String s) {
    }

    @Override
    public void onSinkAttendeeChatPriviledgeChanged(int i) {
    }

    @Override
    public void onWebinarNeedRegister(String s) {
    }

    @Override
    public void onSpotlightVideoChanged(boolean b) {
    }

    @Override
    public void onActiveSpeakerVideoUserChanged(long l) {
    }

    @Override
    public void onMeetingNeedPasswordOrDisplayName(boolean b, boolean b1, InMeetingEventHandler inMeetingEventHandler) {
    }

    @Override
    public void onActiveVideoUserChanged(long l) {
    }

    @Override
    public void onMeetingUserUpdated(long l) {
    }

    /**
     * Presenter failure path: shows msg, or a generic message when msg is null or empty, then
     * always closes the activity.
     */
    @Override
    public void showError(String msg) {
        progressLayout.setVisibility(View.GONE);

        if(msg != null && !msg.isEmpty()) {
            showToast(msg);
        } else {
            showToast(getResources().getString(R.string.something_went_wrong));
        }

        finish();
    }

    /**
     * Receives the presenter's result. With a null model or user it only hides the progress
     * layout. If the device's API level is in the model's unsupported list, for example 29 in [28,
     * 29], it opens the meeting URL and finishes. Otherwise the model replaces the meeting details
     * and flags before the SDK initializes, so the init listener sees the new values.
     */
    @Override
    public void showJoinMeeting(ZoomMeetingModel zoomMeetingModel, User user) {
        progressLayout.setVisibility(View.GONE);

        if (zoomMeetingModel != null && user != null) {
            if (zoomMeetingModel.getUnsupportedSdkVersions() != null && !zoomMeetingModel.getUnsupportedSdkVersions().isEmpty() && zoomMeetingModel.getUnsupportedSdkVersions().contains(Build.VERSION.SDK_INT)) {
                openUrl(zoomMeetingModel.getMeetingUrl());
                finish();
            } else {
                meetingNumber = zoomMeetingModel.getMeetingId();
                meetingPassword = zoomMeetingModel.getPassword();
                displayName = user.fname + " " + user.lname;
                zoomAccessToken = zoomMeetingModel.getZoomAccessToken();
                zoomUserId = zoomMeetingModel.getZoomUserId();
                String userEmail = user.id;

                forceZoomInApp = zoomMeetingModel.isForceZoomInApp();
                overrideZoomInApp = zoomMeetingModel.isOverrideZoomInApp();

                initZoomSdk(this);
            }
        }
    }

    /**
     * Uses a Custom Tab when AppUtils reports support for the URL, and otherwise a VIEW intent.
     * Any exception in either branch is caught and shown as a toast.
     */
    private void openUrl(String url) {
        try {
            if (AppUtils.isCustomTabSupported(this, Uri.parse(url))) {
                final CustomTabsIntent.Builder customIntent = new CustomTabsIntent.Builder();
                final CustomTabsIntent customTabsIntent = customIntent.build();
                customTabsIntent.launchUrl(this, Uri.parse(url));
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.setData(Uri.parse(url));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The intent is resolved before launching, so a URL with no exported handler shows
                // a toast instead of starting nothing.
                ActivityInfo activityInfo = i.resolveActivityInfo(getPackageManager(), i.getFlags());

                if (activityInfo != null && activityInfo.exported) {
                    ContextCompat.startActivity(ZoomActivity.this, i, null);
                } else {
                    Toast.makeText(this, "Cannot open the link.", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "None of the installed app can open the attachment.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * "Open" opens the URL and finishes the activity; "Retry" runs initZoomSdk again with the same
     * meeting details. With fallBack, zoomUrl "u" becomes "u/fallBack=true", and with no zoomUrl
     * the URL is empty.
     */
    private void showRetryDialog(boolean fallBack) {
        String url = "";
        if (zoomUrl != null && !zoomUrl.isEmpty()) {
            url = fallBack ? zoomUrl + "/fallBack=true" : zoomUrl;
        }

        final String finalUrl = url;

        final CustomDialog logoutDialog = new CustomDialog(this);
        logoutDialog.setDescription(getResources().getString(R.string.retry_open_class_in_browser));
        logoutDialog.setCancelable(true);
        logoutDialog.setHideTitle(true);
        logoutDialog.setPositiveButton("Open", view -> {
            openUrl(finalUrl);

            logoutDialog.dismiss();
            finish();
        });
        logoutDialog.setNegativeButton("Retry", view -> {
            logoutDialog.dismiss();
            initZoomSdk(this);
        });

        // Skipped while the activity is finishing, so no dialog is attached to a closing window.
        if(!isFinishing()) {
            logoutDialog.show();
        }
    }
}
