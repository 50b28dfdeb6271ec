// Stand-in for the Zoom Meeting SDK (us.zoom.sdk.InMeetingServiceListener): in-meeting callbacks.
package us.zoom.sdk;

import java.util.List;

public interface InMeetingServiceListener {
    enum AudioStatus { Audio_None, Audio_Muted, Audio_UnMuted, Audio_Muted_ByHost, Audio_UnMuted_ByHost }

    enum VideoStatus { Video_ON, Video_OFF }

    enum RecordingStatus { Recording_Start, Recording_Stop, Recording_DiskFull }

    void onMeetingFail(int errorCode, int internalErrorCode);
    void onMeetingLeaveComplete(long ret);
    void onFreeMeetingReminder(boolean isOrignalHost, boolean canUpgrade, boolean isFirstGift);
    void onMeetingActiveVideo(long userId);
    void onInvalidReclaimHostkey();
    void onLowOrRaiseHandStatusChanged(long userId, boolean isRaiseHand);
    void onChatMessageReceived(InMeetingChatMessage msg);
    void onMicrophoneStatusError(InMeetingAudioController.MobileRTCMicrophoneError error);
    void onUserAudioTypeChanged(long userId);
    void onSinkAllowAttendeeChatNotification(int privilege);
    void onSilentModeChanged(boolean inSilentMode);
    void onFreeMeetingUpgradeToGiftFreeTrialStop();
    void onMeetingNeedColseOtherMeeting(InMeetingEventHandler handler);
    void onUserAudioStatusChanged(long userId, AudioStatus audioStatus);
    void onHostAskUnMute(long userId);
    void onUserVideoStatusChanged(long userId, VideoStatus status);
    void onFreeMeetingNeedToUpgrade(FreeMeetingNeedUpgradeType type, String giftUrl);
    void onFreeMeetingUpgradeToGiftFreeTrialStart();
    void onClosedCaptionReceived(String message);
    void onRecordingStatus(RecordingStatus status);
    void onHostAskStartVideo(long userId);
    void onMeetingUserJoin(List<Long> userList);
    void onUserNetworkQualityChanged(long userId);
    void onJoinWebinarNeedUserNameAndEmail(InMeetingEventHandler handler);
    void onMeetingHostChanged(long userId);
    void onMyAudioSourceTypeChanged(int type);
    void onMeetingUserLeave(List<Long> userList);
    void onMeetingCoHostChanged(long userId);
    void onFreeMeetingUpgradeToProMeeting();
    void onUserNameChanged(long userId, String name);
    void onSinkAttendeeChatPriviledgeChanged(int privilege);
    void onWebinarNeedRegister(String registerUrl);
    void onSpotlightVideoChanged(boolean on);
    void onActiveSpeakerVideoUserChanged(long userId);
    void onMeetingNeedPasswordOrDisplayName(boolean needPassword, boolean needDisplayName, InMeetingEventHandler handler);
    void onActiveVideoUserChanged(long userId);
    void onMeetingUserUpdated(long userId);
}
