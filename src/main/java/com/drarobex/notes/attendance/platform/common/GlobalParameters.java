/*
 * Holds the attendance module's process-wide state in static fields: the context and database
 * handles, log-in and token flags, sync limits and counters, and the SyncTracker of unsent
 * records. Screens, tasks and receivers read and write these without any instance, so the values
 * last only as long as the process. Some answers are derived on each call rather than stored:
 * isRegistered reads the UserDetails prefs, isSystemSynced reads the Master_Sync_key setting, and
 * hasSimCardSlot asks the TelephonyManager. The two counters change only through synchronized
 * methods, while their getters read without a lock.
 */
package com.drarobex.notes.attendance.platform.common;

import android.app.AlarmManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.drarobex.notes.App;
import com.drarobex.notes.attendance.quartz.KonnectMeDataBase;

/**
 * The state of the attendance (Quartz) module shared by its screens, tasks and receivers.
 */
public class GlobalParameters {
    private static Context context;
    private static KonnectMeDataBase dataBase;
    private static String appVersion;
    /**
     * tokenValid starts true, so the token counts as good until a 502 answer leads a task to call
     * setTokenValid(false).
     */
    private static boolean dsState, loggedIn, loggedOut, tokenValid = true, tokenRefreshed, backupStatus;
    private static boolean attendanceSynced, unSyncDataStatus, androidIdAvailable, logoutDisabled;
    private static boolean lastSyncFailed;
    private static long frequency;
    private static AlarmManager alarmManager;
    private static int dataPreference;
    /**
     * networkSwitchLimit, syncFailsLimit and syncBatchSize have no setters here and keep these
     * initial values; the batch size is held as a String.
     */
    private static int networkSwitchLimit = 3;
    private static int syncFailsLimit = 30;
    private static String syncBatchSize = "50";
    private static int syncFailCount, prefNetworkMismatchCount;
    private static final SyncTracker syncTracker = new SyncTracker();

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        GlobalParameters.context = context;
    }

    /** The application context (works from receivers and tasks too). */
    public static Context getAppContext() {
        // Prefers the App instance; it falls back to the stored context only when App has none,
        // and that fallback needs setContext to have been called.
        return App.getContext() != null ? App.getContext() : context.getApplicationContext();
    }

    public static void setDataBase(KonnectMeDataBase dataBase) {
        GlobalParameters.dataBase = dataBase;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static void setAppVersion(String appVersion) {
        GlobalParameters.appVersion = appVersion;
    }

    public static String getDeviceId() {
        return KonnectEzUtil.getDeviceId(getAppContext());
    }

    public static void setAndroidIdAvailable(boolean available) {
        androidIdAvailable = available;
    }

    public static void setDsState(boolean state) {
        dsState = state;
    }

    public static void setLoggedIn(boolean in) {
        loggedIn = in;
        // Logging in clears logged out, and setLoggedOut does the reverse, so the two are not both
        // true after either setter; passing false leaves the other flag as it was.
        if (in) {
            loggedOut = false;
        }
    }

    public static void setLoggedOut(boolean out) {
        loggedOut = out;
        if (out) {
            loggedIn = false;
        }
    }

    /** Registered while a user of this device is logged in (a stored user and token). */
    public static boolean isRegistered() {
        // An explicit log-out wins over credentials still stored in the prefs.
        if (loggedOut) {
            return false;
        }
        android.content.SharedPreferences prefs = getAppContext().getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        // Both user_id and token must be present and non-empty.
        return !TextUtils.isEmpty(prefs.getString("user_id", "")) && !TextUtils.isEmpty(prefs.getString("token", ""));
    }

    /** Synced once a master data sync has completed (it stores Master_Sync_key). */
    public static boolean isSystemSynced() {
        // Opens a new KonnectMeDataBase on each call rather than using the stored dataBase field.
        return !TextUtils.isEmpty(new KonnectMeDataBase(getAppContext()).getSettingValue("Master_Sync_key"));
    }

    public static boolean isLogoutDisabled() {
        return logoutDisabled;
    }

    public static void setTokenValid(boolean valid) {
        tokenValid = valid;
    }

    public static void setTokenRefreshed(boolean refreshed) {
        tokenRefreshed = refreshed;
        // A refresh also marks the token valid; setTokenRefreshed(false) leaves tokenValid
        // unchanged.
        if (refreshed) {
            tokenValid = true;
        }
    }

    public static void setBackupStatus(boolean status) {
        backupStatus = status;
    }

    public static void setAttendanceSynced(boolean synced) {
        attendanceSynced = synced;
    }

    public static void setUnSyncDataStatus(boolean status) {
        unSyncDataStatus = status;
    }

    public static void markSyncFailed() {
        lastSyncFailed = true;
    }

    public static void markSyncSucceeded() {
        lastSyncFailed = false;
    }

    public static void setFrequency(long freq) {
        frequency = freq;
    }

    public static void setAlarmManager(AlarmManager manager) {
        alarmManager = manager;
    }

    public static SyncTracker getSyncTracker() {
        return syncTracker;
    }

    /** Rows sent per attendance batch. */
    public static String getSyncBatchSize() {
        return syncBatchSize;
    }

    /** Minutes a record may stay unsent before the data counts as unsynced. */
    public static int getSyncFailsLimit() {
        return syncFailsLimit;
    }

    /** 0 no preference, 1 Wi-Fi, 2 mobile data. */
    public static int getDataPreference() {
        return dataPreference;
    }

    public static boolean hasSimCardSlot() {
        TelephonyManager tm = (TelephonyManager) getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        // A null service or PHONE_TYPE_NONE means the device has no phone radio, and the method
        // returns false.
        return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    public static int getNetworkSwitchLimit() {
        return networkSwitchLimit;
    }

    /**
     * synchronized so increments from concurrent tasks are not lost.
     */
    public static synchronized void incrementSyncFailCount() {
        syncFailCount++;
    }

    public static int getSyncFailCount() {
        return syncFailCount;
    }

    public static synchronized void resetSyncFailCount() {
        syncFailCount = 0;
    }

    public static synchronized void incrementPrefNetworkMismatchCount() {
        prefNetworkMismatchCount++;
    }

    public static int getPrefNetworkMismatchCount() {
        return prefNetworkMismatchCount;
    }

    public static synchronized void resetPrefNetworkMismatchCount() {
        prefNetworkMismatchCount = 0;
    }
}
