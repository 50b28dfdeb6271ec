// Stand-in for the Zoom Meeting SDK (us.zoom.sdk.JoinMeetingOptions): options of joining.
package us.zoom.sdk;

public class JoinMeetingOptions {
    public boolean no_invite, no_dial_in_via_phone;
    public int meeting_views_options;
}
