/*
 * Runs a blocking route request every ten seconds on its own thread, parses the returned points
 * and posts the result to a main-thread Handler, which calls the callback. The volatile running
 * flag is shared: start sets it, stopRunning clears it and interrupts, and both the loop and each
 * posted update check it. Failures are logged and retried after the same pause.
 */
package com.veldeto.smartparent.networkresource;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.drarobex.notes.commons.database.model.Route;
import com.drarobex.notes.commons.utils.UoloLogger;
import com.veldeto.smartparent.api.RouteApi;
import com.veldeto.smartparent.api.ServiceGenerator;
import com.veldeto.smartparent.callback.MapUpadateCallBack;
import com.veldeto.smartparent.model.LangLat;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import retrofit.client.Response;

/**
 * Polls the live positions of a route's bus and hands them to the map on the main thread:
 * the route's start point first, then every point so far. No points gives onMapUpdated.
 */
public class LiveTrackingThread extends Thread {

    private static final long POLL_MILLIS = 10000;

    private final MapUpadateCallBack callBack;
    private final String userId;
    private final String token;
    private final Route route;
    private final RouteApi api;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written on the caller's thread and read by this thread and the main thread, hence volatile.
     */
    private volatile boolean running;

    public LiveTrackingThread(Context context, MapUpadateCallBack callBack, String userId, String token, Route route) {
        this.callBack = callBack;
        this.userId = userId;
        this.token = token;
        this.route = route;
        api = ServiceGenerator.createService(RouteApi.class, "https://tracking.example/");
    }

    public boolean isRunning() {
        return running;
    }

    public void stopRunning() {
        running = false;
        // Interrupting wakes the pause at once, and the InterruptedException handlers then end
        // run.
        interrupt();
    }

    @Override
    public synchronized void start() {
        // Set before super.start so the loop sees true on its first check; a Thread starts only
        // once, so restarting needs a new instance.
        running = true;
        super.start();
    }

    @Override
    public void run() {
        while (running) {
            try {
                // The data field is JSON text with the route id and the route's date.
                Response response = api.getRoute("getlivelocation", userId, token,
                        new JSONObject().put("routeid", route.getRouteId()).put("date", route.date).toString());
                StringBuilder body = new StringBuilder();
                // Lines are joined without separators, which does not change the parsed JSON.
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getBody().in()));
                for (String line; (line = reader.readLine()) != null; ) {
                    body.append(line);
                }
                JSONArray points = new JSONObject(body.toString()).getJSONObject("response").getJSONArray("points");
                final ArrayList<LangLat> initial = new ArrayList<>();
                final ArrayList<LangLat> drawn = new ArrayList<>();
                for (int i = 0; i < points.length(); i++) {
                    JSONObject p = points.getJSONObject(i);
                    // lat and lng must be present or getString throws and the poll is retried; a
                    // missing time gives an empty title.
                    LangLat point = new LangLat(p.getString("lat"), p.getString("lng"), p.optString("time"));
                    if (i == 0) {
                        initial.add(point);
                    }
                    drawn.add(point);
                }
                // New lists are made on each poll, so the posted update never sees the next poll's
                // points.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops an update still queued when stopRunning was called.
                        if (!running) {
                            return;
                        }
                        if (drawn.isEmpty()) {
                            callBack.onMapUpdated();
                        } else {
                            callBack.onPointsUpdated(initial, drawn);
                        }
                    }
                });
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                UoloLogger.logException("LiveTrackingThread", "poll failed", e);
                try {
                    Thread.sleep(POLL_MILLIS);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }
}
