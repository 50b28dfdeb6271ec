/*
 * Answers connectivity questions and reads raw HTTP response bodies. The isNetworkAvailable and
 * isConnected overloads all call isNetworkConnected, which asks ConnectivityManager about the
 * active network. hasInternetAccess instead makes a real HTTP request. readResponseBody turns a
 * Retrofit Response, such as those the NotesAPI Callback<Response> methods deliver, into one
 * string.
 */
package com.drarobex.notes.commons.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import retrofit.client.Response;

public class NetworkUtils {

    /**
     * Method to check if the network is available
     */
    public static boolean isNetworkConnected(Context context, boolean fullyConnected) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        boolean networkEnabled = false;
        // With fullyConnected false, a network that is still connecting also counts. No active
        // network gives false either way.
        if (fullyConnected) {
            networkEnabled = info == null ? false : info.isConnected();
        } else {
            networkEnabled = info == null ? false : info.isConnectedOrConnecting();
        }
        return networkEnabled;
    }

    public static boolean isNetworkAvailable(Context context, boolean fullyConnected) {
        return isNetworkConnected(context, fullyConnected);
    }

    public static boolean isNetworkAvailable(Context context) {
        // This overload requires a completed connection.
        return isNetworkConnected(context, true);
    }

    public static boolean isConnected(Context context, boolean fullyConnected) {
        return isNetworkConnected(context, fullyConnected);
    }

    /**
     * Blocks for the whole request, so it belongs off the main thread. On the main thread Android
     * throws NetworkOnMainThreadException, which the empty catch turns into false. Only a 200
     * reply counts, so a redirect or an error status gives false, as does failing to connect
     * within the 3000 ms connect timeout.
     */
    public static boolean hasInternetAccess() {
        HttpURLConnection urlConnection = null;
        boolean connected = false;
        try {
            URL url = new URL("http://www.google.com");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("User-Agent", "Test");
            urlConnection.setRequestProperty("Connection", "close");
            urlConnection.setConnectTimeout(3000);
            urlConnection.connect();
            if (urlConnection.getResponseCode() == 200) {
                connected = true;
            }
        } catch (Exception e) {
        } finally {
            // Runs on every path, including after an exception, so the connection is always
            // released.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return connected;
    }

    /**
     * Returns null for a null response and after an IOException. readLine drops line breaks, so a
     * body "a\nb" comes back as "ab".
     */
    public static String readResponseBody(Response response) {
        BufferedReader reader = null;
        StringBuilder sb = null;
        if (response != null) {
            sb = new StringBuilder();
            try {
                reader = new BufferedReader(new InputStreamReader(response.getBody().in()));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                return sb.toString();
            } catch (IOException e) {
                UoloLogger.logException("NetworkUtils", "IOException", e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }

        }
        return null;
    }
}
