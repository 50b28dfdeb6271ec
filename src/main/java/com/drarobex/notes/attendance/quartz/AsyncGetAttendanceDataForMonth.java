/*
 * Refreshes this month's local attendance from the server on a background thread. doInBackground
 * returns false without sending anything when the user is not registered or there is no network.
 * Otherwise it posts deviceid, month and year, and on response_code 200 it stores each received
 * row marked as synced. A 502 marks the token invalid and starts a refresh, and any exception
 * clears CommonSettingsActivity.syncSucceeded. onPostExecute touches the UI only when showProgress
 * was set.
 */
package com.drarobex.notes.attendance.quartz;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.TextView;

import com.drarobex.notes.attendance.platform.common.GlobalParameters;
import com.drarobex.notes.attendance.platform.common.KonnectEzUtil;
import com.drarobex.notes.attendance.quartz.common.CommonConstants;
import com.drarobex.notes.attendance.quartz.common.vo.AttendanceDetailsVO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AsyncTask to bring the attendance of the current month from the server (op
 * attendance_month_uololiteschool): rows older than the month are dropped, the server's rows
 * replace the local copies with the same server id.
 */
public class AsyncGetAttendanceDataForMonth extends AsyncTask<String, String, Boolean> {
    String logTag = "AsyncGetAttendanceDataForMonth";
    Context context;
    KonnectMeDataBase database;
    JsonDataProvider dataProvider;
    boolean showProgress;
    boolean showFailureUi = false;
    TextView statusView, countView;
    ProgressDialog progressDialog;

    public AsyncGetAttendanceDataForMonth(Context context, boolean showProgress, TextView statusView, TextView countView,
                                          ProgressDialog progressDialog) {
        this.context = context;
        this.showProgress = showProgress;
        this.statusView = statusView;
        this.countView = countView;
        this.progressDialog = progressDialog;
        database = new KonnectMeDataBase(context);
        dataProvider = new JsonDataProvider(context);
    }

    public void setShowFailureUi(boolean showFailureUi) {
        this.showFailureUi = showFailureUi;
    }


    @Override
    protected Boolean doInBackground(String... args) {
        // This early exit does not clear syncSucceeded; onPostExecute still sees false.
        if (!GlobalParameters.isRegistered() || !KonnectEzUtil.isNetworkConnected(context)) {
            return false;
        }
        try {
            JSONObject request = new JSONObject();
            request.put("deviceid", GlobalParameters.getDeviceId());
            request.put("month", KonMeUtil.getCurrentMonth());
            request.put("year", KonMeUtil.getCurrentYear());
            JSONObject answer = new JSONObject(dataProvider.postOperation(JsonDataProvider.operateUrl(context), "attendance_month_uololiteschool",
                    request.toString()));
            int responseCode = answer.getInt("response_code");
            // 502 is handled as an expired token: the flag is cleared and a refresh is started,
            // but this run still reports failure and is not retried.
            if (responseCode == 502) {
                GlobalParameters.setTokenValid(false);
                KonnectEzUtil.refreshToken(context);
                return false;
            } else if (responseCode != 200) {
                return false;
            }
            // The deletion happens before the rows are parsed, so a parse error afterwards still
            // leaves it done.
            database.deleteAttendanceBefore(KonnectEzUtil.getMonthStartDateTime());
            JSONArray rows = answer.getJSONObject("response").getJSONArray("attendance");
            ArrayList<AttendanceDetailsVO> attendance = new ArrayList<>();
            String[] serverIds = new String[rows.length()];
            String now = KonnectEzUtil.getCurrentDateTime();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                AttendanceDetailsVO vo = new AttendanceDetailsVO();
                vo.setServerId(row.getString("serverid"));
                vo.setPeopleId(row.getString("peopleid"));
                vo.setCdate(row.getString("cdate"));
                vo.setStatus(row.getString("status"));
                vo.setCaptureTime(row.getString("capturetime"));
                // The capture time doubles as the creation timestamp; the update and sync
                // timestamps share the one now value taken before the loop, so all rows of a run
                // carry the same value.
                vo.setCrteTs(row.getString("capturetime"));
                vo.setUpdtTs(now);
                vo.setSyncTs(now);
                vo.setSyncF(CommonConstants.SYNCED);
                serverIds[i] = vo.getServerId();
                attendance.add(vo);
            }
            // The server ids go to the database both as an array and as one comma-joined string,
            // for example {"7","9"} becomes "7,9".
            String serverIdList = android.text.TextUtils.join(",", serverIds);
            // Delete, then insert, so a row sent by the server replaces the local row with the
            // same server id instead of duplicating it.
            database.deleteAttendanceByServerIds(serverIds, serverIdList);
            database.insertAttendanceList(attendance, serverIdList);
            return true;
        } catch (Exception e) {
            // A JSON error, a missing key, or a DeviceNotRegisteredException thrown by the
            // provider all end here.
            CommonSettingsActivity.syncSucceeded = false;
            KonnectEzUtil.logMessage(logTag, "Exception : " + e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean synced) {
        if (showProgress) {
            // The failure text appears only when showFailureUi was set; the dialog is dismissed
            // either way, but only when showProgress was set.
            if (!synced && showFailureUi && statusView != null) {
                statusView.setText("Sync From Server Failed");
                statusView.setTextColor(Color.RED);
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
