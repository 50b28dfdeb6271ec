/*
 * Checks that PeriodicJobsUtil.scheduleJobs registers AlarmManager alarms for
 * AlarmBroadcastReceiver with request codes 0, 1 and 2, plus a JobScheduler job served by
 * VideoResetJobScheduler. It also checks that cancelJobs removes both the alarms and the job.
 */
package com.drarobex.notes.backgroundtasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.drarobex.notes.App;
import com.drarobex.notes.services.AlarmBroadcastReceiver;
import com.drarobex.notes.services.VideoResetJobScheduler;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** After log-in the periodic work is scheduled: sync alarm every 30 min, service check, daily reset job. */
@RunWith(RobolectricTestRunner.class)
public class PeriodicJobsUtilTest {

    /**
     * Collects the "requestCode" extra from each scheduled alarm's saved intent, asserting along
     * the way that each intent targets AlarmBroadcastReceiver. A missing extra shows up as -1.
     * Because the result is a set, two alarms with the same code count once.
     */
    private Set<Integer> alarmCodes(AlarmManager am) {
        Set<Integer> codes = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Intent i = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(AlarmBroadcastReceiver.class.getName(), i.getComponent().getClassName());
            codes.add(i.getIntExtra("requestCode", -1));
        }
        return codes;
    }

    @Test
    public void scheduleAndCancel() {
        Context app = App.getInstance();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        PeriodicJobsUtil.scheduleJobs(app);
        assertEquals(Set.of(0, 1, 2), alarmCodes(am));
        JobScheduler js = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Only the first pending job is checked for its service class.
        assertEquals(VideoResetJobScheduler.class.getName(), js.getAllPendingJobs().get(0).getService().getClassName());
        PeriodicJobsUtil.cancelJobs(app);
        assertTrue(alarmCodes(am).isEmpty());
        assertTrue(js.getAllPendingJobs().isEmpty());
    }
}
