/*
 * Sends a one-off background request carrying the device id to the server's liteschooldata/operate
 * endpoint under the ping operation name. The constructor creates the JsonDataProvider, and
 * doInBackground builds the JSON body and posts it to the URL from buildOperateUrl. The server
 * reply is not read, and the task always yields null.
 */
package com.drarobex.notes.attendance.quartz;

import android.content.Context;
import android.os.AsyncTask;

import com.drarobex.notes.R;
import com.drarobex.notes.attendance.platform.common.GlobalParameters;
import com.drarobex.notes.attendance.platform.common.KonnectEzUtil;

import org.json.JSONObject;

/**
 * AsyncTask to ping the server
 */
public class AsyncPingServer extends AsyncTask {
    Context context;
    String logTag = "AsyncPingServer";

    String operationName = "ping_uololiteschool";

    JsonDataProvider dataProvider;

    public AsyncPingServer(Context _context, int value) {
        this.context = _context;
        dataProvider = new JsonDataProvider(context);
    }

    /**
     * Uses the dev_login base when the env string resource equals "dev" and prod_login for any
     * other value, then appends the operate path.
     */
    public String buildOperateUrl(Context context) {
        String baseUrl = context.getResources().getString(R.string.env).equals("dev")
                ? context.getResources().getString(R.string.dev_login)
                : context.getResources().getString(R.string.prod_login);
        return baseUrl + "liteschooldata/operate";
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Object doInBackground(Object[] objects) {
        KonnectEzUtil.logMessage(logTag, "Inside doInBackground");
        try {
            JSONObject json = new JSONObject();
            json.put("deviceid", GlobalParameters.getDeviceId());

            dataProvider.postOperation(buildOperateUrl(context), operationName, json.toString());

        } catch (Exception ex) {

            KonnectEzUtil.logMessage(logTag, "" + ex.getMessage());

        }
        return null;
    }
}
