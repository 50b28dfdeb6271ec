/*
 * Sends an empty JSON object as the request, and inserts each returned route not yet stored for
 * that user and date.
 */
package com.veldeto.smartparent.utils;

import android.content.Context;

import com.drarobex.notes.commons.database.Data.RoutesRepository;
import com.drarobex.notes.commons.database.model.Route;
import com.drarobex.notes.commons.utils.UoloLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request for the user's subscribed bus routes, and storing its answer for the date.
 */
public class SubscribedRouteUtils {

    public static String getRequestParams() {
        // Always the text {}: the request carries no parameters.
        return new JSONObject().toString();
    }

    /**
     * Answer shape: {"response":{"routes":[{"routeid","starttime","endtime","pubid","sid"}]}} (times HH:mm:ss).
     */
    public static void saveSubscribedRoutes(JSONObject json, String userId, String date, Context context) {
        RoutesRepository routesRepository = new RoutesRepository(context);
        try {
            JSONArray routes = json.getJSONObject("response").getJSONArray("routes");
            for (int i = 0; i < routes.length(); i++) {
                JSONObject r = routes.getJSONObject(i);
                // An existing route is skipped, not updated, so changed times in a later reply are
                // not stored.
                if (routesRepository.routeExistsById(date, userId, r.getString("routeid"))) {
                    continue;
                }
                Route route = new Route();
                route.routeId = r.getString("routeid");
                route.userId = userId;
                route.date = date;
                route.startTime = r.getString("starttime");
                route.endTime = r.getString("endtime");
                // pubid and sid are optional and become empty strings; the other fields are
                // required.
                route.pubId = r.optString("pubid");
                route.sId = r.optString("sid");
                routesRepository.insertRoute(route);
            }
        } catch (JSONException e) {
            // A JSONException stops the loop; routes inserted before it stay stored.
            UoloLogger.logException("SubscribedRouteUtils", "JSONException", e);
        }
    }
}
