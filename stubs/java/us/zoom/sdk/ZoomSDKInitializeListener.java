// Stand-in for the Zoom Meeting SDK (us.zoom.sdk.ZoomSDKInitializeListener): the initialisation result callback.
package us.zoom.sdk;

public interface ZoomSDKInitializeListener {
    void onZoomSDKInitializeResult(int errorCode, int internalErrorCode);

    void onZoomAuthIdentityExpired();
}
