// Stand-in for the Zoom Meeting SDK (us.zoom.sdk.StartMeetingOptions): options of starting.
package us.zoom.sdk;

public class StartMeetingOptions {
}
