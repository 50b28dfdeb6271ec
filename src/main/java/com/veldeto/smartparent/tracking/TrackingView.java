/*
 * Declares the calls a tracking presenter makes on its screen: reading the selected date and
 * tracked id, and switching between the map, message and route layouts.
 */
package com.veldeto.smartparent.tracking;

import com.drarobex.notes.commons.database.model.Route;

import java.util.List;

/**
 * The bus tracking tab as its presenter sees it.
 */
public interface TrackingView {
    String getSelectedDate();

    void hideMapView();

    void setMessageText(String message);

    void showMessageView();

    void showRoutes(List<Route> routes, String trackingId);

    void showRoute1Layout();

    void hideRoute1Layout();

    void showRoute3Layout();

    void showMessage(String message);

    String getTrackedId();
}
