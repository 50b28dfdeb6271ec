// Stand-in for the Zoom Meeting SDK (us.zoom.sdk.InMeetingChatMessage): a chat message.
package us.zoom.sdk;

public interface InMeetingChatMessage {
}
