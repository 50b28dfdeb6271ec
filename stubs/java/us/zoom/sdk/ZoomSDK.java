// Stand-in for the Zoom Meeting SDK (us.zoom.sdk.ZoomSDK): the SDK host is not available here: initialize answers ZOOM_ERROR_DEVICE_NOT_SUPPORTED (99)
// on the main thread, isInitialized() stays false and the services are null, as before a successful initialisation.
package us.zoom.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ZoomSDK {
    public static final int ZOOM_ERROR_DEVICE_NOT_SUPPORTED = 99;
    private static final ZoomSDK INSTANCE = new ZoomSDK();

    public static ZoomSDK getInstance() { return INSTANCE; }

    public void initialize(Context context, final ZoomSDKInitializeListener listener, ZoomSDKInitParams params) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onZoomSDKInitializeResult(ZOOM_ERROR_DEVICE_NOT_SUPPORTED, 0));
    }

    public boolean isInitialized() { return false; }

    public MeetingService getMeetingService() { return null; }

    public InMeetingService getInMeetingService() { return null; }
}
