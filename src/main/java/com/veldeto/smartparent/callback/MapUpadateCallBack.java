/*
 * Listener for a map refresh and for updates to two lists of LangLat points.
 */
package com.veldeto.smartparent.callback;

import com.veldeto.smartparent.model.LangLat;

import java.util.ArrayList;

public interface MapUpadateCallBack {
    public void onMapUpdated();
    public void onPointsUpdated(ArrayList<LangLat> firstList,ArrayList<LangLat> secondList);
}
