// Stand-in for the Zoom Meeting SDK (us.zoom.sdk.MeetingActivity): the SDK's meeting screen, here a plain activity; leaving closes it.
package us.zoom.sdk;

import android.app.Activity;

public class MeetingActivity extends Activity {
    public void onClickLeave() {
        finish();
    }
}
