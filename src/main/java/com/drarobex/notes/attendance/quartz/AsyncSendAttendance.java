/*
 * Uploads unsynced attendance rows from the local database to the server in batches and applies
 * the per-row results back to the database. doInBackground loads the first batch into the records
 * field and calls sendRecords, which posts each batch and hands a 200 reply to processResponse.
 * onPostExecute then reads records, running, registered and the returned code to pick the alert it
 * shows. The records field links these steps: after a full run it holds the last, empty fetch,
 * which onPostExecute treats as success.
 */
package com.drarobex.notes.attendance.quartz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.drarobex.notes.R;
import com.drarobex.notes.attendance.platform.common.DeviceNotRegisteredException;
import com.drarobex.notes.attendance.platform.common.GlobalParameters;
import com.drarobex.notes.attendance.platform.common.KonnectEzUtil;
import com.drarobex.notes.attendance.platform.common.ModuleStateHelper;
import com.drarobex.notes.attendance.quartz.common.CommonConstants;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask to send Attendance
 */
public class AsyncSendAttendance extends AsyncTask<Integer, String, Integer> {
    Context context;
    TextView countView;
    JsonDataProvider dataProvider;
    KonnectMeDataBase database;
    /**
     * Starts as the constructor argument and is set false when doInBackground catches
     * DeviceNotRegisteredException, which also suppresses the alerts in onPostExecute.
     */
    Boolean registered;
    /**
     * Set true only by sendRecords when the first batch is non-empty; onPostExecute shows no alert
     * while it is false, so a run with nothing to send stays silent.
     */
    volatile boolean running = false;
    String operationName = "update_attendance_uololiteschool";
    int recordCount;
    boolean showProgress;
    String logTag = "AsyncSendAttendance";
    ProgressDialog progressDialog = null;
    /**
     * Current batch as returned by getUnsyncedAttendance, each map keyed by column name;
     * sendRecords replaces it after each processed batch.
     */
    ArrayList<HashMap<String, String>> records;

    public AsyncSendAttendance(Boolean registered, Context context, boolean showprogress, TextView countview, ProgressDialog _progressDialog) {
        this.context = context;
        database = new KonnectMeDataBase(context);
        this.showProgress = showprogress;
        this.countView = countview;
        this.registered = registered;
        progressDialog = _progressDialog;
        dataProvider = new JsonDataProvider(context);
    }

    private String buildPersonDataUrl() {
        String baseUrl = context.getResources().getString(R.string.env).equals("dev")
                ? context.getResources().getString(R.string.dev_login)
                : context.getResources().getString(R.string.prod_login);
        return baseUrl + "liteschoolpersondata/operate";
    }

    /**
     * Applies each entry of the attendanceresult array to the database, matching its lid against
     * the pid column of kmeattendance, which is the value sendRecords sent as lid. A JSONException
     * stops the remaining entries, leaves earlier updates in place and clears
     * CommonSettingsActivity.syncSucceeded; it is not rethrown, so sendRecords still counts the
     * batch as processed.
     */
    private void processResponse(JSONObject response) {
        KonnectEzUtil.logMessage("Attendance data ", response.toString());
        try {
            JSONArray attendanceResults = response.getJSONArray("attendanceresult");
            for (int i = 0; i < attendanceResults.length(); i++) {
                JSONObject attendanceResult = attendanceResults.getJSONObject(i);
                String pid = attendanceResult.getString("lid");
                int responsestatus = Integer.parseInt(attendanceResult.getString("status"));
                // Status 1 and 5 get identical handling: the server id is stored and the row is
                // marked SYNCED. Status 6 removes the local attendance row and marks the linked
                // person deleted; status 7 only clears the person's tagid and leaves the
                // attendance row unchanged. Any other status changes nothing.
                switch (responsestatus) {
                    case 1:
                        String serverRecordId = attendanceResult.getString("serverid");
                        String[] st_columns = {"serverid", "sync_f"};
                        String[] st_values = {serverRecordId, String.valueOf(CommonConstants.SYNCED)};
                        long updateedRows = database.updateRows("kmeattendance", "pid", pid, st_columns, st_values);
                        KonnectEzUtil.logMessage(logTag, "SUCCESS updateTable :" + updateedRows);
                        break;
                    case 5:
                        String serverRecordIdD = attendanceResult.getString("serverid");
                        String[] columnsT = {"serverid", "sync_f"};
                        String[] valuesT = {serverRecordIdD, String.valueOf(CommonConstants.SYNCED)};
                        long updateRowT = database.updateRows("kmeattendance", "pid", pid, columnsT, valuesT);
                        KonnectEzUtil.logMessage(logTag, "Duplicate server record updating :" + updateRowT);
                        break;
                    case 6:
                        String peopleId = database.getPeopleIdByPid(pid);
                        if (!TextUtils.isEmpty(peopleId)) {
                            String[] col = {"sync_f", "isDeleted"};
                            String[] values = {String.valueOf(CommonConstants.SYNCED), String.valueOf(CommonConstants.DELETED)};
                            long rowsUpdated = database.updateRows("kmepeoplemaster", "peopleid", peopleId, col, values);
                            KonnectEzUtil.logMessage(logTag, "PERSON_NOT_EXSISTS deleting Person id :" + peopleId + " updatedStatus" + rowsUpdated);

                        }
                        String[] attendanceValue = {pid};
                        int deletedAttendance = database.deleteRows("kmeattendance", "pid=?", attendanceValue);
                        KonnectEzUtil.logMessage(logTag, "PERSON_NOT_EXSISTS deleting attendance :" + deletedAttendance);
                        break;
                    case 7:
                        KonnectEzUtil.logMessage(logTag, "TAG_ALREADY_EXISTS deleting attendance :");
                        String personId = database.getPeopleIdByPid(pid);
                        if (!TextUtils.isEmpty(personId)) {
                            String[] personRow = {"sync_f", "tagid"};
                            String[] val = {String.valueOf(CommonConstants.SYNCED), ""};
                            long rowCount = database.updateRows("kmepeoplemaster", "peopleid", personId, personRow, val);
                            KonnectEzUtil.logMessage(logTag, "TAG_ALREADY_EXISTS REMOVING_TAGID:: " + personId + " Status updated :" + rowCount);

                        }
                        break;

                }
                // These run once per entry inside the loop, so an empty attendanceresult array
                // leaves the synced flag and both timestamps untouched.
                GlobalParameters.setAttendanceSynced(true);
                database.saveSettingValue(CommonConstants.ATTENDANCE_SYNC_KEY, KonMeUtil.getCurrentDateTime());
                database.saveSettingValue("LastSync_key", KonMeUtil.getCurrentDateTime());

            }
        } catch (JSONException e) {
            CommonSettingsActivity.syncSucceeded = false;

            KonnectEzUtil.logMessage(logTag, "" + e);
        }
    }

    @Override
    protected void onPreExecute() {

    }

    /**
     * Returns 0 without touching the database when the device is not registered. Any exception
     * from sendRecords leaves the result at 0; only timeout and unknown-host errors also call
     * handleSyncFailure, and DeviceNotRegisteredException marks this task unregistered without
     * clearing syncSucceeded.
     */
    @Override
    protected Integer doInBackground(Integer... params) {

        if (!GlobalParameters.isRegistered()) {
            return 0;
        }

        // Returning the response code to onPostExecute method
        int response = 0;
        // Loads the first batch, sized by getSyncBatchSize, into the field that sendRecords and
        // onPostExecute both read.
        records = database.getUnsyncedAttendance(GlobalParameters.getSyncBatchSize());

        try {
            response = sendRecords();
        } catch (SocketTimeoutException | UnknownHostException se) {
            KonnectEzUtil.logMessage(logTag, "" + se);
            CommonSettingsActivity.syncSucceeded = false;
            KonnectEzUtil.handleSyncFailure();
        } catch (DeviceNotRegisteredException ex) {
            registered = false;
            KonnectEzUtil.logMessage(logTag, "" + ex);
        } catch (Exception ex) {
            CommonSettingsActivity.syncSucceeded = false;
            KonnectEzUtil.logMessage(logTag, "" + ex);
        }

        return response;
    }

    /**
     * All UI work below is skipped unless the task was built with showProgress.
     */
    @Override
    protected void onPostExecute(final Integer result) {
        super.onPostExecute(result);
        try {
            if (showProgress) {
                // The count view is hidden whenever no unsynced attendance remains, before the
                // early return, so this happens even on runs that sent nothing.
                if (countView != null && !database.hasUnsyncedAttendance()) {
                    countView.setVisibility(View.GONE);
                }
                if (!running || !registered) {
                    return;
                }
                // Success needs both an empty final batch and a 200 code; for example two
                // processed batches followed by an empty fetch leave records empty, while a run
                // stopped by a non-200 reply leaves the unsent rows in records and takes the error
                // branch.
                if (records.size() == 0 && result == 200) {
                    GlobalParameters.markSyncSucceeded();
                    if (countView != null) {
                        countView.setText(String.valueOf(database.countUnsyncedAttendance()));
                    }
                    KonMeUtil.showAlert(context, "Alert", "Attendance Data Sent Successfully ");
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } else if (registered) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            // Dismisses the dialog and reports a network error; reaching this
                            // needs an Activity context for the cast and a non-null
                            // progressDialog.
                            progressDialog.dismiss();
                            KonMeUtil.showAlert(
                                    context,
                                    "Alert",
                                    "Error in NetworkConnection, Attendance Data not sent, SyncAgain");
                        }
                    });
                }
            }
        } catch (Exception ex) {
            CommonSettingsActivity.syncSucceeded = false;

            KonnectEzUtil.logMessage(logTag, "" + ex);
        }
    }

    /**
     * Posts batches until one is not processed or no unsynced rows remain, and returns the
     * provider's lastResponseCode rather than the parsed response_code. Without showProgress only
     * the first batch is sent. When the first batch is empty no post is made, updateModuleEnabled
     * is called with ATTND_UN and false, and the returned code is whatever the provider last
     * recorded.
     */
    public int sendRecords() throws Exception {
        boolean condition = false;
        recordCount = records.size();
        JSONArray attendancelist;
        if (recordCount > 0) {
            running = true;
            condition = true;
        } else {
            GlobalParameters.setAttendanceSynced(true);
            ModuleStateHelper.updateModuleEnabled("ATTND_UN", false);
        }

        while (condition && recordCount != 0) {

            JSONObject finalData = new JSONObject();
            attendancelist = new JSONArray();

            // Each record maps to one JSON object: the pid column goes out as lid and peopleid as
            // pid, an empty tagid is sent as "-1", addldata is always "A", and soption is parsed
            // to an int, so a non-numeric soption throws NumberFormatException into
            // doInBackground's generic catch.
            for (int i = 0; i < recordCount; i++) {
                JSONObject mobj = new JSONObject();

                String ltag = records.get(i).get("tagid");
                if (ltag.isEmpty()) {
                    ltag = "-1";
                }

                String ldate = records.get(i).get("crte_ts");
                String lpid = records.get(i).get("peopleid");
                String lid = records.get(i).get("pid");
                int lStatus = Integer.parseInt(records.get(i).get("soption"));
                String lClassId = records.get(i).get("classid");
                mobj.put("lid", lid);
                mobj.put("pid", lpid);
                mobj.put("tag", ltag);
                mobj.put("capturetime", ldate);
                mobj.put("addldata", "A");
                mobj.put("soption", lStatus);
                mobj.put("classid", lClassId);
                attendancelist.put(mobj);
            }
            // Request body shape is {"deviceid": ..., "attendancelist": [ ... ]}, posted under the
            // update attendance operation name.
            finalData.put("deviceid", GlobalParameters.getDeviceId());
            finalData.put("attendancelist", attendancelist);
            String responseData = dataProvider.postOperation(buildPersonDataUrl(), operationName, finalData.toString());
            boolean batchProcessed = false;
            // With a null response or a non-200 code nothing is processed and the loop stops, so
            // the rows stay unsynced for a later run.
            if (responseData != null) {
                KonnectEzUtil.logMessage(logTag, responseData);
                JSONObject finalJsonData = new JSONObject(responseData);
                int responseCode = finalJsonData.getInt("response_code");
                if (responseCode == 200) {
                    processResponse(finalJsonData.getJSONObject("response"));
                    batchProcessed = true;
                } else if (responseCode == 502) {
                    GlobalParameters.setTokenValid(false);
                    try {
                        if (KonnectEzUtil.refreshToken(context) && showProgress && progressDialog.isShowing()) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    progressDialog.dismiss();
                                }
                            });
                        }
                    } catch (DeviceNotRegisteredException ex) {
                        KonnectEzUtil.logMessage(logTag, "New Token Api" + ex);
                        if (showProgress && CommonSettingsActivity.deviceRegistered) {
                            CommonSettingsActivity.deviceRegistered = false;
                        }
                        throw new DeviceNotRegisteredException("DEVICE_NOT_REGISTERED:");
                    }
                }
            }

            // The loop continues only when showProgress is true and processResponse ran; the next
            // fetch then depends on processResponse having marked rows SYNCED or deleted so they
            // are no longer returned as unsynced.
            if (!showProgress || !batchProcessed) {
                break;
            }
            records.clear();
            records = database.getUnsyncedAttendance(GlobalParameters.getSyncBatchSize());
            if (records.size() > 0) {
                recordCount = records.size();
                condition = true;
            } else {
                condition = false;
                recordCount = 0;
            }
        }

        return dataProvider.lastResponseCode;
    }
}
