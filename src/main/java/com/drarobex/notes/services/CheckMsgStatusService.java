/*
 * Started service that, for a logged-in user, runs the undelivered-note warning pass while
 * skipping notes whose schedulestate is not 0. It then takes the last character of the user's
 * phone number to choose a delay before posting a websocket request for new notes. On Android O
 * and later, onCreate prepares the repositories and moves the service into the foreground with a
 * low-priority notification before onStartCommand runs. The request is only posted between 05:59
 * and 18:59 local time.
 */
package com.drarobex.notes.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.drarobex.notes.App;
import com.drarobex.notes.R;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.database.Data.UserRepository;
import com.drarobex.notes.commons.database.model.Note;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.database.model.User;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.utils.WebSocketRequestEvent;
import com.drarobex.notes.ui.notelist.NoteListActivity;
import com.drarobex.onboarding.di.OnBoardingPreferences;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * On each start it warns about undelivered notes, may schedule a delayed new-notes fetch over the
 * websocket, and stops itself, after the fetch has run when one is scheduled.
 */
public class CheckMsgStatusService extends Service {

    /**
     * Both repositories are built in onCreate and are only read in onStartCommand.
     */
    NoteRepository noteRepository;
    UserRepository userRepository;
    /**
     * Registers the warning channel once per process on Android O and later. This field is
     * separate from the one in CheckMsgNotDeliveredJobIntentService, although both use the channel
     * id "message_not_sent".
     */
    private static NotificationChannel notificationChannel = null;


    /**
     * Posts the same high-priority warning as CheckMsgNotDeliveredJobIntentService, with an id
     * derived from the clock and a shared PendingIntent that opens NoteListActivity.
     */
    public static void showNotDeliveredNotification(int noteMtype, String composerId, String channelId) {
        Bundle data = new Bundle();
        data.putString("user_id", composerId);
        data.putString("channel_id", channelId);

        int notificationId = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        Intent intent;
        if (noteMtype == 1) {
            intent = new Intent(App.getAppContext(), NoteListActivity.class);
        } else {
            intent = new Intent(App.getAppContext(), NoteListActivity.class);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(
                App.getAppContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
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
        // The local variable shadows the static channel field, which is why the field is addressed
        // by class name below.
        Notification notificationChannel = notificationBuilder.build();
        notificationChannel.defaults |= Notification.DEFAULT_LIGHTS;
        UoloLogger.info("ShowNotificationForMsgNotSent", "Showing Notificaiton " + notificationId);

        // The channel is registered lazily on the first warning, before notify, since on Android O
        // and later the channel must exist for the notification to be shown.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && CheckMsgStatusService.notificationChannel == null) {
            CheckMsgStatusService.notificationChannel = new NotificationChannel("message_not_sent", "Message not delivered", NotificationManager.IMPORTANCE_HIGH);
            CheckMsgStatusService.notificationChannel.setDescription("Message not delivered");
            CheckMsgStatusService.notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(CheckMsgStatusService.notificationChannel);
        }
        notificationManager.notify(notificationId, notificationChannel);
    }
    /**
     * Registers a channel with IMPORTANCE_NONE and returns its id. It is only called behind a
     * version check, which the annotation requires.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private String createChannel(String id, String name) {
        NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_NONE);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.createNotificationChannel(channel);
        return id;
    }
    /**
     * Puts the service in the foreground. Before Android O the channel id stays empty, and
     * NotificationCompat ignores it on those versions.
     */
    public void startForegroundNotification(String title, String text) {
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = "my_service";
            String channelName = "My Background Service";
            createChannel(channelId, channelName);
        }
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this, channelId);
        nBuilder.setTicker(title);
        nBuilder.setContentText(text);
        nBuilder.setWhen(System.currentTimeMillis());
        nBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
        Notification notification = nBuilder.build();
        // The foreground notification id is random on each start and is not stored anywhere.
        startForeground(new Random().nextInt(), notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        noteRepository = new NoteRepository(getApplicationContext());
        userRepository = new UserRepository(getApplicationContext());
        // On Android O and later this happens in onCreate, so the service is already in the
        // foreground before the first onStartCommand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification("Uolo ", "Checking for message");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UoloLogger.debug("CheckMsgStatusService", "fetch msg Service is running");

        Calendar morningCalendar = null;
        Calendar eveningCalendar = null;
        // Set when a delayed fetch is posted. It decides at the end whether onStartCommand stops
        // the service or leaves that to the posted runnable.
        boolean fetchScheduled = false;

        // A null or empty logged-in id skips all the work, and the service then stops at the end
        // of the method.
        if (NoteUtils.getLoggedInUserId(this) != null && !NoteUtils.getLoggedInUserId(this).isEmpty()) {

            String loggedInUser = NoteUtils.getLoggedInUserId(this);

            List<Note> notess = noteRepository.getUnsentNotes();
            if (notess != null) {
                for (Note note : notess) {
                    // Only notes that are not yet flagged and have schedulestate 0 are checked,
                    // and each one is flagged after its single warning.
                    if (!note.isNotify && note.schedulestate==0) {
                        // local_id holds the creation time; notify once for notes between one and two hours old
                        long messageCreatedTime = System.currentTimeMillis() - Long.parseLong(note.local_id);
                        // Same exclusive one-to-two-hour window as the job service. For example, a
                        // note 61 minutes old gives 3,660,000 ms and is warned about.
                        if (messageCreatedTime > (60 * 60 * 1000l) && messageCreatedTime < (120 * 60 * 1000l)) {
                            CheckMsgStatusService.showNotDeliveredNotification(note.mtype, note.composer_id, note.channel_id);
                            noteRepository.setNotifyStatus(note, true);
                        }
                    }
                }
            }

            // The phone number comes from the stored user: mobile1 if it is non-empty, otherwise
            // mobile2, which may itself be null or empty. When there is no stored user, the
            // onboarding preference is used instead.
            User u = null;
            String phoneNumber = "";
            if (loggedInUser != null && !loggedInUser.isEmpty())
            {
                u = userRepository.getUserById(loggedInUser);
            }

            if (u != null)
            {
                if (u.mobile1 != null && !u.mobile1.isEmpty())
                {
                    phoneNumber = u.mobile1;
                }
                else
                {
                    phoneNumber = u.mobile2;
                }
            }
            else
            {
                phoneNumber = OnBoardingPreferences.INSTANCE.getMobileNumber();
            }

            String unitDigit = "";


            // The last character of the number is kept; for example "5551234567" gives "7". With
            // no number, unitDigit stays empty and falls through to the final 20-minute branch.
            if (phoneNumber != null && !phoneNumber.isEmpty())
            {
                unitDigit = phoneNumber.substring(phoneNumber.length() - 1);
            }

            // All three calendars are moved one day ahead together, so the comparison below only
            // checks the time of day against today's 05:59:00 and 18:59:00.
            Date morning = new Date();
            morningCalendar = Calendar.getInstance();
            morningCalendar.setTime(morning);
            morningCalendar.set(Calendar.HOUR_OF_DAY, 5);
            morningCalendar.set(Calendar.MINUTE, 59);
            morningCalendar.set(Calendar.SECOND, 0);
            morningCalendar.add(Calendar.DATE, 1);

            Date evening = new Date();
            eveningCalendar = Calendar.getInstance();
            eveningCalendar.setTime(evening);
            eveningCalendar.set(Calendar.HOUR_OF_DAY, 18);
            eveningCalendar.set(Calendar.MINUTE, 59);
            eveningCalendar.set(Calendar.SECOND, 0);
            eveningCalendar.add(Calendar.DATE, 1);

            Date now = new Date();
            Calendar nowCalendar = Calendar.getInstance();
            nowCalendar.setTime(now);
            nowCalendar.add(Calendar.DATE, 1);

            // For example, at 14:30 isMorning and isEvening are both true and a fetch is posted;
            // at 20:00 isEvening is false, nothing is posted, and the service stops at the end.
            boolean isMorning = nowCalendar.getTime().after(morningCalendar.getTime());
            boolean isEvening = nowCalendar.getTime().before(eveningCalendar.getTime());

            // Only between 05:59 and 18:59; the fetch is staggered by the last digit of the phone number
            if (isMorning && isEvening) {
                fetchScheduled = true;

                // Delay by last digit: 0 or 1 waits 100 ms, 2 or 3 waits 5 min, 4 or 5 waits 10
                // min, 6 or 7 waits 15 min, and anything else (8, 9, an empty string or a
                // non-digit) waits 20 min.
                if (unitDigit.equalsIgnoreCase("0") || unitDigit.equalsIgnoreCase("1")) {

                    // Handler() binds to the current thread's looper. The post is never removed;
                    // the service stops itself once the fetch has run.
                    Handler mHandler = new Handler();

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Sends request type 5 through the shared websocket client.
                            // stopSelf(startId) then stops the service only if no later start has
                            // arrived, so a newer start keeps it alive for its own fetch.
                            UoloWebSocketClient.getInstance(getApplication()).onWebSocketRequestEvent(new
                                    WebSocketRequestEvent(5, "", NoteUtils.alarmNewNotes));
                            stopSelf(startId);
                        }
                    }, 100);

                    UoloLogger.debug("-----------------Get Notes call------------", "first");

                } else if (unitDigit.equalsIgnoreCase("2") || unitDigit.equalsIgnoreCase("3")) {

                    // Same fetch as the first branch, delayed 5 minutes, which is 300,000 ms.
                    Handler mHandler = new Handler();

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UoloWebSocketClient.getInstance(getApplication()).onWebSocketRequestEvent(new
                                    WebSocketRequestEvent(5, "", NoteUtils.alarmNewNotes));
                            stopSelf(startId);
                        }
                    }, 1000 * 60 * 5);

                    UoloLogger.debug("-----------------Get Notes call------------", "second");

                } else if (unitDigit.equalsIgnoreCase("4") || unitDigit.equalsIgnoreCase("5")) {

                    // Same fetch, delayed 10 minutes, which is 600,000 ms.
                    Handler mHandler = new Handler();

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UoloWebSocketClient.getInstance(getApplication()).onWebSocketRequestEvent(new
                                    WebSocketRequestEvent(5, "", NoteUtils.alarmNewNotes));
                            stopSelf(startId);
                        }
                    }, 1000 * 60 * 10);

                    UoloLogger.debug("-----------------Get Notes call------------", "third");

                } else if (unitDigit.equalsIgnoreCase("6") || unitDigit.equalsIgnoreCase("7")) {

                    // Same fetch, delayed 15 minutes, which is 900,000 ms.
                    Handler mHandler = new Handler();

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UoloWebSocketClient.getInstance(getApplication()).onWebSocketRequestEvent(new
                                    WebSocketRequestEvent(5, "", NoteUtils.alarmNewNotes));
                            stopSelf(startId);
                        }
                    }, 1000 * 60 * 15);

                    UoloLogger.debug("-----------------Get Notes call------------", "four");

                } else {

                    // Default branch with a 20-minute delay, which is 1,200,000 ms. It covers
                    // digits 8 and 9 as well as an empty or non-digit unitDigit.
                    Handler mHandler = new Handler();

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UoloWebSocketClient.getInstance(getApplication()).onWebSocketRequestEvent(new
                                    WebSocketRequestEvent(5, "", NoteUtils.alarmNewNotes));
                            stopSelf(startId);
                        }
                    }, 1000 * 60 * 20);

                    UoloLogger.debug("-----------------Get Notes call------------", "five");

                }
            }
        }
        // When a fetch has been scheduled, the service stops itself after that fetch instead.
        // super.onStartCommand returns the default start mode.
        if (!fetchScheduled) {
            // Without a scheduled fetch, nothing else would stop the service, so it stops right
            // away.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
    }

    /**
     * The service is used only in the started form; returning null refuses any bind request.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
