// Stand-in for the Zoom Meeting SDK (us.zoom.sdk.InMeetingAudioController): audio control types.
package us.zoom.sdk;

public interface InMeetingAudioController {
    enum MobileRTCMicrophoneError { MICROPHONE_ERROR_MICROPHONE_IS_MUTED, MICROPHONE_ERROR_MICROPHONE_NOT_FOUND }
}
