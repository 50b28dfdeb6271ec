// Stand-in for the Zoom Meeting SDK (us.zoom.sdk.JoinMeetingParams): what joining needs.
package us.zoom.sdk;

public class JoinMeetingParams {
    public String displayName, meetingNo, password;
}
