package com.drarobex.notes.attendance.quartz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarobex.notes.attendance.platform.common.GlobalParameters;
import com.drarobex.notes.attendance.platform.common.KonnectEzUtil;

/**
 * The repeating alarm (KonMeUtil.setRepeatingAlarm, every "frequency" seconds of the operation
 * window): sends one batch of unsynced attendance in the background.
 */
public class RegularThreadRunnerReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        KonnectEzUtil.logMessage("RegularThreadRunnerReciever", "Regular sync");
        new AsyncSendAttendance(GlobalParameters.isRegistered(), context.getApplicationContext(), false, null, null).execute();
    }
}
