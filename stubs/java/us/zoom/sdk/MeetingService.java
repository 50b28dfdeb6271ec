// Stand-in for the Zoom Meeting SDK (us.zoom.sdk.MeetingService): joins or starts a meeting.
package us.zoom.sdk;

import android.content.Context;

public interface MeetingService {
    void addListener(MeetingServiceListener listener);

    void removeListener(MeetingServiceListener listener);

    int joinMeetingWithParams(Context context, JoinMeetingParams params, JoinMeetingOptions options);

    int startMeetingWithParams(Context context, StartMeetingParamsWithoutLogin params, StartMeetingOptions options);
}
