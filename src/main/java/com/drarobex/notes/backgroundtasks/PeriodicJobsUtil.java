/*
 * Registers and cancels the app's recurring work with AlarmManager and JobScheduler. scheduleJobs
 * sets three repeating alarms and one daily job, and cancelJobs removes those same four. Each
 * alarm goes to AlarmBroadcastReceiver and uses its code twice: as the "requestCode" extra and as
 * the PendingIntent request code. A later set with the same code therefore replaces the alarm, and
 * cancel finds it. Story alarms share STORY_ALARM and are told apart by their data URI.
 */
package com.drarobex.notes.backgroundtasks;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.services.AlarmBroadcastReceiver;
import com.drarobex.notes.services.VideoResetJobScheduler;

/**
 * Schedules the periodic work that AlarmBroadcastReceiver handles by request code: 0 fetches new
 * notes every NoteUtils.getSyncAlarmFrequency minutes, 1 restarts the sync service, 2 resets the
 * daily upload/download counters, 3 shows a stored story. VideoResetJobScheduler resets the upload
 * counter once a day.
 */
public class PeriodicJobsUtil {

    private static final String TAG = "PeriodicJobsUtil";
    public static final int NEW_NOTES_ALARM = 0;
    public static final int SERVICE_ALARM = 1;
    public static final int COUNTER_RESET_ALARM = 2;
    public static final int STORY_ALARM = 3;
    private static final int VIDEO_RESET_JOB_ID = 1001;
    /**
     * 5 × 60 × 1000 = 300000 ms, so five minutes.
     */
    private static final long SERVICE_CHECK_INTERVAL = 5 * 60 * 1000L;

    public static void scheduleJobs(Context context) {
        UoloLogger.info(TAG, "scheduleJobs");
        updateSyncFrequency(context);
        setRepeatingAlarm(context, SERVICE_ALARM, SERVICE_CHECK_INTERVAL);
        setRepeatingAlarm(context, COUNTER_RESET_ALARM, AlarmManager.INTERVAL_DAY);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Not persisted, so the job does not survive a reboot until scheduleJobs runs again;
        // scheduling the same id again replaces the earlier job.
        JobInfo job = new JobInfo.Builder(VIDEO_RESET_JOB_ID, new ComponentName(context, VideoResetJobScheduler.class))
                .setPeriodic(AlarmManager.INTERVAL_DAY)
                .setPersisted(false)
                .build();
        jobScheduler.schedule(job);
    }

    public static void cancelJobs(Context context) {
        UoloLogger.info(TAG, "cancelJobs");
        removePeriodicSync(context);
        cancelAlarm(context, SERVICE_ALARM);
        cancelAlarm(context, COUNTER_RESET_ALARM);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Cancels by the same fixed id that scheduleJobs used.
        jobScheduler.cancel(VIDEO_RESET_JOB_ID);
    }

    /**
     * (Re)sets the new-notes alarm to the frequency the server gave in the login details.
     */
    public static void updateSyncFrequency(Context context) {
        int minutes = NoteUtils.getSyncAlarmFrequency(context);
        UoloLogger.info(TAG, "sync frequency: " + minutes + " min");
        // minutes × 60 is computed as an int and then widened by 1000L. Example: 15 minutes gives
        // 900000 ms between alarms.
        setRepeatingAlarm(context, NEW_NOTES_ALARM, minutes * 60 * 1000L);
    }

    public static void removePeriodicSync(Context context) {
        // Cancelling only needs a PendingIntent that matches the one registered, which alarmIntent
        // rebuilds from the code.
        cancelAlarm(context, NEW_NOTES_ALARM);
    }

    /**
     * Shows the story in data (title, body, image url, story id, notification id, story url) at
     * the given time.
     */
    public static void scheduleNotificationAlarm(Context context, long triggerAt, String[] data) {
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        intent.putExtra("requestCode", STORY_ALARM);
        intent.putExtra("data", data);
        // The data URI makes the Intent differ for each story id (data[3]), so two stories keep
        // separate alarms instead of FLAG_UPDATE_CURRENT overwriting one with the other. data
        // needs at least four entries.
        intent.setData(Uri.parse("story:" + data[3]));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, STORY_ALARM, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // One-shot, unlike the other alarms; it fires once at triggerAt, which is wall-clock time
        // in milliseconds.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
    }

    /**
     * Builds the same Intent every time for a given code, so set and cancel refer to the same
     * PendingIntent; FLAG_UPDATE_CURRENT refreshes the extras on an existing one.
     */
    private static PendingIntent alarmIntent(Context context, int requestCode) {
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        intent.putExtra("requestCode", requestCode);
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static void setRepeatingAlarm(Context context, int requestCode, long interval) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first trigger comes one interval from now, not immediately; inexact repeating lets
        // the system batch it with other alarms.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval,
                interval, alarmIntent(context, requestCode));
    }

    private static void cancelAlarm(Context context, int requestCode) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent(context, requestCode));
    }
}
