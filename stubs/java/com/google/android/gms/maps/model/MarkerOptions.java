// Stand-in for the library play-services-maps (com.google.android.gms.maps.model.MarkerOptions): no map renderer here; a marker's settings.
package com.google.android.gms.maps.model;

/**
 * Keeps only position, title and icon; the library's class also has snippet, anchor and more.
 */
public final class MarkerOptions {
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng latLng) { position = latLng; return this; }
    public MarkerOptions title(String title) { this.title = title; return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }

    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }
    public BitmapDescriptor getIcon() { return icon; }
}
