package com.drarobex.notes.attendance.quartz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarobex.notes.attendance.platform.common.KonnectEzUtil;

/**
 * The one-shot alarm at the end of an operation window (KonMeUtil.setThreadPoolTimer): sets the
 * repeating sync alarm again for the window that follows.
 */
public class SetThreadDelayTiming extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        KonnectEzUtil.logMessage("SetThreadDelayTiming", "Operation window ended");
        KonMeUtil.rescheduleAlarms(context.getApplicationContext(), null);
    }
}
