// Stand-in for the Zoom Meeting SDK (us.zoom.sdk.ZoomSDKInitParams): the initialisation settings.
package us.zoom.sdk;

public class ZoomSDKInitParams {
    public String appKey, appSecret, domain;
    public boolean enableLog;
}
