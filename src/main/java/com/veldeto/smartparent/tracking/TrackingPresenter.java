package com.veldeto.smartparent.tracking;

import com.veldeto.smartparent.callback.MapUpadateCallBack;
import com.veldeto.smartparent.callback.RouteUpdateCallBack;

/**
 * Loads the subscribed routes of the selected date and runs the live tracking of the current one.
 */
public interface TrackingPresenter {
    void initialize();

    void loadMap(RouteUpdateCallBack routeUpdateCallBack, MapUpadateCallBack mapUpdateCallBack);

    void startTracking(MapUpadateCallBack mapUpadateCallBack, String selectedDate);

    void stopTracking();
}
