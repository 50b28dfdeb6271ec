/*
 * Registers a notification channel on Android 8.0 and newer and does nothing on older versions,
 * which have no channels. A new channel gets high importance, lights and a custom vibration
 * pattern. An existing channel with the same id is fetched and registered again with private
 * lockscreen visibility.
 */
package com.drarobex.notes.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationChannelClass {

    /**
     * Alternating off and on durations in milliseconds, starting with the wait before the first
     * vibration.
     */
    private static long[] vibrationPattern = new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400};

    public static void createChannel(Context pContext, String pChannelId, String pChannelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager =
                    (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel mNotificationChannel = mNotificationManager.getNotificationChannel(pChannelId);

            // Lights and vibration are set only when no channel with this id exists yet.
            if (mNotificationChannel == null) {
                mNotificationChannel = new NotificationChannel(pChannelId, pChannelName, NotificationManager.IMPORTANCE_HIGH);
                mNotificationChannel.enableLights(true);
                mNotificationChannel.enableVibration(true);
                mNotificationChannel.setVibrationPattern(vibrationPattern);
            }
            mNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            mNotificationManager.createNotificationChannel(mNotificationChannel);
        }
    }
}
