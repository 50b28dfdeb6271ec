/*
 * Downloads master setup data from the server and writes it into the local database: division,
 * categories, classes, access settings, published settings and operation windows. doInBackground
 * checks registration and connectivity, posts a body from buildRequestBody, and on a 200 reply
 * passes the response object to parseResponse; a 502 triggers a token refresh instead.
 * Master_Sync_key is read as the lastsyncts sent and written at the end of a successful parse, so
 * each request carries the time of the last parse that reached the end. onPostExecute calls the
 * callback when showProgress is set, whatever the outcome.
 */
package com.drarobex.notes.attendance.quartz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.drarobex.notes.R;
import com.drarobex.notes.attendance.platform.common.DeviceNotRegisteredException;
import com.drarobex.notes.attendance.platform.common.GlobalParameters;
import com.drarobex.notes.attendance.platform.common.KonnectEzUtil;
import com.drarobex.notes.attendance.platform.common.ModuleStateHelper;
import com.drarobex.notes.attendance.quartz.common.vo.CategoryDetailsVO;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask to Sync master setup Data
 */
public class AsyncSystemsetup extends AsyncTask<String, String, String> {

    String logTag = "AsyncSystemsetup";



    /**
     * Static, so each constructor call replaces the provider used by every instance of this task.
     */
    static JsonDataProvider dataProvider;
    Context context;
    KonnectMeDataBase database;
    TextView countView;
    ProgressDialog progressDialog;
    TextView statusView;
    Boolean showProgress;
    CallBackSystemSetup callback;

    /**
     * Number of classes handled in the last parse, shown in countView and added to
     * CommonSettingsActivity.totalSyncedCount; it stays 0 when classList is empty.
     */
    int syncedCount = 0;
    /**
     * False by default; only when set through setShowFailureUi do the failure paths update the
     * status view or dismiss the dialog.
     */
    boolean showFailureUi = false;

    public AsyncSystemsetup(Context _context, Boolean showprogress, TextView statusview, TextView countview, ProgressDialog progressdialog, CallBackSystemSetup callback) {
        this.context = _context;
        database = new KonnectMeDataBase(context);
        this.showProgress = showprogress;
        this.countView = countview;
        dataProvider = new JsonDataProvider(this.context);
        this.statusView = statusview;
        this.progressDialog = progressdialog;
        this.callback = callback;
    }

    /**
     * lastsyncts is "-1" when Master_Sync_key has no saved value, otherwise the timestamp that
     * parseResponse stored.
     */
    private String buildRequestBody() throws JSONException, UnsupportedEncodingException {
        String syncTs = database.getSettingValue("Master_Sync_key");
        String lastTs = TextUtils.isEmpty(syncTs) ? "-1" : syncTs;
        JSONObject json = new JSONObject();
        json.put("deviceid", GlobalParameters.getDeviceId());
        json.put("version", GlobalParameters.getAppVersion());
        json.put("lastsyncts", lastTs);
        return json.toString();
    }

    private String buildMasterSyncUrl() {
        String url;
        if (context.getResources().getString(R.string.env).equals("dev")) {
            url = context.getResources().getString(R.string.dev_login);
        } else {
            url = context.getResources().getString(R.string.prod_login);
        }
        Log.d("URL---------------", "getUrl: "+url);
        return  url+"liteschooldata/operate";
    }


    /**
     * Always returns an empty string; outcomes are recorded through the database, GlobalParameters
     * and CommonSettingsActivity flags instead. Response codes other than 200 and 502 change
     * nothing.
     */
    @Override
    protected String doInBackground(String... args) {

        KonnectEzUtil.logMessage(logTag, "AsyncSystemsetup ");
        if (!GlobalParameters.isRegistered()) {
            return "";
        }
        if (KonnectEzUtil.isNetworkConnected(context)) {

            try {
                String responseBody = dataProvider.postOperation(buildMasterSyncUrl(),
                        "master_data_uololiteschool",
                        buildRequestBody());
                Log.d(logTag, "-------doInBackground---------: "+  buildMasterSyncUrl());

                KonnectEzUtil.logMessage(logTag, responseBody);
                // A body that is not valid JSON, or one without response_code, lands in the
                // generic catch below, which clears syncSucceeded.
                JSONObject jsonObject = new JSONObject(responseBody);

                String responseCode = jsonObject.getString("response_code");

                int responseCodeFinal = Integer.parseInt(responseCode);
                switch (responseCodeFinal) {

                    case 200:
                        JSONObject finalData = jsonObject.getJSONObject("response");
                        parseResponse(finalData);
                        break;
                    // A 502 marks the token invalid and attempts a refresh; an unregistered device
                    // clears CommonSettingsActivity.deviceRegistered and is rethrown, and the
                    // catch below only logs it, leaving syncSucceeded unchanged.
                    case 502:
                        GlobalParameters.setTokenValid(false);
                        try {
                            // isShowing is checked on the worker thread while dismiss is posted to
                            // the UI thread, so progressDialog must be non-null and context an
                            // Activity whenever showProgress is true.
                            if (KonnectEzUtil.refreshToken(context) && showProgress && progressDialog.isShowing()) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        progressDialog.dismiss();
                                    }
                                });
                            }
                        } catch (DeviceNotRegisteredException ex) {
                            if (showProgress && CommonSettingsActivity.deviceRegistered) {
                                CommonSettingsActivity.deviceRegistered = false;
                            }
                            throw new DeviceNotRegisteredException("DEVICE_NOT_REGISTERED:");
                        }
                        break;
                }

            } catch (DeviceNotRegisteredException ex) {
                KonnectEzUtil.logMessage(logTag, "" + ex);
            } catch (Exception e) {
                CommonSettingsActivity.syncSucceeded = false;

                KonnectEzUtil.logMessage(logTag, "Exception : " + e);
                if (showProgress && showFailureUi && progressDialog.isShowing()) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                        }
                    });
                }
            }
        } else {
            // Without a network no request is made; the red status text, the dialog dismissal and
            // markSyncFailed happen only when both showProgress and showFailureUi are set.
            if (showProgress && showFailureUi && progressDialog.isShowing()) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        if (statusView != null) {
                            statusView.setText("NetWork is not Present");
                            statusView.setTextColor(Color.RED);
                        }
                        progressDialog.dismiss();
                        GlobalParameters.markSyncFailed();
                    }
                });
            }
            KonnectEzUtil.logMessage(logTag, "Network Not present hence No Synch");
        }
        return "";
    }

    /**
     * Applies the sections in a fixed order, and any JSONException skips the rest, including the
     * timestamp writes at the end, so the next request repeats the previous lastsyncts. getString
     * and getJSONArray throw when divisionName, categories, classList or pubSetting is absent,
     * while Access is optional.
     */
    private void parseResponse(JSONObject finalData) {

        try {

//*****************upadte divison table **************************************** //

            String divisionName = finalData.getString("divisionName");

            Log.e(AsyncSystemsetup.class.getSimpleName(), "parseResponseJson before: " + divisionName);

            // Single quotes are doubled before the lookup and the insert, so a name such as "St.
            // Mary's" is stored and matched as "St. Mary''s".
            divisionName = divisionName.replace("'", "''");
            Log.e(AsyncSystemsetup.class.getSimpleName(), "parseResponseJson after: " + divisionName);

            boolean isDivisionExists = database.recordExists("konnectmedivision", "name", divisionName);
            String currentDate = KonnectEzUtil.getCurrentDateTime();

            if (!isDivisionExists) {
                database.insertDivision(divisionName, currentDate, currentDate);
            } else {
                String[] updateCol = {"updt_ts"};
                String[] values = {currentDate};
                database.updateRows("konnectmedivision", "name", divisionName, updateCol, values);
            }

//****************************************************************************
            JSONArray categoryJsonArray = finalData.getJSONArray("categories");
            // One CategoryDetailsVO is reused across iterations; each pass overwrites all three
            // fields before passing it to updateCategory or insertCategory.
            CategoryDetailsVO categoryDetailsVO = new CategoryDetailsVO();
            for (int i = 0; i < categoryJsonArray.length(); i++) {

                JSONObject categoryJsonObject = categoryJsonArray.getJSONObject(i);
                String catgCode = categoryJsonObject.getString("catgCode");
                categoryDetailsVO.setIsDeleted(categoryJsonObject.getString("isDeleted"));
                categoryDetailsVO.setName(categoryJsonObject.getString("name"));
                categoryDetailsVO.setCatgCode(catgCode);
                boolean isExists = database.recordExists("category", KonnectMeDataBase.categoryCodeColumn,catgCode);
                if (isExists) {
                    database.updateCategory(categoryDetailsVO);
                } else {
                    database.insertCategory(categoryDetailsVO);
                }
            }

            JSONArray classJSONArray = finalData.getJSONArray("classList");
            // With an empty classList markDeletedExcept is not called, so no local class row is
            // changed.
            if (classJSONArray.length() > 0) {
                ArrayList<String> classIdList = new ArrayList<String>();
                for (int i = 0; i < classJSONArray.length(); i++) {
                    JSONObject classObj = classJSONArray.getJSONObject(i);
                    String classId = classObj.getString("id");
                    int corder = classObj.getInt("corder");
                    String classname = classObj.getString("name");
                    int isDeleted = classObj.getInt("isDeleted");
                    int gType = classObj.getInt("gtype");


                    // The id is escaped with sqlEscapeString only for the list passed to
                    // markDeletedExcept; recordExists, updateRows and insertClass get it raw.
                    classIdList.add(DatabaseUtils.sqlEscapeString(classId));
                    boolean updated = database.recordExists("kmeclass",
                            "classid",
                            classId);
                    // Existing classes get name, delete flag and gtype updated but keep their
                    // stored corder; only new ones receive corder and timestamps.
                    if (updated) {
                        String[] updateColumn = {
                                "classname",
                                "isdelete",
                                "gtype"};
                        String[] values = {
                                classname,
                                String.valueOf(isDeleted),
                                String.valueOf(gType)};
                        database.updateRows("kmeclass",
                                "classid",
                                classId,
                                updateColumn,
                                values);
                    } else {
                        database.insertClass(classId, classname, corder, KonnectEzUtil.getCurrentDateTime(), KonnectEzUtil.getCurrentDateTime(), isDeleted, gType);
                    }
                    syncedCount = i + 1;

                }
                // Arrays.toString gives "['a', 'b']" for ids a and b; removing the brackets leaves
                // "'a', 'b'", the form markDeletedExcept receives.
                String classIdString = Arrays.toString(classIdList.toArray(new String[0])).replaceAll("\\[|\\]", "");
                Log.i("System setup", classIdString);
                database.markDeletedExcept("kmeclass", "classid", classIdString);
            } else {
                if (showProgress) {
                    if (countView != null) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                countView.setText("" + syncedCount);
                                countView.setBackgroundResource(R.drawable.textviewgreenbg);
                            }
                        });
                    }
                }
            }

            // Runs after both branches above, so an empty classList updates the count view twice
            // with 0.
            if (showProgress) {
                if (countView != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            countView.setText("" + syncedCount);
                            countView.setBackgroundResource(R.drawable.textviewgreenbg);
                        }
                    });
                }
            }
            CommonSettingsActivity.totalSyncedCount += syncedCount;

            // Each key/value pair of every Access object is stored as a setting before
            // applyQuartzAccess reads them through a fresh database helper; applyQuartzAccess runs
            // again at the end of the parse.
            if (!finalData.isNull("Access")) {
                JSONArray accessJArray = finalData.getJSONArray("Access");
                for (int i = 0; i < accessJArray.length(); i++) {
                    JSONObject accessObj = accessJArray.getJSONObject(i);
                    Iterator<String> keys = accessObj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = accessObj.getString(key);
                        database.saveSettingValue(key, value);
                    }
                }
                KonnectMeDataBase konnectMeDataBase = new KonnectMeDataBase(context);


                KonMeUtil.applyQuartzAccess(konnectMeDataBase);

            } else {
                KonnectEzUtil.logMessage("", "NO UPDATED ACCESS FROM KEZ");
            }
            // ****************parse the pubSetting**************************
            JSONArray pubJSONArray = finalData.getJSONArray("pubSetting");
            boolean updateNPMessageLog = false;
            // pubSetting keys that contain "op-window" go to kezoperationsetting; every other key,
            // including isDeleted itself, is saved as a plain setting. isDeleted is read for each
            // key, so an entry without it throws JSONException.
            for (int i = 0; i < pubJSONArray.length(); i++) {
                JSONObject NPMessageJObj = pubJSONArray.getJSONObject(i);
                Iterator<String> keys = NPMessageJObj.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = NPMessageJObj.getString(key);
                    String isDeleted = NPMessageJObj.getString("isDeleted");
                    if (key.contains("op-window")) {
                        Map<String, String> settings = null;
                        // Only a non-empty window value is parsed; an empty one is logged and
                        // skipped.
                        if (!Boolean.valueOf(TextUtils.isEmpty(value))) {
                            boolean needUpdate = database.recordExists("kezoperationsetting", "Operation", key);
                            settings = parseOperationWindow(value);
                            String startTime = settings.get("startTime");
                            String endTime = settings.get("endTime");
                            String frequency = settings.get("frequency");
                            if (!needUpdate) {
                                database.insertOperationSetting(key, startTime, endTime,
                                        frequency, isDeleted);
                                updateNPMessageLog = true;
                            } else {
                                long updatedRows = database.updateOperationSetting(key,
                                        startTime,
                                        endTime, frequency,
                                        isDeleted);
                                // This is accumulated, so any updated or inserted op-window
                                // entry sets it.
                                updateNPMessageLog = updateNPMessageLog || updatedRows > 0;
                            }
                        } else {
                            KonnectEzUtil.logMessage(logTag, "Operation Settings empty " + value);
                        }
                    } else {
                        value = NPMessageJObj.getString(key);
                        database.saveSettingValue(key, value);
                    }
                }
            }
            // Alarms are rescheduled once, after all entries, and only when an operation window
            // was inserted or its update changed at least one row.
            if (updateNPMessageLog) {
                KonMeUtil.rescheduleAlarms(context, database);
            }
            // All three sync keys get the same timestamp; Master_Sync_key is the one
            // buildRequestBody sends as lastsyncts.
            String synctime = KonMeUtil.getCurrentDateTime();
            database.saveSettingValue("Class_LastSync_key", synctime);
            database.saveSettingValue("LastSync_key", synctime);
            database.saveSettingValue("Master_Sync_key", synctime);
            KonMeUtil.applyQuartzAccess(database);

            ModuleStateHelper.updateModuleEnabled("Master_Sync_key",false);

        } catch (JSONException e) {
            // The failure UI here also needs both showProgress and showFailureUi plus a showing
            // dialog; syncSucceeded is cleared either way.
            CommonSettingsActivity.syncSucceeded = false;
            KonnectEzUtil.logMessage(logTag,"JSONException e" +e);
            if (showProgress && showFailureUi) {
                if (progressDialog.isShowing()) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            if (statusView != null) {

                                statusView.setText("Sync From Server Failed");
                                statusView.setTextColor(Color.RED);
                            }
                            progressDialog.dismiss();
                            GlobalParameters.markSyncFailed();
                        }
                    });

                }
            }
        }

    }

    /**
     * callback must be non-null when showProgress is true; it is called after success and failure
     * alike.
     */
    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        if (showProgress) {
            callback.onFinished();

        }
    }

    public void setShowFailureUi(boolean showFailureUi) {
        this.showFailureUi = showFailureUi;
    }


    /**
     * Splits "start-end|frequency" at the last '|' and then splits the part before it at '-'. For
     * "08:00-17:00|30" the '|' is at index 11, giving startTime "08:00", endTime "17:00" and
     * frequency "30". With no '|' the index stays 0, the window is empty and time[1] throws
     * ArrayIndexOutOfBoundsException, which reaches doInBackground's generic catch rather than
     * parseResponse's JSONException handler.
     */
    public Map<String, String> parseOperationWindow(String settings) {
        Map<String, String> map = new HashMap<String, String>();
        int operationWindowIndex = 0;
        char[] characters = settings.toCharArray();
        for (int i = 0; i < characters.length; i++) {
            if (characters[i] == '|') {
                operationWindowIndex = i;
            }
        }
        String operationWindow = settings.substring(0, operationWindowIndex);
        String frequency = settings.substring(operationWindowIndex + 1, settings.length());
        String time[] = operationWindow.split("-");
        map.put("startTime", time[0]);
        map.put("endTime", time[1]);
        map.put("frequency", frequency);
        return map;
    }

    /**
     * Implemented by the caller to learn that the task finished; onFinished runs on the UI thread
     * from onPostExecute.
     */
    public interface CallBackSystemSetup {

        void onFinished();

    }
}
