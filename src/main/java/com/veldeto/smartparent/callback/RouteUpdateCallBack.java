/*
 * Listener that receives a list of Route objects together with a route id.
 */
package com.veldeto.smartparent.callback;

import com.drarobex.notes.commons.database.model.Route;

import java.util.List;

public interface RouteUpdateCallBack {
public void onRoutesReceived(List<Route> routeDetailsList, String routeId);
}
