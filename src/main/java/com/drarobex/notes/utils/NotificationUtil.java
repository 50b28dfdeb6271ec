/*
 * Holds two helpers around notifications. One asks AppOpsManager through reflection whether this
 * app may post notifications. The other reads the unread note count and shows it as a launcher
 * badge on the main thread. Both log failures through UoloLogger instead of throwing.
 */
package com.drarobex.notes.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;

import com.drarobex.notes.App;
import com.drarobex.notes.commons.database.Data.NoteRepository;
import com.drarobex.notes.commons.utils.UoloLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import me.leolin.shortcutbadger.ShortcutBadger;

public class NotificationUtil {


    public static boolean isNotificationEnabled(Context context) {

        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass = null;
        try {
            // Looked up by reflection since these members are hidden from the public API
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // OP_POST_NOTIFICATION is static, so Field.get ignores its argument and reads the
            // class value.
            int value = (Integer) opPostNotificationValue.get(Integer.class);

            // Only MODE_ALLOWED counts as enabled; any failure to look up or invoke lands in the
            // catch and reports false.
            return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            UoloLogger.info("checkOpNoTNotificationUtilhrow", e.toString());
            return false;
        }
    }


    public static void updateBadgeCount() {


        try {

            long badgeCount = new NoteRepository(App.getContext()).countUnreadNotes();
            // The count is capped at 99, so 150 unread notes show as 99.
            badgeCount = Math.min(badgeCount, 99);
            // A separate final copy is needed because badgeCount is reassigned, and the anonymous
            // Runnable may capture only effectively final locals.
            final long finalBadgeCount = badgeCount;

            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    try {


                        // Exception and Error are caught both here and around the repository call,
                        // so a failing badge call never propagates to the caller or to the main
                        // thread.
                        ShortcutBadger.applyCount(App.getContext(), (int) finalBadgeCount);
                    } catch (Exception e) {
                        UoloLogger.info("checkOpNoTNotificationUtilhrow", e.toString());
                    } catch (Error e) {
                        UoloLogger.info("checkOpNoTNotificationUtilhrow", e.toString());
                    }

                }
            };
            mainHandler.post(myRunnable);


        } catch (Exception e) {
            UoloLogger.info("checkOpNoTNotificationUtilhrow", e.toString());
        } catch (Error e) {
            UoloLogger.info("checkOpNoTNotificationUtilhrow", e.toString());
        }


    }


}
