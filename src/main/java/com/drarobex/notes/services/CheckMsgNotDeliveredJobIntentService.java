/*
 * Scans the unsent notes in the background and raises a high-priority "not delivered" warning for
 * each one that is between one and two hours old and not yet flagged, then flags it so the same
 * note is not warned about again. onCreate builds the repository that onHandleWork reads and
 * updates. The static helper that posts the warning can also be called on its own, and on Android
 * O and later it registers its channel the first time it runs.
 */
package com.drarobex.notes.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.drarobex.notes.App;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.ui.notelist.NoteListActivity;

import java.util.List;

public class CheckMsgNotDeliveredJobIntentService extends JobIntentService {

    private NoteRepository noteRepository;
    /**
     * Held statically so the warning channel is built and registered only once per process, and
     * only on Android O and later.
     */
    private static NotificationChannel notificationChannel=null;

    /**
     * Builds the warning, which opens NoteListActivity when tapped, and posts it under a
     * clock-derived id; both mtype branches build the same intent.
     */
    public static void showNotDeliveredNotification(int noteMtype, String composerId, String channelId) {
        Bundle data = new Bundle();
        data.putString("user_id", composerId);
        data.putString("channel_id", channelId);

        // The id is taken from the clock modulo Integer.MAX_VALUE so that it fits in an int and
        // calls made at different milliseconds get different ids, which keeps earlier warnings
        // from being replaced.
        int notificationId = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        Intent intent;
        if (noteMtype == 1) {
            intent = new Intent(App.getAppContext(), NoteListActivity.class);
        } else {
            intent = new Intent(App.getAppContext(), NoteListActivity.class);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes every warning share one PendingIntent,
        // which is updated in place rather than duplicated.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                App.getAppContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The channel id "message_not_sent" must match the channel registered below, or Android O
        // and later will not show the notification.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                App.getAppContext(), "message_not_sent")
                .setSmallIcon(R.drawable.ic_app_illustration_warning)
                .setContentTitle("Uolo Notes - Your message was not delivered")
                .setContentText("Restart the app and check internet connectivity.")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setColor(0xFFFF0000)
                .setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager)
                App.getAppContext()
                        .getSystemService(NOTIFICATION_SERVICE);
        // This local variable shadows the static field of the same name, so the field is reached
        // through the class name below.
        Notification notificationChannel = notificationBuilder.build();
        notificationChannel.defaults |= Notification.DEFAULT_LIGHTS;
        UoloLogger.info("ShowNotificationForMsgNotSent", "Showing Notificaiton "+notificationId);

        // The channel has to exist before notify is called, so it is created here, after the build
        // step but before posting.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && CheckMsgNotDeliveredJobIntentService.notificationChannel==null) {
            CheckMsgNotDeliveredJobIntentService.notificationChannel = new NotificationChannel("message_not_sent", "Message not delivered", NotificationManager.IMPORTANCE_HIGH);
            CheckMsgNotDeliveredJobIntentService.notificationChannel.setDescription("Message not delivered");
            CheckMsgNotDeliveredJobIntentService.notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(CheckMsgNotDeliveredJobIntentService.notificationChannel);
        }
        notificationManager.notify(notificationId, notificationChannel);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any onHandleWork call, so the work method can rely on it being set.
        noteRepository = new NoteRepository(getApplicationContext());
    }

    /**
     * JobIntentService runs this on a worker thread. A null list of unsent notes means there is
     * nothing to check.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        List<Note> notess = noteRepository.getUnsentNotes();
        if(notess!=null) {
            for(Note note: notess) {
                // isNotify is set through setNotifyStatus right after a warning is posted, so each
                // note triggers at most one warning.
                if(!note.isNotify) {
                    // local_id holds the creation time; notify once for notes between one and two hours old
                    long messageCreatedTime = System.currentTimeMillis() - Long.parseLong(note.local_id);
                    // Both bounds are exclusive. For example, a note that is 90 minutes old gives
                    // 5,400,000 ms, which lies between 3,600,000 and 7,200,000 and is warned
                    // about; a note exactly 60 minutes old is not.
                    if (messageCreatedTime > (60 * 60 * 1000l) && messageCreatedTime < ( 120 * 60 * 1000l)) {
                        CheckMsgNotDeliveredJobIntentService.showNotDeliveredNotification(note.mtype, note.composer_id, note.channel_id);
                        noteRepository.setNotifyStatus(note, true);
                    }
                }
            }
        }
    }
}
