package com.drarobex.notes.attendance.platform.common;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.drarobex.notes.R;
import com.drarobex.notes.attendance.quartz.AsyncPingServer;
import com.drarobex.notes.attendance.quartz.CommonSettingsActivity;
import com.drarobex.notes.attendance.quartz.JsonDataProvider;
import com.drarobex.notes.attendance.quartz.KonMeUtil;
import com.drarobex.notes.attendance.quartz.KonnectMeDataBase;
import com.drarobex.notes.attendance.quartz.LoginActivity;
import com.drarobex.notes.attendance.quartz.common.CommonConstants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * This class provides utility functions
 */
@SuppressLint({"ResourceAsColor", "SimpleDateFormat"})
public class KonnectEzUtil {
    // Assigned only by getLogFilePath, and only below API 29. writeLogToFile builds its File from
    // this value on every call.
    static String logFilePath;
    // Holds the last value found by getDeviceId. A call with a null context returns it unchanged,
    // which is null before any successful call.
    public static String deviceId;

    // 1 means prefer Wi-Fi: mobile data goes off, then Wi-Fi comes on. 2 does the reverse, and any
    // other value does nothing. The mobile data toggle is skipped without a ready SIM and slot,
    // but the Wi-Fi toggle still runs.
    public static void rollBackNetwork(int networkid, Context context) {
        KonnectEzUtil.logMessage("rollBackLastConnectedNetwork", "rollBackLastConnectedNetwork");

        if (networkid == 1) { // Wifi
            setMobileData(context, false);
            KonnectEzUtil.setWifiEnabled(context, true);
        } else if (networkid == 2) { //Mobile data
            setMobileData(context, true);
            KonnectEzUtil.setWifiEnabled(context, false);
        }
    }

    /**
     * Switch to preferred network type
     *
     */
    public static void switchToPreferredNetwork(Context context) {
        KonnectEzUtil.logMessage("changetoPrefNetworkConnection", "Inside changetoPrefNetworkConnection");
        // A preference of 0 means no preference, so the switching below runs only with a
        // preference and a SIM slot.
        if (GlobalParameters.getDataPreference() != 0 && GlobalParameters.hasSimCardSlot()) {

            //Taking connection Details(already connected network type & Having Net Connectivity)
            String networkType = KonnectEzUtil.getActiveNetworkType();
            KonnectEzUtil.logMessage("networkType", "" + networkType);
            // Check network type already connected and preffrerence network type are equal or not
            switch (GlobalParameters.getDataPreference()) {
                case 1: // wifi
                    // Each mismatched check adds one to the shared count. Only a check that finds
                    // another network type resets it, so at the limit every further mismatched
                    // check switches again.
                    if (networkType.equals("MOBILE")) {
                        KonnectEzUtil.logMessage("WIFI", "Pref wifi but using mobile");
                        GlobalParameters.incrementPrefNetworkMismatchCount();
                        // Switch once the mismatch count reaches the limit
                        if (GlobalParameters.getPrefNetworkMismatchCount() >= GlobalParameters.getNetworkSwitchLimit()) {
                            if (!KonnectEzUtil.isSimCardPresent(context)) {
                                KonnectEzUtil.logMessage("setMobileDataEnabled", "No simcard ");
                                // Leaves the switch statement without switching and keeps the
                                // count, so the next mismatched check tries again.
                                break;
                            }
                            rollBackNetwork(1, context); //Rollback current network connections and connect to preferred
                            AsyncPingServer ping = new AsyncPingServer(context, 2);
                            ping.execute();
                        }

                    } else {
                        // Any type other than "MOBILE" resets the count, including no match at
                        // all.
                        GlobalParameters.resetPrefNetworkMismatchCount();
                    }
                    break;
                case 2: // mobile data
                    // Mirror of the Wi-Fi case, with the network roles swapped and the other
                    // AsyncPingServer argument.
                    if (networkType.equals("WIFI")) {
                        KonnectEzUtil.logMessage("MOBILEDATA", "Pref MOBILEDATA but using Wifi");
                        GlobalParameters.incrementPrefNetworkMismatchCount();
                        if (GlobalParameters.getPrefNetworkMismatchCount() >= GlobalParameters.getNetworkSwitchLimit()) {
                            if (!KonnectEzUtil.isSimCardPresent(context)) {
                                KonnectEzUtil.logMessage("setMobileDataEnabled", "No simcard ");
                                break;
                            }
                            rollBackNetwork(2, context); //Rollback current network connections and connect to preferred
                            AsyncPingServer ping = new AsyncPingServer(context, 1);
                            ping.execute();
                        }
                    } else {
                        GlobalParameters.resetPrefNetworkMismatchCount();
                    }
            }
        } else {
            KonnectEzUtil.logMessage("changetoPrefNetworkConnection", "data Prefrence is " + GlobalParameters.getDataPreference());
            KonnectEzUtil.logMessage("changetoPrefNetworkConnection", "Simcard slot :" + GlobalParameters.hasSimCardSlot());
        }
    }

    /**
     * Checking Unsyced Data
     */
    public static void checkUnsyncedData() {
        // Sets the unsynced flag true when any non-empty unsent time is more than SyncFailsLimit
        // minutes old. It sets false only when every entry is empty, and a null or empty list
        // changes nothing.
        String strCurrDateTime = KonMeUtil.getCurrentDateTime();
        ArrayList<String> arrSameCount = new ArrayList<>();

        long iDiff; // Difference time between current time and sync time..
        if ((GlobalParameters.getSyncTracker() != null) && (GlobalParameters.getSyncTracker().getUnsentRecordTimes() != null)) {
            arrSameCount = GlobalParameters.getSyncTracker().getUnsentRecordTimes();
            int iCount = 0; // records count which is empty.
            for (int i = 0; i < arrSameCount.size(); i++) {
                if (!TextUtils.isEmpty(arrSameCount.get(i))) { //there is some date in list.

                    // Current time goes first, so only past unsent times give a positive
                    // difference. Future or unparsable times give 0. Example: now 10:30:00, unsent
                    // 10:00:00 gives 30.
                    iDiff = getMinutesDifference(strCurrDateTime, arrSameCount.get(i)); // Finding diff bet currdate and unsent date
                    KonnectEzUtil.logMessage("checkServerCommunicationStatus", "UnSend Record exist : iDiff : " + iDiff + "  SyncFailsLimit : " + GlobalParameters.getSyncFailsLimit());

                    // Strictly greater: a difference of 30 with a limit of 30 does not set the
                    // flag.
                    if (iDiff > GlobalParameters.getSyncFailsLimit()) { // compare diff time with SYNC_FAIL_LIMIT
                        KonnectEzUtil.logMessage("checkServerCommunicationStatus", "setUnSyncDataStatus :true");
                        GlobalParameters.setUnSyncDataStatus(true); // If exceeds trying to sync data.
                    }
                } else { // If there is no data in the list.
                    iCount++;
                    // Reached only when the last entry is also empty, so a single non-empty entry
                    // prevents the reset.
                    if (iCount == arrSameCount.size()) {
                        KonnectEzUtil.logMessage("checkServerCommunicationStatus", "setUnSyncDataStatus :false");
                        GlobalParameters.setUnSyncDataStatus(false);
                    }
                }
            }
        }
    }

    /**
     * Creates a progress dialog using the given context and message
     *
     * @param con         the current activity context
     * @param strProgress the progress message to be displayed in the dialog
     * @return progress dialog as ProgressDialog
     */
    public static ProgressDialog createProgressDialog(Context con, String strProgress) {
        // Returned unshown; the caller must call show() and later dismiss it.
        ProgressDialog mProgressDialog = new ProgressDialog(con);
        mProgressDialog.setTitle(Html.fromHtml("<b>Please wait<b>"));
        // strProgress goes into the HTML unescaped, so any markup in it is rendered.
        mProgressDialog.setMessage(Html
                .fromHtml(("<big><b> " + strProgress + " </b></big>")));
        // A touch outside is ignored, but the dialog stays cancelable by the back button.
        mProgressDialog.setCanceledOnTouchOutside(false);
        return mProgressDialog;
    }

    /**
     * To get log file path with current time
     *
     * @return log filepath
     * @throws IOException
     */
    public static String getLogFilePath(Boolean isScheduledLog) throws IOException {
        // From API 29 onward the path is not rebuilt, and the previous value, possibly null, is
        // returned.
        if (Build.VERSION.SDK_INT < 29) {
            // The directory is created only when storage is mounted, but the path is built either
            // way.
            if (isExternalStorageMounted()) {
                File logDirectory = new File(Environment.getExternalStorageDirectory() + "/Logs");
                if (!logDirectory.exists()) {
                    logDirectory.mkdir();
                }
            }
            // The name has one-second resolution (yyyyMMdd_HH_mm_ss), so calls within the same
            // second share a file.
            logFilePath = Environment.getExternalStorageDirectory() + "/Logs/KEZ_" + getFileTimestamp() + ".txt";
        }

        return logFilePath;
    }

    /**
     * To delete old log files, keeping the three newest
     */
    public static void deleteOldLogs() {
        if (!isExternalStorageMounted()) {
            return;
        }

        File folder = new File(Environment.getExternalStorageDirectory() + "/Logs");
        // listFiles returns null when the folder is missing or unreadable, and then nothing is
        // deleted.
        File[] listOfFiles = folder.listFiles();

        if (listOfFiles != null) {
            // Newest first, so indexes 0 to 2 are the files kept. Arrays.sort on objects is
            // stable, so equal timestamps keep their listing order.
            Arrays.sort(listOfFiles, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                        return -1;
                    } else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                        return +1;
                    } else {
                        return 0;
                    }
                }
            });

            if (listOfFiles.length > 3) {
                for (int i = 3; i < listOfFiles.length; i++) {
                    listOfFiles[i].delete();
                }
            }
        }
    }

    /**
     * To get the name of the current network
     *
     * @return name of the current network been used
     */
    public static String getActiveNetworkType() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) GlobalParameters.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null ? activeNetworkInfo.getTypeName() : "";
    }

    /**
     * To get the current date
     *
     * @return current date
     */
    @SuppressLint("SimpleDateFormat")
    public static String getCurrentDate() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 0);
        Date currentDate = cal.getTime();
        // A new formatter on each call, because SimpleDateFormat is not thread safe. This
        // day-first pattern differs from the other dates here.
        SimpleDateFormat dfformat = new SimpleDateFormat("dd-MM-yyyy");
        return dfformat.format(currentDate);
    }

    /**
     * To get the current date and time
     *
     * @return current date and time
     */
    @SuppressLint("SimpleDateFormat")
    public static String getCurrentDateTime() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 0);
        Date currentDate = cal.getTime();
        // Same pattern that getMinutesDifference parses, so these strings can be compared with it.
        SimpleDateFormat dfformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dfformat.format(currentDate);
    }

    /**
     * To get time stamp
     *
     * @return time stamp for the file name
     */
    @SuppressLint("SimpleDateFormat")
    public static String getFileTimestamp() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 0);
        Date currentDate = cal.getTime();
        SimpleDateFormat dfformat = new SimpleDateFormat("yyyyMMdd_HH_mm_ss");
        return dfformat.format(currentDate);
    }

    /**
     * To get the first day of the current month
     *
     * @return first day of the current month at midnight
     */
    public static String getMonthStartDateTime() {
        Calendar cal = Calendar.getInstance();
        // Local time zone. Milliseconds are left as they are but the pattern drops them.
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        Date currentDate = cal.getTime();
        SimpleDateFormat dfformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dfformat.format(currentDate);
    }

    /**
     * To get the device id  and get mac address if device id not sending
     *
     * @return device id
     */
    public static String getDeviceId(Context mContext) {
        if (mContext != null) {
            // Falls back to the Wi-Fi MAC when ANDROID_ID is empty, and records which source was
            // used.
            deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = getMacAddress(mContext);
                GlobalParameters.setAndroidIdAvailable(false);

            } else {
                GlobalParameters.setAndroidIdAvailable(true);
            }
        }
        return deviceId;
    }

    /**
     * To get mac address
     *
     * @return mac address as string
     */
    public static String getMacAddress(Context mContext) {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getMacAddress();
    }

    // Get New token
    public static boolean refreshToken(final Context context) throws Exception {
        if (isNetworkConnected(GlobalParameters.getAppContext())) {

            KonnectEzUtil.logMessage("getNewToken", "getNewToken Api call");

            String strAckUrl = null, strResponse = null;
            // The "env" string resource selects which login base URL the endpoint is appended to.
            if (context.getResources().getString(R.string.env).equals("dev")) {
                strAckUrl = context.getResources().getString(R.string.dev_login) + "liteschooldata/operate";
            } else {
                strAckUrl = context.getResources().getString(R.string.prod_login) + "liteschooldata/operate";
            }

            JSONObject jsonObjData = new JSONObject();

            jsonObjData.put("deviceid", GlobalParameters.getDeviceId());
            JsonDataProvider serviceProvider = new JsonDataProvider(context);

            strResponse = serviceProvider.postRequest(strAckUrl, "new_token_uololiteschool", jsonObjData.toString());
            JSONObject jsonobject = new JSONObject(strResponse);
            KonnectEzUtil.logMessage("getNewToken", "response_code: " + jsonobject.optInt("response_code"));
            int iResponseCode = jsonobject.getInt("response_code");
            if (iResponseCode == 200) {

                SharedPreferences.Editor editor = context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE).edit();

                JSONObject jobResponse = jsonobject.getJSONObject("response");
                String strtoken;

                strtoken = jobResponse.getString("newtoken");

                if (!TextUtils.isEmpty(strtoken) && !strtoken.equals("")) {
                    // apply() writes the new token asynchronously; the in-memory editor holds it
                    // at once.
                    editor.putString("token", strtoken);
                    editor.apply();
                    GlobalParameters.setTokenRefreshed(true);
                    return false;
                } else {
                    if (!GlobalParameters.isLogoutDisabled()) {
                        KonnectEzUtil.logMessage("getNewToken", "Logout");
                        KonnectMeDataBase db = new KonnectMeDataBase(context);
                        //delete all the data on device if user logout
                        db.clearAllTables();
                        String strBackUpStatusDb = db.getSettingValue(CommonConstants.BACKUP_STATUS);
                        if (strBackUpStatusDb != null && strBackUpStatusDb.equals("1")) {
                            GlobalParameters.setBackupStatus(true);
                        } else {
                            GlobalParameters.setBackupStatus(false);
                        }
                        editor.putString("user_id", "");
                        editor.putString("token", "");
                        editor.apply();

                        CommonSettingsActivity.settingsState = 0;
                        GlobalParameters.setLoggedOut(true);
                        KonMeUtil.cancelFrequencyAlarm(context);

                        Intent intent = new Intent(context, LoginActivity.class);
                        // NEW_TASK is required because the context may be a non-Activity context
                        // such as a service or the application.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);

                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * To get time difference. This function will return difference in minutes
     *
     * @param oldTime old time stamp as string
     * @param newTime new time stamp as string
     * @return time deference as long in minutes
     */
    public static long getMinutesDifference(String oldTime, String newTime) {
        long difference = 0;

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date date1 = format.parse(oldTime);
            Date date2 = format.parse(newTime);
            if (date2.before(date1)) {
                long differenceMilliSeconds = Math.abs(date1.getTime() - date2.getTime());
                difference = TimeUnit.MILLISECONDS.toMinutes(differenceMilliSeconds);
            }
        } catch (ParseException e) {
            KonnectEzUtil.logMessage("getTimeDifrence_Mins", "ParseException" + e.getMessage());
        }
        return difference;
    }

    /**
     * To check Network connection is enabled or disabled
     *
     * @return true if network exits or vice versa
     */
    public static boolean isNetworkConnected(Context c) {
        ConnectivityManager conMan = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMan.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null, which counts as not
        // connected.
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * To check the device has sd card or not
     *
     * @return true of device has sd card or vice versa
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * To check the device has sim card or not
     *
     * @param mContext the current activity context
     * @return true if the device has sim card or vice versa
     */
    public static boolean isSimCardPresent(Context mContext) {
        boolean isSimAvilable = false;
        TelephonyManager telemamanger = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts as present. Locked, unknown or other states return false.
        int simState = telemamanger.getSimState();

        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                KonnectEzUtil.logMessage("isSimCardPresent", "No Simcard");
                break;
            case TelephonyManager.SIM_STATE_READY:
                KonnectEzUtil.logMessage("isSimCardPresent", "Simcard present");
                isSimAvilable = true;
                break;
        }
        return isSimAvilable;
    }


    /**
     * Log the information string to LOGCAT and also store it in a local
     * file
     *
     * @param strTag     - tag name
     * @param strMessage - information string
     */
    public static void logMessage(final String strTag,
                                  final String strMessage) {
        // Every failure is swallowed, so logging never throws into the calling code.
        try {
            Log.w(strTag, strMessage);
            writeLogToFile(strTag + ": \t" + strMessage);
        } catch (Exception e) {
        }
    }

    /**
     * Enable or disable the network setting
     *
     * @param context     the current activity context
     * @param isMobileNwk to check if its mobie network or not
     */
    public static void setMobileData(final Context context, boolean isMobileNwk) {
        KonnectEzUtil.logMessage("setMobileDataEnabled", "Inside setMobileDataEnabled context");
        // Nothing is toggled without a ready SIM and a SIM slot.
        if (KonnectEzUtil.isSimCardPresent(context) && GlobalParameters.hasSimCardSlot()) {

            final ConnectivityManager conman = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                // Reaches the hidden setMobileDataEnabled(boolean) through the manager's private
                // mService field. Any reflection or invocation failure is logged and ignored.
                final Class conmanClass = Class.forName(conman.getClass()
                        .getName());
                final Field iConnectivityManagerField = conmanClass
                        .getDeclaredField("mService");
                iConnectivityManagerField.setAccessible(true);
                final Object iConnectivityManager = iConnectivityManagerField
                        .get(conman);
                final Class iConnectivityManagerClass = Class
                        .forName(iConnectivityManager.getClass().getName());
                final Method setMobileDataEnabledMethod = iConnectivityManagerClass
                        .getDeclaredMethod("setMobileDataEnabled",
                                Boolean.TYPE);
                setMobileDataEnabledMethod.setAccessible(true);

                setMobileDataEnabledMethod
                        .invoke(iConnectivityManager, isMobileNwk);

                KonnectEzUtil.logMessage("setMobileDataEnabled", "setMobileDataEnabledMethod:" + isMobileNwk);
            } catch (Exception e) {
                KonnectEzUtil.logMessage("setMobileDataEnabled", "Exception" + e.getMessage());
            }
        } else {
            KonnectEzUtil.logMessage("setMobileDataEnabled", "No simcard ");
            KonnectEzUtil.logMessage("setMobileDataEnabled", "Simcard slot" + GlobalParameters.hasSimCardSlot());
        }
    }

    /**
     * Set the wi-fi enabled or disabled
     *
     * @param context     the current activity context
     * @param isWifiEnble to check if its wifi enable or not
     */
    public static void setWifiEnabled(Context context, boolean isWifiEnble) {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        // The boolean result is not checked, so a refused change is still logged as set.
        wifiManager.setWifiEnabled(isWifiEnble);
        KonnectEzUtil.logMessage("setWifiEnabled", "setWifiEnabled: " + isWifiEnble);
    }


    /**
     * To display a toast
     *
     * @param mActivity    the current activity context
     * @param toastMessage the message to display
     */
    public static void showToast(Context mActivity, String toastMessage) {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (mActivity.getTheme().resolveAttribute(
                android.R.attr.actionBarSize, tv, true))

        {
            // Converts the theme's action bar size to pixels for this display. If the attribute
            // does not resolve, the height stays 0 and the offset becomes 8.
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                    mActivity.getResources().getDisplayMetrics());


        }
        // 8 extra pixels below the action bar. Example: 56dp at density 2 gives 112, plus 8 makes
        // 120.
        actionBarHeight = actionBarHeight + 8;
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.customtoastleadpro, null);
        layout.setBackgroundColor(Color.parseColor("#ad2488"));
        // get the text view of the toast
        TextView textViewToast = layout.findViewById(R.id.CustomToast);
        textViewToast.setTextColor(Color.WHITE);
        Typeface fontToast = TypefaceProvider.loadTypeface(mActivity, "nunitosansregular");
        textViewToast.setTypeface(fontToast);
        //Create Toast
        Toast toastMsg = new Toast(mActivity);
        toastMsg.setView(layout);
        // FILL_HORIZONTAL stretches the toast to full width, placed just under the action bar.
        toastMsg.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, actionBarHeight);

        toastMsg.setDuration(Toast.LENGTH_LONG);
        // set the text of the toast, display it
        textViewToast.setText(toastMessage);
        toastMsg.show();

    }

    /**
     * To change network when sync is fialed
     */
    public static void handleSyncFailure() {
        KonnectEzUtil.logMessage("syncFailedChangeNetwork", "Inside syncFailedChangeNetwork");
        if (GlobalParameters.hasSimCardSlot()) {
            if (GlobalParameters.getDataPreference() != 0) {
                int networkTypevar = 0; // network type mobile data 1 || wifi 2
                // Mobile data is checked first. A device on neither network leaves networkTypevar
                // at 0 and the count unchanged.
                if (KonMeUtil.isOnMobileData(GlobalParameters.getAppContext())) {
                    networkTypevar = 1;
                } else if (KonMeUtil.isOnWifi(GlobalParameters.getAppContext())) {
                    networkTypevar = 2;
                }

                switch (networkTypevar) {
                    case 1:

                        // Here 1 means mobile data, unlike rollBackNetwork, where 1 means prefer
                        // Wi-Fi.
                        GlobalParameters.incrementSyncFailCount();
                        if (GlobalParameters.getSyncFailCount() >= GlobalParameters.getNetworkSwitchLimit()) {
                            KonnectEzUtil.logMessage("syncFailedChangeNetwork", "setMobileDataEnabled false");
                            setMobileData(GlobalParameters.getAppContext(), false);
                            KonnectEzUtil.setWifiEnabled(GlobalParameters.getAppContext(), true);
                            // The count restarts after each switch. This happens even when
                            // setMobileData skipped its toggle for lack of a SIM.
                            GlobalParameters.resetSyncFailCount();
                        }

                        break;
                    case 2:
                        GlobalParameters.incrementSyncFailCount();
                        if (GlobalParameters.getSyncFailCount() >= GlobalParameters.getNetworkSwitchLimit()) {
                            KonnectEzUtil.logMessage("syncFailedChangeNetwork", "setMobileDataEnabled true");
                            setMobileData(GlobalParameters.getAppContext(), true);
                            KonnectEzUtil.setWifiEnabled(GlobalParameters.getAppContext(), false);
                            KonnectEzUtil.logMessage("syncFailedChangeNetwork", "setWifiEnabled false");
                            GlobalParameters.resetSyncFailCount();
                        }

                        break;
                }
            } else {
                KonnectEzUtil.logMessage("syncFailedChangeNetwork", "DataPrefrences" + GlobalParameters.getDataPreference());
            }

        } else {
            KonnectEzUtil.logMessage("syncFailedChangeNetwork", "No simcard slot");
        }
    }

    /**
     * To write a log file
     *
     * @param text the string required to write
     */

    public static void writeLogToFile(final String text) {
        if (!isExternalStorageMounted()) {
            return;
        }

        File logFile = new File(logFilePath);
        try {
            // createNewFile does nothing when the file already exists.
            logFile.createNewFile();
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }

        if (logFile.exists()) {
            // Append while the file is under 2 MB, otherwise overwrite it
            boolean myflag;
            // 2 MB is 2 * 1024 * 1024 bytes. At or above it, append is false and the file restarts
            // with this line.
            if (logFile.length() < 2097152) {
                myflag = true;
            } else {
                myflag = false;
            }

            // FileWriter may throw if the file cannot be opened
            try (FileWriter fileWriter = new FileWriter(logFile, myflag)) {
                fileWriter
                        .write(getCurrentDateTime() + " "
                                + text + "\n");
                fileWriter.close();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(e.toString());
            }

        } else {
            // Reached only when the file still does not exist after the first creation attempt;
            // this line is then dropped.
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().log(e.toString());
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(e.toString());
            }
        }
    }

}
