// Stand-in for the Zoom Meeting SDK (us.zoom.sdk.InMeetingEventHandler): answers to an in-meeting request.
package us.zoom.sdk;

public interface InMeetingEventHandler {
}
