// Stand-in for the library play-services-maps (com.google.android.gms.maps.model.LatLng): no map renderer here; a position.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
