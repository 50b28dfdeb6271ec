/*
 * Builds and posts two local notifications for notes: an end-of-day one with a custom RemoteViews
 * layout under id 13, and an unread-notes one with standard action buttons under id 2. Each show
 * method first calls initNotifications, which fills the shared static fields: the tap and delete
 * PendingIntents, the close action and the snooze hours read from preferences. It then reads those
 * fields to build its notification. Button taps go as PendingIntents to NewNoteNotifDeleteHandler,
 * each with its own request code and extra key so the handler can tell them apart. The end-of-day
 * path also stores when it last ran.
 */
package com.drarobex.notes.localNotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import androidx.core.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.drarobex.notes.App;
import com.drarobex.notes.commons.R;
import com.drarobex.notes.commons.database.model.NoteUtils;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.ui.notelist.NoteListActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;

public class NotificationBuildUtils {

    /**
     * Shared by both show methods and rebuilt on every initNotifications call, so they hold usable
     * values only after it has run.
     */
    static PendingIntent activityIntent, deleteIntent;
    static NotificationManager notificationManager;
    /**
     * Snooze hour counts as strings, in the order stored in preferences; only the first three
     * become buttons.
     */
    static ArrayList<String> snoozeTimes;
    static NotificationCompat.Action closeAction;


    /**
     * Each show method calls this first, and it rebuilds every static field. snoozeTimes gets a
     * new list before loading, so repeated calls do not pile up entries. The activity intent and
     * the delete intent both use request code 94, but one is an activity PendingIntent and the
     * other a service one, so they stay distinct.
     */
    static void initNotifications(Context context) {
        UoloLogger.debug("NotificationBuildUtils", "notification building intialized");
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent i = buildIntent(context, NoteListActivity.class, "local_note_clicked", "90");
        // SINGLE_TOP together with CLEAR_TOP brings an existing NoteListActivity to the front
        // instead of stacking a new copy on top of it.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activityIntent = createPendingIntent(true, false, context, 94, i);
        i = buildIntent(context, NewNoteNotifDeleteHandler.class, "deleting", "91");
        deleteIntent = createPendingIntent(false, true, context, 94, i);
        UoloLogger.debug("NotificationBuildUtils", "getting snooze timings");
        snoozeTimes = new ArrayList<String>();
        loadSnoozeTimes(snoozeTimes, context);

        UoloLogger.debug("NotificationBuildUtils", "adding close action for notificaiton");
        closeAction = createSnoozeAction(R.drawable.close, "close", context, NewNoteNotifDeleteHandler.class, "closing_loc_note", 97);
    }


    static void showEodNotification(Context context, int notesCount) {
        initNotifications(context);
        String msg = getEodMessage(context);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.eod_notification_layout);
        // Pluralises the count: 1 gives "1 unread message" and 3 gives "3 unread messages"; 0 or a
        // negative count keeps the singular text.
        String subtext = "You have 1 unread message";
        if (notesCount > 1) {
            subtext = "You have " + notesCount + " unread messages";
        }
        Intent close_intent = new Intent(context, NewNoteNotifDeleteHandler.class);
        close_intent.putExtra("closing_loc_note", 97);
        // PendingIntents that differ only in extras count as the same one. With
        // FLAG_UPDATE_CURRENT, a later call for the same service class and request code replaces
        // the extras of the earlier one. Code 97 is also used for closeAction, which
        // initNotifications builds, so the extra matches closeAction's and its close keeps working.
        PendingIntent pCloseIntent = PendingIntent.getService(context, 97, close_intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.eod_dismiss, pCloseIntent);
        Intent drag_intent = new Intent(context, NewNoteNotifDeleteHandler.class);
        drag_intent.putExtra("drag_eod", 89);
        PendingIntent pDragIntent = PendingIntent.getService(context, 89, drag_intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.eod_dismiss, pDragIntent);
        // The time shown inside the custom layout is taken when the notification is built, in
        // 12-hour form.
        String currentDateTime = formatCurrentTime();
        remoteViews.setTextViewText(R.id.eodtime, currentDateTime);
        remoteViews.setTextViewText(R.id.eod_message, msg);
        remoteViews.setTextViewText(R.id.eod_subtext, subtext);
        UoloLogger.debug("NotificationBuildUtils", "setting eod time..." + currentDateTime);

        // Each snooze slot is filled only if the list has that many entries; missing slots keep
        // the layout's default state. Request codes 95, 96 and 91, with distinct extra keys, keep
        // the three PendingIntents separate.
        if (snoozeTimes.size() > 0) {
            UoloLogger.debug("NotificationBuildUtils", "adding frist snooze action...eod notificaiton");
            Intent i1 = new Intent(context, NewNoteNotifDeleteHandler.class);
            i1.putExtra("eod_snooze1", 95);
            PendingIntent pi1 = PendingIntent.getService(context, 95, i1, PendingIntent.FLAG_UPDATE_CURRENT);
            // The unit label has no space: "1" becomes "1HR" and "2" becomes "2HRS"; any value
            // other than exactly "1" is plural.
            String units = "1".equals(snoozeTimes.get(0)) ? "HR" : "HRS";
            remoteViews.setOnClickPendingIntent(R.id.eod_snooze_action1, pi1);
            remoteViews.setTextViewText(R.id.snooze1_text, snoozeTimes.get(0) + units);
            remoteViews.setViewVisibility(R.id.settings1, View.VISIBLE);
        }
        if (snoozeTimes.size() > 1) {
            UoloLogger.debug("NotificationBuildUtils", "adding second snooze action...eod notificaiton");
            Intent i1 = new Intent(context, NewNoteNotifDeleteHandler.class);
            i1.putExtra("eod_snooze2", 96);
            PendingIntent pi1 = PendingIntent.getService(context, 96, i1, PendingIntent.FLAG_UPDATE_CURRENT);
            String units = "1".equals(snoozeTimes.get(1)) ? "HR" : "HRS";
            remoteViews.setOnClickPendingIntent(R.id.eod_snooze_action2, pi1);
            remoteViews.setTextViewText(R.id.snooze2_text, snoozeTimes.get(1) + units);
            remoteViews.setViewVisibility(R.id.settings2, View.VISIBLE);
        }
        if (snoozeTimes.size() > 2) {
            UoloLogger.debug("NotificationBuildUtils", "adding third snooze action...eod notificaiton");
            Intent i1 = new Intent(context, NewNoteNotifDeleteHandler.class);
            i1.putExtra("eod_snooze3", 91);
            PendingIntent pi1 = PendingIntent.getService(context, 91, i1, PendingIntent.FLAG_UPDATE_CURRENT);
            String units = "1".equals(snoozeTimes.get(2)) ? "HR" : "HRS";
            remoteViews.setOnClickPendingIntent(R.id.eod_snooze_action3, pi1);
            remoteViews.setTextViewText(R.id.snooze3_text, snoozeTimes.get(2) + units);
            remoteViews.setViewVisibility(R.id.settings3, View.VISIBLE);
        }


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        Resources res = context.getResources();
        Bitmap bm = BitmapFactory.decodeResource(res, R.drawable.notes_logo);
        // 7 combines the sound (1), vibrate (2) and lights (4) defaults.
        builder.setDefaults(7);
        // The same RemoteViews serves as both the collapsed and the expanded layout.
        // setOnlyAlertOnce keeps a repost under the same id from alerting again while the earlier
        // one is still shown.
        builder.setSmallIcon(R.drawable.notes_logo)
                .setContentTitle(msg)
                .setDeleteIntent(deleteIntent)
                .setLargeIcon(bm)
                .setContentText(subtext)
                .setContentIntent(activityIntent)
                .setAutoCancel(true)
                .setCustomBigContentView(remoteViews)
                .setCustomContentView(remoteViews)
                .setContentText(subtext)
                .setPriority(Notification.PRIORITY_MAX)
                .setOnlyAlertOnce(true);

        Notification notification = builder.build();
        UoloLogger.debug("NotificationBuildUtils", "showing notificaiton");
        // With the fixed id 13, each end-of-day post replaces the previous one rather than adding
        // another; the run time is saved only after posting.
        notificationManager.notify(13, notification);
        saveLastExecuted(context);
        if (isFireEventEnabled(App.getInstance())) {
            NoteUtils.sendEventHit("localNotification", "localNotification", "showLocalNote", "localNotification", context);
        }
    }

    private static boolean isFireEventEnabled(Context context) {
        // Only the string "1" enables the analytics hit, and a missing key counts as "0". A
        // non-numeric value makes Integer.parseInt throw NumberFormatException out of the calling
        // show method.
        int fire_event_dialog = Integer.parseInt(NoteUtils.getPrefs(context).getString("firenotif", "0"));
        if (fire_event_dialog == 1) {
            UoloLogger.debug("NotificationBuildUtils", "fire event capturing  turned on...");
            return true;
        } else {
            UoloLogger.debug("NotificationBuildUtils", "fire event capturing not turned on..");
            return false;
        }
    }

    private static void saveLastExecuted(Context context) {
        SharedPreferences prefs = NoteUtils.getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        Date date = new Date();
        long millis = date.getTime();
        // Stored as epoch milliseconds; commit writes synchronously, so the value is saved before
        // the method returns.
        editor.putLong("last_executed", millis);
        editor.commit();
    }

    /**
     * When alert_every_time is false, only-alert-once and maximum priority are set; when it is
     * true both stay at their defaults, so each repost under id 2 alerts again.
     */
    static void showUnreadNotification(Context context, int notesCount, boolean alert_every_time) {
        initNotifications(context);
        String msg = getNotifyMessage(context);
        Resources res = context.getResources();
        Bitmap bm = BitmapFactory.decodeResource(res, R.drawable.notes_logo);
        String unreadCount = "There are " + notesCount + " unread notes";
        // The content text set here is replaced by the subtext at the later setContentText call,
        // so the unread-count wording is never shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setDefaults(7)
                .setSmallIcon(R.drawable.notification_notes_alert)
                .setContentTitle(msg)
                .setDeleteIntent(deleteIntent)
                .setLargeIcon(bm)
                .setContentText(unreadCount)
                .setContentIntent(activityIntent)
                .setAutoCancel(true);

        if (!alert_every_time) {
            builder.setOnlyAlertOnce(true);
            builder.setPriority(Notification.PRIORITY_MAX);
            UoloLogger.debug("NotificationBuildUtils", "setting alert only once...");
        }
        // The close action is added first, ahead of up to three snooze actions that use request
        // codes 92, 93 and 90.
        builder.addAction(closeAction);
        String subtext = "You have 1 unread message";
        if (notesCount > 1) {
            subtext = "You have " + notesCount + " unread messages";
        }
        builder.setContentText(subtext);
        if (snoozeTimes.size() > 0) {
            UoloLogger.debug("NotificationBuildUtils", "adding first snooze action.. notificaiton");
            String units = "1".equals(snoozeTimes.get(0)) ? "HR" : "HRS";
            builder.addAction(createSnoozeAction(R.drawable.snooze, snoozeTimes.get(0) + units, context, NewNoteNotifDeleteHandler.class, "snooze1", 92));
        }
        if (snoozeTimes.size() > 1) {
            UoloLogger.debug("NotificationBuildUtils", "adding second snooze action.. notificaiton");
            String units = "1".equals(snoozeTimes.get(1)) ? "HR" : "HRS";
            builder.addAction(createSnoozeAction(R.drawable.snooze, snoozeTimes.get(1) + units, context, NewNoteNotifDeleteHandler.class, "snooze2", 93));
        }
        if (snoozeTimes.size() > 2) {
            UoloLogger.debug("NotificationBuildUtils", "adding third snooze action.. notificaiton");
            String units = "1".equals(snoozeTimes.get(2)) ? "HR" : "HRS";
            builder.addAction(createSnoozeAction(R.drawable.snooze, snoozeTimes.get(2) + units, context, NewNoteNotifDeleteHandler.class, "snooze3", 90));
        }


        Notification notification = builder.build();
        UoloLogger.debug("NotificationBuildUtils", "showing notificaiton");
        notificationManager.notify(2, notification);
        if (isFireEventEnabled(App.getInstance())) {
            NoteUtils.sendEventHit("localNotification", "localNotification", "showLocalNote", NoteUtils.getDeviceUniqueId(App.getInstance()), App.getInstance());
        }
    }


    static String getNotifyMessage(Context context) {
        String defaultMsg = "There are some new notifications for you";
        return NoteUtils.getPrefs(context).getString("notifymsg", defaultMsg);
    }


    static String getEodMessage(Context context) {
        String defaultMsg = "There are some new notifications for you";
        return NoteUtils.getPrefs(context).getString("eodmsg", defaultMsg);
    }


    static void loadSnoozeTimes(ArrayList<String> snoozeTimes, Context context) {
        // Expects a JSON array such as ["1","2","4"]. Each element is stored through toString, so
        // numeric entries become strings too. A parse failure is caught and logged, leaving
        // whatever entries were added before it.
        String snoozeTimeJson = NoteUtils.getPrefs(context).getString("snoozetimes", null);
        if (snoozeTimes != null) {
            try {
                JSONArray snoozeTimesArr = new JSONArray(snoozeTimeJson);
                int len = snoozeTimesArr.length();
                for (int i = 0; i < len; i++) {
                    snoozeTimes.add(snoozeTimesArr.get(i).toString());
                }
            } catch (Exception e) {
                UoloLogger.debug("NotificationBuildUtils", "in getsnoozetimings :" + e.toString());
            }
        }
    }

    static Intent buildIntent(Context context, Class<?> c, String key, String command) {
        Intent i = new Intent(context, c);
        i.putExtra(key, command);
        return i;
    }

    /**
     * Returns an activity PendingIntent, a service one, or null if both flags are false; if both
     * are true, the service result overwrites the activity one. FLAG_UPDATE_CURRENT puts the new
     * extras into any matching existing PendingIntent.
     */
    static PendingIntent createPendingIntent(boolean startActivity, boolean startService, Context context, int reqId, Intent i) {
        PendingIntent pi = null;
        if (startActivity) {
            pi = PendingIntent.getActivity(context, reqId, i, PendingIntent.FLAG_UPDATE_CURRENT);

        }
        if (startService) {
            pi = PendingIntent.getService(context, reqId, i, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pi;
    }

    /**
     * The extra's value is the request code itself, so the handler receives the same number under
     * the given key.
     */
    static NotificationCompat.Action createSnoozeAction(int res, String text, Context context, Class<?> c, String key, int reqId) {
        Intent i = new Intent(context, c);
        i.putExtra(key, reqId);
        PendingIntent pi = PendingIntent.getService(context, reqId, i, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action action = new NotificationCompat.Action(res, text, pi);
        return action;
    }


    /**
     * Returns minutes since midnight at delta hours from now, wrapping past midnight. At 22:15
     * with delta 3, hours = 25 % 24 = 1, giving 1*60 + 15 = 75.
     */
    static int computeSnoozeMinutes(int delta) {
        Calendar cell = Calendar.getInstance();
        int hours = (cell.get(Calendar.HOUR_OF_DAY) + delta) % 24;
        int min = cell.get(Calendar.MINUTE);

        return hours * 60 + min;
    }


    public static String formatCurrentTime() {
        // hh with a gives a 12-hour clock with an AM/PM marker; 21:05 formats as "09:05 PM" in an
        // English locale.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        Date date = new Date();
        return sdf.format(date).toString();
    }


}
