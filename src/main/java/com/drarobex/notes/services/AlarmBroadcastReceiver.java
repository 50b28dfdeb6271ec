/*
 * Handles alarm broadcasts by first running the local-notification handler for every alarm, then
 * choosing a branch from two int extras. A "story_delay" value other than -1 selects a one-hour or
 * two-hour rescheduling (types 4 and 5) or a story alarm (type 3). Without it, "requestCode"
 * selects a new-notes alarm (0), a connection-service start (1), a reset of transfer counters (2)
 * or a feed alarm (3). Most branches wrap their result in an AlarmEvent and pass it to
 * postAlarmEvent, which starts WebSocketConnectionService and posts the event on the default
 * EventBus 500 ms later.
 */
package com.drarobex.notes.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import androidx.legacy.content.WakefulBroadcastReceiver;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.drarobex.notes.App;
import com.drarobex.notes.backgroundtasks.PeriodicJobsUtil;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.communication.AlarmEvent;
import com.drarobex.notes.communication.FeedEvent;
import com.drarobex.notes.localNotification.LocalNotificationAlarmHandler;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AlarmBroadcastReceiver  extends WakefulBroadcastReceiver{

    @Override
    public void onReceive(final Context context, Intent intent) {
        // A missing "requestCode" extra defaults to 0, so an intent with neither extra falls into
        // the new-notes branch.
        int requestCode= intent.getIntExtra("requestCode",0);
        // -1 means the intent has no story_delay extra. Any other value routes to the story
        // branches, and the requestCode branches are skipped even if a request code is present.
        int alarmType=intent.getIntExtra("story_delay",-1);
        String notifitext="You will not see this text message from next time onwards.";
        UoloLogger.debug("AlarmBroadcastReceiver", "Got alarm...");

            // Runs before either branch and whatever the extras hold, so every alarm delivered
            // here also drives the local-notification handler.
            LocalNotificationAlarmHandler.handleAlarm(context);

        if (alarmType!=-1){
            // Types 4 and 5 pass this array on unchanged to the next alarm, while type 3 indexes
            // it directly.
            String[] data=intent.getStringArrayExtra("data");
            NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(alarmType==4)
            {
                UoloLogger.info("AlarmBroadcastReceiver","FIRE_EXACT_ALARM_1HR Fired");
                // 60 * 60 * 1000 = 3,600,000 ms. The new alarm is set one hour from now and
                // carries the same data array forward, so it can fire again as the same kind of
                // reminder.
                long nextTime = new Date().getTime() + (60 * 60 * 1000);
                PeriodicJobsUtil.scheduleNotificationAlarm(context, nextTime, data);
                // The toast shows only while the stored reminder count is below 2, and the
                // increment that returns 2 appends the closing notice. Example: a count going 0 to
                // 1 shows the plain text, 1 to 2 shows the text plus the notice, and at 2 the
                // reminder is rescheduled with no toast.
                if(NoteUtils.getStoryReminderCount(App.getInstance())<2) {
                    int count = NoteUtils.incrementStoryReminderCount(App.getInstance());
                    Toast.makeText(App.getInstance(), "You will be notified after 1 hour. " + ((count == 2) ? notifitext : ""), Toast.LENGTH_LONG).show();
                }
            }
            else if(alarmType==5)
            {
                UoloLogger.info("AlarmBroadcastReceiver","FIRE_EXACT_ALARM_2HR Fired");
                // 2 * 60 * 60 * 1000 = 7,200,000 ms, which stays well inside int range before
                // being added to the long timestamp.
                long nextTime = new Date().getTime() + (2 * 60 * 60 * 1000);
                PeriodicJobsUtil.scheduleNotificationAlarm(context, nextTime, data);
                if(NoteUtils.getStoryReminderCount(App.getInstance()) < 2) {
                    int count = NoteUtils.incrementStoryReminderCount(App.getInstance());
                    Toast.makeText(App.getInstance(), "You will be notified after 2 hour." + ((count == 2) ? notifitext : ""), Toast.LENGTH_LONG).show();
                }
            }
            else if(alarmType==3)
            {
                UoloLogger.info("AlarmBroadcastReceiver","SET_EXACT_ALARM Fired");
                AlarmEvent alarmEvent=new AlarmEvent(3);
                FeedEvent feedEvent=new FeedEvent(1);
                // The array must hold at least six entries because index 5 is read. Index 4 is not
                // copied into the FeedEvent.
                feedEvent.setFirstDataItem(data[0]);
                feedEvent.setSecondDataItem(data[1]);
                feedEvent.setThirdDataItem(data[2]);
                feedEvent.setFourthDataItem(data[3]);
                feedEvent.setSixthDataItem(data[5]);
                alarmEvent.setFeedEvent(feedEvent);
                postAlarmEvent(alarmEvent,context);
            }
        }
      else {
            if (requestCode == 0) {
                UoloLogger.debug("AlarmBroadcastReceiver", "got alarm for new notes...");
                postAlarmEvent(new AlarmEvent(1), context);

            }
            else if (requestCode == 1) {
                UoloLogger.info("AlarmBroadcastReceiver", "onReceive code:" + requestCode);
                // Starts the connection service and posts AlarmEvent(2) at once, without the 500
                // ms delay that postAlarmEvent adds.
                Intent i = new Intent(context, WebSocketConnectionService.class);
                context.startService(i);
                EventBus.getDefault().post(new AlarmEvent(2));
            }
       else if (requestCode== 2)
       {
           UoloLogger.info("AlarmBroadcastReceiver","onReceive code:"+requestCode);
           // Both transfer counters in the "app_pref" store are set to 0. commit writes
           // synchronously on the receiver's thread before the log line runs.
           SharedPreferences sp=context.getSharedPreferences("app_pref",Context.MODE_PRIVATE);
           SharedPreferences.Editor editor=sp.edit();
           editor.putInt("DownloadCnt", 0);
           editor.putInt("UploadCnt", 0);
           editor.commit();
           UoloLogger.info("AlarmBroadcastReceiver", "upload count :: upload count set to 0");
       }
       else if (requestCode== 3) {
           UoloLogger.info("AlarmBroadcastReceiver","SET_EXACT_ALARM Fired");
           AlarmEvent alarmEvent=new AlarmEvent(3);
           // Unlike the story type-3 branch, only the first four entries are read and no sixth
           // item is set, so the array needs at least four entries here.
           String[] data=intent.getStringArrayExtra("data");
           FeedEvent feedEvent=new FeedEvent(1);
           feedEvent.setFirstDataItem(data[0]);
           feedEvent.setSecondDataItem(data[1]);
           feedEvent.setThirdDataItem(data[2]);
           feedEvent.setFourthDataItem(data[3]);
           UoloLogger.info("AlarmBroadcastReceiver"," " + data[0] + "-" +
                   data[1] + "-" +
                   data[2] + "-" +
                   data[3]);
           alarmEvent.setFeedEvent(feedEvent);
           postAlarmEvent(alarmEvent,context);
       }
       else {
           // Unrecognised request codes are only logged and produce no event.
           UoloLogger.info("AlarmBroadcastReceiver", "onReceive code:" + requestCode);
           UoloLogger.info("AlarmBroadcastReceiver", "Others in AlarmBroadcastReceiver " + requestCode);
       }
      }
    }

    /**
     * Any exception from starting the service is reported to Crashlytics and logged. The event is
     * still scheduled afterwards.
     */
    private void postAlarmEvent(final AlarmEvent event,Context
            context){
        try {
           Intent i = new Intent(context, WebSocketConnectionService.class);
            context.startService(i);
        } catch (Exception x) {
            Crashlytics.logException(x);
            UoloLogger.info("AlarmBroadcastReceiver","Device Specific");
        }
        // A new single-thread executor per call posts the event 500 ms later, off the receiver's
        // thread. Shutting it down right after scheduling still lets that delayed task run,
        // because a ScheduledThreadPoolExecutor by default executes already-delayed tasks after
        // shutdown; its thread then ends.
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.schedule(new Runnable() {
            public void run() {
                EventBus.getDefault().post(event);
                UoloLogger.info("AlarmBroadcastReceiver", "Alarm Event Posted");
            }
        }, 500, TimeUnit.MILLISECONDS);
        executor.shutdown();

    }
}
