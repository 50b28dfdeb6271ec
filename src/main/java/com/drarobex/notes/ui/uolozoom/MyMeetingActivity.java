/*
 * Extends the meeting SDK's MeetingActivity to log lifecycle events and to route the back key to
 * the leave action.
 */
package com.drarobex.notes.ui.uolozoom;

import android.os.Bundle;

import com.drarobex.notes.commons.utils.UoloLogger;

import us.zoom.sdk.MeetingActivity;

public class MyMeetingActivity extends MeetingActivity {
    private final static String TAG = com.drarobex.notes.ui.uolozoom.MyMeetingActivity.class.getName();

    @Override
    public void onBackPressed() {
        UoloLogger.debug(TAG,"onBackPressed");
        // super.onBackPressed is not called, so back never closes the activity directly; the
        // inherited onClickLeave runs instead.
        onClickLeave();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onPause() {
        UoloLogger.debug(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        UoloLogger.debug(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        UoloLogger.debug(TAG, "onDestroy");
        super.onDestroy();
    }
}
