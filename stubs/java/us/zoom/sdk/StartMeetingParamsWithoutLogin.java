// Stand-in for the Zoom Meeting SDK (us.zoom.sdk.StartMeetingParamsWithoutLogin): what starting with an access token needs.
package us.zoom.sdk;

public class StartMeetingParamsWithoutLogin {
    public String userId, displayName, zoomAccessToken, meetingNo;
    public int userType;
}
