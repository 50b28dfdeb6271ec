package com.drarobex.notes.attendance.quartz;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarobex.notes.R;
import com.drarobex.notes.attendance.platform.common.DeviceNotRegisteredException;
import com.drarobex.notes.attendance.platform.common.KonnectEzUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Posts an operation of the attendance server: a form with request (the operation), user_id and
 * token of the stored attendance log-in, and data (the JSON); returns the body of the answer.
 * Runs on the calling (background) thread.
 */
public class JsonDataProvider {
    /** HTTP status of the last answer (0 before any). */
    public int lastResponseCode;
    private final Context context;

    public JsonDataProvider(Context context) {
        this.context = context;
    }

    /** The attendance server's operate address, dev or prod as the env string says. */
    static String operateUrl(Context context) {
        return (context.getResources().getString(R.string.env).equals("dev")
                ? context.getResources().getString(R.string.dev_login)
                : context.getResources().getString(R.string.prod_login)) + "liteschooldata/operate";
    }

    public String postOperation(String url, String operation, String data) throws Exception {
        return postRequest(url, operation, data);
    }

    /**
     * @throws DeviceNotRegisteredException when the server answers response_code 403
     */
    public String postRequest(String url, String operation, String data) throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        String body = "request=" + URLEncoder.encode(operation, "UTF-8")
                + "&user_id=" + URLEncoder.encode(prefs.getString("user_id", ""), "UTF-8")
                + "&token=" + URLEncoder.encode(prefs.getString("token", ""), "UTF-8")
                + "&data=" + URLEncoder.encode(data, "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        lastResponseCode = connection.getResponseCode();
        InputStream in = lastResponseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
        }
        connection.disconnect();
        String response = bytes.toString("UTF-8");
        KonnectEzUtil.logMessage("JsonDataProvider", operation + " -> " + lastResponseCode);
        if (new JSONObject(response).optInt("response_code") == 403) {
            throw new DeviceNotRegisteredException("DEVICE_NOT_REGISTERED:" + operation);
        }
        return response;
    }
}
