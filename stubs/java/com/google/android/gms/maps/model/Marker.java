// Stand-in for the library play-services-maps (com.google.android.gms.maps.model.Marker): no map renderer here; an added marker.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;

    public Marker(LatLng position, String title) {
        this.position = position;
        this.title = title;
    }

    public LatLng getPosition() { return position; }

    public String getTitle() { return title; }
}
