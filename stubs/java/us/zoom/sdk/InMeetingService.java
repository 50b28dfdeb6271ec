// Stand-in for the Zoom Meeting SDK (us.zoom.sdk.InMeetingService): controls the current meeting.
package us.zoom.sdk;

public interface InMeetingService {
    void leaveCurrentMeeting(boolean end);

    void addListener(InMeetingServiceListener listener);

    void removeListener(InMeetingServiceListener listener);

    void allowParticipantsToRename(boolean allow);
}
