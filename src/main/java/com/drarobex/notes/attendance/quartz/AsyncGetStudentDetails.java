/*
 * Fetches one page of people from the server, stores them locally and collects their picture URLs.
 * The page start comes from the studentStart pref. The task first resets moreStudent to 0 and sets
 * it to 1 only when the answer says more follows, and CommonSettingsActivity's callback reads that
 * pref to start the next page. After the last page it resets studentStart and records
 * Student_Sync_key, which later runs send as lastsyncts. Progress updates carry either the page's
 * row count or null for failure.
 */
package com.drarobex.notes.attendance.quartz;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.TextView;

import com.drarobex.notes.attendance.platform.common.GlobalParameters;
import com.drarobex.notes.attendance.platform.common.KonnectEzUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AsyncTask to sync the people (students and staff) of the classes: op student_details_uololiteschool
 * on liteschooldata/operate, a page at a time from the "studentStart" pref; rows go to
 * kmepeoplemaster, and the "moreStudent" pref says whether another page follows.
 */
public class AsyncGetStudentDetails extends AsyncTask<String, String, ArrayList<ProfilePicUrl>> {
    String logTag = "AsyncGetStudentDetails";
    Context context;
    KonnectMeDataBase database;
    JsonDataProvider dataProvider;
    boolean showProgress;
    boolean showFailureUi = false;
    TextView statusView, countView;
    ProgressDialog progressDialog;
    /**
     * Called from onPostExecute only when showProgress is true, so it must be non-null in that
     * case.
     */
    CallBackStudentDetails callback;

    public AsyncGetStudentDetails(Context context, boolean showProgress, TextView statusView, TextView countView,
                                  ProgressDialog progressDialog, CallBackStudentDetails callback) {
        this.context = context;
        this.showProgress = showProgress;
        this.statusView = statusView;
        this.countView = countView;
        this.progressDialog = progressDialog;
        this.callback = callback;
        database = new KonnectMeDataBase(context);
        dataProvider = new JsonDataProvider(context);
    }

    public void setShowFailureUi(boolean showFailureUi) {
        this.showFailureUi = showFailureUi;
    }


    @Override
    protected ArrayList<ProfilePicUrl> doInBackground(String... args) {
        // Returned on early exits and errors too, holding the pictures collected before the
        // failure.
        ArrayList<ProfilePicUrl> pictures = new ArrayList<>();
        SharedPreferences prefs = context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        // Without a further page the chain stops, whatever happens below.
        int start = prefs.getInt("studentStart", 0);
        prefs.edit().putInt("moreStudent", 0).apply();
        if (!GlobalParameters.isRegistered() || !KonnectEzUtil.isNetworkConnected(context)) {
            return pictures;
        }
        try {
            String syncTs = database.getSettingValue("Student_Sync_key");
            JSONObject request = new JSONObject();
            request.put("deviceid", GlobalParameters.getDeviceId());
            // When no earlier sync time is stored, -1 is sent instead of an empty value.
            request.put("lastsyncts", TextUtils.isEmpty(syncTs) ? "-1" : syncTs);
            request.put("start", start);
            JSONObject answer = new JSONObject(dataProvider.postOperation(JsonDataProvider.operateUrl(context), "student_details_uololiteschool",
                    request.toString()));
            int responseCode = answer.getInt("response_code");
            // Because moreStudent is already 0, returning here ends the page chain.
            if (responseCode == 502) {
                GlobalParameters.setTokenValid(false);
                KonnectEzUtil.refreshToken(context);
                return pictures;
            } else if (responseCode != 200) {
                return pictures;
            }
            JSONObject response = answer.getJSONObject("response");
            JSONArray people = response.getJSONArray("students");
            String now = KonnectEzUtil.getCurrentDateTime();
            for (int i = 0; i < people.length(); i++) {
                JSONObject p = people.getJSONObject(i);
                String peopleId = p.getString("peopleid");
                // optString gives an empty string when imageurl is absent, and such people get no
                // ProfilePicUrl entry.
                String imageUrl = p.optString("imageurl");
                database.savePeople(peopleId, p.optString("fname"), p.optString("lname"), p.optString("parentname"),
                        p.optString("phone1"), p.optString("phone2"), p.optString("classid"), p.optString("classname"),
                        p.optString("tagid"), p.optString("type"), imageUrl, "", 1, p.optString("sneed"),
                        now, now, now, p.optInt("isDeleted"), p.optString("catg"));
                if (!TextUtils.isEmpty(imageUrl)) {
                    pictures.add(new ProfilePicUrl(peopleId, imageUrl));
                }
            }
            if (response.optInt("more") == 1) {
                // For example, start 0 and a page of 50 rows with more equal to 1 store
                // studentStart 50, so the next task asks from 50.
                prefs.edit().putInt("moreStudent", 1).putInt("studentStart", start + people.length()).apply();
            } else {
                prefs.edit().putInt("moreStudent", 0).putInt("studentStart", 0).apply();
                // Student_Sync_key is saved only after the last page, so every page of one chain
                // sends the same lastsyncts.
                database.saveSettingValue("Student_Sync_key", KonMeUtil.getCurrentDateTime());
            }
            // Reports this page's row count, not a running total.
            publishProgress(String.valueOf(people.length()));
        } catch (Exception e) {
            CommonSettingsActivity.syncSucceeded = false;
            KonnectEzUtil.logMessage(logTag, "Exception : " + e);
            if (showProgress && showFailureUi) {
                // null signals failure to onProgressUpdate; the cast makes the varargs call pass
                // one null element instead of a null array.
                publishProgress((String) null);
            }
        }
        return pictures;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // null comes only from the failure path, so it also marks the last sync as failed in
        // GlobalParameters.
        if (values[0] == null) {
            if (statusView != null) {
                statusView.setText("Sync From Server Failed");
                statusView.setTextColor(Color.RED);
            }
            GlobalParameters.markSyncFailed();
        } else if (showProgress && countView != null) {
            countView.setText(values[0]);
        }
    }

    @Override
    protected void onPostExecute(ArrayList<ProfilePicUrl> pictures) {
        if (showProgress) {
            callback.onDetailsFetched(pictures);
        }
    }

    /**
     * Called on the UI thread with the pictures of the people just synced, only when showProgress was set.
     */
    public interface CallBackStudentDetails {
        void onDetailsFetched(ArrayList<ProfilePicUrl> url);
    }
}
